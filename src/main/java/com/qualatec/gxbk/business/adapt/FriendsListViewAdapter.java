/*
 * Fills each friend row with a shortened name and an asynchronously loaded head image, then makes
 * the row open that friend's home page. getView packs the friend's id, name, picture and item id
 * into a Bundle. The click listener hands that Bundle to HomeDetailActivity and leaves the
 * adapter's view controller in Cache.param for the opened screen.
 */
package com.qualatec.gxbk.business.adapt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.HomeDetailActivity;
import com.qualatec.gxbk.ui.viewcontroller.base.AsyncLoadViewController;

import java.util.List;
import java.util.Map;

/**
 * 个人主页--用户对应的好友列表适配器
 *
 */
public class FriendsListViewAdapter extends SimpleListViewAdapter {
	
	/**
	 * Kept so the click listener can publish it through Cache.param before opening a friend's
	 * page.
	 */
	AsyncLoadViewController viewController;

	public FriendsListViewAdapter(Context context, int srcLayout,
			List<Map<String, String>> values, Map<Integer, String> srcKeyMap,AsyncLoadViewController viewController) {
		super(context, srcLayout, values, srcKeyMap);
		this.viewController = viewController;
	}

	@Override
	public View getView(int cursor, View rootView, ViewGroup viewGroup) {
		 View view = super.getView(cursor, rootView, viewGroup);
		 Map<String , String> valueMap = getItem(cursor);
		 Bundle bundle = new Bundle();
		 //获取好友的用户信息（用户id和用户名称）
		 String user_id = valueMap.get(srcKeyMap.get(R.id.friends_col_layout));
		 bundle.putString("USER_ID", user_id);
		 String user_Name = valueMap.get("USER_NAME");
		 bundle.putString("USER_NAME", user_Name);
		 
		 //设置好友名称，长度大于7的截取前7位显示
		 if(user_Name.length() > 7) {
			// For example, a 10-character name shows as its first 7 characters followed by "...";
			// the Bundle above already holds the full name.
			user_Name = user_Name.substring(0, 7) + "...";	 
		 }
		 ((TextView)view.findViewById(R.id.friends_name)).setText(user_Name);
		
		 //设置了一个tag对应的值即标识此处已设值过，不重复调用findViewById提升效率
		 ImageView user_Pic_View = null;
		 String user_Pic = valueMap.get("USER_PIC");
		 if(view.getTag(R.id.friends_headimg) == null) {
			 user_Pic_View = (ImageView)view.findViewById(R.id.friends_headimg);
			  // A recycled row keeps this tag, so later calls for that row skip findViewById.
			  view.setTag(R.id.friends_headimg, user_Pic_View);
		 }else {
			  user_Pic_View = (ImageView)view.getTag(R.id.friends_headimg);
		 }
		 LoadImage.asynchLoadHeadImage(context, user_Pic_View, user_Pic,null);//异步加载头像
		 
		 bundle.putString("USER_PIC", user_Pic);
		 bundle.putString("GOLD_NUM", "");
		 bundle.putLong("HASH_CODE", this.getItemId(cursor));

		 // A new listener with this call's Bundle is set each time, so a recycled row opens the
		 // friend it now shows.
		 view.findViewById(R.id.friends_col_layout).setOnClickListener(new FriendsClickListener(context, bundle));
		return view;
	}
	
	/**
	 * 查看好友个人及首页详情按钮监听事件
	 *
	 */
	class FriendsClickListener implements View.OnClickListener{
	
		Bundle bundle;
		
		public FriendsClickListener(Context context,Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public void onClick(View v) {
			// Stored before startActivity so the opened screen can find the controller; the
			// activity is started from the adapter's own context.
			Cache.param.put("VIEWCONTROLLER", viewController);
			Intent it = new Intent(context ,HomeDetailActivity.class);
			it.putExtra("USERINFO", bundle);
			context.startActivity(it);
		}
	}
}
