/*
 * Adds an inflated header above and a footer below the AdapterView child from the layout, both
 * collapsed to height 0. onInterceptTouchEvent claims a gesture once the finger moves more than 10
 * px down with the list at its top, or up with the list at its bottom. onTouchEvent then sizes the
 * header or footer to half the finger's distance. A release past fullHeight shows progress and
 * calls the listener. The listener's owner must call onHeaderRefreshComplete or
 * onFooterRefreshComplete to collapse it again.
 */
package com.qualatec.gxbk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.gxbk.R;

/**
 * Wraps a list with a pull-down header (refresh_header) and a pull-up footer (refresh_footer).
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View header, footer;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerText, headerUpdatedAt, footerText;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * footerEnabled starts true and headerLocked false, so both pulls work before init is called.
	 */
	private boolean headerLocked, footerEnabled = true;
	/**
	 * This is 60 dp in pixels. A pull must go past it to trigger a refresh, and it is the height
	 * held while refreshing.
	 */
	private int fullHeight;
	private float lastY;
	/**
	 * 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise.
	 */
	private int pulling;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// At density 2.0 this is 120 px, so the finger must travel more than 240 px, because the
		// height grows at half speed.
		fullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		addView(header, 0);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		addView(footer);
		// This runs after the header and footer are added. It scans every child and keeps the last
		// AdapterView it finds.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// Both are collapsed so only the list shows until a pull.
		setHeight(header, 0);
		setHeight(footer, 0);
	}

	/**
	 * headerLocked keeps the header from being pulled; footerEnabled lets the footer be pulled.
	 */
	public void init(Activity activity, boolean headerLocked, boolean footerEnabled) {
		this.headerLocked = headerLocked;
		this.footerEnabled = footerEnabled;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Starts a header refresh from code; showHeader also opens the header while it runs.
	 */
	public void headerRefreshing(boolean showHeader) {
		// A release past the threshold calls this with true; with false the header keeps its
		// current height.
		if (showHeader) {
			setHeight(header, fullHeight);
		}
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete(String lastTime) {
		setHeight(header, 0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerUpdatedAt.setText(lastTime);
	}

	private void footerRefreshing() {
		setHeight(footer, fullHeight);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onFooterRefreshComplete() {
		setHeight(footer, 0);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private void setHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Negative heights, as when the finger moves back past its start, are clamped to 0.
		lp.height = Math.max(height, 0);
		v.setLayoutParams(lp);
	}

	private boolean atTop() {
		// && binds before ||, so this is true with no list, with an empty list, or when row 0 is
		// first visible and its top edge is not above the list's top.
		return adapterView == null || adapterView.getCount() == 0 || adapterView.getFirstVisiblePosition() == 0
				&& (adapterView.getChildCount() == 0 || adapterView.getChildAt(0).getTop() >= 0);
	}

	private boolean atBottom() {
		if (adapterView == null || adapterView.getCount() == 0) {
			return true;
		}
		// The last visible child must end within the list's height for the list to count as
		// scrolled to the bottom.
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& (last == null || last.getBottom() <= adapterView.getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the raw screen Y at the start of the gesture; every later dy is measured
			// from here, not from the previous move.
			lastY = e.getRawY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - lastY;
			// The 10 px slop leaves taps and small moves to the list; for example, dy = 15 with
			// the list at the top starts a header pull.
			if (dy > 10 && !headerLocked && atTop()) {
				pulling = 1;
			} else if (dy < -10 && footerEnabled && atBottom()) {
				pulling = -1;
			}
			// Returning true sends the rest of this gesture to onTouchEvent.
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getRawY() - lastY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down that reaches this view directly is consumed so that the moves of its gesture
			// follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == 1) {
				// The height grows at half the finger's speed: dy = 300 gives 150 px, which passes
				// a fullHeight of 120 and shows the release label.
				setHeight(header, (int) (dy / 2));
				headerText.setText(dy / 2 > fullHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (pulling == -1) {
				setHeight(footer, (int) (-dy / 2));
				footerText.setText(-dy / 2 > fullHeight ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		default:
			// Up and cancel both land here: past fullHeight the refresh starts, otherwise the
			// header or footer springs back to 0.
			if (pulling == 1) {
				if (dy / 2 > fullHeight) {
					headerRefreshing(true);
				} else {
					setHeight(header, 0);
				}
			} else if (pulling == -1) {
				if (-dy / 2 > fullHeight) {
					footerRefreshing();
				} else {
					setHeight(footer, 0);
				}
			}
			// Resetting here ends the pull, so later events without a new down don't resize
			// anything.
			pulling = 0;
			return true;
		}
	}
}
