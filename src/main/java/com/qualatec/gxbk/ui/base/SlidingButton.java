package com.qualatec.gxbk.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatec.gxbk.R;

/**
 * An on/off switch drawn from bg_switch_on, bg_switch_off and switch_thumb. A tap or a slide
 * flips it and tells the listener; it does nothing while disabled.
 */
public class SlidingButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private final Bitmap bgOn, bgOff, thumb;
	private boolean checked;
	private float downX;
	private OnChangedListener listener;

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_on);
		bgOff = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_off);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.switch_thumb);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the shown state without telling the listener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(bgOn.getWidth(), widthMeasureSpec),
				resolveSize(bgOn.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(checked ? bgOn : bgOff, 0, 0, null);
		float left = checked ? bgOn.getWidth() - thumb.getWidth() : 0;
		canvas.drawBitmap(thumb, left, (bgOn.getHeight() - thumb.getHeight()) / 2f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A slide towards a side sets that side; a tap flips.
			boolean now = Math.abs(dx) < thumb.getWidth() / 2f ? !checked : dx > 0;
			if (now != checked) {
				checked = now;
				invalidate();
				if (listener != null) {
					listener.OnChanged(checked);
				}
			}
			return true;
		}
		return true;
	}
}
