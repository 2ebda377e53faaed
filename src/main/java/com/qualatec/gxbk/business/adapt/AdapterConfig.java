/*
 * Builds the lookup tables that pair layout view ids with data keys for the works, collection,
 * friends and news list adapters. Each getter makes a new map on every call, so a caller can
 * change its copy without touching another caller's.
 */
package com.qualatec.gxbk.business.adapt;

import android.annotation.SuppressLint;

import com.qualatec.gxbk.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterConfig {
	
	/**
	 * 我的作品适配器config
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer , String> getMyWorksConfig(){
		// Anonymous HashMap subclass filled in its instance initializer; because HashMap is
		// Serializable, the subclass declares its own serialVersionUID.
		Map<Integer , String> srcRefMap = new HashMap<Integer , String>(){
			private static final long serialVersionUID = -3415568037599035331L;
			{
						put(R.id.works_content ,"WORKS_CONTENT");
						put(R.id.upcount ,"PRAISE_NUM");
						put(R.id.downcount ,"STEP_NUM");
						put(R.id.reviewcount ,"REVIEW_NUM");
						put(R.id.works_pubtime,"WORKS_TIME");
			}
		};
		return srcRefMap;
	}
	
	/**
	 * 我的收藏适配器config
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer , String> getMyCollectionConfig(){
		Map<Integer , String> srcRefMap = new HashMap<Integer , String>(){
			private static final long serialVersionUID = -5395615680351175149L;
			{
						// Same data keys as the works map; only the content view differs,
						// collection_works_name instead of works_content.
						put(R.id.collection_works_name ,"WORKS_CONTENT");
						put(R.id.upcount ,"PRAISE_NUM");
						put(R.id.downcount ,"STEP_NUM");
						put(R.id.reviewcount ,"REVIEW_NUM");
						put(R.id.works_pubtime,"WORKS_TIME");
			}
		};
		return srcRefMap;
	}
	
	/**
	 * 我的好友适配器config
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer , String> getMyFriendsConfig(){
		Map<Integer , String> srcRefMap = new HashMap<Integer , String>(){
			private static final long serialVersionUID = 6296697076284903762L;
			{
						// FriendsListViewAdapter reads this entry back to find the friend's
						// USER_ID when building the row's click data.
						put(R.id.friends_col_layout ,"USER_ID");
			}
		};
		return srcRefMap;
	}
	
	/**
	 * 新闻适配器config
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer , String> getNewsConfig(){
		Map<Integer , String> srcRefMap = new HashMap<Integer , String>(){
			private static final long serialVersionUID = -5887192245354575350L;
			{
						put(R.id.newsimg ,"NEWS_PIC");
						put(R.id.newscontent ,"NEWS_CONTENT");
			}
		};
		return srcRefMap;
	}
	
}
