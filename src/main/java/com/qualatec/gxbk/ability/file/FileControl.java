/*
 * Static helpers for device files: listing a folder's files by extension, finding external
 * storage, reading a text file or stream into one string, deleting a file or folder tree, writing
 * bytes under the gxbk folder, and finding the nth occurrence of a substring. No method keeps
 * state between calls. The readers, deleteFolderFile and writefile catch failures and return an
 * empty result or do nothing instead of throwing.
 */
package com.qualatec.gxbk.ability.file;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件控制
 *
 */
public class FileControl {
    public final static int FILM = 0;
    public final static int CINEMA = 1;
    public final static int SCHEDULE_FILM = 2;
    public final static int SCHEDULE_CINEMA = 3;
    public final static int SEAT_CINEMA = 4;


    /**
     * 效果: 取得某目录下指定后缀名的所有文件.
     *
     * @param path    目录
     * @param suffix  后缀，为空时不过滤
     * @param isdepth 是否遍历子目录
     * @param addPath 是否同时加入子目录路径
     * @return 文件路径列表
     */
    public static List<String> getListFiles(String path, String suffix, boolean isdepth, boolean addPath) {
        List<String> lstFileNames = new ArrayList<String>();
        File file = new File(path);
        // listFile fills this list in place. For example, a folder holding a.png, b.txt and
        // subfolder s, with suffix png, isdepth false and addPath true, yields dir/a.png and dir/s
        // in listFiles order.
        return listFile(lstFileNames, file, suffix, isdepth, addPath);
    }

    /**
     * 效果: 将某目录下指定后缀名的所有文件加入列表.
     *
     * @param lstFileNames 结果列表
     * @param f            文件或目录
     * @param suffix       后缀，为空时不过滤
     * @param isdepth      是否遍历子目录
     * @param addPath      是否同时加入子目录路径
     * @return 文件路径列表
     */
    private static List<String> listFile(List<String> lstFileNames, File f, String suffix,
                                         boolean isdepth, boolean addPath) {
        // 是目录，同时需要遍历子目录
        if (f.isDirectory()) {
            // listFiles returns null for an unreadable directory, and the paths gathered so far
            // are returned.
            File[] t = f.listFiles();
            if (t == null) {
                return lstFileNames;
            }
            for (int i = 0; i < t.length; i++) {
                // Files are always tested, but subfolders are entered only when isdepth is true.
                if (isdepth || t[i].isFile()) {
                    listFile(lstFileNames, t[i], suffix, isdepth, addPath);
                }
                // Folder paths are added without any suffix check, whether or not they were
                // entered.
                if (addPath && !t[i].isFile()) {
                    lstFileNames.add(t[i].getAbsolutePath());
                }
            }
            return lstFileNames;
        }

        String filePath = f.getAbsolutePath();
        // suffix must not be null, and an empty suffix adds every file. The comparison uses no dot
        // and is case-sensitive, so pass png, not .png.
        if (!suffix.equals("")) {
            // The suffix starts after the last dot in the whole absolute path. A dotless file
            // under a dotted folder, such as /a.b/c, gives b/c, which does not equal a plain
            // extension.
            int begIndex = filePath.lastIndexOf(".");
            // 存在后缀时比较
            if (begIndex != -1) {
                String tempsuffix = filePath.substring(begIndex + 1, filePath.length());
                if (tempsuffix.equals(suffix)) {
                    lstFileNames.add(filePath);
                }
            }
        } else {
            lstFileNames.add(filePath);
        }
        return lstFileNames;
    }

    /**
     * 效果：  获取SD卡 根目录 路径
     */
    public static String getSDPath() {
        // Returns null when storage is not mounted, so callers must check before building paths.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString(); // 获取根目录
        }
        return null;
    }

    /**
     * 效果：  读取文本文件内容
     *
     * @param filePath 文件绝对路径
     * @return content 读取到的内容
     */
    public static String readFile(String filePath) {
        try {
            String content = "";
            String encoding = "UTF-8"; // 字符格式
            File file = new File(filePath); // 读取文件
            // A missing path or a directory returns an empty string without error.
            if (file.isFile() && file.exists()) { // 判断文件是否存在
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);

                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTXT = null;
                try {
                    // readLine drops line breaks, so the lines ab and cd are joined as abcd.
                    while ((lineTXT = bufferedReader.readLine()) != null) {
                        content += lineTXT;
                    }
                } finally {
                    read.close();
                }
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 效果：  read File From Assets
     */

    public static String readFileFromAssets(java.io.InputStream inputStream) {
        try {
            String content = "";
            // Assets are read as GBK, unlike readFile's UTF-8. On success, closing the reader also
            // closes the caller's stream.
            String encoding = "GBK"; // 字符格式
            InputStreamReader read = new InputStreamReader(inputStream, encoding);
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTXT = null;
            while ((lineTXT = bufferedReader.readLine()) != null) {
                content += lineTXT;
            }
            read.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 效果：  删除文件
     *
     * @param filePath 文件绝对路径
     */
    public static void deleteFile(String filePath) {
        File delFile = new File(filePath);
        if (delFile.exists()) {
            delFile.delete();
        }
    }

    /**
     * 效果：  获取某子串在母串中第N次出现的位置
     *
     * @param c 母串
     * @param r 子串
     * @param n 次数
     * @return 返回子串在母串中第N次出现的位置
     */
    public static int stringIndexof(String c, String r, int n) {
        int i, index = -1;
        // Each pass searches from one past the previous hit, so overlaps count: for aaa, aa and n
        // 2, index goes -1, 0, 1 and the result is 1. An n of 0 or less returns -1.
        for (i = 0; i < n; i++)
            index = c.indexOf(r, index + 1);
        return index;
    }

    /**
     * 效果：删除文件夹中的所有文件
     *
     * @param filePath
     * @param deleteThisPath 是否同时删除该路径本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {// 处理目录
                // Children are removed depth first, each with deleteThisPath true. An unreadable
                // folder gives a null listing, which throws inside the try and ends the call
                // silently.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    // A folder is deleted only when emptying it left nothing, so one child that
                    // could not be removed keeps its parent.
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 将字节数组写入文件
     *
     * @param data     字节数组
     * @param fileType 文件类型，比如：png
     * @param fileName 文件名
     */
    public static void writefile(byte[] data, String fileType, String fileName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取sdcard目录
                // mkdir creates only this one level under the storage root, and nothing is written
                // when storage is not mounted.
                File dirFile = new File(sdCardDir + "/gxbk");
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                File destFile = new File(sdCardDir + "/gxbk", fileName + "." + fileType);
                // The stream below opens in append mode, so the old file is removed first so that
                // the file holds only data. The name is fileName, a dot and fileType, so logo and
                // png give gxbk/logo.png.
                if (destFile.exists()) {
                    destFile.delete();
                } // 解决重复问题
                FileOutputStream outStream = new FileOutputStream(destFile, true);
                try {
                    outStream.write(data);
                } finally {
                    outStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
