/*
 * Adds a header whose content height follows the pull, and a footer with a clickable load-more
 * area. onTouchEvent measures dy between successive moves. With the first row visible it grows the
 * header by dy/1.8 and consumes the move; with the last row visible it adds up upward movement in
 * pullUp. On release, a header taller than headerFullHeight starts a refresh, and more than 50 px
 * of upward pull starts a load. The listener must call stopRefresh or stopLoadMore to reset those
 * states.
 */
package com.qualatec.gxbk.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.gxbk.R;

/**
 * A list with a pull-down refresh header and a load-more footer. The header is a list header view,
 * so getAdapter() is a HeaderViewListAdapter and rows start at position 1.
 */
public class XListView extends ListView {

	/**
	 * True while the header is being pulled; SlidingLayout leaves those moves to the list.
	 */
	public boolean isPull;

	private IXListViewListener listener;
	private View headerContent, headerArrow, footerContent;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private boolean pullLoadEnable, refreshing, loading;
	/**
	 * lastY is -1 between gestures. pullUp is the upward distance dragged while the last row is
	 * visible.
	 */
	private float lastY = -1, pullUp;
	private final int headerFullHeight;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerFullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		View header = inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header content starts collapsed, so the header row takes no space until pulled.
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Load-more is off until the owner enables it; while off, the footer content is hidden and
		// startLoadMore returns at once.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * Shows the header refreshing and asks the listener for new data.
	 */
	public void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerFullHeight);
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		// Scrolls to the header so the refreshing state can be seen.
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, whether it comes from a click or a pull.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_ready);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move may arrive without a down having been seen here; this sets a starting point so
		// the first dy is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, moves in either direction resize it, so pulling back up
			// shrinks it. For example, dy = 36 adds 20 px.
			if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				isPull = true;
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				headerHint.setText(getHeaderHeight() > headerFullHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pullUp -= dy;
			}
			break;
		default:
			// Up and cancel end the gesture here.
			lastY = -1;
			if (isPull) {
				isPull = false;
				// A header taller than 60 dp on release starts a refresh. A shorter one collapses
				// unless a refresh is already showing.
				if (getHeaderHeight() > headerFullHeight) {
					startRefresh();
				} else if (!refreshing) {
					setHeaderHeight(0);
				}
			}
			if (pullUp > 50) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		// Every event except a header-pull move still reaches ListView, so normal scrolling and
		// clicks keep working.
		return super.onTouchEvent(ev);
	}
}
