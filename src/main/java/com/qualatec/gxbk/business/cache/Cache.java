/*
 * Holds app-wide state in static fields that any class can read or overwrite, with no locking.
 * Paged list data is kept per channel in the curData and lastData arrays, alongside end-of-list
 * flags. The param map carries objects between screens, such as the view controller that
 * FriendsListViewAdapter stores before starting HomeDetailActivity.
 */
package com.qualatec.gxbk.business.cache;

import com.qualatec.gxbk.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 静态变量的管理
 * 
 *
 */
public class Cache {
	public static JSONArray lastData_C_0 = null;//滑动到底部时候上一页，广西博物馆新闻
	public static JSONArray lastData_C_1 = null;//滑动到底部时候上一页，最新作品
	public static JSONArray lastData_C_5 = null;//滑动到底部时候上一页，最新收藏
	
	public static JSONArray curData_C_0 = null;//广西博物馆新闻
	public static JSONArray curData_C_1 = null;//最新作品
	public static JSONArray curData_C_2 = null;//最新作品
	public static JSONArray curData_C_3 = null;//精选作品
	public static JSONArray curData_C_4 = null;//精选作品
	public static JSONArray curData_C_5 = null;//最新收藏
	
	public static JSONArray tags = null;
	public static JSONArray curReview = null;//最新评论
	
	/**
	 * Values are untyped, so readers must cast; an entry stays until it is overwritten or removed.
	 */
	public static Map<String, Object> param = new HashMap<String, Object>();
	
	public static JSONObject shareToken =null;
	
	/**
	 * Every end flag starts true, meaning more pages may still be loaded.
	 */
	public static boolean isC_0_noEnd = true;//是否到底
	public static boolean isC_1_noEnd = true;//是否到底
	public static boolean isC_2_noEnd = true;//是否到底
	public static boolean isC_3_noEnd = true;//是否到底
	public static boolean isC_4_noEnd = true;//是否到底
	
	public static boolean isReview_noEnd = true;
	
    public static String loadPic;//缓存加载图片状态
	
	public static JSONObject userData = null;//用户数据
	
	public static String imei = "";
	
	public static String userMsgNo;//用户的业务编号

	public static String tagTime;//最后一次从服务器上请求到参数的时间字符串
	
	public static final String channal_no = "ANDROID_APP";//唯一标识

	public static String random_date;//第一次登陆用的随机数时间id
	
	public static String synCListTime;//收藏同步时间
	
	public static long synCListLongTime;//收藏同步的时间，长整型。
	
	public static String userId;//用户唯一id
	
	public static String versionId;//版本编号
	
	public static String tip1 ;
	public static String tip2 ;
	
	public static String uploadText =null;
	
	/**
	 * 保存图片显示设置是否开启信息
	 */
	public static Map<String , String> settingMap = new HashMap<String , String>();
	
	public static MainActivity mActivity;//主页Activity
	
	/**
	 * 设置图片显示设置
	 * @param value
	 */
	public static void putImageDisplaySettingValue(String value) {
		// Stored under DISPLAYIMGSETTING; a later call replaces the earlier value.
		settingMap.put("DISPLAYIMGSETTING", value);
	}
	
	/**
	 * 获取图片显示设置值
	 * @return
	 */
	public static String getImageDisplaySettingValue() {
		// Returns null until putImageDisplaySettingValue has been called.
		return settingMap.get("DISPLAYIMGSETTING");
	}
}
