/*
 * Shows one work with its reviews in a pull-to-refresh list, and lets the user praise or step on
 * it, collect it, tip its author, open its picture or the author's page, and share or copy its
 * text. onCreate picks the work from one of three places: the cached list when isNH is set, a JSON
 * string extra when isPersonal is set, or a position in ContentActivity's list otherwise. It then
 * builds the list in init and starts a header refresh. HeaderRefreshTask, in isNH mode, first
 * re-syncs the list. It then loads the first page of reviews, which the code reads back from
 * Cache.curReview, and rebinds the header through initView. FooterRefreshTask pages further
 * reviews from review_start. Share buttons in the dialog route back into onClick. QQ and Sina
 * reuse a token stored in Cache.shareToken while it is unexpired; otherwise they log in, and the
 * login callbacks store the token with an absolute expiry before ShareTask posts.
 */
package com.qualatec.gxbk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.qualatec.gxbk.ability.file.FileControl;
import com.qualatec.gxbk.ability.network.NetUtil;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.base.BaseActivity;
import com.qualatec.gxbk.ui.base.PullToRefreshView;
import com.qualatec.gxbk.ui.base.SlidingLayout;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set in onCreate to the newest instance, and to the detail that opens a review, which the
	 * sent review reloads.
	 */
	public static ContentDetailActivity cActivity;
	/**
	 * The loader's shared instance; onCreate initialises it with the default configuration before
	 * any displayImage call.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * headOptions is used for every avatar, both the work author's and each reviewer's;
	 * contentOptions is used only for the work's thumbnail.
	 */
	public DisplayImageOptions headOptions, contentOptions;
	/**
	 * Taken from Cache.mActivity. Most click cases check its sliding layout and ignore taps while
	 * either side menu is open.
	 */
	public MainActivity pActivity;
	/**
	 * Set only when isNH is true; the menu button case uses it only in that mode.
	 */
	private SlidingLayout pSlidingLayout;
	/**
	 * Element 0 is the displayed work, and every handler reads that index. The array is empty when
	 * no work could be found; the header item then stays hidden.
	 */
	private JSONArray contents;
	/**
	 * isNH means the detail lives inside the main sliding layout and takes its data from the
	 * cached list. isPersonal means the work arrived as a JSON extra. When isShowReview is false,
	 * refresh failures are not toasted and collecting checks the work's state first.
	 */
	private boolean isNH = true, isPersonal = false,isShowReview=true;
	/**
	 * Number of reviews loaded so far, used as the start offset of the next page; after each
	 * successful load it is reset to Cache.curReview.length().
	 */
	private int review_start = 0;
	/**
	 * Id of the work whose reviews are fetched. While it is empty, both refresh tasks return an
	 * empty JSONObject, which fails the RE_CODE check, so nothing is shown.
	 */
	private String curWorkID = "";
	
	public MyHandler mHandler=new MyHandler(this);

	private PullToRefreshView mPullToRefreshView;
	/**
	 * At most one refresh task is kept; starting a header or footer refresh cancels the previous
	 * one first.
	 */
	private AsyncTask<?, ?, ?> lAsyncTask;

	private ListView fixListView;
	/**
	 * There are two separate listeners, so avatars and thumbnails each keep their own record of
	 * URIs that have already faded in.
	 */
	private ImageLoadingListener animateHeadListener = new AnimateHeadDisplayListener();
	private ImageLoadingListener animateContentListener = new AnimateContentDisplayListener();
	/**
	 * Kept as a field because ShareTask takes the currently shown thumbnail from it to attach to a
	 * share.
	 */
	ImageView contentIView;
	/**
	 * Created by showShareDialog; each share button dismisses it, so those clicks assume the
	 * dialog was opened first.
	 */
	private AlertDialog share_dialog; 

	/**
	 * Starts the first header refresh through the pull-to-refresh view; called at the end of
	 * onCreate and from MyHandler for every message it receives.
	 */
	private void refresh() {
		mPullToRefreshView.headerRefreshing(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_detail);
		cActivity = this;
		// getExtras() must be non-null here; a missing isNH or isPersonal key reads as false.
		isNH = this.getIntent().getExtras().getBoolean("isNH");
		isPersonal = this.getIntent().getExtras().getBoolean("isPersonal");
		// A missing key defaults to true, so reviews and their error toasts are on unless the
		// caller turns them off.
		isShowReview=this.getIntent().getExtras().getBoolean("ISSHOWREVIEW",true);
		pActivity = Cache.mActivity;
		if (isNH) {
			pSlidingLayout = pActivity.getsLayout();
			// Registers the list with the sliding layout so the layout can take its scroll events
			// into account.
			pSlidingLayout.setScrollEvent(findViewById(R.id.detail));
		}

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.init(pActivity, false, true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Must run before the first displayImage call made by initView or the review rows.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The default avatar stands in while loading, for an empty URI and on failure. A corner
		// radius of 0 means the rounded displayer draws square corners.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_boy)
				.showImageForEmptyUri(R.drawable.img_default_boy)
				.showImageOnFail(R.drawable.img_default_boy).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build(); // 创建配置过得DisplayImageOption对象

		// The default content picture covers the same three cases; EXACTLY_STRETCHED scales the
		// decoded image to fill the target size.
		contentOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_content)
				.showImageForEmptyUri(R.drawable.img_default_content)
				.showImageOnFail(R.drawable.img_default_content)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 创建配置过得DisplayImageOption对象

		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);

		// Shares the cached array itself, so a later sync that replaces contents does not affect
		// this reference.
		if (isNH) {
			contents = Cache.lastData_C_5;
		} else {
			((Button) findViewById(R.id.menu))
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.back_btn), null, null, null);
			if (isPersonal) {
				curWorkID = "";
				contents = new JSONArray();
				JSONObject item;
				try {
					// If the JSON extra fails to parse, contents stays empty and curWorkID stays
					// "", so init hides the detail and no reviews are requested.
					item = new JSONObject(getIntent().getExtras()
							.getString("data"));
					curWorkID = item.optString("WORKS_ID");
					contents.put(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				curWorkID = "";
				contents = new JSONArray();
				// A position of -1 means no work. Otherwise the item comes from ContentActivity's
				// list adapter, unwrapped from its HeaderViewListAdapter, so that activity must
				// still exist.
				int p = getIntent().getExtras().getInt("position");
				if (p != -1) {
					JSONObject item = ((ContentActivity.CListAdapter) ((HeaderViewListAdapter) ContentActivity.contentActivity.mListView
							.getAdapter()).getWrappedAdapter()).getItem(p);
					if (item != null) {
						curWorkID = item.optString("WORKS_ID");
						contents.put(item);
					}
				}
			}
		}
		// init must come first: the refresh tasks unwrap fixListView's adapter, which init
		// installs.
		init();
		refresh();
	}

	private void init() {
		if (isNH) {
			((TextView) findViewById(R.id.center_title))
					.setText(R.string.connotation);
		} else {
			((TextView) findViewById(R.id.center_title)).setText("作品详情");
		}
		fixListView = (ListView) findViewById(R.id.detail);
		// The header holds the work's own views and is added before setAdapter, as older Android
		// versions require. With a header, getAdapter returns a HeaderViewListAdapter, which the
		// refresh tasks unwrap to reach RListAdapter.
		fixListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.content_detail_header, null));
		// Starts with an empty review list; the refresh tasks swap in Cache.curReview later.
		fixListView.setAdapter(new RListAdapter(this, new JSONArray()));
		if (contents.length() != 0) {
			initView();
		} else {
			// Without a work the header item stays hidden until a successful header refresh makes
			// it visible again.
			findViewById(R.id.detail_item).setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the work in contents[0] to the header views and wires the header's click targets. It
	 * runs once from init and again after every successful header refresh, so each branch sets
	 * both states of a view explicitly.
	 */
	private void initView() {
		Button reviewLayout = (Button) findViewById(R.id.review_btn);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
		ImageView headIView = (ImageView) findViewById(R.id.head);
		TextView nameTView = (TextView) findViewById(R.id.name);
		TextView timeTView = (TextView) findViewById(R.id.time);
		TextView contentTView = (TextView) findViewById(R.id.content);
		TextView goodTView = (TextView) findViewById(R.id.good_t);
		ImageView goodIView = (ImageView) findViewById(R.id.good_i);
		LinearLayout goodLView = (LinearLayout) findViewById(R.id.good);
		TextView badTView = (TextView) findViewById(R.id.bad_t);
		ImageView badIView = (ImageView) findViewById(R.id.bad_i);
		LinearLayout badLView = (LinearLayout) findViewById(R.id.bad);
		contentIView = (ImageView) findViewById(R.id.content_image);
		LinearLayout shareLView = (LinearLayout) findViewById(R.id.share);
		LinearLayout collectLView = (LinearLayout) findViewById(R.id.collect);
		Button moneyButton = (Button) findViewById(R.id.money);

		JSONObject item = contents.optJSONObject(0);
		if (item != null) {
			nameTView.setText(item.optString("USER_NAME"));
			timeTView.setText(item.optString("WORKS_TIME"));
			contentTView.setText(item.optString("WORKS_CONTENT"));
			goodTView.setText(item.optString("PRAISE_NUM"));
			badTView.setText(item.optString("STEP_NUM"));
			// Both counts are parsed from their string form. For example, PRAISE_NUM "3" and
			// STEP_NUM "1" give k = 3*100/4 = 75, so the bar shows 75% praise.
			int p = Integer.parseInt(item.optString("PRAISE_NUM")), s = Integer
					.parseInt(item.optString("STEP_NUM"));
			ProgressBar pBar = (ProgressBar) findViewById(R.id.progress_horizontal);
			// With no votes at all, the bar sits at the midpoint, which also avoids dividing by
			// zero.
			if (p == 0 && s == 0) {
				pBar.setProgress(50);
			} else {
				int k = p * 100 / (p + s);
				pBar.setProgress(k);
			}
			String imgUrl = item.optString("USER_PIC"), cimgUrl = item
					.optString("THUMBNAIL_URL");

			if (!imgUrl.equals("")) {
				imageLoader.displayImage(imgUrl, headIView, headOptions,
						animateHeadListener);
			} else {
				headIView.setImageResource(R.drawable.img_default_boy);
			}

			topLayout.setOnClickListener(this);

			// The thumbnail is loaded and made clickable only when the image setting allows it;
			// otherwise the placeholder is shown and tapping it does nothing.
			if (!cimgUrl.equals("")) {
				contentIView.setVisibility(View.VISIBLE);
				if (NetUtil.isSettingShowImage()) {
					imageLoader.displayImage(cimgUrl, contentIView,
							contentOptions, animateContentListener);
					contentIView.setOnClickListener(this);
				} else {
					contentIView
							.setImageResource(R.drawable.img_default_content);
				}
			} else {
				// Also clears any bitmap left from an earlier binding, since this method runs
				// again after refreshes.
				contentIView.setVisibility(View.GONE);
				contentIView.setImageBitmap(null);
			}

			// "P" means the user already praised and "S" means the user already stepped; in either
			// case both buttons are disabled, so only one vote is possible. Any other value
			// re-enables both buttons.
			if (item.optString("EVALUAT_STATE").equals("P")) {
				goodLView.setEnabled(false);
				goodIView.setImageResource(R.drawable.icon_good_click);
				badLView.setEnabled(false);
				badIView.setImageResource(R.drawable.icon_bad);
			}

			else if (item.optString("EVALUAT_STATE").equals("S")) {
				goodLView.setEnabled(false);
				goodIView.setImageResource(R.drawable.icon_good);
				badLView.setEnabled(false);
				badIView.setImageResource(R.drawable.icon_bad_click);
			}

			else {
				goodLView.setEnabled(true);
				goodIView.setImageResource(R.drawable.icon_good);
				badLView.setEnabled(true);
				badIView.setImageResource(R.drawable.icon_bad);
			}

			goodLView.setOnClickListener(this);
			badLView.setOnClickListener(this);
			reviewLayout.setOnClickListener(this);
			shareLView.setOnClickListener(this);
			collectLView.setOnClickListener(this);
			moneyButton.setOnClickListener(this);

			// Normalises a missing flag to "0", so the collect toggle only ever sees "0" or "1".
			if (item.isNull("COLLECTION_FLAG")) {
				try {
					item.put("COLLECTION_FLAG", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (item.optString("COLLECTION_FLAG").equals("1")) {
				((ImageView) collectLView.getChildAt(0))
						.setImageResource(R.drawable.icon_collect_click);
			} else {
				((ImageView) collectLView.getChildAt(0))
						.setImageResource(R.drawable.icon_collect);
			}
		} else {
			// Only reached when contents is non-empty but its first element is not a JSON object.
			Toast.makeText(this, "哎呀，网络好像出了点问题", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		// Loaded on every click; only the praise and step cases play it.
		Animation btn = AnimationUtils.loadAnimation(this, R.anim.zoom_scale);
		switch (v.getId()) {
		case R.id.menu:
			// In isNH mode the button toggles the left menu: it re-anchors the content to the
			// parent's right edge, shows the left menu and hides the right one, then slides. The
			// visibility flag is updated after the scroll call. Outside isNH the button is a back
			// button.
			if (isNH) {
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
					pSlidingLayout
							.prepareToSliding(SlidingLayout.HIDE_LEFT_MENU);
					pSlidingLayout.scrollToContentFromLeftMenu();
					pSlidingLayout.isLeftMenuVisible = false;
				}
			} else {
				finish();
			}
			break;
		case R.id.edit:
			// An empty Cache.userId means no one is logged in, so the login screen opens instead.
			if (!Cache.userId.equals("")) {
				startActivity(new Intent(this, UpLoadContentActivity.class)
						.putExtra("isNH", isNH));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.review_btn:
			MobclickAgent.onEvent(this, "detailcomment");
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				if (!Cache.userId.equals("")) {
					// Marks this instance as the detail that the review screen reloads once a
					// review is sent.
					cActivity = this;
					startActivity(new Intent(this, ReviewActivity.class)
							.putExtra(
									"workID",
									contents.optJSONObject(0).optString(
											"WORKS_ID")).putExtra("workUserID", contents.optJSONObject(0).optString("USER_ID")));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.top:
			// Tapping the author opens the author's page, except when the author is the current
			// user; GOLD_NUM is passed empty.
			if (!contents.optJSONObject(0).optString("USER_ID")
					.equals(Cache.userId)) {
				Bundle bundle = new Bundle();
				bundle.putString("USER_ID",
						contents.optJSONObject(0).optString("USER_ID"));
				bundle.putString("USER_NAME",
						contents.optJSONObject(0).optString("USER_NAME"));
				bundle.putString("USER_PIC",
						contents.optJSONObject(0).optString("USER_PIC"));
				bundle.putString("GOLD_NUM", "");
				Intent intent = new Intent(this, HomeDetailActivity.class);
				intent.putExtra("USERINFO", bundle);
				startActivity(intent);
			}
			break;
		case R.id.money:
			MobclickAgent.onEvent(this, "contentmutual");
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				// Login is checked here through Cache.userData rather than Cache.userId.
				if (Cache.userData.optString("USER_ID").equals("")) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					JSONObject tObject = contents.optJSONObject(0);
					new MoneyTask().execute(
							tObject.optString("WORKS_ID"),
							tObject.optString("USER_ID"));
				}
			}
			break;
		case R.id.content_image:
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				// Opens WORKS_PIC, the full picture, even though the view shows THUMBNAIL_URL.
				String url = contents.optJSONObject(0).optString("WORKS_PIC");
				if (url != null && !url.equals("")) {
					startActivity(new Intent(this, BigPicActivity.class)
							.putExtra("url", url));
				}
			}
			break;
		case R.id.good:
			MobclickAgent.onEvent(this, "contentmutual");
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				// Optimistic vote: both buttons are disabled and the counter is bumped at once,
				// before the server answers. The new count and state are also written into
				// contents[0], so a later initView keeps them. EvaluatTask only toasts if the
				// server rejects the vote.
				if (NetUtil.haveInternet(this, true)) {
					v.setEnabled(false);
					((View) v.getParent()).findViewById(R.id.bad).setEnabled(
							false);
					ImageView goodImgView, badImgView;
					TextView goodView, badView;
					goodImgView = (ImageView) v.findViewById(R.id.good_i);
					goodImgView.setImageResource(R.drawable.icon_good_click);
					goodView = (TextView) v.findViewById(R.id.good_t);
					badView = (TextView) ((View) v.getParent())
							.findViewById(R.id.bad_t);
					// The new count comes from the displayed text, not from the JSON; for example
					// "7" becomes 8.
					int g = Integer.parseInt((String) goodView.getText()) + 1;
					JSONObject temp = contents.optJSONObject(0);
					try {
						temp.put("PRAISE_NUM", g + "");
						temp.put("EVALUAT_STATE", "P");
						contents.put(0, temp);
					} catch (Exception e) {
					}
					goodView.setText(g + "");
					goodImgView.startAnimation(btn);
					new EvaluatTask().execute(
							temp.optString("WORKS_ID"), "P");
				}
			}
			break;
		case R.id.bad:
			MobclickAgent.onEvent(this, "contentmutual");
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				// Mirrors the praise case with STEP_NUM and state "S".
				if (NetUtil.haveInternet(this, true)) {
					v.setEnabled(false);
					((View) v.getParent()).findViewById(R.id.good).setEnabled(
							false);
					ImageView goodImgView, badImgView;
					TextView goodView, badView;
					badImgView = (ImageView) v.findViewById(R.id.bad_i);
					badImgView.setImageResource(R.drawable.icon_bad_click);
					badView = (TextView) v.findViewById(R.id.bad_t);
					goodView = (TextView) ((View) v.getParent())
							.findViewById(R.id.good_t);
					int b = Integer.parseInt((String) badView.getText()) + 1;
					JSONObject temp = contents.optJSONObject(0);
					try {
						temp.put("STEP_NUM", b + "");
						temp.put("EVALUAT_STATE", "S");
						contents.put(0, temp);
					} catch (Exception e) {
					}
					badView.setText(b + "");
					badImgView.startAnimation(btn);
					new EvaluatTask().execute(
							temp.optString("WORKS_ID"), "S");
				}
			}
			break;
		case R.id.share:
			MobclickAgent.onEvent(this, "contentmutual");
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				showShareDialog();
			}
			break;
		case R.id.collect:
			MobclickAgent.onEvent(this, "contentmutual");
			// Checked only when isShowReview is false. Works in state "00", "02" or "04" cannot be
			// collected, and the method returns before the menu and login checks.
			if(!isShowReview){
				JSONObject tObject = contents.optJSONObject(0);
				String state = tObject.optString("WORKS_STATE");
				if(state.equals("00")||state.equals("02")||state.equals("04")){
					Toast.makeText(this, "作品未审核通过，还不能收藏哦", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				if (Cache.userData.optString("USER_ID").equals("")) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					JSONObject tObject = contents.optJSONObject(0);
					// Toggles the flag and the icon locally first. CollectTask is sent "01" to add
					// the work and "02" to remove it, along with the work id and the author id.
					if (tObject.optString("COLLECTION_FLAG").equals("0")) {
						try {
							tObject.put("COLLECTION_FLAG", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((ImageView) ((ViewGroup) v).getChildAt(0))
								.setImageResource(R.drawable.icon_collect_click);
						new CollectTask().execute(
								tObject.optString("WORKS_ID"),
								tObject.optString("USER_ID"), "01");
					} else {
						try {
							tObject.put("COLLECTION_FLAG", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((ImageView) ((ViewGroup) v).getChildAt(0))
								.setImageResource(R.drawable.icon_collect);
						new CollectTask().execute(
								tObject.optString("WORKS_ID"),
								tObject.optString("USER_ID"), "02");
					}
				}
			}
			break;
		case R.id.qq_share:
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				share_dialog.dismiss();
				// Cache.shareToken holds one JSON object per channel, saved by the login listeners
				// below.
				final JSONObject qqObject=Cache.shareToken.optJSONObject("qq");
				mTencent = Tencent.createInstance(getString(R.string.qq_appid),
						this.getApplicationContext());
				if(qqObject!=null){
					// a stored token is reused while it has not expired yet
					long time=Long.parseLong(qqObject.optString("expires_in"))-System.currentTimeMillis();
					if(time>0){
						mTencent.setOpenId(qqObject.optString("openid"));
						mTencent.setAccessToken(qqObject.optString("access_token"), String.valueOf(time));
						if (NetUtil.haveInternet(this, true)) {
							new ShareTask().execute("qq");
						}
						// Leaves the switch, so the login below is skipped when a live token was
						// reused.
						break;
					}
				}
				
				if (NetUtil.haveInternet(this, true)) {
					// No usable token: login runs with QQ_SCOPE, and BaseUiListener saves the new
					// token and then starts the share.
					mTencent.login(this, QQ_SCOPE, new BaseUiListener());
				}
			}
			break;
		case R.id.sina_share:
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				share_dialog.dismiss();
				final JSONObject sinaObject=Cache.shareToken.optJSONObject("sina");
				// The Sina path mirrors the QQ one: a stored, unexpired token is reused, and
				// otherwise SSO login hands over to AuthDialogListener.
				mWeibo = Weibo.getInstance(getString(R.string.sina_appid),
						"https://api.weibo.com/oauth2/default.html", SINA_SCOPE);
				if(sinaObject!=null){
					long time=Long.parseLong(sinaObject.optString("expires_in"))-System.currentTimeMillis();
					if(time>0){
						mAccessToken = new Oauth2AccessToken(
								sinaObject.optString("access_token"), String.valueOf(time));
						if (NetUtil.haveInternet(this, true)) {
							new ShareTask().execute("sina",sinaObject.optString("uid"));
						}
						break;
					}
				}
				if (NetUtil.haveInternet(this, true)) {
					mSsoHandler = new SsoHandler(this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener());
				}
			
			}
			break;
		case R.id.weixin_share:
			// The WeChat case has no menu check; ispengyou picks the chat scene (false) or the
			// timeline scene (true) in ShareTask.
			ispengyou=false;
			share_dialog.dismiss();
			if (NetUtil.haveInternet(this, true)) {
				// Registers the app with WeChat before every share, so the api field is set before
				// ShareTask uses it.
				regToWx();
				new ShareTask().execute("weixin");
			}
			break;
		case R.id.pengyou_share:
			ispengyou=true;
			share_dialog.dismiss();
			if (NetUtil.haveInternet(this, true)) {
				regToWx();
				new ShareTask().execute("weixin");
			}
			break;
		case R.id.sms_share:
			share_dialog.dismiss();
			String tString0 = contents.optJSONObject(0).optString(
					"WORKS_CONTENT");
			// Text longer than 105 characters is cut to its first 104 plus "..."; a 200-character
			// text becomes 107 characters, and one of exactly 105 is kept whole.
			sendSMS("分享" + getString(R.string.app_name) + "趣事：「"
					+ (tString0.length() > 105 ? (tString0.substring(0, 104) + "...")
							: tString0) + "」http://t.cn/zRSI0FT");
			break;
		case R.id.copy:
			if (!pActivity.getsLayout().isLeftMenuVisible
					&& !pActivity.getsLayout().isRightMenuVisible) {
				share_dialog.dismiss();
				// Uses the older android.text clipboard API, which only handles plain text.
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();

				String tString = contents.optJSONObject(0).optString(
						"WORKS_CONTENT");
				clip.setText("分享"
						+ getString(R.string.app_name)
						+ "趣事：「"
						+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
								: tString) + "」http://t.cn/zRSI0FT");
				Toast.makeText(this, "复制成功，可贴到你想贴的任何地方啦", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next page of reviews. Without a work id, or without a network connection, it only
	 * ends the refresh indicators so the view does not stay stuck loading.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		if (NetUtil.haveInternet(this, true)) {
			if (lAsyncTask != null) {
				lAsyncTask.cancel(true);
			}
			if (curWorkID.equals("")) {
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.headerRefreshing(false);
			}

			else {
				lAsyncTask = new FooterRefreshTask();
				((FooterRefreshTask) lAsyncTask).execute();
			}
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		if (NetUtil.haveInternet(this, true)) {
			if (lAsyncTask != null) {
				lAsyncTask.cancel(true);
			}
			lAsyncTask = new HeaderRefreshTask();
			((HeaderRefreshTask) lAsyncTask).execute(isNH ? new String[]{"03", "", "", "01", "0", "10",""}:new String[]{});
		} else {
			// Without a network connection the header is closed at once, with the last sync time
			// from the cache.
			mPullToRefreshView.onHeaderRefreshComplete(Cache.synCListTime);
		}
	}

	class FooterRefreshTask extends AsyncTask<String, String, JSONObject> {
		int menuType, type;

		protected JSONObject doInBackground(String... params) {
			// Asks for the next ten reviews from the current offset; for example, with
			// review_start 10 the range is "10" to "20".
			return curWorkID.equals("") ? new JSONObject()
					: BusinessControl.getReview(curWorkID,
							review_start + "", review_start + 10 + "");
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result, a missing RE_CODE or any code other than SYSTEM_000 counts as
			// failure. The NOTE is toasted only when reviews are on and a reply exists.
			if (result == null
					|| !result.optString("RE_CODE").equals("SYSTEM_000")) {
				if(isShowReview && result != null){
					Toast.makeText(ContentDetailActivity.this,
							result.optString("NOTE"), Toast.LENGTH_SHORT).show();
				}
			} else {
				ContentDetailActivity.this.fixListView.findViewById(
						R.id.detail_item).setVisibility(View.VISIBLE);

				// The reviews are read from Cache.curReview, not from result. The adapter gets
				// that whole array and the offset becomes its length, so the cache holds every
				// review loaded so far.
				review_start = Cache.curReview.length();
				RListAdapter rListAdapter = ((RListAdapter) ((HeaderViewListAdapter) fixListView
						.getAdapter()).getWrappedAdapter());
				rListAdapter.setData(Cache.curReview);
				rListAdapter.notifyDataSetChanged();
			}
			// Runs on success and on failure alike, so the footer never stays in its loading
			// state.
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	class HeaderRefreshTask extends AsyncTask<String, String, JSONObject> {
		int menuType, type;

		protected void onProgressUpdate(String... values) {
			// Toasts must run on the UI thread, so doInBackground publishes the server's NOTE
			// through this method.
			super.onProgressUpdate(values);
			Toast.makeText(ContentDetailActivity.this, values[0],
					Toast.LENGTH_SHORT).show();
		}

		protected JSONObject doInBackground(String... params) {
			if (isNH) {
				
				// In isNH mode the list is re-synced first; a server error only produces a toast,
				// and the code goes on to check the cached data.
				JSONObject rObject=BusinessControl.synList(
						ContentDetailActivity.this, params[0], params[1],
						params[2], params[3], params[6],params[4], params[5]);
				if (rObject != null
						&& !rObject.optString("RE_CODE")
								.equals("SYSTEM_000")) {// 服务器处理异常时的判断,
					publishProgress(rObject.optString("NOTE"));
				}
				// If the sync gave no new data, the first cached work is used, but only when no
				// work is loaded yet. Otherwise an empty JSONObject is returned, which skips the
				// review load and fails in onPostExecute.
				if (Cache.curData_C_5 == null
						|| Cache.curData_C_5.length() == 0) {
					if (curWorkID.equals("") && Cache.lastData_C_5 != null
							&& Cache.lastData_C_5.length() != 0) {
						curWorkID = Cache.lastData_C_5.optJSONObject(0)
								.optString("WORKS_ID");
					} else {
						return new JSONObject();
					}

				} else {
					// New data replaces contents with its first work, so a successful refresh
					// moves the detail to the newest work.
					contents = Cache.curData_C_5;
					curWorkID = contents.optJSONObject(0)
							.optString("WORKS_ID");
				}
			} else {
				if (curWorkID.equals("")) {
					return new JSONObject();
				}
			}
			// Always the first page of ten reviews, from "0" to "10".
			return BusinessControl.getReview(curWorkID, "0", "10");
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result == null
					|| !result.optString("RE_CODE").equals("SYSTEM_000")) {
				if(isShowReview && result != null){
					Toast.makeText(ContentDetailActivity.this,
							result.optString("NOTE"), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Resets the offset to the number of reviews now cached, so the next footer
				// refresh continues after them.
				if (Cache.curReview != null) {
					review_start = Cache.curReview.length();
					RListAdapter rListAdapter = ((RListAdapter) ((HeaderViewListAdapter) fixListView
							.getAdapter()).getWrappedAdapter());
					rListAdapter.setData(Cache.curReview);
					rListAdapter.notifyDataSetChanged();
				}
				findViewById(R.id.detail_item).setVisibility(View.VISIBLE);
				// Rebinds the header, because contents may have changed in doInBackground.
				initView();
			}
			// Ends the header refresh in every case, passing the cache's last sync time.
			mPullToRefreshView.onHeaderRefreshComplete(Cache.synCListTime);
		}

	}

	/**
	 * Adapter for the review rows under the header. It listens to clicks on each row's top area,
	 * which opens the reviewer's page.
	 */
	class RListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		private JSONArray data;

		/**
		 * Replaces the array reference only; callers must call notifyDataSetChanged afterwards.
		 */
		public void setData(JSONArray data) {
			this.data = data;
		}

		public RListAdapter(Context context, JSONArray jsonArray) {
			mInflater = LayoutInflater.from(context);
			this.data = jsonArray;
		}

		public int getCount() {
			return data.length();
		}

		public JSONObject getItem(int position) {
			return data.optJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder stored in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.content_detail_item,
						null);
				holder = new ViewHolder();
				holder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.top);
				holder.headIView = (ImageView) convertView
						.findViewById(R.id.head);
				holder.nameTView = (TextView) convertView
						.findViewById(R.id.name);
				holder.timeTView = (TextView) convertView
						.findViewById(R.id.time);
				holder.contentTView = (TextView) convertView
						.findViewById(R.id.content);
				holder.itemLView = (ImageView) convertView
						.findViewById(R.id.item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final JSONObject item = getItem(position);
			if (item != null) {
				holder.nameTView.setText(item.optString("USER_NAME"));
				holder.timeTView.setText(item.optString("REVIEW_TIME"));
				holder.contentTView.setText(item.optString("REVIEW_CONTENT"));

				String imgUrl = item.optString("USER_PIC");

				if (!imgUrl.equals("")) {
					imageLoader.displayImage(imgUrl, holder.headIView, headOptions,
							animateHeadListener);
				} else {
					holder.headIView.setImageResource(R.drawable.img_default_boy);
				}

				holder.topLayout.setOnClickListener(this);
				// The row position travels in the tag, so the single click listener can find the
				// item it belongs to.
				holder.topLayout.setTag(position);
				// The divider is hidden under the last row only; recycled rows set it back to
				// visible.
				if (position == data.length() - 1) {
					holder.itemLView.setVisibility(View.INVISIBLE);
				} else {
					holder.itemLView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout topLayout;
			TextView nameTView, timeTView, contentTView;
			ImageView itemLView, headIView;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top:
				int headP = (Integer) v.getTag();
				Bundle bundle = new Bundle();
				// As in the header, tapping a reviewer who is the current user does nothing.
				if (!getItem(headP).optString("USER_ID").equals(Cache.userId)) {
					bundle.putString("USER_ID",
							getItem(headP).optString("USER_ID"));
					bundle.putString("USER_NAME",
							getItem(headP).optString("USER_NAME"));
					bundle.putString("USER_PIC",
							getItem(headP).optString("USER_PIC"));
					bundle.putString("GOLD_NUM", "");
					Intent intent = new Intent(ContentDetailActivity.this,
							HomeDetailActivity.class);
					intent.putExtra("USERINFO", bundle);
					startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * Fades an avatar in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without the animation.
	 */
	class AnimateHeadDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized wrapper, so loader callbacks can add and check URIs without corrupting
		 * the list.
		 */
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
	 * The same first-display fade, applied to work thumbnails with its own URI list.
	 */
	class AnimateContentDisplayListener extends SimpleImageLoadingListener {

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
	 * Builds a new dialog on every call. Its six buttons all report to this activity's onClick,
	 * which dismisses share_dialog before acting. The custom view is set on the window after
	 * show(), so it replaces the dialog's default content.
	 */
	public void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(R.layout.sharedialog, null);
		rootView.findViewById(R.id.qq_share).setOnClickListener(this);
		rootView.findViewById(R.id.sina_share).setOnClickListener(this);
		rootView.findViewById(R.id.sms_share).setOnClickListener(this);
		rootView.findViewById(R.id.weixin_share).setOnClickListener(this);
		rootView.findViewById(R.id.pengyou_share).setOnClickListener(this);
		rootView.findViewById(R.id.copy).setOnClickListener(this);
		share_dialog = builder.create();
		share_dialog.show();
		Window window = share_dialog.getWindow();
		window.setContentView(rootView);
	}

	class MoneyTask extends AsyncTask<String, String, JSONObject> {

		protected JSONObject doInBackground(String... params) {
			// Sends the work id, the author id and a fixed "G" type; the server's NOTE is always
			// toasted.
			return BusinessControl.money(params[0], params[1], "G");
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Toast.makeText(ContentDetailActivity.this, result.optString("NOTE"),
					Toast.LENGTH_SHORT).show();
		}
	}

	class EvaluatTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * Sends the work id and "P" or "S"; the NOTE is toasted only when the code is not
		 * SYSTEM_000.
		 */
		protected JSONObject doInBackground(String... params) {
			return BusinessControl.evaluat(params[0], params[1]);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null
					&& !result.optString("RE_CODE").equals("SYSTEM_000")) {
				Toast.makeText(ContentDetailActivity.this,
						result.optString("NOTE"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class CollectTask extends AsyncTask<String, String, JSONObject> {

		protected JSONObject doInBackground(String... params) {
			// The third argument is "01" to collect and "02" to uncollect, as chosen in onClick.
			return BusinessControl.collect(params[0], params[1], params[2]);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Toast.makeText(ContentDetailActivity.this, result.optString("NOTE"),
					Toast.LENGTH_SHORT).show();
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * Builds a token from the SSO result; if it is valid, every key of the result is copied
		 * into a JSON object. expires_in is converted from seconds to an absolute time in
		 * milliseconds: "3600" received at time T is stored as T + 3,600,000. The object is saved
		 * to the cache and to preferences, and then the Sina share starts. Any failure while
		 * storing shows a login-error toast.
		 */
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			mAccessToken = new Oauth2AccessToken(token, expires_in);
			if (mAccessToken.isSessionValid()) {
				JSONObject rObject=new JSONObject();
				try {
					Set<String> keys = values.keySet();
					for (Iterator<String> iterator = keys.iterator(); iterator
							.hasNext();) {
						String keyString = iterator.next();
						if (keyString.equals("expires_in")) {
							// stored as an absolute expiry time in milliseconds
							rObject.put(keyString,System.currentTimeMillis()
									+ Long.parseLong(expires_in)*1000);
						} else {
							rObject.put(keyString, values.get(keyString));
						}
					}
					Cache.shareToken.put("sina", rObject);
					Setting.saveSharePreferences(ContentDetailActivity.this,
							Cache.shareToken);
					new ShareTask().execute("sina");
				} catch (Exception e) {
					Toast.makeText(ContentDetailActivity.this, "sina登陆出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Errors, a cancelled login and SDK exceptions are ignored; no share is attempted.
		 */
		public void onError(WeiboDialogError e) {
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {
		}
	}

	private class BaseUiListener implements IUiListener {

		public void onComplete(JSONObject response) {
			doComplete(response);

		}

		/**
		 * Applies the same seconds-to-absolute-milliseconds conversion to the QQ login response.
		 * The response object itself is stored as the "qq" token, and then the QQ share runs.
		 */
		protected void doComplete(JSONObject values) {
			try {
				String expires_in=values.getString("expires_in");
				values.put("expires_in", System.currentTimeMillis()+Long.parseLong(expires_in)*1000);
				Cache.shareToken.put("qq", values);
				Setting.saveSharePreferences(ContentDetailActivity.this,
						Cache.shareToken);
				new ShareTask().execute("qq");
			} catch (Exception e) {
				Toast.makeText(ContentDetailActivity.this, "qq登陆出错",
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Shows the SDK's error code and detail.
		 */
		public void onError(UiError e) {
			Toast.makeText(ContentDetailActivity.this,
					"" + e.errorCode + "==" + e.errorDetail, Toast.LENGTH_SHORT)
					.show();
		}

		public void onCancel() {

		}
	}

	Weibo mWeibo;
	/**
	 * Permissions requested at Sina login; the share itself only needs the access token.
	 */
	private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	/**
	 * Permissions requested at QQ login, including posting with pictures through add_pic_t.
	 */
	private static final String QQ_SCOPE = "get_user_info,add_t,add_pic_t";
	Tencent mTencent;
	/**
	 * Set either from a stored token or from AuthDialogListener, and read by ShareTask's Sina
	 * branch.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Set only when SSO login starts; onActivityResult forwards results to it.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Set by the two WeChat buttons before ShareTask runs; true posts to the timeline, false to a
	 * chat.
	 */
	public boolean ispengyou=false;
	
	/**
	 * Posts the share text for the channel named in params[0] and reports whether it went through.
	 * Every channel uses the same text, cut to 104 characters plus "..." past 105. Any channel
	 * other than qq, sina or weixin returns false.
	 */
	class ShareTask extends AsyncTask<String, String, Boolean> {
		/**
		 * WeChat only reports that the request was handed over, so no result toast is shown for
		 * it.
		 */
		boolean isWeiXing=false;

		protected Boolean doInBackground(String... params) {
			if(params[0].equals("qq")){
				Bundle bundle = new Bundle();
				bundle.putString("format", "json");
				String tString = contents.optJSONObject(0).optString(
						"WORKS_CONTENT");
				bundle.putString("content", "分享" + getString(R.string.app_name) + "趣事：「"
						+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
								: tString) + "」http://t.cn/zRSI0FT");
				JSONObject rObject=null;
				// The picture is the thumbnail currently on screen, which may be the placeholder.
				// It is compressed as a JPEG at quality 40; without a bitmap an empty byte array
				// is sent.
				Bitmap bitmap = LoadImage.DtoB(contentIView.getDrawable());
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
					byte[] buff = baos.toByteArray();
					bundle.putByteArray("pic", buff);
					rObject=mTencent.requestSync("t/add_pic_t", bundle, "POST");
				} else {
					bundle.putByteArray("pic", new byte[0]);
					rObject=mTencent.requestSync("t/add_pic_t", bundle, "POST");
				}
				
				// A QQ post counts as a success only when the response's msg is "ok".
				if(rObject.optString("msg").equals("ok")){	
					return true;
				}
			
			}else if(params[0].equals("sina")){
				JSONObject postObject=new JSONObject(),rObject=null;
				try {
					postObject.put("access_token", mAccessToken.getToken());
					String tString = contents.optJSONObject(0).optString(
							"WORKS_CONTENT");
					// The status text is URL-encoded as UTF-8 before it is put into the post
					// object.
					postObject.put("status",URLEncoder.encode("分享" + getString(R.string.app_name) + "趣事：「"
								+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
										: tString) + "」http://t.cn/zRSI0FT","UTF-8"));
					Bitmap bitmap = LoadImage.DtoB(contentIView.getDrawable());
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
						byte[] buff = baos.toByteArray();
						// The JPEG is written to a file with the "upload" name before the upload
						// request, which is sent with true as its first argument. Without a
						// bitmap, the plain status endpoint is called with false.
						FileControl.writefile(buff, "jpg", "upload");
						
						rObject = NetUtil
								.sendMessage_post(
										true,
										"https://upload.api.weibo.com/2/statuses/upload.json",
										postObject,false);

					} else {
						rObject = NetUtil
								.sendMessage_post(
										false,
										"https://upload.api.weibo.com/2/statuses/update.json",
										postObject,false);
					}
				} catch (Exception e) {
					
				}
				// Success means a reply without an "error" key. An exception swallowed above
				// leaves rObject null, which counts as failure.
				if(rObject != null && rObject.isNull("error")){	
					return true;
				}
				
				
				
			}else if(params[0].equals("weixin")){
				isWeiXing=true;
				String tString = contents.optJSONObject(0).optString(
						"WORKS_CONTENT");
				Bitmap bmp = LoadImage.DtoB(contentIView.getDrawable());
				 if (null != bmp) {
					// With a picture, a webpage message is sent with a 150x150 thumbnail and the
					// text as its description; without one, a plain text message is sent.
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl ="http://www.baidu.com";
					WXMediaMessage msg = new WXMediaMessage(webpage);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					msg.description = "分享" + getString(R.string.app_name) + "趣事：「"
							+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
									: tString) + "」http://t.cn/zRSI0FT";
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction id is "img" or "text" followed by the current time, so each
					// request gets its own id.
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = ispengyou ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					return api.sendReq(req);
				}else{
			        WXTextObject textObj = new WXTextObject();
			        textObj.text = "分享" + getString(R.string.app_name) + "趣事：「"
							+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
									: tString) + "」http://t.cn/zRSI0FT";
			        
			        WXMediaMessage msg = new WXMediaMessage();
			        msg.mediaObject = textObj;
			        msg.description = "分享" + getString(R.string.app_name) + "趣事：「"
							+ (tString.length() > 105 ? (tString.substring(0, 104) + "...")
									: tString) + "」http://t.cn/zRSI0FT";

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					req.scene = ispengyou ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					return api.sendReq(req);
				}
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only QQ and Sina results are reported to the user.
			if(!isWeiXing){
			if (result) {
				Toast.makeText(ContentDetailActivity.this, "已分享给你的小伙伴们",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ContentDetailActivity.this, "很抱歉，分享失败了，再试试吧",
						Toast.LENGTH_SHORT).show();
			}
			}
		}

	}

	/**
	 * Passes login results to the QQ and Sina SDKs, which then call BaseUiListener or
	 * AuthDialogListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

		}
	}

	/**
	 * Null until the first WeChat share calls regToWx.
	 */
	private IWXAPI api;
	/**
	 * Creates the WeChat API object with the app id from resources and registers the app, in that
	 * order, before any request is sent.
	 */
	private void regToWx(){
		api = WXAPIFactory.createWXAPI(this, getString(R.string.micromsg_appid), true);
		api.registerApp(getString(R.string.micromsg_appid));
	}
	
	/**
	 * The type followed by the current milliseconds; "img" at time 1000 gives "img1000", and a
	 * null type gives just the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	@Override
	public void finish() {
		// When the detail was opened from ContentActivity's list, that list is redrawn on leaving,
		// so praise, step and collect changes made here show there. The wrapped adapter's class is
		// checked first, because the list may hold another adapter.
		if (!isNH) {
			HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) ContentActivity.contentActivity.mListView
					.getAdapter());
			if (headerAdapter.getWrappedAdapter().getClass()
					.equals(ContentActivity.CListAdapter.class)) {
				((ContentActivity.CListAdapter) ((HeaderViewListAdapter) ContentActivity.contentActivity.mListView
						.getAdapter()).getWrappedAdapter())
						.notifyDataSetChanged();
			}
		}
		super.finish();
	}

	/**
	 * Opens the messaging app on an empty recipient, with the text prefilled through the sms_body
	 * extra.
	 */
	private void sendSMS(String content) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	/**
	 * Holds the activity only through a weak reference, so pending messages do not keep it in
	 * memory; every message triggers a refresh.
	 */
	static class MyHandler extends Handler {
		WeakReference<ContentDetailActivity> mActivity;

		MyHandler(ContentDetailActivity activity) {
			mActivity = new WeakReference<ContentDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ContentDetailActivity theActivity = mActivity.get();
				theActivity.refresh();
		}
	}
	
	
}
