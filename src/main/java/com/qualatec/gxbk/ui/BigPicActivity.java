/*
 * Shows the picture at the address passed in the "url" extra, scaled to the screen width, and lets
 * the user save the unscaled copy. onCreate shows a loading indicator, hides the save button and
 * starts LoadPic. LoadPic's onPostExecute replaces the indicator with the image, or with a
 * placeholder on failure. The full-size bitmap is kept in cache for onClick to write out, and
 * finish releases it.
 */
package com.qualatec.gxbk.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.base.BaseActivity;

import java.io.File;

public class BigPicActivity extends BaseActivity implements OnClickListener {
	private String url;
	private String name;
	/**
	 * Full-size downloaded bitmap. It is null until a download succeeds, and that is also when
	 * save becomes visible, so save is only offered once this is set.
	 */
	private Bitmap cache;
	Bitmap resizedBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		url = getIntent().getExtras().getString("url");
		setContentView(R.layout.bigpic);
		
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.save).setOnClickListener(this);
		// Save stays hidden until LoadPic has a bitmap to hand over.
		findViewById(R.id.save).setVisibility(View.GONE);
		new LoadPic().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// name is not assigned anywhere else here, so every save uses a new
			// millisecond-timestamp file name.
			if (name == null)
				name = System.currentTimeMillis() + ".jpg";
			LoadImage.savePicToSdcard(cache, name);
			File sdCardDir = Environment.getExternalStorageDirectory();
			// The path in the toast is built here from the external storage root; savePicToSdcard
			// does not return it.
			String filePath = sdCardDir + "/gxbk/image/" + name;
			Toast.makeText(this, "已保存到：" + filePath, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
	
	class LoadPic extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return LoadImage.getHttpBitmap(url);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			findViewById(R.id.loading).setVisibility(View.GONE);
			ImageView bigView = (ImageView)findViewById(R.id.big);
			if (result != null) {
				int width = result.getWidth();
				int height = result.getHeight();
				// One factor is used for both axes so the aspect ratio holds. For example, a
				// 480x800 picture on a 720-wide screen gets 1.5 and becomes 720x1200.
				float scaleWidth = ((float) Setting.sysWidth) / width;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				resizedBitmap = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);
				bigView.setImageBitmap(resizedBitmap);
				// A scaled picture taller than sysHeight is pinned to the top of the frame, so its
				// start shows first.
				if (resizedBitmap.getHeight() > Setting.sysHeight){
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bigView.getLayoutParams();
					params.gravity = Gravity.TOP;
				}
				// Save writes out the unscaled bitmap, not resizedBitmap.
				cache = result;
				findViewById(R.id.save).setVisibility(View.VISIBLE);
			} else {
				// After a failed download, save stays hidden and the user sees only a placeholder
				// and an error toast.
				bigView.setImageResource(R.drawable.img_default_content);
				Toast.makeText(BigPicActivity.this, "下载高清图失败", Toast.LENGTH_SHORT).show();
			}
			bigView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// The recycled bitmap is the full-size one kept for saving, unless it is the one shown.
		if (cache != null && cache != resizedBitmap)
			cache.recycle();
	}
}
