/*
 * Shows a user's home page inside HomeDetailActivity. initialView fills the name, gold and picture
 * from the passed Bundle at once. It then wires the two lists differently for the user's own page
 * and for another user's page, shows the current tab and calls loadView with the Bundle. The
 * loadViewData override fetches the user info, works and collection through BusinessControl into
 * fields. sendDataToView then reads those fields, overwrites the header with the fetched values
 * and sets a new adapter on each list. curDisplayViewId decides which list is visible.
 */
package com.qualatec.gxbk.ui.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.adapt.AdapterConfig;
import com.qualatec.gxbk.business.adapt.WorksListViewAdapter;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.HomeDetailActivity;
import com.qualatec.gxbk.ui.viewcontroller.base.AsyncLoadViewController;

import java.util.List;
import java.util.Map;

/**
 * A user's home page: name, picture and gold, and the works and collection under two tabs.
 */
public class HomeDetailViewController extends AsyncLoadViewController implements View.OnClickListener {

	/**
	 * Tab ids returned by getCurDisplayViewId; here they are only compared for equality.
	 */
	public static final int VIEW_WORKS = 0xd001;
	public static final int VIEW_COLLECTION = 0xd002;

	/**
	 * Rows asked for each list, which always starts at row 0.
	 */
	private static final int LENGTH = 100;

	private HomeDetailActivity activity;
	private Bundle userInfo;
	/**
	 * Starts on works and is kept across initialView calls, so a reload shows the tab last chosen.
	 */
	private int curDisplayViewId = VIEW_WORKS;
	private ListView worksList, collectionList;
	private Map<String, String> userMap;
	private List<Map<String, String>> works, collection;

	public HomeDetailViewController(HomeDetailActivity activity, Bundle userInfo) {
		super(activity, R.layout.per_hp_main);
		this.activity = activity;
		this.userInfo = userInfo;
		worksList = (ListView) findViewById(R.id.person_works_list);
		collectionList = (ListView) findViewById(R.id.person_collection_list);
		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.friends).setOnClickListener(this);
		findViewById(R.id.myworks_but).setOnClickListener(this);
		findViewById(R.id.mycollection_but).setOnClickListener(this);
	}

	public int getCurDisplayViewId() {
		return curDisplayViewId;
	}

	public void initialView(Bundle userInfo) {
		// Replaces the constructor's Bundle; onClick reads ISSELFPAGE from the Bundle set here.
		this.userInfo = userInfo;
		boolean isSelf = userInfo.getBoolean("ISSELFPAGE");
		((TextView) findViewById(R.id.center_title)).setText(isSelf ? R.string.person_homepage : R.string.other_homepage);
		((TextView) findViewById(R.id.per_user_name)).setText(userInfo.getString("USER_NAME"));
		((TextView) findViewById(R.id.goldnum_textview)).setText(userInfo.getString("GOLD_NUM"));
		LoadImage.asynchLoadHeadImage(activity, (ImageView) findViewById(R.id.per_head_img),
				userInfo.getString("USER_PIC"), null);
		((Button) findViewById(R.id.myworks_but)).setText(isSelf ? R.string.myworks : R.string.otherworks);
		((Button) findViewById(R.id.mycollection_but)).setText(isSelf ? R.string.mycollection
				: R.string.othercollection);
		// Kept hidden until sendDataToView has the follow flag for another user's page; on the
		// user's own page it stays hidden.
		findViewById(R.id.per_attention).setVisibility(View.GONE);
		if (isSelf) {
			((Button) findViewById(R.id.menu)).setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(R.drawable.menu_btn), null, null, null);
			// Taps and long presses reach the adapter through the main SlidingLayout, which finds
			// this screen in the list's tag.
			for (ListView list : new ListView[] { worksList, collectionList }) {
				list.setTag(activity);
				// Clears any listeners that an earlier call for another user's page set on the
				// same lists.
				list.setOnItemClickListener(null);
				list.setOnItemLongClickListener(null);
				Cache.mActivity.getsLayout().setScrollEvent(list);
			}
		} else {
			((Button) findViewById(R.id.menu)).setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(R.drawable.back_btn), null, null, null);
			for (ListView list : new ListView[] { worksList, collectionList }) {
				// On another user's page the list handles taps itself and passes the position to
				// the adapter.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((WorksListViewAdapter) parent.getAdapter()).executeClickEvent(parent, position);
					}
				});
				list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						((WorksListViewAdapter) parent.getAdapter()).executeLongClickEvent(parent, position);
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
			}
		}
		showTab();
		loadView(userInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			// On the user's own page this opens the menu; on another user's page it closes the
			// screen.
			if (userInfo.getBoolean("ISSELFPAGE")) {
				Cache.mActivity.popMenu(0);
			} else {
				activity.finish();
			}
			break;
		case R.id.friends:
			Cache.mActivity.popMenu(1);
			break;
		case R.id.myworks_but:
			curDisplayViewId = VIEW_WORKS;
			showTab();
			break;
		case R.id.mycollection_but:
			curDisplayViewId = VIEW_COLLECTION;
			showTab();
			break;
		}
	}

	private void showTab() {
		boolean showWorks = curDisplayViewId == VIEW_WORKS;
		worksList.setVisibility(showWorks ? View.VISIBLE : View.GONE);
		collectionList.setVisibility(showWorks ? View.GONE : View.VISIBLE);
		findViewById(R.id.myworks_but).setBackgroundResource(showWorks ? R.drawable.per_nav_bg_sel : R.drawable.per_nav_bg);
		findViewById(R.id.mycollection_but).setBackgroundResource(showWorks ? R.drawable.per_nav_bg
				: R.drawable.per_nav_bg_sel);
	}

	@Override
	protected void loadViewData(Bundle bundle) {
		String userId = bundle.getString("USER_ID");
		// Called with both the viewer's id from Cache and the page owner's id; the returned map
		// also supplies INTEREST_FLAG below.
		userMap = BusinessControl.getUserInfo(activity, Cache.userId, "00", userId);
		works = BusinessControl.getMyWorksInfo(activity, userId, 0, LENGTH);
		collection = BusinessControl.getMyCollectionInfo(activity, userId, 0, LENGTH);
	}

	@Override
	protected void sendDataToView(Bundle bundle) {
		// If the user fetch returned null, the header keeps the Bundle's values and the follow
		// button stays hidden, but both lists are still set.
		if (userMap != null) {
			((TextView) findViewById(R.id.per_user_name)).setText(userMap.get("USER_NAME"));
			((TextView) findViewById(R.id.goldnum_textview)).setText(userMap.get("GOLD_NUM"));
			LoadImage.asynchLoadHeadImage(activity, (ImageView) findViewById(R.id.per_head_img),
					userMap.get("USER_PIC"), null);
			if (!bundle.getBoolean("ISSELFPAGE")) {
				// A flag of "01" shows per_icon_5 with the attention text; any other value,
				// including null, shows per_icon_4 with the nonattention text.
				String flag = userMap.get("INTEREST_FLAG");
				Button attention = (Button) findViewById(R.id.per_attention);
				attention.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
						"01".equals(flag) ? R.drawable.per_icon_5 : R.drawable.per_icon_4), null, null, null);
				attention.setText("01".equals(flag) ? R.string.attention : R.string.nonattention);
				// The listener gets a copy of the page Bundle plus the current flag; the Bundle
				// passed in is left unchanged.
				Bundle attentionInfo = new Bundle(bundle);
				attentionInfo.putString("INTEREST_FLAG", flag);
				attention.setOnClickListener(new AttentionOnClickListener(activity, attentionInfo));
				attention.setVisibility(View.VISIBLE);
			}
		}
		// A new adapter is built on each load, so the rows from the previous load are replaced,
		// not merged.
		worksList.setAdapter(new WorksListViewAdapter(activity, R.layout.per_hp_myworkslist, works,
				AdapterConfig.getMyWorksConfig()));
		collectionList.setAdapter(new WorksListViewAdapter(activity, R.layout.per_hp_mycollectionlist, collection,
				AdapterConfig.getMyCollectionConfig()));
	}
}
