/*
 * Hosts the main screen: a sliding layout whose left-menu buttons change which embedded activity's
 * decor view fills the content frame. Each embedded page is started once through the
 * LocalActivityManager, and its view is cached in a field and re-attached later. The new page is
 * appended to contentLayout and the child at index 0 is removed, so the previous page drops out.
 * After a switch, DurationThread sends message 0 to the handler of the page that menuType selects,
 * so that page reloads. The activity also draws the user's avatar and name from Cache.userData,
 * highlights the chosen menu entry, and closes only on a second back press within two seconds.
 */
package com.qualatec.gxbk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.gxbk.R;
import com.qualatec.gxbk.business.cache.Cache;
import com.qualatec.gxbk.ui.base.BaseActivityGroup;
import com.qualatec.gxbk.ui.base.SlidingLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivityGroup implements View.OnClickListener {
	public LinearLayout leftMenu;
	public FrameLayout contentLayout;
	private LinearLayout rightLayout;
	private SlidingLayout sLayout;
	/**
	 * Values for menuType; DurationThread uses them to pick which embedded page gets the refresh
	 * message, and getMenuType exposes the current one.
	 */
	public static final int TYPE_SBGG = 0;
	public static final int TYPE_MTSGJB = 1;
	public static final int TYPE_GRB = 2;
	public static final int TYPE_SGJ = 3;
	public static final int TYPE_NHRJ = 4;
	public static final int TYPE_GRZY = 5;
	public static final int TYPE_XWBB = 6;
	public static final int TYPE_XHXC = 7;
	public static final int TYPE_RCIN = 8;
	private int menuType = TYPE_SBGG;
	/**
	 * Decor views of the embedded activities, kept so that returning to a page re-attaches the
	 * existing view instead of starting the activity again; a non-null getParent() means the view
	 * is currently inside contentLayout.
	 */
	private View mainView, nhView, perPageView,beautiView;
	/**
	 * Set by the first back press and cleared by mHandler two seconds later; a back press while it
	 * is true closes the app.
	 */
	private boolean isExit = false;
	/**
	 * Holds the activity only through a weak reference, so the delayed exit-reset message cannot
	 * keep a finished activity reachable.
	 */
	public MyHandler mHandler = new MyHandler(this);
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in initLeftMenu and null until then.
	 */
	public DisplayImageOptions headOptions;
	private ImageLoadingListener animateHeadListener = new AnimateHeadDisplayListener();

	public int getMenuType() {
		return menuType;
	}

	public SlidingLayout getsLayout() {
		return sLayout;
	}

	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sLayout = (SlidingLayout) findViewById(R.id.sliding_layout);
		contentLayout = (FrameLayout) findViewById(R.id.content);
		rightLayout = (LinearLayout) findViewById(R.id.right_layout);
		leftMenu = (LinearLayout) findViewById(R.id.left_menu);
		Cache.mActivity = this;
		// Registers the menu click handlers and initialises the image loader, which refreshHead
		// inside it needs before it calls displayImage.
		initLeftMenu();
		// Opens the default page (ContentActivity) and highlights its menu entry.
		startContent(R.id.sbgg);

	}

	// 0: left menu, 1: right menu
	public void popMenu(int direction) {
		// Toggles one side menu: 0 is the left menu, 1 is the right, and any other value does
		// nothing; the visibility flags are flipped after the scroll call is made.
		switch (direction) {
		case 0:
			if (sLayout.isLeftMenuVisible) {
				sLayout.prepareToSliding(SlidingLayout.HIDE_LEFT_MENU);
				sLayout.scrollToContentFromLeftMenu();
				sLayout.isLeftMenuVisible = false;
			} else {
				// addRule with 0 clears ALIGN_PARENT_LEFT, so the content is anchored to the
				// parent's right edge while the left menu shows, and the right menu is hidden so
				// the two menus are never visible together.
				sLayout.contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				sLayout.contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				sLayout.leftMenuLayout.setVisibility(View.VISIBLE);
				sLayout.rightMenuLayout.setVisibility(View.GONE);
				sLayout.prepareToSliding(SlidingLayout.SHOW_LEFT_MENU);
				sLayout.scrollToLeftMenu();
				sLayout.isLeftMenuVisible = true;
			}
			break;
		case 1:
			if (sLayout.isRightMenuVisible) {
				sLayout.prepareToSliding(SlidingLayout.HIDE_RIGHT_MENU);
				sLayout.scrollToContentFromRightMenu();
				sLayout.isRightMenuVisible = false;
			} else {
				// Mirror of the left case: the content is anchored left and only the right menu is
				// made visible.
				sLayout.contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				sLayout.contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				sLayout.leftMenuLayout.setVisibility(View.GONE);
				sLayout.rightMenuLayout.setVisibility(View.VISIBLE);
				sLayout.prepareToSliding(SlidingLayout.SHOW_RIGHT_MENU);
				sLayout.scrollToRightMenu();
				sLayout.isRightMenuVisible = true;
			}
			break;
		}
	}

	/**
	 * Only R.id.sbgg starts a page here; any id is still passed to paintMenu for highlighting.
	 */
	private void startContent(int id) {
		switch (id) {
		case R.id.sbgg:
			// Starts ContentActivity under the id contentA, the id onClick and DurationThread
			// later use to look it up, with showRight true and isBack false as extras.
			mainView = getLocalActivityManager().startActivity(
					"contentA",
					new Intent(this, ContentActivity.class).putExtra("showRight", true).putExtra("isBack", false)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView();
			// Inserted at index 0, the slot onClick removes when another page replaces this one.
			contentLayout.addView(mainView, 0, contentLayout.getLayoutParams());
			break;
		}
		paintMenu(id);
	}

	public void initLeftMenu() {
		findViewById(R.id.head).setOnClickListener(this);
		findViewById(R.id.headbg).setOnClickListener(this);
		findViewById(R.id.name).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.nhrj).setOnClickListener(this);
		findViewById(R.id.sbgg).setOnClickListener(this);
		findViewById(R.id.grb).setOnClickListener(this);
		findViewById(R.id.sgj).setOnClickListener(this);
		findViewById(R.id.xhxc).setOnClickListener(this);

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same default avatar is used while loading, for an empty URL and on failure; images
		// are cached in memory and on disc, and RoundedBitmapDisplayer gets a radius of 0.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_boy_s)
				.showImageForEmptyUri(R.drawable.img_default_boy_s).showImageOnFail(R.drawable.img_default_boy_s)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0)).build();
		refreshHead();
	}

	public void refreshHead() {
		String imgUrl;
		// A user counts as logged in when Cache.userData exists and its USER_ID is non-empty;
		// optString returns an empty string for a missing key, so absent fields take the
		// empty-string branches.
		if (Cache.userData != null && !Cache.userData.optString("USER_ID").equals("")) {
			imgUrl = Cache.userData.optString("USER_PIC");
			ImageView headIView = (ImageView) findViewById(R.id.head);
			// With a picture URL the head view keeps its current visibility until
			// AnimateHeadDisplayListener shows it after a load with a bitmap; without one it is
			// hidden.
			if (!imgUrl.equals("")) {
				imageLoader.displayImage(imgUrl, headIView, headOptions, animateHeadListener);
			} else {
				headIView.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.name)).setText(Cache.userData.optString("USER_NAME"));
		} else {
			ImageView headIView = (ImageView) findViewById(R.id.head);
			headIView.setImageResource(R.drawable.img_default_boy_s);
			headIView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.name)).setText("未登陆");
		}
	}

	/**
	 * Highlights the menu button with the given id in teal, rgb(69, 198, 168), with its _click
	 * icon, and resets the others among nhrj, sbgg, grb, sgj and xhxc to white text and the plain
	 * icon. For example, paintMenu(R.id.grb) gives grb menu_icon_3_click and teal text, gives
	 * sbgg, sgj and xhxc menu_icon_1, 4 and 8, and gives nhrj's parent lh_btn_bg. An id outside
	 * these five, such as head when logged in, resets all five.
	 */
	private void paintMenu(int id) {
		// A head or name tap while Cache.userId is empty leads to the login screen, so the current
		// highlight is kept.
		if (R.id.name == id || R.id.head == id) {
			if (Cache.userId.equals("")) {
				return;
			}
		}
		// Cast to Button only in the branch whose id matches, so it may be a non-button view when
		// none of the five match.
		View temp = findViewById(id);
		Button btn;

		// nhrj is styled through its parent's background as well as through its own icon and text
		// colour.
		if (R.id.nhrj == id) {
			((View) temp.getParent()).setBackgroundResource(R.drawable.lh_btn_bg_click);
			((Button) temp).setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.lh_btn_icon_click), null, null, null);
			((Button) temp).setTextColor(Color.rgb(69, 198, 168));
		} else {
			btn = (Button) findViewById(R.id.nhrj);
			((View) btn.getParent()).setBackgroundResource(R.drawable.lh_btn_bg);
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.lh_btn_icon), null, null,
					null);
			btn.setTextColor(Color.WHITE);
		}
		if (R.id.sbgg == id) {
			((Button) temp).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.menu_icon_1_click), null, null, null);
			((Button) temp).setTextColor(Color.rgb(69, 198, 168));
		} else {
			btn = (Button) findViewById(R.id.sbgg);
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_icon_1), null, null,
					null);
			btn.setTextColor(Color.WHITE);
		}
		if (R.id.grb == id) {
			((Button) temp).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.menu_icon_3_click), null, null, null);
			((Button) temp).setTextColor(Color.rgb(69, 198, 168));
		} else {
			btn = (Button) findViewById(R.id.grb);
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_icon_3), null, null,
					null);
			btn.setTextColor(Color.WHITE);
		}
		if (R.id.sgj == id) {
			((Button) temp).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.menu_icon_4_click), null, null, null);
			((Button) temp).setTextColor(Color.rgb(69, 198, 168));
		} else {
			btn = (Button) findViewById(R.id.sgj);
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_icon_4), null, null,
					null);
			btn.setTextColor(Color.WHITE);
		}
		if (R.id.xhxc == id) {
			((Button) temp).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.menu_icon_8_click), null, null, null);
			((Button) temp).setTextColor(Color.rgb(69, 198, 168));
		} else {
			btn = (Button) findViewById(R.id.xhxc);
			btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_icon_8), null, null,
					null);
			btn.setTextColor(Color.WHITE);
		}
	}

	// 处理菜单键的方法，连续点击只响应一次
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the auto-repeat events of a held menu key, so only the first press reaches
		// super.onKeyDown.
		if (event.getRepeatCount() > 0 && keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back events are consumed for both actions by returning true, and exit runs only on
		// ACTION_UP, so one physical press counts once; every other key takes the normal dispatch.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // back 键
			if (event.getAction() == KeyEvent.ACTION_UP) {
				exit();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

	/**
	 * The first call shows a toast and posts message 0 to mHandler with a 2000 ms delay, and that
	 * message clears isExit; a second call before it arrives runs close().
	 */
	public void exit() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			close();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the panel is sliding or when the left menu is not visible, so
		// only taps on a shown left menu act.
		if (!sLayout.isSliding) {
			if (sLayout.isLeftMenuVisible) {
				// set opens a separate screen, so it neither changes the highlight nor closes the
				// menu.
				if (v.getId() != R.id.set) {
					paintMenu(v.getId());
				}
				// The menu closes for every entry except set, and except head or name while logged
				// out; headbg is not in that exception, so it closes the menu even when the login
				// screen follows.
				if (R.id.set != v.getId() && (!(R.id.name == v.getId() || R.id.head == v.getId())
						|| !Cache.userId.equals(""))) {
					sLayout.prepareToSliding(SlidingLayout.HIDE_LEFT_MENU);
					sLayout.scrollToContentFromLeftMenu();
				}
				switch (v.getId()) {
				case R.id.head:
				case R.id.name:
				case R.id.headbg:
					// Logged out: records the analytics event and opens LoginActivity without
					// touching the content frame.
					if (Cache.userId.equals("")) {
						MobclickAgent.onEvent(this, "manuallanded");
						startActivity(new Intent(this, LoginActivity.class));
						return;
					}
					// The personal page and sbgg set isShowRightMenu to true; nhrj, xhxc, grb and
					// sgj set it to false.
					menuType = TYPE_GRZY;
					sLayout.isShowRightMenu = true;
					// Each page uses one of three paths: an attached view only gets a refresh
					// message; a cached but detached view is appended, then the switch falls
					// through to remove index 0 and send a refresh; a page never shown is started,
					// appended, and index 0 removed, with no refresh message.
					if (perPageView != null) {
						if (perPageView.getParent() == null) {
							contentLayout.addView(perPageView, contentLayout.getLayoutParams());

						} else {
							DurationThread();
							return;
						}
					} else {
						perPageView = getLocalActivityManager().startActivity(
								"personalPage",
								new Intent(this, HomeDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
								.getDecorView();
						contentLayout.addView(perPageView, contentLayout.getLayoutParams());
						// The new page was appended at the end, so index 0 still holds the
						// previously shown page.
						contentLayout.removeViewAt(0);
						return;

					}
					break;
				case R.id.set:
					startActivity(new Intent(this, SettingActivity.class));
					return;
				case R.id.nhrj:
					MobclickAgent.onEvent(this, "diary");
					menuType = TYPE_NHRJ;
					sLayout.isShowRightMenu = false;
					if (nhView != null) {
						if (nhView.getParent() == null) {
							contentLayout.addView(nhView, contentLayout.getLayoutParams());
						} else {
							DurationThread();
							return;
						}
					} else {
						nhView = getLocalActivityManager().startActivity(
								"contentB",
								new Intent(this, ContentDetailActivity.class).putExtra("isNH", true).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView();
						contentLayout.addView(nhView, contentLayout.getLayoutParams());
						contentLayout.removeViewAt(0);
						return;
					}
					break;
				case R.id.sbgg:
					MobclickAgent.onEvent(this, "randomlook");
					menuType = TYPE_SBGG;
					sLayout.isShowRightMenu = true;
					// Resets the contentA page's last tag id to "-1" before that page is shown
					// again or refreshed.
					ContentActivity cActivity = (ContentActivity) getLocalActivityManager()
							.getActivity("contentA");
					cActivity.setLastTagID("-1");
					// sbgg, grb and sgj all show mainView and differ here only in menuType and
					// isShowRightMenu, so switching among them while mainView is attached just
					// sends the refresh.
					if (mainView.getParent() == null) {
						contentLayout.addView(mainView, contentLayout.getLayoutParams());
					} else {
						DurationThread();
						return;
					}
					break;
				case R.id.xhxc:
					MobclickAgent.onEvent(this, "beautifulchannel");
					menuType = TYPE_XHXC;
					sLayout.isShowRightMenu = false;
					getLocalActivityManager().getActivity("beautifulchannel");

					if (beautiView != null) {
						if (beautiView.getParent() == null) {
							contentLayout.addView(beautiView, contentLayout.getLayoutParams());
	
						} else {
						DurationThread();
						return;
						}
					} else {
						// Started under the id beautifulchannel, the id DurationThread looks up
						// for TYPE_XHXC, with a title string resource id and type "02" as extras.
						beautiView = getLocalActivityManager().startActivity(
								"beautifulchannel",
								new Intent(this, NewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("title",R.string.beautichannel).putExtra("type", "02"))
								.getDecorView();
						contentLayout.addView(beautiView, contentLayout.getLayoutParams());
	
					 contentLayout.removeViewAt(0);
						return;

					}				
					break;
				case R.id.grb:
					MobclickAgent.onEvent(this, "boutiquelistlist");
					menuType = TYPE_GRB;
					sLayout.isShowRightMenu = false;
					if (mainView.getParent() == null) {
						contentLayout.addView(mainView, contentLayout.getLayoutParams());
					} else {
						DurationThread();
						return;
					}
					break;
				case R.id.sgj:
					MobclickAgent.onEvent(this, "timemachine");
					menuType = TYPE_SGJ;
					sLayout.isShowRightMenu = false;
					if (mainView.getParent() == null) {
						contentLayout.addView(mainView, contentLayout.getLayoutParams());
					} else {
						DurationThread();
						return;
					}
					break;
				}
				// Reached only after a cached view was re-attached at the end, so removing index 0
				// detaches the previous page before its replacement is told to refresh.
				contentLayout.removeViewAt(0);
				DurationThread();
			}
		}
	}

	/**
	 * Looks up the embedded activity that matches menuType by its LocalActivityManager id on a new
	 * thread and sends message 0 to that activity's handler, which runs the reload on the thread
	 * the handler is bound to. TYPE_SBGG, TYPE_MTSGJB, TYPE_GRB, TYPE_SGJ and TYPE_RCIN all go to
	 * contentA. menuType is read when the thread runs, not when it is started.
	 */
	public void DurationThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (menuType) {
				case TYPE_SBGG:
				case TYPE_MTSGJB:
				case TYPE_GRB:
				case TYPE_SGJ:
				case TYPE_RCIN:
					ContentActivity cActivity = (ContentActivity) getLocalActivityManager()
							.getActivity("contentA");
					cActivity.mHandler.sendEmptyMessage(0);
					break;
				case TYPE_NHRJ:
					ContentDetailActivity cdActivity = (ContentDetailActivity) getLocalActivityManager()
							.getActivity("contentB");
					cdActivity.mHandler.sendEmptyMessage(0);
					break;
				case TYPE_GRZY:
					HomeDetailActivity hdActivity = (HomeDetailActivity) getLocalActivityManager()
							.getActivity("personalPage");
					hdActivity.getEventHandler().sendEmptyMessage(0);
					break;
				case TYPE_XWBB:
					NewsActivity nvActivity = (NewsActivity) getLocalActivityManager()
							.getActivity("newsbroadcast");
					nvActivity.getEventHandler().sendEmptyMessage(0);
					break;
				case TYPE_XHXC:
					NewsActivity neActivity = (NewsActivity) getLocalActivityManager()
							.getActivity("beautifulchannel");
					neActivity.getEventHandler().sendEmptyMessage(0);
					break;

				}
			}
		});
		thread.start();
	}

	class AnimateHeadDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in once; the list is synchronized so that concurrent
		 * callbacks can check and add entries without corrupting it.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view untouched, so a head hidden by refreshHead stays
			// hidden.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms only the first time a URI is shown, so later
					// refreshHead calls for the same picture do not replay the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it only clears isExit, which
	 * closes the two-second window that exit opened.
	 */
	static class MyHandler extends Handler {

		WeakReference<MainActivity> mActivity;

		MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected, in which case the message is dropped.
			MainActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.isExit = false;

			}
		}
	}
}
