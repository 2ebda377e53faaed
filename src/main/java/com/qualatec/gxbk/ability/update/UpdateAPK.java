/*
 * Holds the update details passed in and shows a confirm dialog. On confirm it runs DownloadTask:
 * doInBackground streams the APK into the gxbk folder on external storage and returns the file, or
 * null on failure. onPostExecute then either shows a failure toast or hands the file to the
 * package installer. The context must stay usable until the download ends, because both outcomes
 * use it.
 */
package com.qualatec.gxbk.ability.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Offers a new version: the dialog shows the version and its description; confirming downloads the
 * APK to storage and hands it to the installer.
 */
public class UpdateAPK {
	private Context context;
	private String url;
	private String versionId;
	private String description;

	public UpdateAPK(Context context, String url, String versionId, String description) {
		this.context = context;
		this.url = url;
		this.versionId = versionId;
		this.description = description;
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionId).setMessage(description)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DownloadTask().execute();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	class DownloadTask extends AsyncTask<Void, Void, File> {
		@Override
		protected File doInBackground(Void... params) {
			// The file name includes versionId, so each version gets its own file, and downloading
			// the same version again overwrites it.
			File apk = new File(FileControl.getSDPath() + "/gxbk", "gxbk_" + versionId + ".apk");
			HttpClient httpClient = NetUtil.getHttpClient();
			try {
				// The folder is created before the output stream is opened on it.
				apk.getParentFile().mkdirs();
				HttpResponse response = httpClient.execute(new HttpGet(url));
				// Any status other than 200 returns null, which ends in the failure toast.
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				InputStream in = response.getEntity().getContent();
				FileOutputStream out = new FileOutputStream(apk);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				return apk;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// This runs after success, after the early return and after an exception, so the
				// client's connections are released in every case.
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(File apk) {
			if (apk == null) {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// The context is only typed as Context; starting an activity from a non-Activity
			// context needs this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
