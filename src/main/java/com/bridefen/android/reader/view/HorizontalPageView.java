/*
 * A horizontal scroller that shares drags with two scrollers held by the Reader activity,
 * viewPager and pageScroll. It remembers the previous touch point and, on each move, uses
 * requestDisallowInterceptTouchEvent to decide whether it or a parent owns the gesture. At the
 * left edge dragging right, or at the right edge dragging left, it releases viewPager so the
 * parent can change pages, and a mostly vertical move releases pageScroll. When the context is not
 * a Reader, reader stays null and only the view's own scrolling runs.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.bridefen.android.reader.mainfile.Reader;

public class HorizontalPageView extends HorizontalScrollView {
    /**
     * Position of the previous event, refreshed after each event that doesn't return early; the
     * move tests compare the current event against it.
     */
    PointF touchPoint = new PointF();
    private Reader reader;
    
    public HorizontalPageView(Context context) {
        super(context);
        if (context instanceof Reader) {
            reader = (Reader) context;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
    	if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: with scrollX at 0 and the finger moving from x 100 to 120, the content
            // can't move further left, so the move goes back to viewPager.
            if ((this.getScrollX() == 0) && (event.getX() > touchPoint.x)) {
                if (reader != null) {
                    reader.viewPager.requestDisallowInterceptTouchEvent(false);
                }
                 return false;
            } else if ((this.getScrollX() + getWidth() >= computeHorizontalScrollRange())
                    && (event.getX() < touchPoint.x)) {
                if (reader != null) {
                    reader.viewPager.requestDisallowInterceptTouchEvent(false);
                }
                 return false;
            } else if ((int) Math.abs(event.getY() - touchPoint.y) > (int) Math.abs(event.getX() - touchPoint.x)) {
                if (reader != null) {
                    reader.pageScroll.requestDisallowInterceptTouchEvent(false);
                }
                 return false;
            } else {
                if (reader != null) {
                    reader.pageScroll.requestDisallowInterceptTouchEvent(true);
                }
            }
        }

    	touchPoint.set(event.getX(), event.getY());

        if (reader != null) {
            reader.viewPager.requestDisallowInterceptTouchEvent(true);
            reader.pageScroll.requestDisallowInterceptTouchEvent(true);
        }
        return  super.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Down and up are passed to onTouchEvent so that touchPoint and the parent flags are reset
    	// even when a child would get the event.
    	if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
    		this.onTouchEvent(event);
    	if (event.getAction() == MotionEvent.ACTION_MOVE) {
    		if (event.getX() == touchPoint.x) {
                return false;
            } else if ((this.getScrollX() == 0) && (event.getX() > touchPoint.x)) {
                if (reader != null) {
                    reader.viewPager.requestDisallowInterceptTouchEvent(false);
                }
                 return false;
            } else if ((this.getScrollX() + getWidth() >= computeHorizontalScrollRange())
                    && (event.getX() < touchPoint.x)) {
                if (reader != null) {
                    reader.viewPager.requestDisallowInterceptTouchEvent(false);
                }
                 return false;
            } else if ((int) Math.abs(event.getY() - touchPoint.y) > (int) Math.abs(event.getX() - touchPoint.x)) {
                if (reader != null) {
                    reader.pageScroll.requestDisallowInterceptTouchEvent(false);
                }
            }else {
            	// A mostly horizontal move away from both edges is claimed, so children stop
            	// receiving it and onTouchEvent scrolls.
            	return true;
            }
        }

    	touchPoint.set(event.getX(), event.getY());

        if (reader != null) {
            reader.viewPager.requestDisallowInterceptTouchEvent(true);
        }
        return  false;
    }
  
}
