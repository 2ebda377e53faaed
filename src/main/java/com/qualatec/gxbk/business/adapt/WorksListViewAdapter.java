/*
 * Shows a review-state label and icon on rows that have the per_check views, and on a click opens
 * ContentDetailActivity with the row's data as JSON. A long click asks HomeDetailActivity for a
 * dialog, but only on the user's own page. The hosting context must be a HomeDetailActivity, since
 * the constructor and the long-click path both cast it.
 */
package com.qualatec.gxbk.business.adapt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.ui.ContentDetailActivity;
import com.qualatec.gxbk.ui.HomeDetailActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人主页作品列表适配器
 */
public class WorksListViewAdapter extends SimpleListViewAdapter {
	
	private Bundle userInfo;

	public WorksListViewAdapter(Context context, int srcLayout,
			List<Map<String, String>> values, Map<Integer, String> srcKeyMap) {
		super(context, srcLayout, values, srcKeyMap);
		
		// Read once here; executeLongClickEvent checks its ISSELFPAGE flag.
		userInfo = ((HomeDetailActivity)context).getUserInfo();
	}

	@Override
	public View getView(int cursor, View rootView, ViewGroup viewGroup) {
		View view = super.getView(cursor, rootView, viewGroup);
		
		Map<String , String> valueMap = getItem(cursor);
		
		//显示作品状态文字和图标,只针对我的作品
		if(view.findViewById(R.id.per_check_text1) != null) {
			String works_Status = valueMap.get("WORKS_STATE");
			// WORKS_STATE is parsed as an integer: 0 picks per_check_3, 1 or 3 picks per_check_2,
			// 2 or 4 picks per_check_1; any other number leaves the icon unchanged and shows the
			// raw state text.
			switch(Integer.parseInt(works_Status)) {
			case 0:
				works_Status = "审核中";
				((ImageView)view.findViewById(R.id.per_check_img1)).setImageResource(R.drawable.per_check_3);
				break;
			case 1:
			case 3:
				works_Status = "审核通过";
				((ImageView)view.findViewById(R.id.per_check_img1)).setImageResource(R.drawable.per_check_2);
				break;
			case 2:
			case 4:
				works_Status = "个人专属";
				((ImageView)view.findViewById(R.id.per_check_img1)).setImageResource(R.drawable.per_check_1);
				break;
			}
			((TextView)view.findViewById(R.id.per_check_text1)).setText(works_Status);
		}
		
		return view;
	}

	@Override
	public void executeClickEvent(AdapterView<?> adapterView, int cursor) {
		@SuppressWarnings("unchecked")
		Map<String , String> valueMap = (Map<String , String>) adapterView.getItemAtPosition(cursor);
		// The row map becomes a JSON object whose string form travels as the "data" extra.
		JSONObject jsonObj = new JSONObject(valueMap);
		Intent it = new Intent(context , ContentDetailActivity.class);
		//如果作品点击是自己的按钮进来则显示自己相关的按钮
		it.putExtra("isPersonal", true);
		
		//进入浏览只提供评论查看功能和识别按钮
		it.putExtra("ISSHOWREVIEW",false);
			
		it.putExtra("data", jsonObj.toString());
		
		Log.i("进入详情页",jsonObj.toString());
		context.startActivity(it);
	}

	@Override
	public void executeLongClickEvent(AdapterView<?> adapterView, int cursor) {
		// Long clicks do nothing unless the host's user info marks this as the user's own page.
		if(userInfo == null || !userInfo.getBoolean("ISSELFPAGE")) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String , String> valueMap = (Map<String , String>) adapterView.getItemAtPosition(cursor);
		((HomeDetailActivity)context).showDialog(valueMap.get("WORKS_ID"),valueMap.get("USER_ID"));
	}
}
