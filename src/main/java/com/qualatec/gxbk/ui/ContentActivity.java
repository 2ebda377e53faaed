/*
 * Runs the main feed screen: a pull-to-refresh list whose content and title bar change with the
 * menu type reported by the parent MainActivity. That type is one of SBGG with its news and
 * featured tabs, MTSGJB/RCIN, GRB or SGJ. onRefresh and onLoadMore start a HeaderRefreshTask or
 * FooterRefreshTask with coded string parameters. These tasks sync data into shared Cache arrays
 * and then rebind a NewsListViewAdapter or CListAdapter, tracking one paging offset per list. Row
 * buttons in CListAdapter praise, step on, collect, tip, open details or share, and sharing goes
 * through QQ, Weibo, WeChat, SMS or the clipboard. MyHandler rebuilds the screen on message 0 and,
 * for every message, starts a refresh.
 */
package com.qualatec.gxbk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.Image.LoadImage;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.adapt.AdapterConfig;
import com.qualatec.gxbk.business.adapt.NewsListViewAdapter;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.dao.NewsDao;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.business.util.ConvertUtil;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.base.SlidingButton;
import com.qualatec.gxbk.ui.base.SlidingLayout;
import com.qualatec.gxbk.ui.base.XListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends BaseActivity implements View.OnClickListener,
		SlidingButton.OnChangedListener, XListView.IXListViewListener {

	/**
	 * Holds the most recently created instance; it is assigned in onCreate before the isBack early
	 * return, so it is set even when no layout is built.
	 */
	public static ContentActivity contentActivity;

	public MainActivity pActivity;

	public ImageLoader imageLoader = ImageLoader.getInstance();// 加载图片处理
	public DisplayImageOptions headOptions;// 显示图片参数
	public DisplayImageOptions contentOptions;// 显示图片参数

	public SlidingButton slidingButton;
	private TextView t1, t2;

	/**
	 * Paging offsets, one per list: c0 for news, c1 for the featured tab, c2 for MTSGJB/RCIN, c3
	 * for GRB and c4 for SGJ. Each is reset from the length of the matching Cache.curData_C_n
	 * after a sync and sent as the start of the next page.
	 */
	private int c0_start = 0;
	private int c1_start = 0;
	private int c2_start = 0;
	private int c3_start = 0;
	private int c4_start = 0;
	/**
	 * Tag filter chosen in the right menu; empty means no filter, and the request then sends ""
	 * instead of "09" as its second parameter.
	 */
	private String lastTagID = "";

	AlertDialog checkDialog;
	private AlertDialog share_dialog;

	private final static int XWBB = 0;
	private final static int XTML = 1;
	/**
	 * Picks the GRB period; onRefresh and onLoadMore map 0, 1 and 2 to request codes "02", "03"
	 * and "04".
	 */
	private int grbType = 0;// 0、日；1、周；2、月

	/**
	 * View id of the currently highlighted tag in the right menu; tag views get ids of 1000 plus
	 * their index, and -1 means none is highlighted.
	 */
	private int lastID = -1;

	private IWXAPI api;

	private int contentType = XWBB;// 0、最新；1、精品
	public MyHandler mHandler = new MyHandler(this);

	/**
	 * The single list-sync task in flight; every refresh or load-more cancels it before starting a
	 * new one, so at most one of these tasks is started at a time.
	 */
	AsyncTask<?, ?, ?> lAsyncTask;

	private SlidingLayout pSlidingLayout;

	public XListView mListView;

	/**
	 * Set by the share, collect and money clicks; the share dialog handlers and ShareTask read the
	 * row at curP and the image view in curView.
	 */
	private int curP = 0;// 当前分享的item
	private ImageView curView;// 当前显示的图片

	public boolean ispengyou = false;// 是否是朋友圈，True：朋友圈，False：好友列表
	
	/**
	 * Forces a sync the first time the featured tab is chosen, even if the five-minute interval
	 * has not passed.
	 */
	private boolean isFirstChange = true;

	public boolean isPress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentActivity = this;
		
		// A launch with isBack true stops here, so no layout, list or image options are set up for
		// this instance.
		if(getIntent().getBooleanExtra("isBack", false)){
			return;
		}

		setContentView(R.layout.content);

		pActivity = Cache.mActivity;
		pSlidingLayout = pActivity.getsLayout();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setTag(this);
		mListView.setXListViewListener(this);
		// Lets the sliding layout handle scroll events from this list.
		pSlidingLayout.setScrollEvent(mListView);

		findViewById(R.id.menu).setOnClickListener(this);
		slidingButton = (SlidingButton) findViewById(R.id.tab_sbtn);

		t1 = (TextView) findViewById(R.id.t1);
		Paint p = t1.getPaint();
		p.setFakeBoldText(true);
		t2 = (TextView) findViewById(R.id.t2);
		p = t2.getPaint();
		p.setFakeBoldText(true);

		// ImageLoader is a process-wide singleton, so it is initialised only once, with the
		// default configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_boy)
				.showImageForEmptyUri(R.drawable.img_default_boy)
				.showImageOnFail(R.drawable.img_default_boy).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();

		contentOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_content)
				.showImageForEmptyUri(R.drawable.img_default_content)
				.showImageOnFail(R.drawable.img_default_content)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new SimpleBitmapDisplayer()).build();

		contentType = XWBB;
		initSBGG(contentType);
		
		// The first load happens only when the network check passes; otherwise the list keeps
		// whatever initSBGG loaded from the local news table.
		if (NetUtil.haveInternet(this, true)) {
			mListView.startRefresh();
		}

	}
	
	/**
	 * Ignores negative positions and any tap while a side menu is open. News rows, where the
	 * wrapped adapter is exactly NewsListViewAdapter, copy every map entry plus "cursor" into the
	 * extras and use request code 11, so onActivityResult can find the row again. Any other
	 * adapter opens ContentDetailActivity with request code 10.
	 */
	public void itemClick(int position){
		if (position >= 0 && !pActivity.getsLayout().isLeftMenuVisible
				&& !pActivity.getsLayout().isRightMenuVisible) {

			Map<String, String> value = null;
			HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) mListView
					.getAdapter();
			if (headerViewAdapter.getWrappedAdapter().getClass()
					.equals(NewsListViewAdapter.class)) {
				SimpleListViewAdapter adapter = (SimpleListViewAdapter) headerViewAdapter
						.getWrappedAdapter();
				int count = adapter.getCount();
				if (position < count)
					value = adapter.getItem(position);

				if (value != null) {
					String[] keys = value.keySet().toArray(new String[] {});
					Bundle bundle = new Bundle();
					bundle.putInt("cursor", position);
					for (String key : keys) {
						bundle.putString(key, value.get(key));
					}
					startActivityForResult(new Intent(
							ContentActivity.this,
							NewsDetailActivity.class).putExtras(bundle), 11);
				}
			} else {
				startActivityForResult(new Intent(ContentActivity.this,
						ContentDetailActivity.class)
						.putExtra("isNH", false).putExtra("position",
								position), 10);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isPress = false;
		
		// Only the SBGG menu reads the showRight extra, to decide whether the right tag menu may
		// be shown.
		if (pActivity != null && pActivity.getMenuType() == MainActivity.TYPE_SBGG) {
			pSlidingLayout.isShowRightMenu = getIntent().getBooleanExtra(
					"showRight", false);
		}
	}

	/**
	 * Sets up the SBGG screen. XWBB fills a news adapter from the local table of type "01", while
	 * XTML starts with an empty CListAdapter. It shows the tab bar, enables the tab switch, clears
	 * the tag filter and rebuilds the tag menu.
	 */
	public void initSBGG(int type) {
		switch (type) {
		case XWBB:
			BaseAdapter adapter = new NewsListViewAdapter(ContentActivity.this,null,AdapterConfig.getNewsConfig());
			NewsDao newsDao = new NewsDao(ContentActivity.this);
			JSONArray newsData = newsDao.queryDataByType("01");
			newsDao.close();
			if (newsData != null) {
				((NewsListViewAdapter) adapter).setData(ConvertUtil
						.parseJSONArrayToList(newsData));
			}
			((NewsListViewAdapter) adapter).setLightWeightLoad(mListView);
			break;
		case XTML:
			adapter = new CListAdapter(ContentActivity.this, null);
			mListView.setAdapter(adapter);
			break;
		default:
			break;
		}
		findViewById(R.id.sliding_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.center_title).setVisibility(View.GONE);
		Button eButton = (Button) findViewById(R.id.edit);
		eButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.edit_btn), null);
		eButton.setOnClickListener(this);

		slidingButton.setEnabled(true);
		slidingButton.SetOnChangedListener(this);

		setLastTagID("");

		createTags();

	}

	/**
	 * Sets up the MTSGJB/RCIN screens with an empty list, a fixed title chosen by type, no title
	 * background, a disabled tab switch and a hidden tab bar.
	 */
	public void initMTSGJB(int type) {
		CListAdapter cListAdapter = new CListAdapter(ContentActivity.this, null);
		mListView.setAdapter(cListAdapter);

		TextView tView = (TextView) findViewById(R.id.center_title);
		if (type == MainActivity.TYPE_RCIN) {
			tView.setText("如厕ing");
		} else if (type == MainActivity.TYPE_MTSGJB) {
			tView.setText("万万没想到");
		}
		tView.setVisibility(View.VISIBLE);
		tView.setBackgroundResource(0);

		slidingButton.setEnabled(false);

		findViewById(R.id.sliding_bar).setVisibility(View.GONE);
		Button eButton = (Button) findViewById(R.id.edit);
		eButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.edit_btn), null);
		eButton.setOnClickListener(this);
	}

	/**
	 * Sets up the GRB screen: the title shows the current period with a background and is
	 * clickable, and onClick opens the period dialog from it only under TYPE_GRB.
	 */
	public void initGRB() {
		CListAdapter cListAdapter = new CListAdapter(ContentActivity.this, null);
		mListView.setAdapter(cListAdapter);

		TextView tView = (TextView) findViewById(R.id.center_title);
		switch (grbType) {
		case 0:
			tView.setText("日精华　");
			break;
		case 1:
			tView.setText("周精华　");
			break;
		case 2:
			tView.setText("月精华　");
			break;
		}
		tView.setVisibility(View.VISIBLE);
		tView.setBackgroundResource(R.drawable.grb_bg);

		slidingButton.setEnabled(false);

		findViewById(R.id.sliding_bar).setVisibility(View.GONE);
		tView.setOnClickListener(this);
		Button eButton = (Button) findViewById(R.id.edit);
		eButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.edit_btn), null);
		eButton.setOnClickListener(this);
	}

	/**
	 * Sets up the SGJ screen. Clearing Cache.random_date makes the next sync report a fresh date,
	 * which HeaderRefreshTask then writes into the title; the edit button shows the retake icon.
	 */
	public void initSGJ() {
		CListAdapter cListAdapter = new CListAdapter(ContentActivity.this, null);
		mListView.setAdapter(cListAdapter);

		Cache.random_date = null;

		TextView tView = (TextView) findViewById(R.id.center_title);
		tView.setText("穿越中...");
		tView.setVisibility(View.VISIBLE);
		tView.setBackgroundResource(0);

		slidingButton.setEnabled(false);

		findViewById(R.id.sliding_bar).setVisibility(View.GONE);
		Button eButton = (Button) findViewById(R.id.edit);
		eButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.retaking_btn), null);
		eButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.center_title:
			if (pActivity.getMenuType() == MainActivity.TYPE_GRB) {
				showCheckDialog();
			}
			break;
		// Each period choice updates the title, closes the dialog opened by showCheckDialog,
		// stores grbType and starts a refresh, which turns grbType into the request code.
		case R.id.day:
			((TextView) findViewById(R.id.center_title)).setText("日精华　");
			checkDialog.dismiss();
			grbType = 0;
			mListView.startRefresh();
			break;
		case R.id.week:
			((TextView) findViewById(R.id.center_title)).setText("周精华　");
			checkDialog.dismiss();
			grbType = 1;
			mListView.startRefresh();
			break;
		case R.id.month:
			((TextView) findViewById(R.id.center_title)).setText("月精华　");
			checkDialog.dismiss();
			grbType = 2;
			mListView.startRefresh();
			break;
		case R.id.menu:
			MobclickAgent.onEvent(this, "leftmenu");
			// Opening the left menu clears ALIGN_PARENT_LEFT (a rule value of 0 removes it) and
			// anchors the content to the right. The left menu layout is shown and the right one
			// hidden before the slide starts; closing only slides back.
			if (!pSlidingLayout.isLeftMenuVisible) {

				pSlidingLayout.contentLayoutParams.addRule(
						RelativeLayout.ALIGN_PARENT_LEFT, 0);
				pSlidingLayout.contentLayoutParams
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				pSlidingLayout.leftMenuLayout.setVisibility(View.VISIBLE);
				pSlidingLayout.rightMenuLayout.setVisibility(View.GONE);

				pSlidingLayout.prepareToSliding(SlidingLayout.SHOW_LEFT_MENU);
				pSlidingLayout.scrollToLeftMenu();

				pSlidingLayout.isLeftMenuVisible = true;
			} else {
				pSlidingLayout.prepareToSliding(SlidingLayout.HIDE_LEFT_MENU);
				pSlidingLayout.scrollToContentFromLeftMenu();

				pSlidingLayout.isLeftMenuVisible = false;
			}
			break;
		case R.id.edit:
			// In SGJ the edit button asks for another random pick by clearing the cached date; in
			// other menus it opens upload, or login when Cache.userId is empty.
			if (pActivity.getMenuType() == MainActivity.TYPE_SGJ) {
				((TextView) findViewById(R.id.center_title)).setText("穿越中...");
				Cache.random_date = null;
				mListView.startRefresh();
			} else {
				MobclickAgent.onEvent(this, "clickupload");
				if (!Cache.userId.equals("")) {
					startActivityForResult(new Intent(ContentActivity.this,
							UpLoadContentActivity.class).putExtra("isNH", false),
							10);
				} else {
					startActivityForResult(new Intent(ContentActivity.this,
							LoginActivity.class), 10);
				}
			}
			break;
		case R.id.qq_share:
			share_dialog.dismiss();
			// A stored QQ "expires_in" is an absolute time in milliseconds, written by
			// BaseUiListener. The remaining time is that value minus now, so a stored value of now
			// plus 60,000 gives "60000". A positive remainder reuses the token and shares at once;
			// otherwise the QQ login flow runs and shares on completion.
			JSONObject qqObject = Cache.shareToken.optJSONObject("qq");
			mTencent = Tencent.createInstance(getString(R.string.qq_appid),
					getApplicationContext());
			if (qqObject != null) {
				long time = Long.parseLong(qqObject.optString("expires_in"))
						- System.currentTimeMillis();
				if (time > 0) {
					mTencent.setOpenId(qqObject.optString("openid"));
					mTencent.setAccessToken(qqObject.optString("access_token"),
							String.valueOf(time));
					if (NetUtil.haveInternet(ContentActivity.this, true)) {
						new ShareTask().execute("qq");
					}
					return;
				}
			}
			if (NetUtil.haveInternet(ContentActivity.this, true))
				mTencent.login(ContentActivity.this, QQ_SCOPE,
						new BaseUiListener());
			break;
		case R.id.sina_share:
			share_dialog.dismiss();
			// Same cached-token rule as QQ: a positive remaining time builds an access token and
			// shares with the stored uid; otherwise Weibo SSO authorisation runs and
			// AuthDialogListener shares afterwards.
			JSONObject sinaObject = Cache.shareToken.optJSONObject("sina");
			mWeibo = Weibo.getInstance(getString(R.string.sina_appid),
					"https://api.weibo.com/oauth2/default.html", SINA_SCOPE);
			if (sinaObject != null) {
				long time = Long.parseLong(sinaObject.optString("expires_in"))
						- System.currentTimeMillis();
				if (time > 0) {
					mAccessToken = new Oauth2AccessToken(
							sinaObject.optString("access_token"),
							String.valueOf(time));
					if (NetUtil.haveInternet(ContentActivity.this, true)) {
						new ShareTask().execute("sina",
								sinaObject.optString("uid"));
					}
					return;
				}
			}
			if (NetUtil.haveInternet(ContentActivity.this, true)) {
				mSsoHandler = new SsoHandler(ContentActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
			break;
		case R.id.weixin_share:
			// ispengyou selects the WeChat scene in ShareTask: false sends to a chat, true to the
			// timeline. regToWx must run first because ShareTask uses api.
			ispengyou = false;
			share_dialog.dismiss();

			if (NetUtil.haveInternet(ContentActivity.this, true)) {
				regToWx();
				new ShareTask().execute("weixin");
			}

			break;
		case R.id.pengyou_share:
			ispengyou = true;
			share_dialog.dismiss();

			if (NetUtil.haveInternet(ContentActivity.this, true)) {
				regToWx();
				new ShareTask().execute("weixin");
			}
			break;
		case R.id.sms_share:
			share_dialog.dismiss();
			// The text is cut when longer than 105 characters: a 200-character post becomes its
			// first 104 characters plus "...", while a post of exactly 105 stays whole. The same
			// rule is used in ShareTask and the copy case.
			JSONObject sharejsonObject = ((CListAdapter) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter()).getItem(curP);
			String tString0 = sharejsonObject.optString("WORKS_CONTENT");

			sendSMS("分享" + getString(R.string.app_name) + "趣事：「"
					+ (tString0.length() > 105 ? tString0.substring(0, 104) + "..." : tString0)
					+ "」http://t.cn/zRSI0FT");
			break;
		case R.id.copy:
			share_dialog.dismiss();

			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.getText();

			JSONObject copyJSONObject = ((CListAdapter) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter()).getItem(curP);
			String tString = copyJSONObject.optString("WORKS_CONTENT");

			clip.setText("分享" + getString(R.string.app_name) + "趣事：「"
					+ (tString.length() > 105 ? tString.substring(0, 104) + "..." : tString)
					+ "」http://t.cn/zRSI0FT");
			Toast.makeText(ContentActivity.this, "复制成功，可贴到你想贴的任何地方啦",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * true selects the featured tab (XTML) and false the news tab (XWBB). Each side swaps the tab
	 * colours and rebinds from current cache data, falling back to the last data. It then syncs
	 * when more than 300,000 ms (5 × 60 × 1000) have passed since Cache.synCListLongTime, or the
	 * last data is empty.
	 */
	@Override
	public void OnChanged(boolean CheckState) {
		if (CheckState) {
			MobclickAgent.onEvent(this, "boutique");
			t1.setTextColor(getResources().getColor(R.color.white));
			t2.setTextColor(getResources().getColor(R.color.green));

			contentType = XTML;

			CListAdapter cListAdapter = new CListAdapter(ContentActivity.this,
					null);
			if(Cache.curData_C_1!=null){
				cListAdapter.setData(Cache.curData_C_1);
			}else{
				cListAdapter.setData(Cache.lastData_C_1);
			}
			mListView.setAdapter(cListAdapter);
			// Seeds the featured paging offset from what is already shown, so load-more continues
			// after the cached rows.
			c1_start = cListAdapter.getCount();

			long now = System.currentTimeMillis();// 当前时间
			if ((now - Cache.synCListLongTime) > 5 * 60 * 1000
					|| Cache.lastData_C_1.length() == 0||isFirstChange) {// 大于5分钟同步一次
				mListView.startRefresh();
				isFirstChange = false;
			}

		} else {
			MobclickAgent.onEvent(this, "latest");
			t1.setTextColor(getResources().getColor(R.color.green));
			t2.setTextColor(getResources().getColor(R.color.white));

			contentType = XWBB;

			NewsListViewAdapter cListAdapter = new NewsListViewAdapter(
					ContentActivity.this, null, AdapterConfig.getNewsConfig());
			NewsDao newsDao = new NewsDao(ContentActivity.this);
			// The news tab always rereads the local table of type "01" into Cache.curData_C_0
			// before binding.
			Cache.curData_C_0 = newsDao.queryDataByType("01");
			newsDao.close();
			if (Cache.curData_C_0 != null) {
				cListAdapter.setData(ConvertUtil
						.parseJSONArrayToList(Cache.curData_C_0));
			} else {
				cListAdapter.setData(ConvertUtil
						.parseJSONArrayToList(Cache.lastData_C_0));
			}
			cListAdapter.setLightWeightLoad(mListView);
			cListAdapter.notifyDataSetChanged();

			long now = System.currentTimeMillis();// 当前时间
			if ((now - Cache.synCListLongTime) > 5 * 60 * 1000
					|| Cache.lastData_C_0.length() == 0) {// 大于5分钟同步一次
				mListView.startRefresh();
			}
		}

	}

	/**
	 * Builds the GRB period picker with the current period highlighted. Its rows use this activity
	 * as their click listener, so the day, week and month cases in onClick handle the choice.
	 */
	public void showCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.checkdialog,
				null);
		TextView dayView = (TextView) view.findViewById(R.id.day);
		TextView weekView = (TextView) view.findViewById(R.id.week);
		TextView monthView = (TextView) view.findViewById(R.id.month);
		switch (grbType) {
		case 0:
			dayView.setBackgroundResource(R.drawable.grb_list_bg_sel);
			weekView.setBackgroundResource(R.drawable.grb_list_bg);
			monthView.setBackgroundResource(R.drawable.grb_list_bg);
			break;
		case 1:
			dayView.setBackgroundResource(R.drawable.grb_list_bg);
			monthView.setBackgroundResource(R.drawable.grb_list_bg);
			weekView.setBackgroundResource(R.drawable.grb_list_bg_sel);
			break;
		case 2:
			dayView.setBackgroundResource(R.drawable.grb_list_bg);
			weekView.setBackgroundResource(R.drawable.grb_list_bg);
			monthView.setBackgroundResource(R.drawable.grb_list_bg_sel);
			break;
		}
		dayView.setOnClickListener(this);
		weekView.setOnClickListener(this);
		monthView.setOnClickListener(this);
		checkDialog = builder.create();
		checkDialog.show();
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		checkDialog.getWindow().setAttributes(lParams);
		// The custom view replaces the dialog's content after show(), on a transparent window
		// background.
		checkDialog.getWindow().setContentView(view);
		Window w = checkDialog.getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = w.getAttributes();

		// Places the dialog's top edge at the title's bottom, centred horizontally, so it drops
		// down just under the title bar.
		lp.y = findViewById(R.id.center_title).getBottom();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // 参考Gravity类
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		w.setAttributes(lp);
		w.setWindowAnimations(R.anim.fade);
	}

	/**
	 * Rebuilds the right tag menu: child 0 is the title, then one row of three slots per group of
	 * three tags, from Cache.tags. The first empty slot becomes the highlighted "all" tag with an
	 * empty tag id, and its id is stored in lastID. With 4 tags there are 4/3+1 = 2 rows: ids
	 * 1000–1002, then 1003, then "all" as 1004 with the third slot hidden.
	 */
	public void createTags() {
		lastID = -1;
		boolean isAddAll = false;

		pActivity.getRightLayout().removeAllViews();
		// 添加标题
		pActivity.getRightLayout().addView(
				LayoutInflater.from(this).inflate(R.layout.tags, null));
		// 开始绑定标签
		if (pActivity.getRightLayout().getChildCount() == 1) {

			// Row count uses integer division plus one, so there are always more slots than tags
			// and at least one is left for the "all" entry.
			int line = Cache.tags.length() / 3 + 1;
			int k = 0;

			for (int i = 0; i < line; i++) {

				pActivity.getRightLayout().addView(
						LayoutInflater.from(this).inflate(R.layout.tags_item_0,
								null));

				// Rows begin at child index 1 because child 0 is the title; the three TextViews
				// sit inside the row's first child.
				ViewGroup pGroup = (ViewGroup) ((ViewGroup) pActivity
						.getRightLayout().getChildAt(i + 1)).getChildAt(0);

				if (k < Cache.tags.length()) {
					((TextView) pGroup.getChildAt(0)).setId(k + 1000);
					((TextView) pGroup.getChildAt(0)).setText(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG"));
					((TextView) pGroup.getChildAt(0)).setTag(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG_ID"));
					((TextView) pGroup.getChildAt(0))
							.setOnClickListener(tagsListener);
					k++;
				} else {
					if (!isAddAll) {
						isAddAll = true;
						if (lastID == -1) {
							lastID = k + 1000;
						}
						((TextView) pGroup.getChildAt(0)).setId(k + 1000);
						((TextView) pGroup.getChildAt(0)).setText("所有");
						((TextView) pGroup.getChildAt(0)).setTag("");
						((TextView) pGroup.getChildAt(0))
								.setOnClickListener(tagsListener);
						((TextView) pGroup.getChildAt(0))
								.setBackgroundResource(R.drawable.tag_bg_sel);
						((TextView) pGroup.getChildAt(0))
								.setTextColor(Color.WHITE);
						k++;
					} else {
						((TextView) pGroup.getChildAt(0))
								.setVisibility(View.INVISIBLE);
					}
				}

				if (k < Cache.tags.length()) {
					((TextView) pGroup.getChildAt(1)).setId(k + 1000);
					((TextView) pGroup.getChildAt(1)).setText(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG"));
					((TextView) pGroup.getChildAt(1)).setTag(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG_ID"));
					((TextView) pGroup.getChildAt(1))
							.setOnClickListener(tagsListener);
					k++;
				} else {
					if (!isAddAll) {
						isAddAll = true;
						if (lastID == -1) {
							lastID = k + 1000;
						}
						((TextView) pGroup.getChildAt(1)).setId(k + 1000);
						((TextView) pGroup.getChildAt(1)).setText("所有");
						((TextView) pGroup.getChildAt(1)).setTag("");
						((TextView) pGroup.getChildAt(1))
								.setOnClickListener(tagsListener);
						((TextView) pGroup.getChildAt(1))
								.setBackgroundResource(R.drawable.tag_bg_sel);
						((TextView) pGroup.getChildAt(1))
								.setTextColor(Color.WHITE);
						k++;
					} else {
						((TextView) pGroup.getChildAt(1))
								.setVisibility(View.INVISIBLE);
					}
				}

				if (k < Cache.tags.length()) {
					((TextView) pGroup.getChildAt(2)).setId(k + 1000);
					((TextView) pGroup.getChildAt(2)).setText(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG"));
					((TextView) pGroup.getChildAt(2)).setTag(Cache.tags
							.optJSONObject(k).optString("WORKS_TAG_ID"));
					((TextView) pGroup.getChildAt(2))
							.setOnClickListener(tagsListener);
					k++;
				} else {
					if (!isAddAll) {
						isAddAll = true;
						if (lastID == -1) {
							lastID = k + 1000;
						}
						((TextView) pGroup.getChildAt(2)).setId(k + 1000);
						((TextView) pGroup.getChildAt(2)).setText("所有");
						((TextView) pGroup.getChildAt(2)).setTag("");
						((TextView) pGroup.getChildAt(2))
								.setOnClickListener(tagsListener);
						((TextView) pGroup.getChildAt(2))
								.setBackgroundResource(R.drawable.tag_bg_sel);
						((TextView) pGroup.getChildAt(2))
								.setTextColor(Color.WHITE);
					} else {
						((TextView) pGroup.getChildAt(2))
								.setVisibility(View.INVISIBLE);
					}
				}
			}

			// Adds a row that holds only the "all" tag when the loop did not place one, hiding the
			// other two slots.
			if (!isAddAll) {

				pActivity.getRightLayout().addView(
						LayoutInflater.from(this).inflate(R.layout.tags_item_0,
								null));

				ViewGroup pGroup = (ViewGroup) ((ViewGroup) pActivity
						.getRightLayout().getChildAt(line)).getChildAt(0);

				if (lastID == -1) {
					lastID = k + 1000;
				}
				((TextView) pGroup.getChildAt(0)).setId(k + 1000);
				((TextView) pGroup.getChildAt(0)).setText("所有");
				((TextView) pGroup.getChildAt(0)).setTag("");
				((TextView) pGroup.getChildAt(0))
						.setOnClickListener(tagsListener);
				((TextView) pGroup.getChildAt(0))
						.setBackgroundResource(R.drawable.tag_bg_sel);
				((TextView) pGroup.getChildAt(0)).setTextColor(Color.WHITE);

				((TextView) pGroup.getChildAt(1)).setVisibility(View.INVISIBLE);
				((TextView) pGroup.getChildAt(2)).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Handles a tag tap only when no slide is running. It logs an analytics event for a few known
	 * tag names, moves the highlight from lastID to the tapped tag, closes the right menu and
	 * stores the tag id as the filter.
	 */
	View.OnClickListener tagsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!pSlidingLayout.isSliding) {// 不再滑动时
				// 标签点击统计
				if (((TextView) v).getText().toString().equals("吃货")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_food");
				} else if (((TextView) v).getText().toString().equals("游戏")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_game");
				} else if (((TextView) v).getText().toString().equals("极品")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_jipin");
				} else if (((TextView) v).getText().toString().equals("内涵")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_neihan");
				} else if (((TextView) v).getText().toString().equals("小清新")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_qingxin");
				} else if (((TextView) v).getText().toString().equals("吐槽")) {
					MobclickAgent.onEvent(ContentActivity.this,
							"Content_tucao");
				}
				// Three levels up from a tag TextView is the container searched by id for the
				// previously highlighted tag.
				ViewGroup pGroup = (ViewGroup) v.getParent().getParent()
						.getParent();
				if (lastID != -1) {
					TextView lastView = (TextView) pGroup.findViewById(lastID);
					lastView.setBackgroundResource(R.drawable.tag_bg);
					lastView.setTextColor(0xFF797979);
				}
				((TextView) v).setBackgroundResource(R.drawable.tag_bg_sel);
				((TextView) v).setTextColor(Color.WHITE);
				lastID = v.getId();

				pSlidingLayout.prepareToSliding(SlidingLayout.HIDE_RIGHT_MENU);
				pSlidingLayout.scrollToContentFromRightMenu();
				pSlidingLayout.isRightMenuVisible = false;

				setLastTagID(((String) ((TextView) v).getTag()));

				// A helper thread polls isSliding until the close animation ends, then sends
				// message 1. MyHandler turns that message into a refresh on the UI thread, so the
				// filtered list loads after the menu has closed.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						// 等待滑动结束
						while (pSlidingLayout.isSliding) {

						}

						Message msg = new Message();
						msg.what = 1;

						mHandler.sendMessage(msg);
					}
				});
				thread.start();

			}

		}
	};

	Weibo mWeibo;

	private SsoHandler mSsoHandler;
	private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
	private Oauth2AccessToken mAccessToken;

	Tencent mTencent;
	private static final String QQ_SCOPE = "get_user_info,add_t,add_pic_t";// 用逗号分隔
	String openid = "";
	String access_token = "";
	String last_expires_in = "";

	/**
	 * Creates and registers the WeChat API with the app id each time; ShareTask's weixin branch
	 * relies on api being set by this call.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this,
				getString(R.string.micromsg_appid), true);
		api.registerApp(getString(R.string.micromsg_appid));
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		/**
		 * Turns the relative "expires_in" in seconds into an absolute time in milliseconds before
		 * saving, so a value of 7200 becomes now + 7,200,000. The QQ click handler depends on this
		 * form when it subtracts the current time. Any exception, such as a missing key, shows a
		 * login error toast instead of sharing.
		 */
		protected void doComplete(JSONObject values) {
			try {
				String expires_in = values.getString("expires_in");
				values.put("expires_in", System.currentTimeMillis()
						+ Long.parseLong(expires_in) * 1000);
				Cache.shareToken.put("qq", values);
				Setting.saveSharePreferences(ContentActivity.this,
						Cache.shareToken);

				new ShareTask().execute("qq");
			} catch (Exception e) {
				Toast.makeText(ContentActivity.this, "qq登陆出错",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Posts the row at curP to the network named by params[0], using curView's image when its
	 * drawable converts to a bitmap. It returns true on a success reply, or whatever WeChat's
	 * sendReq returns.
	 */
	class ShareTask extends AsyncTask<String, String, Boolean> {

		boolean isWeiXing = false;

		private String buildTransaction(final String type) {// 用于描述一条微信消息
			// Transaction ids are the type followed by the current time in milliseconds, for
			// example "webpage" plus the millisecond count.
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (params[0].equals("qq")) {

				Bundle bundle = new Bundle();
				bundle.putString("format", "json");

				JSONObject cObject = ((CListAdapter) ((HeaderViewListAdapter) mListView
						.getAdapter()).getWrappedAdapter()).getItem(curP);
				String tString = cObject.optString("WORKS_CONTENT");
				bundle.putString(
						"content",
						"分享"
								+ getString(R.string.app_name)
								+ "趣事：「"
								+ (tString.length() > 105 ? tString.substring(
										0, 104) + "..." : tString)
								+ "」http://t.cn/zRSI0FT");
				JSONObject rObject = new JSONObject();
				Bitmap bitmap = LoadImage.DtoB(curView.getDrawable());
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Without an image, QQ still gets an empty "pic" byte array, so both branches
					// post to the same picture endpoint.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);// JPEG 质量 40
					byte[] buff = baos.toByteArray();
					bundle.putByteArray("pic", buff);
					rObject = mTencent.requestSync("t/add_pic_t", bundle,
							"POST");
				} else {
					bundle.putByteArray("pic", new byte[0]);
					rObject = mTencent.requestSync("t/add_pic_t", bundle,
							"POST");
				}
				// QQ success means a reply whose "msg" is "ok".
				if (rObject != null && rObject.optString("msg").equals("ok")) {
					return true;
				}
			} else if (params[0].equals("sina")) {
				JSONObject postObject = new JSONObject();
				JSONObject rObject = null;

				try {
					postObject.put("access_token", mAccessToken.getToken());

					JSONObject cObject = ((CListAdapter) ((HeaderViewListAdapter) mListView
							.getAdapter()).getWrappedAdapter()).getItem(curP);
					String tString = cObject.optString("WORKS_CONTENT");
					postObject
							.put("status",
									URLEncoder.encode(
											"分享"
													+ getString(R.string.app_name)
													+ "趣事：「"
													+ (tString.length() > 105 ? tString
															.substring(0, 104)
															+ "..." : tString)
													+ "」http://t.cn/zRSI0FT",
											"UTF-8"));

					// With an image, the JPEG is written to a file via FileControl before the
					// multipart upload call (first argument true); without one the text-only
					// update endpoint is used. Success means the reply has no "error" value.
					Bitmap bitmap = LoadImage.DtoB(curView.getDrawable());
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);// JPEG 质量 40
						byte[] buff = baos.toByteArray();
						FileControl.writefile(buff, "jpg", "upload");
						rObject = NetUtil
								.sendMessage_post(
										true,
										"https://upload.api.weibo.com/2/statuses/upload.json",
										postObject, false);
					} else {
						rObject = NetUtil
								.sendMessage_post(
										false,
										"https://upload.api.weibo.com/2/statuses/update.json",
										postObject, false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (rObject != null && rObject.isNull("error")) {
					return true;
				}
			} else if (params[0].equals("weixin")) {

				isWeiXing = true;

				JSONObject cObject = ((CListAdapter) ((HeaderViewListAdapter) mListView
						.getAdapter()).getWrappedAdapter()).getItem(curP);
				String tString = cObject.optString("WORKS_CONTENT");
				Bitmap bmp = LoadImage.DtoB(curView.getDrawable());
				// With an image, WeChat gets a web page message with a 150×150 thumbnail and the
				// truncated text as description; without one it gets a plain text message.
				if (bmp != null) {
					WXWebpageObject webpage = new WXWebpageObject();
					WXMediaMessage msg = new WXMediaMessage(webpage);
					webpage.webpageUrl = "http://t.cn/zRSI0FT";

					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150,
							true);
					msg.title = "";
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					msg.description = (tString.length() > 105 ? tString
							.substring(0, 104) + "..." : tString);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = ispengyou ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					return api.sendReq(req);
				} else {
					WXTextObject textObj = new WXTextObject();
					textObj.text = "";
					textObj.text += (tString.length() > 105 ? tString
							.substring(0, 104) + "..." : tString)
							+ " http://t.cn/zRSI0FT";

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = "分享"
							+ getString(R.string.app_name)
							+ "趣事：「"
							+ (tString.length() > 105 ? tString.substring(0, 104)
									+ "..." : tString) + "」http://t.cn/zRSI0FT";

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					req.scene = ispengyou ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					return api.sendReq(req);
				}

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// WeChat results get no toast here; only QQ and Weibo report success or failure.
			if (!isWeiXing) {
				if (result) {
					Toast.makeText(ContentActivity.this, "已分享给你的小伙伴们",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ContentActivity.this, "很抱歉，分享失败了，再试试吧",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Every share option uses this activity as its listener, and each case in onClick dismisses
	 * share_dialog, so this must have been shown first.
	 */
	public void showShareDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.sharedialog,
				null);

		view.findViewById(R.id.qq_share).setOnClickListener(this);
		view.findViewById(R.id.sina_share).setOnClickListener(this);
		view.findViewById(R.id.weixin_share).setOnClickListener(this);
		view.findViewById(R.id.pengyou_share).setOnClickListener(this);
		view.findViewById(R.id.sms_share).setOnClickListener(this);
		view.findViewById(R.id.copy).setOnClickListener(this);

		share_dialog = builder.create();
		share_dialog.show();
		Window window = share_dialog.getWindow();
		window.setContentView(view);

	}

	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * Accepts the Weibo login only when the token is valid. It copies every returned value
		 * into JSON, with "expires_in" turned into an absolute time in milliseconds as the QQ path
		 * does, saves the token and shares immediately.
		 */
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			mAccessToken = new Oauth2AccessToken(token, expires_in);
			if (mAccessToken.isSessionValid()) {

				try {
					JSONObject rObject = new JSONObject();

					Set<String> keys = values.keySet();
					for (String keyString : keys) {
						if (keyString.equals("expires_in")) {
							rObject.put(
									keyString,
									System.currentTimeMillis()
											+ Long.parseLong(expires_in) * 1000);
						} else
							rObject.put(keyString, values.get(keyString));
					}

					Cache.shareToken.put("sina", rObject);
					Setting.saveSharePreferences(ContentActivity.this,
							Cache.shareToken);

					new ShareTask().execute("sina");
				} catch (Exception e) {
					Toast.makeText(ContentActivity.this, "sina登陆出错",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}

	/**
	 * Binds rows of a JSONArray of posts. Each clickable view's tag holds its position, so the
	 * shared onClick handler can find the row data; a null array gives an empty list.
	 */
	class CListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		private ImageLoadingListener animateHeadListener = new AnimateHeadDisplayListener();
		private ImageLoadingListener animateContentListener = new AnimateContentDisplayListener();
		private JSONArray data;
		private ContentActivity contentActivity;

		public CListAdapter(Context context, JSONArray jData) {
			this.mInflater = LayoutInflater.from(context);
			this.data = jData;
			contentActivity = (ContentActivity) context;
		}
		
		public JSONArray getData() {
			return data;
		}

		public void setData(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data != null ? data.length() : 0;
		}

		@Override
		public JSONObject getItem(int position) {
			return data != null ? data.optJSONObject(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder holder;

			// Rows are recycled: a ViewHolder is created once per inflated row and reused through
			// the view tag, so every branch below must reset any state that a previous row may
			// have set.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.content_item, null);

				holder = new ViewHolder();

				holder.headIView = (ImageView) convertView
						.findViewById(R.id.head);
				holder.nameTView = (TextView) convertView
						.findViewById(R.id.name);
				holder.timeTView = (TextView) convertView
						.findViewById(R.id.time);
				holder.contentTView = (TextView) convertView
						.findViewById(R.id.content);

				holder.topRView = (RelativeLayout) convertView
						.findViewById(R.id.top);

				holder.goodTView = (TextView) convertView
						.findViewById(R.id.good_t);
				holder.goodIView = (ImageView) convertView
						.findViewById(R.id.good_i);
				holder.goodLView = (LinearLayout) convertView
						.findViewById(R.id.good);
				holder.badTView = (TextView) convertView
						.findViewById(R.id.bad_t);
				holder.badIView = (ImageView) convertView
						.findViewById(R.id.bad_i);
				holder.badLView = (LinearLayout) convertView
						.findViewById(R.id.bad);
				holder.reTView = (TextView) convertView.findViewById(R.id.re_t);

				holder.contentIView = (ImageView) convertView
						.findViewById(R.id.content_image);

				holder.midRVIew = (RelativeLayout) convertView
						.findViewById(R.id.mid);

				holder.shareLView = (LinearLayout) convertView
						.findViewById(R.id.share);
				holder.collectLView = (LinearLayout) convertView
						.findViewById(R.id.collect);

				holder.moneyBtn = (LinearLayout) convertView
						.findViewById(R.id.money);

				holder.reviewLView = (LinearLayout) convertView
						.findViewById(R.id.review);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final JSONObject item = getItem(position);
			if (item != null) {

				holder.nameTView.setText(item.optString("USER_NAME"));
				holder.timeTView.setText(item.optString("WORKS_TIME"));
				holder.contentTView.setText(item.optString("WORKS_CONTENT"));

				holder.goodTView.setText(item.optString("PRAISE_NUM"));
				holder.badTView.setText(item.optString("STEP_NUM"));
				holder.reTView.setText(item.optString("REVIEW_NUM"));

				final String imgUrl = item.optString("USER_PIC");
				String cimgUrlString = item.optString("THUMBNAIL_URL");
				// Avatar URL empty means the bundled default image is shown without a network
				// load.
				if (!imgUrl.equals("")) {
					imageLoader.displayImage(imgUrl, holder.headIView,
							headOptions, animateHeadListener);
				} else {
					holder.headIView.setImageResource(R.drawable.img_default_boy_s);
				}

				holder.topRView.setOnClickListener(this);
				holder.topRView.setTag(position);
				// A thumbnail loads only when the image setting allows it; otherwise a placeholder
				// shows. Rows without a thumbnail hide the view and clear its bitmap, so a
				// recycled row does not show an old picture.
				if (!cimgUrlString.equals("")) {
					if (NetUtil.isSettingShowImage()) {
						imageLoader.displayImage(cimgUrlString,
								holder.contentIView, contentOptions,
								animateContentListener);
						// The tag holds the full picture URL, which the content_image click opens
						// in BigPicActivity.
						holder.contentIView.setTag(item.optString("WORKS_PIC"));
					} else {
						holder.contentIView
								.setImageResource(R.drawable.img_default_content);
					}
					holder.contentIView.setVisibility(View.VISIBLE);
				} else {
					holder.contentIView.setVisibility(View.GONE);
					holder.contentIView.setImageBitmap(null);
				}

				holder.goodLView.setTag(Integer.valueOf(position));
				holder.badLView.setTag(Integer.valueOf(position));
				// EVALUAT_STATE "P" (praised) or "S" (stepped on) locks both buttons and
				// highlights the one chosen; any other value leaves both enabled.
				if (item.optString("EVALUAT_STATE").equals("P")) {
					holder.goodLView.setEnabled(false);
					holder.goodIView
							.setImageResource(R.drawable.icon_good_click);
					holder.badLView.setEnabled(false);
					holder.badIView.setImageResource(R.drawable.icon_bad);
				} else if (item.optString("EVALUAT_STATE").equals("S")) {
					holder.goodLView.setEnabled(false);
					holder.goodIView.setImageResource(R.drawable.icon_good);
					holder.badLView.setEnabled(false);
					holder.badIView
							.setImageResource(R.drawable.icon_bad_click);
				} else {
					holder.goodLView.setEnabled(true);
					holder.goodIView.setImageResource(R.drawable.icon_good);
					holder.badLView.setEnabled(true);
					holder.badIView.setImageResource(R.drawable.icon_bad);
				}
				holder.goodLView.setOnClickListener(this);
				holder.badLView.setOnClickListener(this);
				holder.shareLView.setTag(Integer.valueOf(position));
				holder.shareLView.setTag(R.id.content_image, holder.contentIView);// 携带图片用于分享携带图片
				holder.shareLView.setOnClickListener(this);

				holder.collectLView.setOnClickListener(this);
				holder.contentIView.setOnClickListener(this);

				holder.moneyBtn.setOnClickListener(this);
				holder.midRVIew.setTag(Integer.valueOf(position));
				holder.moneyBtn.setTag(Integer.valueOf(position));
				
				holder.collectLView.setTag(Integer.valueOf(position));
				
				// Missing COLLECTION_FLAG is written into the row as "0", so the collect toggle
				// always compares against a string value.
				if(item.isNull("COLLECTION_FLAG")){
					try {
						item.put("COLLECTION_FLAG", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(item.optString("COLLECTION_FLAG").equals("1")){
					((ImageView) holder.collectLView.getChildAt(0)).setImageResource(R.drawable.icon_collect_click);
				}else{
					((ImageView) holder.collectLView.getChildAt(0)).setImageResource(R.drawable.icon_collect);
				}
				
				
				holder.reviewLView.setOnClickListener(this);
				holder.reviewLView.setTag(Integer.valueOf(position));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// All row buttons are ignored while either side menu is open.
			if (pActivity.getsLayout().isLeftMenuVisible
					|| pActivity.getsLayout().isRightMenuVisible)
				return;

			switch (v.getId()) {
			// Tipping needs a logged-in user. Otherwise login opens; when logged in it sends the
			// row's work id and author id.
			case R.id.money:
				MobclickAgent.onEvent(ContentActivity.this, "contentmutual");
				if (Cache.userData.optString("USER_ID").equals("")) {
					startActivityForResult(new Intent(contentActivity,
							LoginActivity.class), 10);
				} else {
					curP = (Integer) v.getTag();

					new MoneyTask().execute(getItem(curP).optString("WORKS_ID"),
							getItem(curP).optString("USER_ID"));
				}
				break;
			case R.id.top:
				int headP = (Integer) v.getTag();
				// Tapping the header of one's own post does nothing; other users' headers open
				// their profile with an empty gold count.
				if (!getItem(headP).optString("USER_ID").equals(Cache.userId)) {
					Bundle bundle = new Bundle();
					bundle.putString("USER_ID",
							getItem(headP).optString("USER_ID"));
					bundle.putString("USER_NAME",
							getItem(headP).optString("USER_NAME"));
					bundle.putString("USER_PIC",
							getItem(headP).optString("USER_PIC"));
					bundle.putString("GOLD_NUM", "");
					Intent intent = new Intent(contentActivity,
							HomeDetailActivity.class);
					intent.putExtra("USERINFO", bundle);
					startActivityForResult(intent, 10);
				}

				break;
			case R.id.content_image:
				String url = (String) v.getTag();
				if (url != null && !url.equals("")) {
					startActivityForResult(new Intent(ContentActivity.this,
							BigPicActivity.class).putExtra("url", url), 10);
				}
				break;
			// Praise is applied locally before the request. Both buttons are disabled, the shown
			// count goes up by one (for example "12" becomes "13"), and the row JSON gets the new
			// count and state "P". Then EvaluatTask reports it to the server.
			case R.id.good:
				MobclickAgent.onEvent(ContentActivity.this, "contentmutual");
				Animation btn = AnimationUtils.loadAnimation(
						ContentActivity.this, R.anim.zoom_scale);

				if (NetUtil.haveInternet(contentActivity, true)) {
					v.setEnabled(false);
					((View) v.getParent()).findViewById(R.id.bad).setEnabled(
							false);
					ImageView goodImageView = (ImageView) v
							.findViewById(R.id.good_i);
					goodImageView.setImageResource(R.drawable.icon_good_click);

					TextView goodView = (TextView) v.findViewById(R.id.good_t);
					TextView view = (TextView) ((View) v.getParent())
							.findViewById(R.id.bad_t);

					int p = (Integer) v.getTag();
					int g = Integer.parseInt((String) goodView.getText()) + 1;

					JSONObject temp = data.optJSONObject(p);
					try {
						temp.put("PRAISE_NUM", String.valueOf(g));
						data.put(p, temp);

						temp.put("EVALUAT_STATE", "P");
					} catch (Exception e) {
						e.printStackTrace();
					}

					goodView.setText(String.valueOf(g));
					goodImageView.startAnimation(btn);

					new EvaluatTask().execute(temp.optString("WORKS_ID"), "P");

				}
				break;
			// Mirror of the praise case: steps on the post, raising STEP_NUM and setting state
			// "S".
			case R.id.bad:
				MobclickAgent.onEvent(ContentActivity.this, "contentmutual");
				Animation btn2 = AnimationUtils.loadAnimation(
						ContentActivity.this, R.anim.zoom_scale);

				if (NetUtil.haveInternet(contentActivity, true)) {
					v.setEnabled(false);
					((View) v.getParent()).findViewById(R.id.good).setEnabled(
							false);
					ImageView badImageView = (ImageView) v
							.findViewById(R.id.bad_i);
					badImageView
							.setImageResource(R.drawable.icon_bad_click);

					TextView badView = (TextView) v.findViewById(R.id.bad_t);
					TextView view = (TextView) ((View) v.getParent())
							.findViewById(R.id.good_t);

					int p = (Integer) v.getTag();
					int b = Integer.parseInt((String) badView.getText()) + 1;

					JSONObject temp = data.optJSONObject(p);
					try {
						temp.put("STEP_NUM", String.valueOf(b));
						data.put(p, temp);

						temp.put("EVALUAT_STATE", "S");
					} catch (Exception e) {
					}

					badView.setText(String.valueOf(b));
					badImageView.startAnimation(btn2);

					new EvaluatTask().execute(temp.optString("WORKS_ID"), "S");

				}
				break;
			// Records which row and image view the share dialog and ShareTask will use.
			case R.id.share:
				MobclickAgent.onEvent(ContentActivity.this, "contentmutual");
				
				curP = (Integer) v.getTag();
				curView = (ImageView) v.getTag(R.id.content_image);
				
				showShareDialog();
				break;
			case R.id.collect:
				MobclickAgent.onEvent(ContentActivity.this, "contentmutual");
				if (Cache.userData.optString("USER_ID").equals("")) {
					startActivityForResult(new Intent(contentActivity,
							LoginActivity.class), 10);
				} else {
					curP = (Integer) v.getTag();
					JSONObject tObject = getItem(curP);
					// Toggles collection: "0" marks the row collected and sends action "01",
					// anything else marks it not collected and sends "02". The icon and the row
					// JSON change before the request completes.
					if(tObject.optString("COLLECTION_FLAG").equals("0")){//未收藏
						try {
							tObject.put("COLLECTION_FLAG", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((ImageView) ((ViewGroup) v).getChildAt(0)).setImageResource(R.drawable.icon_collect_click);
						new CollectTask().execute(getItem(curP).optString("WORKS_ID"),
								getItem(curP).optString("USER_ID"), "01");
						
					}else{//已收藏，置为未收藏
						try {
							tObject.put("COLLECTION_FLAG", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((ImageView) ((ViewGroup) v).getChildAt(0)).setImageResource(R.drawable.icon_collect);
						new CollectTask().execute(getItem(curP).optString("WORKS_ID"),
								getItem(curP).optString("USER_ID"), "02");
					}
				}
				break;
			// The review case has no break and shares the content_tags code, which opens the post
			// detail for the tagged position.
			case R.id.review:

			case R.id.content_tags:
				int position = (Integer) v.getTag();
				if (position != -1) {
					startActivityForResult(new Intent(ContentActivity.this,
							ContentDetailActivity.class)
							.putExtra("isNH", false).putExtra("position",
									position), 10);
				}
				break;
			}

		}

		class ViewHolder {
			ImageView headIView;
			TextView nameTView;
			TextView timeTView;
			TextView contentTView;
			RelativeLayout topRView;

			LinearLayout goodLView;
			LinearLayout badLView;
			LinearLayout reviewLView;
			LinearLayout shareLView;

			RelativeLayout midRVIew;
			LinearLayout collectLView;
			LinearLayout moneyBtn;

			TextView goodTView;
			TextView badTView;
			TextView reTView;

			ImageView contentIView;
			ImageView goodIView;
			ImageView badIView;

		}

		/**
		 * Sends a praise or step-on for a work id; a toast appears only when the reply's RE_CODE
		 * is not "SYSTEM_000".
		 */
		class EvaluatTask extends AsyncTask<String, String, JSONObject> {

			@Override
			protected JSONObject doInBackground(String... params) {

				return BusinessControl.evaluat(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);

				if (result != null
						&& !result.optString("RE_CODE").equals("SYSTEM_000")) {
					Toast.makeText(contentActivity, result.optString("NOTE"),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		class MoneyTask extends AsyncTask<String, String, JSONObject> {

			@Override
			protected JSONObject doInBackground(String... params) {

				return BusinessControl.money(params[0], params[1], "G");
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				Toast.makeText(contentActivity, result.optString("NOTE"),
						Toast.LENGTH_SHORT).show();

			}

		}
		
		class CollectTask extends AsyncTask<String, String, JSONObject> {

			@Override
			protected JSONObject doInBackground(String... params) {
				return BusinessControl.collect(params[0],params[1],params[2]);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				Toast.makeText(contentActivity, result.optString("NOTE"),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Runs on the UI thread and holds the activity weakly. Message 0 rebuilds the current menu's
	 * screen and binds its cached list, falling back to Cache.lastData_C_1 when the current data
	 * is null. Every message then starts a refresh when the network is up, or in SGJ shows the
	 * failure title otherwise.
	 */
	static class MyHandler extends Handler {
		WeakReference<ContentActivity> mActivity;

		MyHandler(ContentActivity activity) {
			mActivity = new WeakReference<ContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ContentActivity theActivity = mActivity.get();
			switch (msg.what) {
			case 0:
				switch (theActivity.pActivity.getMenuType()) {
				case MainActivity.TYPE_SBGG:
					theActivity.initSBGG(theActivity.contentType);

					BaseAdapter cListAdapter = (BaseAdapter) ((HeaderViewListAdapter) theActivity.mListView
							.getAdapter()).getWrappedAdapter();
					switch (theActivity.contentType) {
					case XWBB:
						NewsDao newsDao = new NewsDao(theActivity);
						JSONArray newsData = newsDao.queryDataByType("01");
						newsDao.close();
						if (newsData != null) {
							((NewsListViewAdapter) cListAdapter)
									.setData(ConvertUtil
											.parseJSONArrayToList(newsData));
						}
						break;
					case XTML:
						if (Cache.curData_C_1 != null) {
							((CListAdapter) cListAdapter)
									.setData(Cache.curData_C_1);
						} else {
							((CListAdapter) cListAdapter)
									.setData(Cache.lastData_C_1);
						}
						cListAdapter.notifyDataSetChanged();
						break;
					}
					break;
				case MainActivity.TYPE_MTSGJB:
				case MainActivity.TYPE_RCIN:
					theActivity.initMTSGJB(theActivity.pActivity.getMenuType());
					cListAdapter = (BaseAdapter) ((HeaderViewListAdapter) theActivity.mListView
							.getAdapter()).getWrappedAdapter();
					if (Cache.curData_C_2 != null) {
						((CListAdapter) cListAdapter)
								.setData(Cache.curData_C_2);
					} else {
						((CListAdapter) cListAdapter)
								.setData(Cache.lastData_C_1);
					}
					cListAdapter.notifyDataSetChanged();
					break;
				case MainActivity.TYPE_GRB:
					theActivity.initGRB();
					cListAdapter = (BaseAdapter) ((HeaderViewListAdapter) theActivity.mListView
							.getAdapter()).getWrappedAdapter();
					if (Cache.curData_C_3 != null) {
						((CListAdapter) cListAdapter)
								.setData(Cache.curData_C_3);
					} else {
						((CListAdapter) cListAdapter)
								.setData(Cache.lastData_C_1);
					}
					cListAdapter.notifyDataSetChanged();
					break;
				case MainActivity.TYPE_SGJ:
					theActivity.initSGJ();
					cListAdapter = (BaseAdapter) ((HeaderViewListAdapter) theActivity.mListView
							.getAdapter()).getWrappedAdapter();
					if (Cache.curData_C_4 != null) {
						((CListAdapter) cListAdapter)
								.setData(Cache.curData_C_4);
					} else {
						((CListAdapter) cListAdapter)
								.setData(Cache.lastData_C_1);
					}
					cListAdapter.notifyDataSetChanged();
					break;
				}
			// Case 0 has no break, so it continues into this empty case; both messages end at the
			// refresh below.
			case 1:

				break;
			}

			if (NetUtil.haveInternet(theActivity, true)) {
				theActivity.mListView.startRefresh();
			} else {
				if (theActivity.pActivity.getMenuType() == MainActivity.TYPE_SGJ) {
					((TextView) theActivity.findViewById(R.id.center_title))
							.setText("穿越失败");
				}
			}
		}
	}

	/**
	 * Stores the tag filter; onRefresh and onLoadMore send it, with "09" as the second parameter
	 * when it is non-empty.
	 */
	public void setLastTagID(String lastTagID) {
		this.lastTagID = lastTagID;
	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI finishes loading in this
	 * listener; the synchronized list records URIs already shown.
	 */
	class AnimateHeadDisplayListener extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class AnimateContentDisplayListener extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Request code 10 forwards results to the QQ and Weibo SDKs so their logins can complete. Code
	 * 11, with result 1, comes back from the news detail: "cursor" finds the row, and its praise
	 * or step-on count goes up by one with the state recorded in the map that getItem returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 10:

			if (mTencent != null) {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}

			break;
		case 11:
			if (resultCode == 1 && data != null) {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView
						.getAdapter();
				Map<String, String> item = (Map<String, String>) adapter
						.getWrappedAdapter().getItem(data.getIntExtra("cursor", 0));
				if (data.getStringExtra("type") != null) {
					if ("P".equals(data.getStringExtra("type"))) {
						item.put("PRAISE_NUM",
								String.valueOf((Integer.parseInt(item
										.get("PRAISE_NUM")) + 1)));
					} else if ("S".equals(data.getStringExtra("type"))) {
						item.put("STEP_NUM", String.valueOf((Integer
								.parseInt(item.get("STEP_NUM")) + 1)));
					}
					item.put("EVALUAT_STATE", data.getStringExtra("type"));
				}
			}
			break;
		}
	}

	/**
	 * Starts a first-page sync for the current menu. Without a network it resets to the top and
	 * stops the indicators, and SGJ shows the failure title.
	 */
	@Override
	public void onRefresh() {
		if (NetUtil.haveInternet(this, true)) {
			switch (pActivity.getMenuType()) {
			case MainActivity.TYPE_SBGG:
				switch (contentType) {
				case XWBB:
					if (lAsyncTask != null) {
						lAsyncTask.cancel(true);
					}
					// Five parameters: "02", the tag flag, "02", start "0" and count "10". With a
					// third value of "02" and a tag flag other than "02", "03" or "04",
					// HeaderRefreshTask takes the news path.
					lAsyncTask = new HeaderRefreshTask();
					((HeaderRefreshTask) lAsyncTask)
							.execute("02", lastTagID.equals("") ? "" : "09",
									"02", "0", "10");
					break;
				case XTML:
					if (lAsyncTask != null) {
						lAsyncTask.cancel(true);
					}
					// Featured list: the third value "01" marks SBGG, and range "0" to "10" with
					// the tag id last.
					lAsyncTask = new HeaderRefreshTask();
					((HeaderRefreshTask) lAsyncTask).execute("02",
							lastTagID.equals("") ? "" : "09", "01", "01", "0",
							"10", lastTagID);
					break;
				}
				break;
			case MainActivity.TYPE_MTSGJB:

			case MainActivity.TYPE_RCIN:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				lAsyncTask = new HeaderRefreshTask();
				((HeaderRefreshTask) lAsyncTask).execute("02", "01", "", "01",
						"0", "10", "");
				break;
			case MainActivity.TYPE_GRB:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				// GRB also passes "02" as the third value, but its period code of "02", "03" or
				// "04" keeps HeaderRefreshTask off the news path.
				String type = "";
				switch (grbType) {
				case 0:
					type = "02";
					break;
				case 1:
					type = "03";
					break;
				case 2:
					type = "04";
					break;
				default:
					break;
				}
				lAsyncTask = new HeaderRefreshTask();
				((HeaderRefreshTask) lAsyncTask).execute("02", type, "02",
						"01", "0", "10", "");
				break;
			case MainActivity.TYPE_SGJ:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				lAsyncTask = new HeaderRefreshTask();
				((HeaderRefreshTask) lAsyncTask).execute("02", "05", "", "01",
						"0", "10", "");
				break;
			}
		} else {
			if (pActivity.getMenuType() == MainActivity.TYPE_SGJ) {
				((TextView) findViewById(R.id.center_title)).setText("穿越失败");
			}
			mListView.setSelection(0);
			stopLoad();
		}
	}

	/**
	 * Requests the next page from each list's offset. Non-news lists pass start and start + 10, so
	 * with c3_start at 20 the GRB range is "20" to "30".
	 */
	@Override
	public void onLoadMore() {
		if (NetUtil.haveInternet(this, true)) {
			switch (pActivity.getMenuType()) {
			case MainActivity.TYPE_SBGG:
				switch (contentType) {
				case XWBB:
					if (lAsyncTask != null) {
						lAsyncTask.cancel(true);
					}
					// News load-more sends c0_start as the start and "10" as the count.
					lAsyncTask = new FooterRefreshTask();
					((FooterRefreshTask) lAsyncTask).execute("02",
							lastTagID.equals("") ? "" : "09", "02",
							String.valueOf(c0_start), "10");
					break;
				case XTML:
					if (lAsyncTask != null) {
						lAsyncTask.cancel(true);
					}
					lAsyncTask = new FooterRefreshTask();
					((FooterRefreshTask) lAsyncTask).execute("02",
							lastTagID.equals("") ? "" : "09", "01", "01",
							String.valueOf(c1_start),
							String.valueOf(c1_start + 10), lastTagID);
					break;
				}
				break;
			case MainActivity.TYPE_MTSGJB:
			case MainActivity.TYPE_RCIN:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				lAsyncTask = new FooterRefreshTask();
				((FooterRefreshTask) lAsyncTask).execute("02", "01", "", "01",
						String.valueOf(c2_start),
						String.valueOf(c2_start + 10), "");
				break;
			case MainActivity.TYPE_GRB:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				lAsyncTask = new FooterRefreshTask();
				// Unlike onRefresh, the GRB load-more passes an empty third value, since
				// FooterRefreshTask takes the news path on any third value of "02".
				String type = "";
				switch (grbType) {
				case 0:
					type = "02";
					break;
				case 1:
					type = "03";
					break;
				case 2:
					type = "04";
					break;
				default:
					break;
				}
				((FooterRefreshTask) lAsyncTask).execute("02", type, "", "01",
						String.valueOf(c3_start),
						String.valueOf(c3_start + 10), "");
				break;
			case MainActivity.TYPE_SGJ:
				if (lAsyncTask != null) {
					lAsyncTask.cancel(true);
				}
				lAsyncTask = new FooterRefreshTask();
				((FooterRefreshTask) lAsyncTask).execute("02", "05", "", "01",
						String.valueOf(c4_start),
						String.valueOf(c4_start + 10), "");
				break;
			}
		} else {
			stopLoad();
		}
	}

	/**
	 * Decides from the coded parameters which list a response belongs to, recording the list index
	 * in type and the owning menu in menuType. The news path calls synNews and stores the page in
	 * the local table; the others call synList. Results are shown only if the user is still on the
	 * same menu.
	 */
	class HeaderRefreshTask extends AsyncTask<String, String, JSONObject> {

		int type;
		int menuType;

		@Override
		protected JSONObject doInBackground(String... params) {

			// The news branch uses only the first five parameters; every other request must pass
			// all seven.
			if (params[2].equals("02") && !"02".equals(params[1])
					&& !"03".equals(params[1]) && !"04".equals(params[1])) {
				type = 0;
				menuType = MainActivity.TYPE_SBGG;
				JSONObject rObject = BusinessControl.synNews(
						ContentActivity.this, "01",
						Integer.parseInt(params[3]),
						Integer.parseInt(params[4]));
				updateNewsData(Integer.parseInt(params[4]), "01");
				return rObject;
			} else {
				if (params[2].equals("01")) {
					type = 1;
					menuType = MainActivity.TYPE_SBGG;
				}
				// The period code decides after the "01" check, so a request with "01" as third
				// value and a tag flag of "" or "09" stays type 1 (featured).
				if (params[1].equals("01")) {
					type = 2;
					menuType = pActivity.getMenuType() == MainActivity.TYPE_RCIN ? MainActivity.TYPE_RCIN
							: MainActivity.TYPE_MTSGJB;
				} else if (params[1].equals("02") || params[1].equals("03")
						|| params[1].equals("04")) {
					type = 3;
					menuType = MainActivity.TYPE_GRB;
				} else if (params[1].equals("05")) {
					type = 4;
					menuType = MainActivity.TYPE_SGJ;
				}
			}

			// The seventh parameter, the tag id, is passed in fifth position, ahead of the start
			// and end values.
			return BusinessControl.synList(ContentActivity.this, params[0],
					params[1], params[2], params[3], params[6], params[4],
					params[5]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// On success each case resets that list's offset to its cached length and builds a
			// fresh adapter, but only while menuType matches the current menu.
			if (result != null && result.optString("RE_CODE").equals("SYSTEM_000")) {// 获取列表成功
				switch (type) {
				case 0:
					if (Cache.curData_C_0 != null) {
						c0_start = Cache.curData_C_0.length();

						if (menuType == pActivity.getMenuType()) {

							NewsListViewAdapter newsAdapter = new NewsListViewAdapter(
									ContentActivity.this,
									ConvertUtil
											.parseJSONArrayToList(Cache.curData_C_0),AdapterConfig.getNewsConfig());
							newsAdapter.setLightWeightLoad(mListView);
							newsAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 1:
					if (Cache.curData_C_1 != null) {
						c1_start = Cache.curData_C_1.length();

						if (menuType == pActivity.getMenuType()) {
							CListAdapter cListAdapter = new CListAdapter(
									ContentActivity.this, Cache.curData_C_1);
							mListView.setAdapter(cListAdapter);
							cListAdapter.notifyDataSetChanged();
						}

					}
					break;
				case 2:
					if (Cache.curData_C_2 != null) {
						c2_start = Cache.curData_C_2.length();

						if (menuType == pActivity.getMenuType()) {
							CListAdapter cListAdapter = new CListAdapter(
									ContentActivity.this, Cache.curData_C_2);
							mListView.setAdapter(cListAdapter);
							cListAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 3:
					if (Cache.curData_C_3 != null) {
						c3_start = Cache.curData_C_3.length();

						if (menuType == pActivity.getMenuType()) {
							CListAdapter cListAdapter = new CListAdapter(
									ContentActivity.this, Cache.curData_C_3);
							mListView.setAdapter(cListAdapter);
							cListAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 4:
					// SGJ shows the date picked by the server as the title, or the failure text
					// when none came back.
					if (Cache.random_date == null||Cache.random_date.equals("")) {
						((TextView) findViewById(R.id.center_title))
								.setText("穿越失败");
					} else
						((TextView) findViewById(R.id.center_title))
								.setText(Cache.random_date);

					if (Cache.curData_C_4 != null) {
						c4_start = Cache.curData_C_4.length();

						if (menuType == pActivity.getMenuType()) {
							CListAdapter cListAdapter = new CListAdapter(
									ContentActivity.this, Cache.curData_C_4);
							mListView.setAdapter(cListAdapter);
							cListAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			} else {// 获取列表失败
				// Failures toast the server note only for the menu still on screen; SGJ also shows
				// the failure title.
				if (menuType == pActivity.getMenuType()) {
					if (result != null) {
						Toast.makeText(ContentActivity.this, result.optString("NOTE"),
								Toast.LENGTH_SHORT).show();
					}

					if (type == 4) {
						((TextView) findViewById(R.id.center_title))
								.setText("穿越失败");
					}
				}
			}

			// Indicators stop on every path, whether the result is shown or ignored.
			stopLoad();
			
			mListView.setRefreshTime(Cache.synCListTime);
		}

	}

	/**
	 * Appends a page to the current list, using the same parameter coding as HeaderRefreshTask
	 * except that any third value of "02" means news.
	 */
	class FooterRefreshTask extends AsyncTask<String, String, JSONObject> {

		int type;
		int menuType;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Reset to -1 so a request matching no branch never counts as belonging to the current
			// menu.
			menuType = -1;
			if (params[2].equals("02")) {
				type = 0;
				menuType = MainActivity.TYPE_SBGG;
				JSONObject rObject = BusinessControl.synNews(
						ContentActivity.this, "", Integer.parseInt(params[3]),
						Integer.parseInt(params[4]));
				updateNewsData(Integer.parseInt(params[4]), "01");
				return rObject;
			} else {
				if (params[2].equals("01")) {
					type = 1;
					menuType = MainActivity.TYPE_SBGG;
				}
				if (params[1].equals("01")) {
					type = 2;
					menuType = pActivity.getMenuType() == MainActivity.TYPE_RCIN ? MainActivity.TYPE_RCIN
							: MainActivity.TYPE_MTSGJB;
				} else if (params[1].equals("02") || params[1].equals("03")
						|| params[1].equals("04")) {
					type = 3;
					menuType = MainActivity.TYPE_GRB;
				} else if (params[1].equals("05")) {
					type = 4;
					menuType = MainActivity.TYPE_SGJ;
				}
			}

			return BusinessControl.synList(ContentActivity.this, params[0],
					params[1], params[2], params[3], params[6], params[4],
					params[5]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// The adapter is read before the type check; each case casts it to the class expected
			// for that list.
			BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) mListView
					.getAdapter()).getWrappedAdapter();

			if (result != null && result.optString("RE_CODE").equals("SYSTEM_000")) {// 获取列表成功
				switch (type) {
				case 0:
					if (Cache.curData_C_0 != null) {

						if (menuType == pActivity.getMenuType()) {
							((SimpleListViewAdapter) adapter)
									.addData(ConvertUtil
											.parseJSONArrayToList(Cache.curData_C_0));
							adapter.notifyDataSetChanged();

							// News appends only the returned page, so the offset grows by its
							// size, for example from 10 to 20 after a 10-item page.
							c0_start += Cache.curData_C_0.length();
						} else {
							return;
						}
					}
					break;
				case 1:
					if (Cache.curData_C_1 != null) {
						// The other lists replace the adapter data with the whole cached array and
						// set the offset to its length.
						c1_start = Cache.curData_C_1.length();

						if (menuType == pActivity.getMenuType()) {
							((CListAdapter) adapter)
									.setData(Cache.curData_C_1);
							adapter.notifyDataSetChanged();
						} else {
							return;
						}

					}
					break;
				case 2:
					if (Cache.curData_C_2 != null) {
						c2_start = Cache.curData_C_2.length();

						if (menuType == pActivity.getMenuType()) {
							((CListAdapter) adapter)
									.setData(Cache.curData_C_2);
							adapter.notifyDataSetChanged();
						} else {
							return;
						}
					}
					break;
				case 3:
					if (Cache.curData_C_3 != null) {
						c3_start = Cache.curData_C_3.length();

						if (menuType == pActivity.getMenuType()) {
							((CListAdapter) adapter)
									.setData(Cache.curData_C_3);
							adapter.notifyDataSetChanged();
						} else {
							return;
						}
					}
					break;
				case 4:
					if (Cache.curData_C_4 != null) {
						c4_start = Cache.curData_C_4.length();

						if (menuType == pActivity.getMenuType()) {
							((CListAdapter) adapter)
									.setData(Cache.curData_C_4);
							adapter.notifyDataSetChanged();
						} else {
							return;
						}
					}
					break;
				}
			} else {// 获取列表失败
				if (menuType == pActivity.getMenuType()) {
					if (result != null) {
						Toast.makeText(ContentActivity.this, result.optString("NOTE"),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					// Results for a menu the user has left return early without calling stopLoad.
					return;
				}
			}

			stopLoad();
		}

	}

	/**
	 * Stops both the pull-down and the load-more indicators and shows the last sync time.
	 */
	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Cache.synCListTime);
	}

	/**
	 * Opens the system messaging app with the text in the "sms_body" extra and no recipient set.
	 */
	private void sendSMS(String content) {

		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content);// 短信内容
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);

	}

	/**
	 * 更新本地新闻缓存
	 * 
	 * @param length
	 * @param news_Type
	 */
	private void updateNewsData(int length, String news_Type) {
		// Saves Cache.curData_C_0 into the local news table. Both refresh tasks call this on their
		// worker thread right after synNews.
		NewsDao newsDao = new NewsDao(ContentActivity.this);
		newsDao.updateNewsData(Cache.curData_C_0, length, news_Type);
		newsDao.close();
	}
}
