/*
 * Shows each news row's date as month.year, day and a weekday text taken from the NEWS_TIME value.
 * The parts are cut at fixed character positions, so NEWS_TIME is read as a year-month-day string.
 */
package com.qualatec.gxbk.business.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.business.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 旧闻适配器
 *
 */
public class NewsListViewAdapter extends SimpleListViewAdapter {
	
	public NewsListViewAdapter(Context context,
			List<Map<String, String>> values, Map<Integer, String> srcKeyMap) {
		// The row layout is fixed to newsbc_item, so callers pass no layout id.
		super(context, R.layout.newsbc_item, values, srcKeyMap);
	}

	@Override
	public View getView(int cursor, View rootView, ViewGroup viewGroup) {
		 View view = super.getView(cursor, rootView, viewGroup);
		 
		 Map<String , String> valueMap = getItem(cursor);
		 String source_time = valueMap.get("NEWS_TIME");
		 // Without NEWS_TIME none of the three date fields is set here; with it, the weekday from
		 // DateUtil is set whatever its length, while the fixed-position parts below need enough
		 // characters.
		 if(source_time!=null){
			 int srLength = source_time.length();
			 // Characters 5-6, a dot, then characters 0-3, so a value shaped YYYY-MM-DD shows
			 // MM.YYYY; at least 7 characters are needed for both substrings.
			 if(srLength >= 7){
					 //设置年、月
				 if(view.getTag(R.id.yearmonth) == null) {
					 ((TextView)view.findViewById(R.id.yearmonth)).setText(source_time.substring(5,7)+"."+source_time.substring(0,4));
				 }else{
					 ((TextView)view.getTag(R.id.yearmonth)).setText(source_time.substring(5,7)+"."+source_time.substring(0,4));
				 }
			 }
			 
			 // The day is characters 8-9, which needs at least 10 characters.
			 if(srLength  >= 10){
					 //设置日
				 if(view.getTag(R.id.datetext) == null) {
					 ((TextView)view.findViewById(R.id.datetext)).setText(source_time.substring(8,10));
				 }else{
					 ((TextView)view.getTag(R.id.datetext)).setText(source_time.substring(8,10));
				 }
			 }
			 
			 //设置时间
			 if(view.getTag(R.id.timetext) == null) {
				 ((TextView)view.findViewById(R.id.timetext)).setText(DateUtil.obtainWeekDayByDate(source_time));
			 }else{
				 ((TextView)view.getTag(R.id.timetext)).setText(DateUtil.obtainWeekDayByDate(source_time));
			 }
	    }
		
		return view;
	}
}
