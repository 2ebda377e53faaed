/*
 * Shows the news list for one type, which is taken from the activity's intent. initialView fills
 * the adapter from the rows NewsDao has stored and, if a network is found, starts a pull refresh.
 * Pull refresh and load more both go through loadView with a "start" offset: loadViewData runs off
 * the UI thread, asks BusinessControl.synNews for a page and writes it to NewsDao, then
 * sendDataToView on the UI thread replaces or appends the rows. The fields start, result and page
 * carry state between these steps, and initialView must run before any tap or load because it
 * creates the adapter.
 */
package com.qualatec.gxbk.ui.viewcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.adapt.AdapterConfig;
import com.qualatec.gxbk.business.adapt.NewsListViewAdapter;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.business.util.ConvertUtil;
import com.qualatec.gxbk.ui.NewsActivity;
import com.qualatec.gxbk.ui.base.XListView;
import com.qualatec.gxbk.ui.viewcontroller.base.AsyncLoadViewController;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news of one type: the stored rows at once, then refreshed and paged from the server.
 */
public class NewsViewController extends AsyncLoadViewController implements XListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * Page size, sent both to the server request and to NewsDao when it stores the page.
	 */
	private static final int LENGTH = 10;

	private NewsActivity activity;
	private XListView listView;
	private NewsListViewAdapter adapter;
	private String type;
	/**
	 * Offset for the next load more, reset to the adapter's row count after the stored rows load
	 * and after each successful page; with 10 stored rows, load more asks from 10.
	 */
	private int start;
	/**
	 * Written by loadViewData on the worker thread and read by sendDataToView on the UI thread, so
	 * they hold only the latest load's answer.
	 */
	private JSONObject result;
	private JSONArray page;

	public NewsViewController(NewsActivity activity) {
		super(activity, R.layout.newsbroadcast);
		this.activity = activity;
		type = activity.getIntent().getStringExtra("type");
		listView = (XListView) findViewById(R.id.contentList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions start at 1, after the list's header.
				int cursor = position - 1;
				// Skips taps outside the data rows: the header at position 0 gives -1, and a row
				// past the last item gives a cursor equal to or above the count.
				if (cursor < 0 || cursor >= adapter.getCount()) {
					return;
				}
				Bundle bundle = new Bundle();
				for (Map.Entry<String, String> entry : adapter.getItem(cursor).entrySet()) {
					bundle.putString(entry.getKey(), entry.getValue());
				}
				// The row index goes along so that updateNewsData can find the same row when the
				// detail screen returns.
				bundle.putInt("cursor", cursor);
				NewsViewController.this.activity.startNewsDetailActivity(bundle);
			}
		});
		findViewById(R.id.menu).setOnClickListener(this);
	}

	public void initialView() {
		((TextView) findViewById(R.id.center_title)).setText(activity.getIntent().getIntExtra("title",
				R.string.newsbroadcast));
		NewsDao newsDao = new NewsDao(activity);
		JSONArray stored = newsDao.queryDataByType(type);
		newsDao.close();
		adapter = new NewsListViewAdapter(activity, ConvertUtil.parseJSONArrayToList(stored),
				AdapterConfig.getNewsConfig());
		adapter.setLightWeightLoad(listView);
		start = adapter.getCount();
		if (NetUtil.haveInternet(activity, true)) {
			listView.startRefresh();
		}
	}

	/**
	 * Applies a vote made in the news detail to its row.
	 */
	public void updateNewsData(Intent data) {
		String vote = data.getStringExtra("type");
		int cursor = data.getIntExtra("cursor", -1);
		// Ignores a result with no vote or an index that no longer fits the list.
		if (vote == null || cursor < 0 || cursor >= adapter.getCount()) {
			return;
		}
		Map<String, String> item = adapter.getItem(cursor);
		// "P" adds to PRAISE_NUM and any other vote to STEP_NUM; a stored count of "4" becomes
		// "5", and a missing or non-numeric count makes parseInt throw.
		String key = "P".equals(vote) ? "PRAISE_NUM" : "STEP_NUM";
		item.put(key, String.valueOf(Integer.parseInt(item.get(key)) + 1));
		item.put("EVALUAT_STATE", vote);
		adapter.refreshData();
	}

	@Override
	public void onClick(View v) {
		// popMenu(0) toggles the main screen's left menu, which opens it here.
		Cache.mActivity.popMenu(0);
	}

	@Override
	public void onRefresh() {
		Bundle bundle = new Bundle();
		// An offset of 0 makes sendDataToView replace the rows instead of appending them.
		bundle.putInt("start", 0);
		loadView(bundle);
	}

	@Override
	public void onLoadMore() {
		Bundle bundle = new Bundle();
		bundle.putInt("start", start);
		loadView(bundle);
	}

	@Override
	protected void loadViewData(Bundle bundle) {
		result = BusinessControl.synNews(activity, type, bundle.getInt("start"), LENGTH);
		// The rows are read from Cache.curData_C_0, not from result, which is used only for its
		// code and note.
		page = Cache.curData_C_0;
		NewsDao newsDao = new NewsDao(activity);
		newsDao.updateNewsData(page, LENGTH, type);
		newsDao.close();
	}

	@Override
	protected void sendDataToView(Bundle bundle) {
		// Only the code "SYSTEM_000" counts as success; any other answer leaves the rows and start
		// unchanged and shows NOTE.
		if ("SYSTEM_000".equals(result.optString("RE_CODE"))) {
			if (bundle.getInt("start") == 0) {
				adapter.setData(ConvertUtil.parseJSONArrayToList(page));
			} else {
				adapter.addData(ConvertUtil.parseJSONArrayToList(page));
			}
			start = adapter.getCount();
		} else {
			Toast.makeText(activity, result.optString("NOTE"), Toast.LENGTH_SHORT).show();
		}
		// Both stops run on every path, so the header or footer that started the load stops
		// spinning whether the load was a refresh or a load more.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Cache.synCListTime);
	}
}
