package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry here), written for its
 * callers: the activity's content slides to the right to show a menu behind it. A horizontal
 * swipe opens and closes it (from anywhere with TOUCHMODE_FULLSCREEN, from the left edge with
 * TOUCHMODE_MARGIN); d() closes it; behindOffset is the width of content left in view when it
 * is open, and the fade degree darkens the menu while it is covered.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int marginWidth;
	private View menu;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private float downX, downY, startX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		fadePaint.setColor(Color.BLACK);
	}

	/** Only the menu on the left is offered. */
	public void setMode(int mode) {
	}

	/**
	 * Any mode other than TOUCHMODE_FULLSCREEN acts as TOUCHMODE_MARGIN in this stub, while in
	 * SlidingMenu TOUCHMODE_NONE turns swiping off.
	 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/**
	 * This stub does no range check, unlike SlidingMenu, which throws for a degree outside 0 to 1.
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutId, behind, false);
		behind.addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	/** Moves the activity's content into the sliding part and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here and the content always moves, while SlidingMenu moves the
		// whole window for SLIDING_WINDOW.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (background != null) above.setBackground(background);
		else above.setBackgroundColor(Color.WHITE);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Closes the menu, showing the whole content. */
	public void d() {
		slideTo(0);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private boolean isOpen() {
		return above.getTranslationX() > 0;
	}

	private void slideTo(float x) {
		ValueAnimator anim = ValueAnimator.ofFloat(above.getTranslationX(), x).setDuration(250);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveContent((Float) animation.getAnimatedValue());
			}
		});
		anim.start();
	}

	/** The menu is drawn only while the content is moved aside. */
	private void moveContent(float x) {
		above.setTranslationX(x);
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = above.getTranslationX();
			dragging = false;
			// a touch on the content beside the open menu belongs to the menu
			return isOpen() && downX > startX;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (isOpen() ? dx < 0 : dx > 0 && (touchMode == TOUCHMODE_FULLSCREEN || downX < marginWidth))) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startX = above.getTranslationX();
			return isOpen() || touchMode == TOUCHMODE_FULLSCREEN || downX < marginWidth;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			dragging |= Math.abs(dx) > touchSlop;
			if (dragging) {
				moveContent(Math.max(0, Math.min(menuWidth(), startX + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			slideTo(dragging && above.getTranslationX() > menuWidth() / 2 ? menuWidth() : 0);
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = above.getTranslationX();
		int width = menuWidth();
		if (fadeDegree > 0 && width > 0 && x > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1 - x / width)));
			canvas.drawRect(0, 0, x, getHeight(), fadePaint);
		}
	}
}
