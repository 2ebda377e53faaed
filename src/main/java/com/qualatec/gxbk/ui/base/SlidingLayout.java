/*
 * Implements a two-sided sliding menu. The layout holds a left menu, a right menu and the content,
 * and moves the content sideways by changing its margins so that one menu shows behind it. onTouch
 * receives a bound view's events, records raw down, move and up positions and velocity, and lets
 * checkSlideState pick a slide state. While the finger drags, prepareToSliding puts an ImageView
 * snapshot of the content in place of the content, and that snapshot is what moves. On release,
 * distance or velocity decides whether the slide completes or reverts, and LeftMenuScrollTask or
 * RightMenuScrollTask eases the margin on a background thread before the real content is shown
 * again. onLayout must run before any touch, because it fills contentLayoutParams and the menu
 * params that every other method reads.
 */
package com.qualatec.gxbk.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualatec.gxbk.business.adapt.WorksListViewAdapter;
import com.qualatec.gxbk.business.setting.Setting;
import com.qualatec.gxbk.ui.ContentActivity;
import com.qualatec.gxbk.ui.HomeDetailActivity;

/**
 * 左右两侧带菜单的滑动布局。滑动时用内容布局的截图代替内容布局随手指移动，
 * 松开后以缓动动画滚动到菜单或内容。
 */
public class SlidingLayout extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Slide states stored in slideState by prepareToSliding; ACTION_DOWN resets the state to
	 * DO_NOTHING.
	 */
	public static final int SHOW_LEFT_MENU  = 1;
	
	public static final int SHOW_RIGHT_MENU  = 2;
	
	public static final int HIDE_LEFT_MENU  = 3;
	
	public static final int HIDE_RIGHT_MENU  = 4;
	
	public static final int DO_NOTHING  = 0;
	
	/**
	 * 当前滑动状态
	 */
	public int slideState;
	
	/**
	 * 判断是否正在滑动
	 */
	public volatile boolean isSliding;
	
    /**
     * Every right-menu drag and scroll is gated on this flag, so the right menu stays inert until
     * it is set to true.
     */
    public boolean isShowRightMenu = false;
    
    /**
     * Checked only when opening the left menu from the closed state in checkSlideState.
     */
    public boolean isShowLeftMenu = true;
	/**
	 * 判断左侧布局是否可见
	 */
	public boolean isLeftMenuVisible;
	
	/**
	 * 判断右侧布局是否可见
	 */
	public boolean isRightMenuVisible;

	/**
	 * 用于监听滑动事件的View
	 */
	private View mBindView;

	/**
	 * 左侧布局对象
	 */
	public View leftMenuLayout;
	
	/**
	 * 右侧布局对象
	 */
	public View rightMenuLayout;
	
	/**
	 * 主内容布局
	 */
	private View contentLayout;
	
	/**
	 * 内容布局的父布局，滑动时的截图添加在这里
	 */
	private ViewGroup pGroup;
	
	/**
	 * 滑动时显示内容布局截图的ImageView
	 */
	private ImageView slideImageView;
	
	/**
	 * 主布局对象的布局参数
	 */
	public RelativeLayout.LayoutParams contentLayoutParams;
	
	/**
	 * 左侧布局对象的布局参数
	 */
	private MarginLayoutParams leftMenuLayoutParams;
	
	/**
	 *  右侧布局对象的布局参数
	 */
	private MarginLayoutParams rightMenuLayoutParams;

	/**
	 * 用于计算手指滑动的速度。
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * 屏幕的宽度
	 */
	private int screenWidth;

	/**
	 * 判定手指移动的距离阈值
	 */
	private int touchSlop;

	/**
	 * 滚动显示或隐藏菜单时，手指滑动需要达到的速度
	 */
	public static final int SNAP_VELOCITY = 100;

	/**
	 * 按下时的X坐标
	 */
	private float xDown;

	/**
	 * 移动时的X坐标
	 */
	private float xMove;

	/**
	 * 抬起时的X坐标
	 */
	private float xUp;
	
	/**
	 * 按下时的Y坐标
	 */
	private float yDown;

	/**
	 * 移动时的Y坐标
	 */
	private float yMove;

	/**
	 * 抬起时的Y坐标
	 */
	private float yUp;

	/**
	 * Kept so prepareToSliding can create the snapshot ImageView.
	 */
	private Context mContext;
	
	/**
	 * 给左右滑动定义的缓动动画
	 */
	 DecelerateInterpolator decelerateInterpolator=new DecelerateInterpolator();

	/**
	 * The default display width becomes the content width in onLayout, and touchSlop is a fixed 10
	 * pixels rather than a value read from ViewConfiguration.
	 */
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		touchSlop = 10;
		mContext = context;
	}

	/**
	 * 设置监听事件的View，并给其添加一个触摸事件
	 * 
	 * @param scrollEventView
	 */
	public void setScrollEvent(View scrollEventView) {
		// Registers this layout as the view's touch listener so onTouch drives sliding; null is
		// accepted because unFocusBindView checks mBindView first.
		this.mBindView = scrollEventView;
		if (mBindView != null) {
			mBindView.setOnTouchListener(this);
		}
	}

	/**
	 * 滚动显示左侧菜单。
	 */
	public void scrollToLeftMenu() {
		// A direction of -1 drives rightMargin toward minus the left menu width, shifting the
		// right-aligned content right to reveal the left menu.
		new LeftMenuScrollTask().execute(-1f);
	}

	/**
	 * 滚动显示右侧菜单。
	 */
	public void scrollToRightMenu() {
		// While isShowRightMenu is false this does nothing, so a release that chooses the right
		// menu leaves the margins as they are.
		if(isShowRightMenu)
		    new RightMenuScrollTask().execute(-1f);
	}
	/**
	 * 从左侧菜单滚动回内容。
	 */
	public void scrollToContentFromLeftMenu() {
		// A direction of +1 drives rightMargin back to 0, closing the left menu.
		new LeftMenuScrollTask().execute(1f);
	}
	
	/**
	 * 从右侧菜单滚动回内容。
	 */
	public void scrollToContentFromRightMenu(){
		if(isShowRightMenu)
		   new RightMenuScrollTask().execute(1f);
	}

	/**
	 * 判断左侧布局是否可见
	 * 
	 * @return 左侧布局可见返回true，否则返回false
	 */
	public boolean isLeftLayoutVisible() {
		return isLeftMenuVisible;
	}
	
	/**
	 * 判断右侧布局是否可见
	 * 
	 * @return 右侧布局可见返回true，否则返回false
	 */
	public boolean isRightLayoutVisible(){
		return isRightMenuVisible;
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并初始化一些可见的状态。
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child order is fixed: 0 is the left menu, 1 the right menu, 2 the content, and each
		// child must carry MarginLayoutParams or the casts fail.
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			leftMenuLayout = getChildAt(0);
			leftMenuLayoutParams = (MarginLayoutParams) leftMenuLayout.getLayoutParams();
			rightMenuLayout = getChildAt(1);
			rightMenuLayoutParams = (MarginLayoutParams) rightMenuLayout.getLayoutParams();
			contentLayout = getChildAt(2);
			contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			// Pins the content to the screen width so a margin change offsets the content rather
			// than resizing it.
			contentLayoutParams.width = screenWidth;
			contentLayout.setLayoutParams(contentLayoutParams);
			// Needed so prepareToSliding can read a bitmap of the content from getDrawingCache.
			contentLayout.setDrawingCacheEnabled(true);
			pGroup = (ViewGroup)contentLayout.getParent();
		}
	}

	/**
	 * 根据手指滑动动作，决定是否移动布局。如果当前状态是向右滑动，则检查向右滑动结束时布局应该在的最终位置，让手指滑动一定比例之后完成从左边滑出
	 * 布局的动画，如果当前状态为从左边滑出布局，则检查手指滑动多少比例之后从左边滑出的布局会自动弹回。如果所有值都未超出临界值，则维持现状。
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returned at the end; true tells the framework the touch is consumed.
		boolean end = false;
		boolean isPull = false;
		// When the source is an XListView whose isPull is set, the event returns false at once and
		// is not fed to the velocity tracker.
		if(v instanceof XListView){
			isPull = ((XListView)v).isPull;
		}
		if(isPull){
			return end;
		}
		// Every event, including ACTION_DOWN, is added to the tracker; the tracker is recycled at
		// the end of the gesture and recreated lazily on the next event.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so the measured distances do not shift as the views
			// move.
			xDown = event.getRawX();
			yDown = event.getRawY();
			slideState = DO_NOTHING;
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			// Distances are measured from the down point, not the previous move, so each move sets
			// the margin absolutely instead of accumulating.
			int moveDistanceX = (int) (xMove - xDown);
			int moveDistanceY = (int) (yMove - yDown);
			// checkSlideState changes the state only while isSliding is false, so the first state
			// chosen holds until release.
			checkSlideState(moveDistanceX,moveDistanceY); 
			switch(slideState){
			case SHOW_LEFT_MENU:
				// Example: with the left menu closed and the finger 120 px right of the down
				// point, rightMargin becomes -120, then is clamped to between minus the menu width
				// and 0.
				contentLayoutParams.rightMargin = -moveDistanceX;
				checkLeftMenuBorder();
				// The snapshot and the content share this LayoutParams object, so applying it
				// moves the image while the content itself is GONE.
				slideImageView.setLayoutParams(contentLayoutParams);
				unFocusBindView(v);
				break;
			case SHOW_RIGHT_MENU:
				if (isShowRightMenu) {
					contentLayoutParams.leftMargin = moveDistanceX;
					checkRightMenuBorder();
					slideImageView.setLayoutParams(contentLayoutParams);
					unFocusBindView(v);
				}
				break;
			case HIDE_LEFT_MENU:
				// Starts from the fully open margin; with a 300 px menu and a drag of -80,
				// rightMargin becomes -300 + 80 = -220.
				contentLayoutParams.rightMargin = -leftMenuLayoutParams.width - moveDistanceX;
				checkLeftMenuBorder();
				slideImageView.setLayoutParams(contentLayoutParams);
				unFocusBindView(v);
				if (isShowRightMenu) {
					contentLayoutParams.leftMargin = moveDistanceX;
					checkRightMenuBorder();
					slideImageView.setLayoutParams(contentLayoutParams);
					unFocusBindView(v);
				}
				break;
			case HIDE_RIGHT_MENU:
				if(isShowRightMenu){
				// Starts from the fully open -rightWidth and moves toward 0 as the finger drags
				// right.
				contentLayoutParams.leftMargin = -rightMenuLayoutParams.width + moveDistanceX;
				checkRightMenuBorder();
				slideImageView.setLayoutParams(contentLayoutParams);
				unFocusBindView(v);}
				break;
			}
			break;
		// A drag that set isSliding is settled by the should methods; otherwise a release with a
		// menu open closes it, and a horizontal fling faster than SNAP_VELOCITY with vertical
		// speed under 20 opens a menu by direction.
		case MotionEvent.ACTION_UP:
			yMove = 0.0f;
			xUp = event.getRawX();
			yUp = event.getRawY();
			int upDistanceX = (int) (xUp - xDown);
			if (isSliding) {
				switch (slideState) {
				case SHOW_LEFT_MENU:
					if (shouldScrollToLeftMenu()) {
						scrollToLeftMenu();
					} else {
						scrollToContentFromLeftMenu();
					}
					break;
				case SHOW_RIGHT_MENU:
					if (shouldScrollToRightMenu()) {
						scrollToRightMenu();
					} else {
						scrollToContentFromRightMenu();
					}
					break;
				case HIDE_LEFT_MENU:
					if (shouldScrollToContentFromLeftMenu()) {
						scrollToContentFromLeftMenu();
					} else {
						scrollToLeftMenu();
					}
					break;
				case HIDE_RIGHT_MENU:
					if (shouldScrollToContentFromRightMenu()) {
						scrollToContentFromRightMenu();
					} else {
						scrollToRightMenu();
					}
					break;
				}
			} else if (upDistanceX < touchSlop && isLeftMenuVisible) {
				prepareToSliding(HIDE_LEFT_MENU);
				scrollToContentFromLeftMenu();
			} else if (upDistanceX < touchSlop && isRightMenuVisible) {
				prepareToSliding(HIDE_LEFT_MENU);
				scrollToContentFromRightMenu();
			} else if (upDistanceX > 0 && getScrollXVelocity() > SNAP_VELOCITY && getScrollYVelocity() < 20) {
				scrollToLeftMenu();
			} else if (upDistanceX < 0 && getScrollXVelocity() > SNAP_VELOCITY && getScrollYVelocity() < 20) {
				scrollToRightMenu();
			}
			// Velocity must be read before this point, since the tracker is released and nulled
			// here.
			recycleVelocityTracker();
			break;
			// Any other action, such as ACTION_CANCEL, is settled like ACTION_UP, except that the
			// menu-closing branches here do not call prepareToSliding first.
			default:
				yMove = 0.0f;
				xUp = event.getRawX();
				yUp = event.getRawY();
				 upDistanceX = (int) (xUp - xDown);
				if (isSliding) {
					switch (slideState) {
					case SHOW_LEFT_MENU:
						if (shouldScrollToLeftMenu()) {
							scrollToLeftMenu();
						} else {
							scrollToContentFromLeftMenu();
						}
						break;
					case SHOW_RIGHT_MENU:
						if (shouldScrollToRightMenu()) {
							scrollToRightMenu();
						} else {
							scrollToContentFromRightMenu();
						}
						break;
					case HIDE_LEFT_MENU:
						if (shouldScrollToContentFromLeftMenu()) {
							scrollToContentFromLeftMenu();
						} else {
							scrollToLeftMenu();
						}
						break;
					case HIDE_RIGHT_MENU:
						if (shouldScrollToContentFromRightMenu()) {
							scrollToContentFromRightMenu();
						} else {
							scrollToRightMenu();
						}
						break;
					}
				} else if (upDistanceX < touchSlop && isLeftMenuVisible) {
					scrollToContentFromLeftMenu();
				} else if (upDistanceX < touchSlop && isRightMenuVisible) {
					scrollToContentFromRightMenu();
				} else if (upDistanceX > 0 && getScrollXVelocity() > SNAP_VELOCITY && getScrollYVelocity() < 20) {
					scrollToLeftMenu();
				} else if (upDistanceX < 0 && getScrollXVelocity() > SNAP_VELOCITY && getScrollYVelocity() < 20) {
					scrollToRightMenu();
				}
				recycleVelocityTracker();
				break;
		    }
		   
		    // Absolute displacement from the last recorded up point; on ACTION_UP, a value of at
		    // most 1 px on both axes is treated as a tap.
		    int uX = Math.abs((int) (xUp - xDown));
		    int uY = Math.abs((int) (yUp - yDown));
		
			// Only ListView sources are handled, and the view's tag decides which screen's click
			// handling runs.
			if(uX <= 1 && uY <= 1 && event.getAction() == MotionEvent.ACTION_UP  && v instanceof ListView){
				if(v.getTag() instanceof ContentActivity){
					// The raw up point is shifted by a density-scaled offset and the list's top
					// before the row lookup, and itemClick receives the row position minus one.
					int position = ((ListView)v).pointToPosition((int)xUp, (int)(yUp-(int)(60.0f*Setting.sysDensity)-v.getTop()));
					((ContentActivity)v.getTag()).itemClick(position-1);
				}else if(v.getTag() instanceof HomeDetailActivity){
					// Uses view-local event coordinates; pointToPosition returns -1 when no row
					// lies under the point.
					int position = ((ListView)v).pointToPosition((int)event.getX(),(int)event.getY());
					Log.i("position",String.valueOf(position));
					if(position != -1){
						WorksListViewAdapter worksListAdapter = (WorksListViewAdapter)((ListView)v).getAdapter();
						// A press that lasted more than 1000 ms between down and up runs the
						// adapter's long-click handler instead of its click handler.
						long eventTime = event.getEventTime() - event.getDownTime();
						if(eventTime > 1000){
							worksListAdapter.executeLongClickEvent((ListView)v,position);
						}else
							worksListAdapter.executeClickEvent((ListView)v,position);
					}
				}
			}
		
		//正在滑动、菜单已打开或横向滑动时消费该事件
	    if(v.isEnabled()){
		if(isSliding){
			unFocusBindView(v);
			end = true;
			System.out.println("1111111111111111111==========");
		}else if(isLeftMenuVisible || isRightMenuVisible){
			unFocusBindView(v);
			end = true;
			System.out.println("222222222222222222=======");
		}else if(uX > uY && uY < touchSlop){
			unFocusBindView(v);
			end = true;
			System.out.println("44444444444444444===========");
		}
	    }else{
	    	
	    	// A disabled view always has its events consumed.
	    	end = true;
	    }
		return end;
	}
	
	/**
	 * A slide starts only after at least 25 px of horizontal movement with vertical movement under
	 * touchSlop. The allowed direction depends on which menu, if any, is open: leftward closes the
	 * left menu, rightward closes the right menu, and from closed, rightward opens left and
	 * leftward opens right.
	 */
	private void checkSlideState(int moveDistanceX,int moveDistanceY){
		if(isLeftMenuVisible){
			if (!isSliding && Math.abs(moveDistanceX) >= 25 && moveDistanceX < 0 && Math.abs(moveDistanceY) < touchSlop) {
				prepareToSliding(HIDE_LEFT_MENU);
			}
		}else if(isRightMenuVisible){
			if (!isSliding && Math.abs(moveDistanceX) >= 25 && moveDistanceX > 0 && Math.abs(moveDistanceY) < touchSlop) {
				prepareToSliding(HIDE_RIGHT_MENU);
			}
		}else{
			System.out.println("start========="+Math.abs(moveDistanceX)+"==="+isSliding+"===="+moveDistanceX+"====" +Math.abs(moveDistanceY)+"========="+isShowRightMenu);
			if(!isSliding && Math.abs(moveDistanceX) >= 25 && moveDistanceX > 0 && Math.abs(moveDistanceY) < touchSlop && isShowLeftMenu){
				// addRule with 0 removes a rule, so this re-anchors the content to the parent's
				// right edge; rightMargin then moves it, and the other menu is hidden.
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				prepareToSliding(SHOW_LEFT_MENU);
				leftMenuLayout.setVisibility(View.VISIBLE);
				rightMenuLayout.setVisibility(View.GONE);
				System.out.println("start=========left");
			}else if(!isSliding && Math.abs(moveDistanceX) >= 25 && moveDistanceX < 0 && Math.abs(moveDistanceY) < touchSlop && isShowRightMenu){
				// The mirror case: the content is anchored left so leftMargin moves it, and the
				// left menu is hidden.
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				prepareToSliding(SHOW_RIGHT_MENU);
				rightMenuLayout.setVisibility(View.VISIBLE);
				leftMenuLayout.setVisibility(View.GONE);
				System.out.println("start=========right");
			}
		}
	}

	/**
	 * 将内容布局的rightMargin限制在左侧菜单宽度的负值与0之间。
	 */
	public void checkLeftMenuBorder() {
		if (contentLayoutParams.rightMargin > 0) {
			contentLayoutParams.rightMargin = 0;
		} else if (contentLayoutParams.rightMargin < -leftMenuLayoutParams.width) {
			contentLayoutParams.rightMargin = -leftMenuLayoutParams.width;
		}
	}
	
	/**
	 * 将内容布局的leftMargin限制在右侧菜单宽度的负值与0之间。
	 */
	private void checkRightMenuBorder() {
		if (contentLayoutParams.leftMargin > 0) {
			contentLayoutParams.leftMargin = 0;
		} else if (contentLayoutParams.leftMargin < - rightMenuLayoutParams.width) {
			contentLayoutParams.leftMargin = - rightMenuLayoutParams.width;
		}
	}

	/**
	 * 判断是否应该滚动将左侧布局展示出来。如果手指移动距离大于左侧菜单宽度的1/2，或者手指移动速度大于SNAP_VELOCITY， 则认为应该展示。否则认为应该隐藏。
	 * 
	 * @return 如果应该滚动将左侧布局展示出来返回true，否则返回false。
	 */
	private boolean shouldScrollToLeftMenu() {
		// getScrollXVelocity returns an absolute speed, so a fast flick in either direction meets
		// the velocity condition.
		return xUp - xDown > leftMenuLayoutParams.width / 2 || getScrollXVelocity() > SNAP_VELOCITY;
	}
	
	/**
	 * 判断是否应该滚动将右侧布局展示出来。如果手指移动距离大于右侧菜单宽度的1/2，或者手指移动速度大于SNAP_VELOCITY， 则认为应该展示。否则认为应该隐藏。
	 * 
	 * @return 如果应该滚动将右侧布局展示出来返回true，否则返回false。
	 */
	private boolean shouldScrollToRightMenu() {
		return xDown - xUp > rightMenuLayoutParams.width / 2 || getScrollXVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动将展示出来的左侧布局隐藏。
	 * 
	 * @return 如果应该滚动将展示出来的左侧布局隐藏返回true，否则返回false。
	 */
	private boolean shouldScrollToContentFromLeftMenu() {
		// True when the finger ended more than half the left menu width to the left of the down
		// point, or the flick was fast.
		return xDown - xUp > leftMenuLayoutParams.width / 2 || getScrollXVelocity() > SNAP_VELOCITY;
	}
	
	/**
	 * 判断是否应该滚动将展示出来的右侧布局隐藏。如果手指移动距离大于右侧菜单宽度的1/2，或者手指移动速度大于SNAP_VELOCITY， 则认为应该隐藏。
	 * 
	 * @return 如果应该滚动将右侧布局隐藏返回true，否则返回false。
	 */
	private boolean shouldScrollToContentFromRightMenu() {
		return xUp - xDown > rightMenuLayoutParams.width / 2 || getScrollXVelocity() > SNAP_VELOCITY;
	}
	
	/**
	 * 创建VelocityTracker对象，并将触摸内容传递给它。
	 * 
	 * @param event
	 *            监听控件的触摸事件
	 */
	private void createVelocityTracker(MotionEvent event) {
		// Created lazily so that each gesture after a recycle gets a fresh tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在监听View上的水平滑动速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollXVelocity() {
		// The 1000 ms unit gives pixels per second; the sign is dropped, so direction must come
		// from positions.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}
	
	/**
	 * 获取手指在监听View上的竖直滑动速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollYVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		// Assumes createVelocityTracker ran earlier in the gesture; nulling the field makes the
		// next event obtain a new tracker.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 去掉触屏控件的焦点
	 */
	private void unFocusBindView(View controlView) {
		// Clears the pressed and focusable states on the bound view and, when given, on the event
		// source.
		if (mBindView != null) {
			mBindView.setPressed(false);
			mBindView.setFocusable(false);
			mBindView.setFocusableInTouchMode(false);
		}
		if(controlView != null){
			controlView.setPressed(false);
			controlView.setFocusable(false);
			controlView.setFocusableInTouchMode(false);
		}
	}

	/**
	 * 线程睡眠
	 * 
	 * @param millis
	 *            毫秒数
	 */
	private void sleep(long millis) {
		// Paces the scroll tasks on their background threads; an interruption is printed and the
		// loop continues.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets isSliding and the state, then replaces the content with a bitmap snapshot added to the
	 * content's parent. If the drawing cache is null, the content stays visible and the new
	 * ImageView is never added to a parent.
	 */
	public void prepareToSliding(int slideState){
		isSliding = true;
		this.slideState = slideState;
		slideImageView = new ImageView(mContext);
		slideImageView.setLayoutParams(contentLayoutParams);
		Bitmap temp = contentLayout.getDrawingCache();
 	    if(temp != null){
            // Copies the cached bitmap so the snapshot stays separate from the cache the content
            // view owns.
            Bitmap cache = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight());
            slideImageView.setImageBitmap(cache);
            pGroup.addView(slideImageView);
            contentLayout.setVisibility(View.GONE);
 	    }
	}
	
	
	/**
	 * Animates the left menu: an argument of -1 opens it and +1 closes it.
	 */
	class LeftMenuScrollTask extends AsyncTask<Float, Integer, Integer> {
		float sp = 0;
		@Override
		protected Integer doInBackground(Float... speed) {
			sp = speed[0];
			int rightMargin = contentLayoutParams.rightMargin;
			// 计算缓动
			long now;
			float progress;
			final long startTime=System.currentTimeMillis();
			try {
				while(true) {
					now=System.currentTimeMillis();
					// Elapsed time over 400 ms, clamped to [0,1], is eased and signed by
					// direction; at 200 ms the default DecelerateInterpolator gives 1-(0.5)^2 =
					// 0.75. From -100 with a 300 px menu, opening moves by -(300-100)*0.75 = -150,
					// reaching -250.
					progress= decelerateInterpolator.getInterpolation(Math.max(Math.min((now-startTime)/400.0f,1.0f),.0f))*speed[0];
					// Each step is a fraction of the distance still remaining, so movement
					// converges faster than the curve alone; at progress 1 the full remaining
					// distance is covered and the loop ends.
					int offset = speed[0] < 0?Math.abs(leftMenuLayoutParams.width)-Math.abs(rightMargin):Math.abs(rightMargin);
					offset=(int) (offset*progress);
					rightMargin+=offset;
					// Breaks before publishing a value past the end; the finally block publishes
					// the exact end instead.
					if (speed[0] > 0 && rightMargin >= 0||speed[0] < 0 && rightMargin <= -leftMenuLayoutParams.width) {
						break;
					}
					publishProgress(rightMargin);
					// 为了要有滚动效果产生
					sleep(20);
				}
			}catch(Exception t){
				// 出错时直接停在终点位置
			}finally{
				// Runs even if the loop throws, so the layout always ends fully open or fully
				// closed with the visibility flag matching.
				rightMargin =  speed[0] > 0?0:-leftMenuLayoutParams.width;
				isLeftMenuVisible = speed[0] > 0?false:true;//标识，当前左侧布局是否可见
				publishProgress(rightMargin);
			    isSliding=false;
			}
			
			// Delivered to onPostExecute on the UI thread.
			return rightMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... rightMargin) {
			// Runs on the UI thread and updates the shared params on the snapshot while the
			// content stays hidden.
			contentLayoutParams.rightMargin = rightMargin[0];
			if(slideImageView != null){
				slideImageView.setLayoutParams(contentLayoutParams);
			}
			unFocusBindView(null);
		}
		
		@Override
		protected void onPostExecute(Integer rightMargin) {
			// Removes the snapshot and shows the real content at the final margin.
			contentLayoutParams.rightMargin = rightMargin;
			pGroup.removeView(slideImageView);
			contentLayout.setLayoutParams(contentLayoutParams);
			contentLayout.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Mirrors LeftMenuScrollTask using leftMargin: -1 moves it to -rightWidth to open the right
	 * menu, and +1 returns it to 0.
	 */
	class RightMenuScrollTask extends AsyncTask<Float, Integer, Integer> {
		@Override
		protected Integer doInBackground(Float... speed) {
			int leftMargin = contentLayoutParams.leftMargin;
			// 计算缓动
			long now;
			float progress;
			final long startTime=System.currentTimeMillis();
			try {
				while(true) {
					now=System.currentTimeMillis();
					progress= decelerateInterpolator.getInterpolation(Math.max(Math.min((now-startTime)/400.0f,1.0f),.0f))*speed[0];
					int offset = speed[0] < 0?Math.abs(rightMenuLayoutParams.width)-Math.abs(leftMargin):Math.abs(leftMargin);
					offset=(int) (offset*progress);
					leftMargin+=offset;
					if (speed[0] > 0 && leftMargin >= 0||speed[0] < 0 && leftMargin <= -rightMenuLayoutParams.width) {
						break;
					}
					publishProgress(leftMargin);
					// 为了要有滚动效果产生
					sleep(20);
				}
			}catch(Exception t){
				// 出错时直接停在终点位置
			}finally{
				leftMargin =  speed[0] > 0?0:-rightMenuLayoutParams.width;
				// Unlike LeftMenuScrollTask, isSliding is not cleared here; it stays true until
				// onPostExecute runs on the UI thread.
				isRightMenuVisible = speed[0] > 0?false:true;//标识，当前右侧布局是否可见
				publishProgress(leftMargin);
			}
			
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			
			contentLayoutParams.leftMargin = leftMargin[0];
			if(slideImageView != null){
				slideImageView.setLayoutParams(contentLayoutParams);
			}
			unFocusBindView(null);
		}
		
		@Override
		protected void onPostExecute(Integer leftMargin) {
			contentLayoutParams.leftMargin = leftMargin;
			pGroup.removeView(slideImageView);
			contentLayout.setLayoutParams(contentLayoutParams);
			contentLayout.setVisibility(View.VISIBLE);
			// Cleared only after the real content is restored, so touches that arrive during the
			// animation are still treated as sliding.
			isSliding=false;
		}

	}

}
