/*
 * A vertical ScrollView that keeps a drag only while it can scroll vertically itself. A mostly
 * horizontal drag, or one that would scroll past its top or bottom edge, is handed back to the
 * reader's pageScroll. Both onTouchEvent and onInterceptTouchEvent compare the current point with
 * touchDown and switch requestDisallowInterceptTouchEvent on pageScroll to match. A quick tap with
 * no vertical movement fires the HidePageCallback.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.bridefen.android.reader.layout.HidePageCallback;
import com.bridefen.android.reader.mainfile.Reader;

public class PageScrollView  extends ScrollView{
	
	
	/**
	 * Set on each event that onTouchEvent keeps and on each non-move event that
	 * onInterceptTouchEvent sees, so a move is tested against the latest such point rather than
	 * the start of the gesture.
	 */
	PointF touchDown = new PointF();
	
	/**
	 * Y and time of the last ACTION_DOWN, compared on ACTION_UP to detect a tap.
	 */
	float downY = 0;
	
	long downTime = 0;
	
	private HidePageCallback pageCallback;
	
	private Reader reader;

	/**
	 * reader is set only for a Reader context; otherwise every parent-disallow call is skipped.
	 */
	public PageScrollView(Context context) {
		super(context);
		if (context instanceof Reader) {
			reader = (Reader) context;
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_MOVE){
        	// A horizontal step larger than the vertical one goes to the parent, e.g. dx 30 and dy
        	// 5.
        	if((int)Math.abs(event.getY()-this.touchDown.y)<(int)Math.abs(event.getX()-this.touchDown.x)){
        		if (reader != null) {
        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
		        }
        		return false;
        	}else if(getScrollY()==0 && event.getY()>this.touchDown.y){
        		if (reader != null) {
        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
		        }
        		return false;
        	}else if(getScrollY()+getHeight()>=computeVerticalScrollRange() && event.getY()<this.touchDown.y){
        		if (reader != null) {
        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
		        }
        		return false;
        	}
        }
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	downY = event.getY();
        	downTime = System.currentTimeMillis();
        }
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	// A tap has the same Y as at down and lasts under 100 ms; a 150 ms press or any
        	// vertical shift does not count.
        	if(pageCallback!=null && downY == event.getY() && System.currentTimeMillis()-downTime<100){
        		pageCallback.onPageHidden();
	        }
        }

        touchDown.set(event.getX(), event.getY());
        
        if (reader != null) {
			// Every event handled here asks pageScroll not to intercept the rest of the gesture.
			reader.pageScroll.requestDisallowInterceptTouchEvent(true);
        }
        
        return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down and up also go through onTouchEvent, so downY, downTime and the tap check are
		// updated even when a child view handles these events.
		if (ev.getAction() == MotionEvent.ACTION_DOWN | ev.getAction() == MotionEvent.ACTION_UP) {
			onTouchEvent(ev);
		}

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			
			// A move with no vertical change is never intercepted; any other move is intercepted
			// unless it hits one of the hand-over cases.
			if (ev.getY() != touchDown.y) {
	        	if((int)Math.abs(ev.getY()-this.touchDown.y)<(int)Math.abs(ev.getX()-this.touchDown.x)){
	        		if (reader != null) {
	        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
			        }
	        		return false;
	        	}else if(getScrollY()==0 && ev.getY()>this.touchDown.y){
	        		if (reader != null) {
	        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
			        }
	        		return false;
	        	}else if(getScrollY()+getHeight()>=computeVerticalScrollRange() && ev.getY()<this.touchDown.y){
	        		if (reader != null) {
	        			reader.pageScroll.requestDisallowInterceptTouchEvent(false);
			        }
	        		return false;
	        	}else{
	        		// A vertical scroll this view can perform: take the gesture from the child
	        		// views.
	        		return true;
	        	}        	
			}
		} else {
			touchDown.set(ev.getX(), ev.getY());
			if (reader != null) {
				reader.pageScroll.requestDisallowInterceptTouchEvent(true);
	        }
		}
		return false;
	}
	
	public void setHidePageCallBack(HidePageCallback callback) {
        pageCallback = callback;
    }

}
