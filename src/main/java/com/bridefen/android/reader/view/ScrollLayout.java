/*
 * A vertical pager: each child fills the view, the children are stacked one screen height apart,
 * and drags, flings and snaps scroll the whole group so that one child shows at a time.
 * onInterceptTouchEvent sees each gesture first, records where it went down, and takes the stream
 * once a vertical move passes the touch slop or a second finger starts a pinch. onTouchEvent then
 * drags the pages, pinch-zooms the current child or pans it. On release a Scroller animates to a
 * neighbouring or the nearest screen, and postScreenUpdate asks the Reader to load pages around
 * the new currentScreen once the snap has ended.
 */
package com.bridefen.android.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderConfig;


@TargetApi(11)
public class ScrollLayout extends ViewGroup {

	/**
	 * touchMode values: NONE is a plain page drag, DRAG marks a pan of a zoomed child, and ZOOM
	 * marks a two-finger pinch.
	 */
	public static final int MODE_NONE = 0;

	public static final int MODE_DRAG = 1;

	public static final int MODE_ZOOM = 2;
	
	/**
	 * The child's scale is clamped to this range during a pinch; ZOOM_THRESHOLD is the smallest
	 * change in the spacing ratio, 30%, that rescales the child.
	 */
	static final float	MIN_SCALE	= 1f;

	static final float	MAX_SCALE	= 3.0f;
	
	static final float	ZOOM_THRESHOLD	= 0.3f;

	private static final String TAG = "ScrollLayout";
    /**
     * scrollState ACTIVE means this group owns the current gesture, so onInterceptTouchEvent
     * returns true for moves.
     */
    private static final int TOUCH_IDLE = 0;
    private static final int TOUCH_ACTIVE = 1;

    /**
     * Fling speed in pixels per second, the unit given by computeCurrentVelocity(1000), that a
     * release must pass to jump a whole screen.
     */
    private static final int VELOCITY_THRESHOLD = 600;
    /**
     * Milliseconds for the snap animation; postScreenUpdate waits the same time so the Reader is
     * told only after the scroll lands.
     */
    private static int SNAP_DURATION = 200;
    
    private int initialScreen = 0;
    private int currentScreen;
    private int scrollState = TOUCH_IDLE;

    /**
     * downX is set only on ACTION_DOWN, while lastY is updated on every drag step so each move
     * scrolls by the finger's change since the last event.
     */
    private float downX;
    private float lastY;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private Context context;
    private boolean scrollEnabled = true;
    private boolean textTouchMode = false;
    public int touchMode = MODE_NONE;
    /**
     * The child at currentScreen, picked again on each intercepted event; pinching, panning and
     * resetZoom act on it.
     */
    private View zoomTarget;
    /**
     * Read from zoomTarget during interception; applyZoomBounds takes its scale and translation on
     * release.
     */
    private Matrix imageMatrix;
    /**
     * Static, so every instance shares it; once set, each intercepted event goes into the handling
     * branch whatever its direction.
     */
    public static boolean zoomActive = false;
    
    /**
     * Raw screen coordinates of the last pan or pinch step; a pan scrolls the child by the change
     * from this point.
     */
    PointF lastZoomPoint = new PointF();
	/**
	 * Running sums of all pans so applyZoomBounds knows how far the child is scrolled; resetZoom
	 * sets them back to zero.
	 */
	private int totalDeltaX;
	private int totalDeltaY;
	private int deltaX;
	private int deltaY;
	/**
	 * Holds the finger spacing in pixels measured when the second finger went down; each pinch
	 * move divides the current spacing by it.
	 */
	float zoomScale = 1f;
	/**
	 * The child's scale when the second finger went down; each move's ratio is applied to it.
	 */
	private float zoomStartScale = 1f;
	/**
	 * Time of the last second-finger down; lifting a finger within 200 ms of it counts as a click.
	 */
	private long downTime = System.currentTimeMillis();
    public ScrollLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
        this.context = context;
        currentScreen = initialScreen;
        // Vertical travel shorter than the platform touch slop doesn't start a page drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollLayout(Context context, AttributeSet as, int defaultStyle) {
        super(context, as, defaultStyle);
        scroller = new Scroller(context);
        this.context = context;
        currentScreen = initialScreen;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    public ScrollLayout(Context context, AttributeSet as) {
    	this(context, as, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are stacked top to bottom at their measured sizes and l, t, r, b are ignored,
        // so each child starts at the sum of the heights above it and GONE children take no space.
        // Because every child is measured to the view's height, child i sits at i * height, which
        // the screen arithmetic relies on.
        final int childCount = getChildCount();

        int childTop = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {

                final int childHeight = child.getMeasuredHeight();
                child.layout(0, childTop, child.getMeasuredWidth(), childTop + childHeight);
                childTop += childHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Log.v(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both dimensions must be EXACTLY, since every child is measured with the parent's own
        // specs and screen offsets are multiples of this height.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // The offset is re-applied on every measure so a size change keeps currentScreen in view;
        // for example, screen 2 at height 800 gives scrollY 1600.
        scrollTo(0, currentScreen * height);
    }

    public void snapToNearestScreen() {
        final int screenHeight = getHeight();
        // Rounds to the nearest screen: with height 800 and scrollY 1250, (1250 + 400) / 800 = 2.
        final int whichScreen = (getScrollY() + (screenHeight / 2)) / screenHeight;
        snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        // Clamps to the children that exist; with no children, min gives -1 or less and max turns
        // it into 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        final int newY = whichScreen * getHeight();
        final int delta = newY - getScrollY();
        // Nothing happens when the view is already aligned; otherwise currentScreen changes at the
        // start of the animation, not at its end.
        if (getScrollY() != whichScreen * getHeight()) {
            scroller.startScroll(0, getScrollY(), 0,  delta, SNAP_DURATION);
            currentScreen = whichScreen;
            invalidate();
        }
    }

    /**
     * Jumps with no animation and without notifying the Reader.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = whichScreen;
        scrollTo(0, whichScreen * getHeight());
    }

    public int getCurScreen() {
        return currentScreen;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step of the animation scrolls and asks for
        // another frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// While text touch mode is on the group ignores touches; onInterceptTouchEvent clears the
		// flag on each new down.
		if (textTouchMode) {
			return false;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// The tracker collects every event of the gesture so the release velocity covers the whole
		// drag; it is recycled only after a plain-page release.
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.v(TAG, "event down!");
			// A down during a snap stops the animation where it is, so the finger takes hold of
			// the page mid-scroll.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			lastY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			Log.v(TAG, "event move!");
			if (ReaderConfig.pageZoomIn
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (touchMode == MODE_ZOOM) {
					Log.v(TAG, "zoom");
					float spacing = getPointerSpacing(event);
					// Example: start spacing 200, current spacing 300 gives a ratio of 1.5, which
					// is past the threshold. That ratio is multiplied by the child's scale at the
					// pinch start and clamped to [1, 3].
					float scale = spacing / zoomScale;
					Log.v(TAG, spacing + "??" + zoomScale);
					// Spacings of 10 px or less are ignored, including the 1 that
					// getPointerSpacing returns when no second pointer is present.
					if (spacing > 10f && Math.abs(scale - 1) > ZOOM_THRESHOLD) {
						scale *= zoomStartScale;
						Log.v(TAG, "adfs " + scale);
                		if (scale < MIN_SCALE)
                			scale = MIN_SCALE;
                		else if (scale > MAX_SCALE)
                			scale = MAX_SCALE;
						// The scale is set on the view's properties, so the child's measured size
						// and this group's layout stay the same.
						zoomTarget.setScaleX(scale);
                		zoomTarget.setScaleY(scale);
						lastZoomPoint.x = event.getRawX();
						lastZoomPoint.y = event.getRawY();
					}
					break;

				} else if (zoomTarget.getScaleX() == 1) {

					int deltaY = (int) (lastY - y);
					lastY = y;

					// Overscroll is limited to about 100 px: on the last screen the drag stops
					// once scrollY is more than 100 past that screen's top, and on the first once
					// scrollY falls below -100. For example, last screen 3 at height 800 stops
					// after 2500.
					if (currentScreen != this.getChildCount() - 1
							|| getScrollY() <= currentScreen * getHeight() + 100) {
						if (currentScreen != 0 || getScrollY() >= -100) {
							scrollBy(0, deltaY);
						}
					}
					Log.v(TAG, "move");
					break;
				} else {
					Log.v(TAG, "zi view move");
					// Zoomed child: the finger pans the child's content by the raw-screen change
					// since the last step, and the sums feed applyZoomBounds; the mode becomes
					// DRAG so the release skips the page snap.
					deltaX = (int) (lastZoomPoint.x - event.getRawX());
					deltaY = (int) (lastZoomPoint.y - event.getRawY());
					this.totalDeltaX += deltaX;
					this.totalDeltaY += deltaY;
					zoomTarget.scrollBy(deltaX, deltaY);
					lastZoomPoint.x = event.getRawX();
					lastZoomPoint.y = event.getRawY();
					touchMode = MODE_DRAG;
				}
			} else {

				int deltaY = (int) (lastY - y);
				lastY = y;

				if (currentScreen != this.getChildCount() - 1
						|| getScrollY() <= currentScreen * getHeight() + 100) {
					if (currentScreen != 0 || getScrollY() >= -100) {
						scrollBy(0, deltaY);
					}
				}
				Log.v(TAG, "move");
				break;
			}

			break;

		case MotionEvent.ACTION_UP:
			Log.v(TAG, "event : up");
			// Only a release after a plain drag snaps the pages; after a pinch or a pan the page
			// stays where it is.
			if (touchMode == MODE_NONE) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityY = (int) velocityTracker.getYVelocity();
				
				Log.v(TAG, "velocityX:" + velocityY);

				// A positive velocity means the finger moved down, which shows the previous
				// screen; for example, 900 px/s on screen 2 snaps to screen 1.
				if (velocityY > VELOCITY_THRESHOLD && currentScreen > 0) {
					Log.v(TAG, "snap up!");
					snapToScreen(currentScreen - 1);
					postScreenUpdate();
				} else if (velocityY < -VELOCITY_THRESHOLD
						&& currentScreen < getChildCount() - 1) {
					Log.v(TAG, "snap down!");
					snapToScreen(currentScreen + 1);
					postScreenUpdate();
				} else {
					Log.v(TAG, "snap  ");

					// A slow release notifies the Reader only if rounding landed on a different
					// screen.
					int lastScreen = currentScreen;
					snapToNearestScreen();

					if (lastScreen != currentScreen) {
						postScreenUpdate();
					}
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				scrollState = TOUCH_IDLE;

			}
			// Runs after every release, zoomed or not, before the mode goes back to NONE.
			applyZoomBounds();
			touchMode = MODE_NONE;
			break;

		case MotionEvent.ACTION_CANCEL:
			scrollState = TOUCH_IDLE;
			Log.v(TAG, "snap cancel");
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.v(TAG, "action_pointer_down");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.v(TAG, "action_pointer_up");
            // Lifting one of two fingers with the child back at scale 1 clears the zoom state, so
            // the next gesture pages normally.
            if (touchMode == MODE_ZOOM && zoomTarget.getScaleX() == 1f) {
                resetZoom();
            }
            // downTime is set when the second finger goes down, so this measures how long the
            // two-finger touch lasted.
            if ((System.currentTimeMillis() - downTime) < 200) {
                performClick();
                return true;
            }				
		}
		return true;
	}

    @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {   		
            
    	Log.v(TAG, "onInterceptTouchEvent-slop:" + touchSlop);
        final int action = ev.getAction();
        // Once this group owns a drag, each later move goes straight to onTouchEvent without being
        // checked again.
        if ((action == MotionEvent.ACTION_MOVE) && (scrollState != TOUCH_IDLE)) {
            return true;
        }


        final float x = ev.getX();
        final float y = ev.getY();
        // Only downs, zoom gestures and moves at least as vertical as they are horizontal
        // (measured from downX and lastY) are examined; more horizontal moves stay with the child.
        if (action == MotionEvent.ACTION_DOWN || zoomActive || (int) Math.abs(lastY - y) >= (int) Math.abs(downX - x)) {
        	Log.v(TAG, getChildCount() + "??? :" +  scrollEnabled);
            if (scrollEnabled) {
                zoomTarget = getChildAt(currentScreen);
                if (ReaderConfig.pageZoomIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    imageMatrix = zoomTarget.getMatrix();
                    if (zoomTarget.getScaleX() != 1f)
                        zoomActive = true;
                }
                System.out.println("action = " + action);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                		// A single page that isn't zoomed has nothing to page to, so its moves
                		// stay with the child.
                		if (getChildCount() == 1) {
                			if (ReaderConfig.pageZoomIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    			if (zoomTarget.getScaleX() == 1f)
                    				return false;
        					}
        					else {
        						return false;
        					}
                		}
                		Log.v(TAG, "interceptTouch  move...");
                        
                        if (!isTextTouchMode()) {
                            // The gesture is claimed once vertical travel from lastY passes the
                            // slop; a zoomed child is claimed on any move so it can be panned.
                            if ((int) Math.abs(lastY - y) > touchSlop) {
                                scrollState = TOUCH_ACTIVE;
                            }
                            if (ReaderConfig.pageZoomIn
                					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    			if (zoomTarget.getScaleX() != 1)
                    				return true;
                			}		            
                            break;
                        }
                        return false;

                    case MotionEvent.ACTION_DOWN:

                    	Log.v(TAG, "interceptTouch  down...");

                        // Each new down clears text touch mode, so onTouchEvent works again unless
                        // setTextTouch(true) is called during this gesture.
                        setTextTouch(false);
                    	
                        downX = x;
                        lastY = y;
                        // A down while a snap is still running is claimed at once.
                        scrollState = scroller.isFinished() ? TOUCH_IDLE : TOUCH_ACTIVE;

                        lastZoomPoint.set(ev.getRawX(),ev.getRawY());
  
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    	Log.v(TAG, "ACTION_POINTER_DOWN...");
						if (ReaderConfig.pageZoomIn
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							zoomActive = true; 
							downTime = System.currentTimeMillis();
	    					lastZoomPoint.set(ev.getRawX(),ev.getRawY());
	    			        // The starting spacing and the child's scale are the base for each
	    			        // pinch move's ratio; a spacing of 10 px or less doesn't enter zoom
	    			        // mode, but the gesture is still claimed.
	    			        zoomScale = getPointerSpacing(ev);
	    			        zoomStartScale = zoomTarget.getScaleX();
	    			        if(zoomScale > 10f)
	    			        {
	    			        	touchMode = MODE_ZOOM;
	    			        }
	    			        return true;
	                    }	
                        return false;
                        
                    case MotionEvent.ACTION_CANCEL:                	
                    	Log.v(TAG, "interceptTouch  cancel...");
                    case MotionEvent.ACTION_UP:
                        scrollState = TOUCH_IDLE;
                    	Log.v(TAG, "interceptTouch  rest...");
                        break;
                }

                // Events are taken only while a drag is active; otherwise they go on to the child.
                return scrollState != TOUCH_IDLE;
            }
            
        }

        
        return false;
     }

	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public void setScrollFlag(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
	
	/**
	 * The Runnable waits SNAP_DURATION so the Reader rebuilds pages after the snap animation, and
	 * it reads currentScreen when it runs, not when it is posted.
	 */
	public void postScreenUpdate() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
	            if (context instanceof Reader) {
	                ((Reader) context).prepareChildPage(currentScreen);
	                ((Reader) context).resetPageState();
	                ((Reader) context).loadChildPage(currentScreen);
	                ((Reader) context).preloadAround(currentScreen);
	            }
			}
		};
		
        Reader reader = context instanceof Reader ? (Reader) context : null;
        reader.pageScroll.postDelayed(r, SNAP_DURATION);
	}

	public void setTextTouch(boolean textTouch) {
		this.textTouchMode = textTouch;
	}

	public boolean isTextTouchMode() {
		return textTouchMode;
	}
	
	/**
	 * Distance between the first two pointers; MotionEvent throws IllegalArgumentException when
	 * index 1 is absent, and then 1 is returned, which is below the 10 px floor the callers check.
	 */
	private float getPointerSpacing(MotionEvent event) {
		try{
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return FloatMath.sqrt(x * x + y * y);
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
			return 1f;
		}
    }
	
	/**
	 * Restores scale 1 and scroll 0 on the child and clears the pan sums; it does nothing when
	 * ReaderConfig.pageZoomIn is off or below API 11.
	 */
	public void resetZoom(){
		if (ReaderConfig.pageZoomIn
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (zoomTarget != null) {
				zoomTarget.setScaleX(1f);
				zoomTarget.setScaleY(1f);
				zoomTarget.scrollTo(0, 0);
			}
			zoomActive = false;
			totalDeltaX = 0;
			totalDeltaY = 0;
		
		}
	}
	
	// Corrects the zoomed child's scroll offset against the current matrix translation.
	private void applyZoomBounds() {
		if (ReaderConfig.pageZoomIn
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			float values[] = new float[9];
			imageMatrix.getValues(values);
			float scale = values[Matrix.MSCALE_X];
			float transX = values[Matrix.MTRANS_X];
			float transY = values[Matrix.MTRANS_Y];

			// Each check compares a scaled pan total with the matrix translation and scrolls the
			// child by the difference; for example, scale 2, transX 100 and totalDeltaX 20 give
			// deltaX = 50 - 20 = 30. A total of zero skips the correction.
			if (totalDeltaX != 0 && transX > (totalDeltaX * scale)) {
				deltaX = (int) (transX / scale) - totalDeltaX;
				totalDeltaX += deltaX;
				zoomTarget.scrollBy(deltaX, 0);
			}

			if (totalDeltaY != 0 && transY > (totalDeltaY * scale)) {
				deltaY = (int) (transY / scale) - totalDeltaY;
				totalDeltaY += deltaY;
				zoomTarget.scrollBy(0, deltaY);
			}

			if (totalDeltaX != 0 && (totalDeltaX * scale) > -transX) {
				deltaX = -(int) (transX / scale + totalDeltaX);
				totalDeltaX += deltaX;
				zoomTarget.scrollBy(deltaX, 0);
			}

			if (totalDeltaY != 0 && (totalDeltaY * scale) > -transY) {
				deltaY = -(int) (transY / scale + totalDeltaY);
				totalDeltaY += deltaY;
				zoomTarget.scrollBy(0, deltaY);
			}
		}
	}

}
