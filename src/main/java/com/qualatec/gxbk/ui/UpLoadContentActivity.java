/*
 * Lets the user write a text post of up to 300 characters, attach one picture from the camera or
 * gallery, pick up to three tags, and send it to the server in the background. The draft text is
 * kept in Cache.uploadText and in preferences whenever the user leaves, and is restored on the
 * next open. The picture always lives at one fixed file, nh.jpg or pt.jpg under gxbk/image on
 * external storage, chosen by the isNH extra, and urlString holds its path only while a picture is
 * attached. On success the draft and that file are cleared.
 */
package com.qualatec.gxbk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.Compress;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.ability.network.MD5;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own button clicks; tag buttons use the separate tagsListener field instead.
 */
public class UpLoadContentActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout tagsLayout;
	private LinearLayout contentTagsLayout;
	private ImageView contentImageView;
	private EditText eText;
	private TextView checkView;
	/**
	 * Selected tags as JSON objects with WORKS_TAG_ID and WORKS_TAG, kept in the same order as the
	 * chip views in contentTagsLayout so that index i names the same tag in both.
	 */
	private List<JSONObject> addArray=new ArrayList<JSONObject>();
	/**
	 * Path of the attached picture, or null when none; UploadTask sends a file only when this is
	 * non-null and non-empty.
	 */
	private String urlString;
	/**
	 * Read from the launching intent; it picks the file name (nh.jpg or pt.jpg) and the WORKS_TYPE
	 * sent with the upload (02 or 01).
	 */
	private boolean isNH=false;
	/**
	 * Set when an upload starts, so a second tap on upload is ignored.
	 */
	private boolean isUpload=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		// The extras bundle must carry isNH; a missing key reads as false.
		isNH=getIntent().getExtras().getBoolean("isNH");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload).setOnClickListener(this);
		findViewById(R.id.pic).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.remove).setOnClickListener(this);
		tagsLayout=(LinearLayout)findViewById(R.id.tags);
		contentTagsLayout=(LinearLayout)findViewById(R.id.content_tags);
		contentImageView=(ImageView)findViewById(R.id.content_image);
		checkView =(TextView)findViewById(R.id.checkNum);
		eText = (EditText) findViewById(R.id.upload_edit);
		// Keeps the counter showing how many of 300 characters remain, e.g. 12 typed characters
		// show 288.
		eText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// remaining characters out of 300
				int num=300-text.length();
				checkView.setText(String.valueOf(num));
			}			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable text) {
			}
		});
		// Reloads saved settings when the cached user id is missing, before anything here reads
		// Cache.
		if (Cache.userId==null) {
			Setting.initconfig(this);
		}		
		// Restores the draft saved by back, onKeyDown or a started upload.
		if (!Cache.uploadText.equals("")) {
			eText.setText(Cache.uploadText);
		}
		File sdCardDir=Environment.getExternalStorageDirectory();
		String filePath=sdCardDir+"/gxbk/image/";
		File file;
		if (isNH) {
			file=new File(filePath,"nh.jpg");
		}else{
			file=new File(filePath,"pt.jpg");
		}
		// A picture file left from an earlier visit is reattached: its path goes into urlString, a
		// 160x160 thumbnail is shown, and the pick buttons are swapped for the remove button.
		if (file.exists()) {
			if (isNH) {
				urlString=filePath+"nh.jpg";					
			}else{
				urlString=filePath+"pt.jpg";					
			}
			Bitmap image=LoadImage.getImageFromSdcard(file.getPath());	
			contentImageView.setImageBitmap(Compress.comp(image, 160f, 160f));
                        contentImageView.setVisibility(View.VISIBLE);
			findViewById(R.id.remove).setVisibility(View.VISIBLE);
			findViewById(R.id.pic).setVisibility(View.GONE);
			findViewById(R.id.photo).setVisibility(View.GONE);
		}
		// Builds the tag grid from Cache.tags; it runs after setContentView so tagsLayout exists.
		createTags();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key saves the draft the same way the on-screen back button does, then
		// lets the default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String reString=eText.getText().toString();
			Cache.uploadText=reString;
			Setting.saveUploadPreferences(this, reString);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			String reString=eText.getText().toString();
			Cache.uploadText=reString;
			Setting.saveUploadPreferences(this, reString);
			finish();
			break;
		case R.id.upload:
			MobclickAgent.onEvent(this, "uploadfinish");
			boolean isNetAvail = NetUtil.haveInternet(this, true);
			// Uploads only when the network check passes and no upload has started; isUpload is
			// reset below if the text is too short, so the user can try again.
			if (isNetAvail && !isUpload) {
				isUpload=true;
				reString=eText.getText().toString();
				// Text must be longer than 5 characters, e.g. "hello" with 5 is refused with a
				// toast.
				if (reString != null && reString.length() > 5) {
					Cache.uploadText=reString;
					Setting.saveUploadPreferences(this, reString);
					// The draft is saved before the task starts and only cleared in onPostExecute
					// on success, so a failed upload keeps the text for next time.
					new UploadTask().execute(reString);
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Blocks for up to 500 ms after starting the task and hiding the keyboard,
					// then closes the screen while the task keeps running.
					synchronized (this) {
						try {
							wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					finish();	
				}else{
					isUpload=false;
					Toast.makeText(this, "跪求再多写点内容吧",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.photo:
			try {
				// Clearing urlString and deleting the old file first means a cancelled capture
				// leaves no stale picture attached.
				urlString=null;
				File sdCardDir=Environment.getExternalStorageDirectory();
				String filePath=sdCardDir+"/gxbk/image/";
				File file;
				if (isNH) {
					file=new File(filePath,"nh.jpg");
				}else{
					file=new File(filePath,"pt.jpg");
				}
				if (file.exists()) {
					file.delete();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);   
				// The camera writes straight to the fixed file, and onActivityResult reads it back
				// from there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,   Uri.fromFile(file));    
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.pic:
			try {
				// The gallery result comes back as a content URI in the result intent, handled in
				// onActivityResult.
				urlString=null;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
			} 	
			break;
		// Deletes the stored file and resets both urlString and the preview, so neither a reopen
		// nor the upload picks the picture up again.
		case R.id.remove:
			new File(Environment.getExternalStorageDirectory()+"/gxbk/image/", isNH ? "nh.jpg" : "pt.jpg").delete();
			urlString=null;
			contentImageView.setImageBitmap(null);
			contentImageView.setVisibility(View.GONE);
			findViewById(R.id.remove).setVisibility(View.GONE);
			findViewById(R.id.pic).setVisibility(View.VISIBLE);
			findViewById(R.id.photo).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap image;
		// A result intent with a URI means a gallery pick; a null intent is treated as a camera
		// capture that wrote to the fixed file.
		if (data!=null) {
			Uri mImageCaptureUri = data.getData();
			
			if (mImageCaptureUri != null) {			    			    
				try {
					image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri); 
					if(image!=null){  
						// Scales the full image with a 480 by 800 limit before saving it as the
						// upload file; the preview is compressed again with a 160 by 160 limit.
						image=Compress.comp(image, 480f, 800f);
						if (!isNH) {
							urlString=LoadImage.savePicToSdcard(image, "pt.jpg");
						}else{
							urlString=LoadImage.savePicToSdcard(image, "nh.jpg");
						}
						contentImageView.setImageBitmap(Compress.comp(image, 160f, 160f));
						contentImageView.setVisibility(View.VISIBLE);
						findViewById(R.id.remove).setVisibility(View.VISIBLE);
						findViewById(R.id.pic).setVisibility(View.GONE);
						findViewById(R.id.photo).setVisibility(View.GONE);												
					}  
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else{
				// No URI came back; if a picture was already showing, the remove button stays in
				// place of the pick buttons.
				if (contentImageView.getDrawable()!=null) {
					findViewById(R.id.remove).setVisibility(View.VISIBLE);
					findViewById(R.id.pic).setVisibility(View.GONE);
					findViewById(R.id.photo).setVisibility(View.GONE);					
				}				
			}
		}else {
			// camera result: the picture was written to the output file
			File sdCardDir=Environment.getExternalStorageDirectory();
			String filePath=sdCardDir+"/gxbk/image/";
			File file;
			if (isNH) {
				file=new File(filePath,"nh.jpg");
			}else{
				file=new File(filePath,"pt.jpg");
			}
			if (file.exists()) {
				// The captured file is compressed and saved back under the same name, so urlString
				// points at the smaller version.
				image=Compress.comp(LoadImage.getImageFromSdcard(file.getPath()), 480f, 800f);
				if (!isNH) {
					urlString=LoadImage.savePicToSdcard(image, "pt.jpg");
				}else{
					urlString=LoadImage.savePicToSdcard(image, "nh.jpg");
				}
				if(image!=null){  
					contentImageView.setImageBitmap(Compress.comp(image, 160f, 160f));          	
					contentImageView.setVisibility(View.VISIBLE);
					findViewById(R.id.remove).setVisibility(View.VISIBLE);
					findViewById(R.id.pic).setVisibility(View.GONE);
					findViewById(R.id.photo).setVisibility(View.GONE);		
				}  
			}else{
				// No file means the capture did not happen, since the photo button deleted it
				// first; an earlier preview keeps its buttons.
				if (contentImageView.getDrawable()!=null) {
					findViewById(R.id.remove).setVisibility(View.VISIBLE);	
					findViewById(R.id.pic).setVisibility(View.GONE);
					findViewById(R.id.photo).setVisibility(View.GONE);
				}
			}			
		}
	}	
	/**
	 * Toggles a tag: a tap on a selected tag removes it from both addArray and the chip row at the
	 * same index, otherwise adds it if fewer than three are selected.
	 */
	View.OnClickListener tagsListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			String tagName=((TextView)v).getText().toString();
				String tagId=((TextView)v).getTag().toString();
			// Tags are matched by WORKS_TAG_ID read from the view's tag, which createTags set.
			for(int i=0;i<addArray.size();i++){
				if (addArray.get(i).optString("WORKS_TAG_ID").equals(tagId)) {
						((TextView)v).setBackgroundResource(R.drawable.tag_bg);
					((TextView)v).setTextColor(0xFF797979);
					addArray.remove(i);
					contentTagsLayout.removeViewAt(i);
					if (contentTagsLayout.getChildCount()==0) {
						contentTagsLayout.setVisibility(View.GONE);
					}
					return ;
				}				
			}
			// Caps the selection at three; a fourth tap only shows a toast.
			if (addArray.size()<3) {
				JSONObject addJsonObject=new JSONObject();
				try {
					addJsonObject.put("WORKS_TAG_ID",tagId);
					addJsonObject.put("WORKS_TAG",tagName);
					addArray.add(addJsonObject);
					((TextView)v).setBackgroundResource(R.drawable.tag_bg_sel);
					((TextView)v).setTextColor(Color.WHITE);
					TextView tagView=(TextView)LayoutInflater.from(UpLoadContentActivity.this).inflate(R.layout.content_item_tag, null);
					tagView.setText(tagName);
					// The chip id is 1000 plus the new count, e.g. the second chosen tag gets
					// 1002.
					tagView.setId(1000+addArray.size());
					contentTagsLayout.addView(tagView);
					contentTagsLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {}							
			}else{
				Toast.makeText(UpLoadContentActivity.this, "标签数不能大于3个", Toast.LENGTH_SHORT).show();
			}							
		}
	};
	
	/**
	 * Lays Cache.tags out in rows of five, inflating one five-slot row per pass and filling slots
	 * in order with index k.
	 */
	public void createTags(){
		// Rows are length/5+1, e.g. 12 tags give 3 rows with the last 3 slots hidden, and 10 tags
		// also give 3 rows with the whole third row hidden.
		int line=Cache.tags.length()/5+1;
		int k=0;
		for(int i=0;i<line;i++){
			tagsLayout.addView(LayoutInflater.from(this).inflate(R.layout.tags_item_1, null));
			ViewGroup pGroup=(ViewGroup)tagsLayout.getChildAt(i);
			// Each filled slot gets id 1000+k, the tag name as text, the tag id as view tag, and
			// the shared tagsListener; an empty slot is made invisible so the row keeps its
			// spacing.
			if(k<Cache.tags.length()){
				((TextView)pGroup.getChildAt(0)).setId(1000+k);
				((TextView)pGroup.getChildAt(0)).setText(Cache.tags.optJSONObject(k).optString("WORKS_TAG"));
				((TextView)pGroup.getChildAt(0)).setTag(Cache.tags.optJSONObject(k).optString("WORKS_TAG_ID"));
				((TextView)pGroup.getChildAt(0)).setOnClickListener(tagsListener);
				k++;
			}else{
				((TextView)pGroup.getChildAt(0)).setVisibility(View.INVISIBLE);
			}
			if(k<Cache.tags.length()){
				((TextView)pGroup.getChildAt(1)).setId(1000+k);
				((TextView)pGroup.getChildAt(1)).setText(Cache.tags.optJSONObject(k).optString("WORKS_TAG"));
				((TextView)pGroup.getChildAt(1)).setTag(Cache.tags.optJSONObject(k).optString("WORKS_TAG_ID"));
				((TextView)pGroup.getChildAt(1)).setOnClickListener(tagsListener);
				k++;
			}else{
				((TextView)pGroup.getChildAt(1)).setVisibility(View.INVISIBLE);
			}
			if(k<Cache.tags.length()){
				((TextView)pGroup.getChildAt(2)).setId(1000+k);
				((TextView)pGroup.getChildAt(2)).setText(Cache.tags.optJSONObject(k).optString("WORKS_TAG"));
				((TextView)pGroup.getChildAt(2)).setTag(Cache.tags.optJSONObject(k).optString("WORKS_TAG_ID"));
				((TextView)pGroup.getChildAt(2)).setOnClickListener(tagsListener);
				k++;
			}else{
				((TextView)pGroup.getChildAt(2)).setVisibility(View.INVISIBLE);
			}
			if(k<Cache.tags.length()){
				((TextView)pGroup.getChildAt(3)).setId(1000+k);
				((TextView)pGroup.getChildAt(3)).setText(Cache.tags.optJSONObject(k).optString("WORKS_TAG"));
				((TextView)pGroup.getChildAt(3)).setTag(Cache.tags.optJSONObject(k).optString("WORKS_TAG_ID"));
				((TextView)pGroup.getChildAt(3)).setOnClickListener(tagsListener);
				k++;
			}else{
				((TextView)pGroup.getChildAt(3)).setVisibility(View.INVISIBLE);
			}
			if(k<Cache.tags.length()){
				((TextView)pGroup.getChildAt(4)).setId(1000+k);
				((TextView)pGroup.getChildAt(4)).setText(Cache.tags.optJSONObject(k).optString("WORKS_TAG"));
				((TextView)pGroup.getChildAt(4)).setTag(Cache.tags.optJSONObject(k).optString("WORKS_TAG_ID"));
				((TextView)pGroup.getChildAt(4)).setOnClickListener(tagsListener);
				k++;
			}else{
				((TextView)pGroup.getChildAt(4)).setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Posts the draft in the background and reports the result on the UI thread; param[0] is the
	 * text checked in onClick.
	 */
	class UploadTask extends AsyncTask<String, String, Boolean>{
		@Override
		protected Boolean doInBackground(String... param) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("CHANNAL_NO", "ANDROID_APP");
			// The serial joins the channel name, the current time in milliseconds and the IMEI;
			// the MD5 signature below hashes this serial, the IMEI and a fixed signing constant,
			// so both must use the same serial.
			String sNo="ANDROID_APP"+System.currentTimeMillis()+Cache.imei;
			map.put("SERIAL_NO", sNo);
			map.put("MOBILE_IMEI", Cache.imei);
			// request signature
			map.put("MD5_VALUE", MD5.MD5Encode(sNo + Cache.imei+"SIGN_SECRET_PLACEHOLDER"));
			map.put("USER_ID", Cache.userId);
			map.put("FUN_ID", "WORKS_UPLOAD");
			map.put("WORKS_TYPE", isNH?"02":"01");
			// PIC_FLAG 01 plus the file path when a picture is attached, else 00 with no file
			// entry.
			if(urlString!=null&&!urlString.equals("")){
				map.put("PIC_FLAG", "01");
				map.put("file", urlString);
			}else{
				map.put("PIC_FLAG", "00");
			}
			map.put("WORKS_TITLE", "");
			map.put("WORKS_CONTENT", param[0]);
			JSONArray tArray=new JSONArray();
			// TAG_GROUP is sent as a JSON array string only when at least one tag is chosen.
			if (addArray.size()!=0) {
				for(int i=0;i<addArray.size();i++){
					tArray.put(addArray.get(i));
				}
				map.put("TAG_GROUP", tArray.toString());
			}
			// Blocks this worker thread until the upload call returns its success flag.
			boolean result=NetUtil.uploadFileClient("http://upload.example/ugc-interface-platform/servlet/ugc/uploadService", map);
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the saved draft is emptied both in Cache and in preferences, so the next
			// open starts blank.
			if (result) {
				Cache.uploadText="";
				Setting.saveUploadPreferences(UpLoadContentActivity.this, "");
				File sdCardDir=Environment.getExternalStorageDirectory();
				String filePath=sdCardDir+"/gxbk/image/";
				File file;
				if (isNH) {
					file=new File(filePath,"nh.jpg");
				}else{
					file=new File(filePath,"pt.jpg");
				}
				// Removes the uploaded picture so the next open of this post type does not
				// reattach it.
				file.delete();
				Toast.makeText(UpLoadContentActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(UpLoadContentActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
