/*
 * Loads app-wide state at startup and writes parts of it back. initconfig reads the private
 * SharedPreferences file named by configname, a NewsDao and a SettingDao, and fills the static
 * fields of Cache plus the screen metrics held here. Each save method opens an editor on the same
 * file, writes one or two keys and commits. The keys written by the savers must match the ones
 * initconfig reads, so the two sides have to change together.
 */
package com.qualatec.gxbk.business.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.business.dao.SettingDao;
import com.qualatec.gxbk.business.pojo.NewsDataPojo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting {
	
	public static float sysDensity;//系统当前像素密度
	public static int sysWidth;//系统当前屏幕宽度,像素为单位
	public static int sysHeight;//系统当前屏幕高度,像素为单位
	public static int statusBarHeight;//系统当前状态栏高度,像素为单位
	public static final String requrl = "http://ugc.example/ugc-interface-platform/servlet/ugc/postService";
	public static String configname = "gxbk";//sharedPreference文件名
	public static final int pageSize = 10;
	
	
	/**
	 * Precondition: context must be an Activity, because the display step casts it. Any other
	 * Context throws ClassCastException after the earlier Cache fields are already set.
	 */
	public static void initconfig(Context context){
		SharedPreferences app = context.getSharedPreferences(configname, android.content.Context.MODE_PRIVATE);
		
		Cache.tip1 = app.getString("tip1", "如此，安好：\n不乱于心，不困于情。不畏将来，不念过往。如此，安好。");
		Cache.tip2 = app.getString("tip2", "---丰子恺");
		// Whatever TelephonyManager returns for the device id, including null, is stored as is.
		Cache.imei = ((TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE)).getDeviceId();
		Cache.loadPic = app.getString("pic", "");
		try{
			Cache.tagTime = app.getString("tagTime", "");
			// With no saved tags, the built-in array of six tag objects is parsed; a malformed
			// saved value falls back to an empty array.
			Cache.tags = new JSONArray(app.getString("tags", "[{\"WORKS_TAG\":\"吐槽\",\"WORKS_TAG_ID\":\"TAG_001\"},{\"WORKS_TAG\":\"小清新\",\"WORKS_TAG_ID\":\"TAG_002\"},{\"WORKS_TAG\":\"极品\",\"WORKS_TAG_ID\":\"TAG_003\"},{\"WORKS_TAG\":\"内涵\",\"WORKS_TAG_ID\":\"TAG_004\"},{\"WORKS_TAG\":\"游戏\",\"WORKS_TAG_ID\":\"TAG_005\"},{\"WORKS_TAG\":\"吃货\",\"WORKS_TAG_ID\":\"TAG_006\"}]"));
		}catch(Exception e){
			Cache.tags = new JSONArray();
		}
		
		NewsDao newsDao = new NewsDao(context);
		// The DAO is closed right after the query, and the loop below only uses the returned list.
		List<NewsDataPojo> list = newsDao.queryAllNewsDataList("01");
		newsDao.close();
		// Rebuilt on every call, so running initconfig twice does not duplicate entries; a null
		// list leaves the array empty.
		Cache.lastData_C_0 = new JSONArray();
		if(list != null){
			for(NewsDataPojo pojo : list){
				JSONObject obj = new JSONObject();
				try {
					// putOpt skips null values, so a pojo field left null produces no key instead
					// of a JSON null.
					obj.putOpt("NEWS_ID", pojo.getNews_Id());
					obj.putOpt("NEWS_TITLE", pojo.getNews_Title());
					obj.putOpt("NEWS_AUTHOR", pojo.getNews_Author());
					obj.putOpt("NEWS_PIC", pojo.getNews_Pic());
					obj.putOpt("NEWS_CONTENT", pojo.getNews_Content());
					obj.putOpt("NEWS_TIME", pojo.getNews_Time());
					obj.putOpt("NEWS_URL", pojo.getNews_Url());
					obj.putOpt("PRAISE_NUM", pojo.getPraise_Num());
					obj.putOpt("STEP_NUM", pojo.getStep_Num());
					obj.putOpt("REVIEW_NUM", pojo.getReview_Num());
					obj.putOpt("EVALUAT_STATE", pojo.getEvaluat_Status());
					obj.putOpt("CONLLECTION_FLAG", pojo.getCollection_Flag());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Cache.lastData_C_0.put(obj);
			}
		}
		
		try{
			// A missing or malformed saved value falls back to an empty array; lastData_C_5 below
			// follows the same rule.
			Cache.lastData_C_1 = new JSONArray(app.getString("lastData_C_1", ""));
		}catch(Exception e){
			Cache.lastData_C_1 = new JSONArray();
		}
		
		try{
			Cache.lastData_C_5 = new JSONArray(app.getString("lastData_C_5", ""));
		}catch(Exception e){
			Cache.lastData_C_5 = new JSONArray();
		}
		
		Cache.synCListTime = app.getString("lastDataTime", "09-12 12:17");//最近一次同步tab1/tab5的时间
		
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// On any failure Cache.versionId keeps whatever value it already had.
			Cache.versionId = packageInfo.versionName;
		} catch (Exception e) {
		}
		
		try{
			Cache.userData = new JSONObject(app.getString("userData", ""));//当前用户信息记录,登录后设置或登入时默认不填
			// optString returns an empty string when the saved record has no USER_ID, the same
			// value the catch sets for a logged-out user.
			Cache.userId = Cache.userData.optString("USER_ID");
		}catch(Exception e){
			Cache.userData = new JSONObject();//表示当前未登入
			Cache.userId = "";
		}
		
		try{
			Cache.shareToken = new JSONObject(app.getString("share", ""));//当前用户分享码
		}catch(Exception e){
			Cache.shareToken = new JSONObject();
		}
		
		Cache.uploadText = app.getString("uploadText", "");//当前上次退出保存的草稿内容
		
		// Width and height are in pixels, taken from the default display of the Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		sysWidth = dm.widthPixels;
		sysHeight = dm.heightPixels;
		sysDensity = dm.density;
		
		SettingDao settingDao = new SettingDao(context);
		String imageDisplaySettingValue = settingDao.queryImageDisplayValue();
		// When the DAO returns null, the image display value already in Cache stays unchanged.
		if(null != imageDisplaySettingValue){
			Cache.putImageDisplaySettingValue(imageDisplaySettingValue);
		}
		settingDao.close();
	}
	
	/**
	 * Returns a new editor on each call; nothing reaches the file until that editor commits.
	 */
	public static SharedPreferences.Editor getEditor(Context context){
		SharedPreferences app = context.getSharedPreferences(configname, android.content.Context.MODE_PRIVATE);
		return app.edit();
	}
	
	public static void saveTipPreferences(Context context, String tip1, String tip2){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("tip1", tip1);
		editor.putString("tip2", tip2);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
	
	public static void saveTagPreferences(Context context, JSONArray tags, String tagTime){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("tags", tags.toString());
		editor.putString("tagTime", tagTime);
		editor.commit();
		// Only this saver also refreshes Cache, so the new tags and tagTime are current without
		// another initconfig.
		Cache.tags = tags;
		Cache.tagTime = tagTime;
	}
	
	public static void saveLoadPreferences(Context context, String pic){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("pic", pic);
		editor.commit();
	}
	
	/**
	 * 保存最近一次同步列表的最后一条记录的时间点
	 * @param context
	 * @param maxTime
	 */
	public static void saveLastCListTimePreferences(Context context, String maxTime){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("lastDataTime", maxTime);
		editor.commit();
	}
	
	/**
	 * 保存最近一次同步的列表信息
	 * @param context
	 * @param lastList
	 */
	public static void saveLastCList1Preferences(Context context, JSONArray lastList){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("lastData_C_1", lastList.toString());
		editor.commit();
	}
	
	/**
	 * 保存最近一次同步的列表信息
	 * @param context
	 * @param lastList
	 */
	public static void saveLastCList5Preferences(Context context, JSONArray lastList){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("lastData_C_5", lastList.toString());
		editor.commit();
	}
	
	/**
	 * 保存当前已登入用户的用户数据记录
	 * @param context
	 * @param userData
	 */
	public static void saveUserDataPreferences(Context context, JSONObject userData){
		SharedPreferences.Editor editor = getEditor(context);
		// Only the file changes; Cache.userData and Cache.userId keep their old values until
		// initconfig runs again.
		editor.putString("userData", userData.toString());
		editor.commit();
	}
	
	/**
	 * 设置当前已登入用户分享码
	 * @param context
	 * @param shareToken
	 */
	public static void saveSharePreferences(Context context, JSONObject shareToken){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("share", shareToken.toString());
		editor.commit();
	}
	
	/**
	 * 保存上次退出保存的草稿内容
	 * @param uploadText
	 */
	public static void saveUploadPreferences(Context context, String uploadText){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString("uploadText", uploadText);
		editor.commit();
	}
	
	

}
