/*
 * Loads, converts and stores bitmaps for the app's screens. Two helpers decode a bitmap from a
 * local file or an HTTP URL on the calling thread, and one writes a bitmap as JPEG under
 * gxbk/image on external storage. The two asynch methods share one lazily set-up Universal Image
 * Loader singleton, one display listener, and default options for each image kind that are built
 * on first use and then reused. For content images the caller can stop network loading, and then
 * only the loader's memory cache or the placeholder is shown.
 */
package com.qualatec.gxbk.ability.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.setting.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImage {

    /**
     * Fetched on the first asynch call. init runs only while the loader reports it is not
     * initialised, so only the first caller's context configures it.
     */
    private static ImageLoader imageLoader;

    /**
     * Built by the first content-image call that passes no options and shared by later ones. Head
     * images use defaultHeadImageOption instead.
     */
    private static DisplayImageOptions defaultImageOption;

    private static DisplayImageOptions defaultHeadImageOption;

    private static AnimateImageDisplayListener animateImageDisplayListener;

    /**
     * 获取sdcard的图片，解码失败时删除该文件
     *
     * @param str 路径
     * @return 位图
     */
    public static Bitmap getImageFromSdcard(String str) {
        Bitmap img = null;
        File file = new File(str);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory but drops alpha. A
        // sample size of 1 decodes the image at full resolution.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        try {
            FileInputStream in = new FileInputStream(file);
            in.markSupported();
            img = BitmapFactory.decodeStream(in, null, options);
            // A null result means the bytes are not a decodable image, so the file is deleted and
            // null is returned.
            if (file.exists() && img == null) {
                file.delete();
            }
            in.close();
        } catch (Exception e) {
            // Any failure lands here, including a missing file. The file is deleted only if it
            // exists, and the result is null.
            if (file.exists()) {
                file.delete();
            }
            img = null;
        }
        return img;
    }

    /**
     * 位图 转成 Drawable
     *
     * @param b
     * @return
     */
    public static Drawable BtoD(Bitmap b) {
        return new BitmapDrawable(b);
    }

    /**
     * Drawable 转成 位图
     *
     * @param d
     * @return
     */
    public static Bitmap DtoB(Drawable d) {
        // The content pictures that are shared through here are shown with SimpleBitmapDisplayer,
        // so their views hold BitmapDrawables.
        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * 网路加载图片
     *
     * @param url
     * @return
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            // The request runs on the calling thread, so this must not be called from the Android
            // main thread. A malformed URL, a connect timeout after 6000 ms or undecodable data
            // all end with null.
            myFileURL = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            // 设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            // 连接设置获得数据流
            conn.setDoInput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            // 得到数据流
            InputStream is = conn.getInputStream();
            // 解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            // 关闭数据流
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存图片到SD卡
     *
     * @param bitmap  位图
     * @param picName 文件名
     * @return 保存路径，失败时为null
     */
    public static String savePicToSdcard(Bitmap bitmap, String picName) {
        String filePath = null;
        // If external storage is not mounted, nothing is written and null is returned. Otherwise
        // picName a.jpg gives root/gxbk/image/a.jpg.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();// 获取sdcard目录
            filePath = sdCardDir + "/gxbk/image/" + picName;
            File destFile = new File(filePath);
            if (destFile.exists()) {
                destFile.delete();
            }
            OutputStream os;
            try {
                os = new FileOutputStream(destFile);
                // The bitmap is always encoded as JPEG at the highest quality, whatever extension
                // picName carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                filePath = null;
            }
        }
        return filePath;
    }

    /**
     * Lazily sets up the loader, the listener and the default options before use; a null imgOpt
     * falls back to those defaults. With isLoading true and images enabled in settings, it starts
     * displayImage. Otherwise it starts no load and shows a memory-cached bitmap or the
     * img_default_content placeholder.
     */
    public static void asynchLoadImage(Context context, ImageView imageView, String url, DisplayImageOptions imgOpt,
                                       boolean isLoading) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        if (animateImageDisplayListener == null) {
            animateImageDisplayListener = new AnimateImageDisplayListener();
        }
        if (imgOpt == null) {
            if (defaultImageOption == null) {
                // The same placeholder is shown while loading. Results are cached in memory and on
                // disc, and EXACTLY_STRETCHED scales them to the target size.
                defaultImageOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_content)
                        .showImageForEmptyUri(R.drawable.img_default_content)// 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.img_default_content).// 设置图片加载/解码过程中错误时候显示的图片
                        cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .displayer(new RoundedBitmapDisplayer(0)).// 设置成圆角图片
                        build();
            }
            imgOpt = defaultImageOption;
        }
        try {
            // 不加载图片时只从内存缓存取出，设置为不显示图片时显示默认图
            if (!isLoading || !NetUtil.isSettingShowImage()) {
                // Images are enabled but loading is off, as during a scroll, so only a
                // memory-cache hit is shown.
                if (NetUtil.isSettingShowImage()) {
                    // The target size comes from the view, falling back to Setting.sysWidth and
                    // sysHeight. Combined with url, it forms a key in the same form the loader
                    // uses when caching a displayed image, so a hit returns a bitmap an earlier
                    // displayImage call already decoded at that size.
                    ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView),
                            new ImageSize(Setting.sysWidth, Setting.sysHeight));
                    String memoryCacheKey = MemoryCacheUtil.generateKey(url, targetSize);
                    Bitmap cacheBitmap = imageLoader.getMemoryCache().get(memoryCacheKey);
                    if (cacheBitmap != null) {
                        imageView.setImageBitmap(cacheBitmap);
                    } else {
                        imageView.setImageResource(R.drawable.img_default_content);
                    }
                } else {
                    // With images switched off in settings, the placeholder is shown even when a
                    // cached bitmap exists.
                    imageView.setImageResource(R.drawable.img_default_content);
                }
            } else {
                imageLoader.displayImage(url, imageView, imgOpt, animateImageDisplayListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same setup as asynchLoadImage, but it always starts a load with no settings or scroll check.
     * Its default options use img_default_boy as the placeholder.
     */
    public static void asynchLoadHeadImage(Context context, ImageView imageView, String url, DisplayImageOptions imgOpt) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        if (animateImageDisplayListener == null) {
            animateImageDisplayListener = new AnimateImageDisplayListener();
        }
        if (imgOpt == null) {
            if (defaultHeadImageOption == null) {
                defaultHeadImageOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_boy)// 设置图片在下载期间显示的图片
                        .showImageForEmptyUri(R.drawable.img_default_boy)// 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.img_default_boy).// 设置图片加载/解码过程中错误时候显示的图片
                        cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .displayer(new RoundedBitmapDisplayer(0)).// 设置成圆角图片
                        build();
            }
            imgOpt = defaultHeadImageOption;
        }
        try {
            imageLoader.displayImage(url, imageView, imgOpt, animateImageDisplayListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
