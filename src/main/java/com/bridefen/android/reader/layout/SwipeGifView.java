/*
 * Lets the user scrub through a GIF's frames by dragging. Each scroll callback from the
 * GestureDetector steps one frame forward when the finger is right of where it went down, and one
 * frame back otherwise, wrapping at both ends. After choosing the frame, it sends an empty message
 * to the inherited handler. With no handler, the scroll is reported as not consumed. onTouch stops
 * the reader's pager and page scroll from intercepting the gesture, and the view measures itself
 * to the last size given to setSize.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bridefen.android.reader.common.gif.GifView;
import com.bridefen.android.reader.mainfile.Reader;

public class SwipeGifView extends GifView implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	/**
	 * Index of the frame on show, kept in step with currentFrame and always between 0 and the
	 * frame count minus one.
	 */
	private int frameIndex;
	private int width;
	private int height;
    private GestureDetector gestureDetector;
    private Context context;
	public SwipeGifView(Context context, String filePath, String dtdId) {
		super(context, filePath, dtdId);
		System.out.println("www");
		frameIndex = 0;
		gestureDetector = new GestureDetector(this);
		this.context = context;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean returnValue = false;
		// The comparison is against the down position, not the previous move, so one long drag to
		// the right steps forward on every scroll event. With 5 frames, index 4 wraps to 0, and
		// stepping back from 0 gives 4.
		if (e2.getX() > e1.getX()) {
			if (frameIndex == (frames.getCount() - 1)) {
				this.currentFrame = frames.getFrame(0);
				frameIndex = 0;
			} else {
				frameIndex = frameIndex + 1;
				this.currentFrame = frames.getFrame(frameIndex);
			}

		} else {
			if (frameIndex == 0) {
				this.currentFrame = frames.getFrame(frames.getCount() - 1);
				frameIndex = frames.getCount() - 1;
			} else {
				frameIndex = frameIndex - 1;
				this.currentFrame = frames.getFrame(frameIndex);
			}

		}
		if(null!=handler){
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
			returnValue= true;
		}
		return returnValue;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	 // 添加滑动事件
	 @Override
	 public boolean onTouch(View view, MotionEvent event) {
	 // Only a Reader context has its pager and page scroll told not to intercept. The event always
	 // goes to the detector and is always consumed.
	 Reader reader = null;
	 if(context instanceof Reader){
		 reader = (Reader)context;
	 }
	 if(null!=reader){
		 reader.viewPager.requestDisallowInterceptTouchEvent(true);
		 reader.pageScroll.requestDisallowInterceptTouchEvent(true);
	 }
	 
	
	 gestureDetector.onTouchEvent(event);
	 return true;
	 }

	@Override
	public void setSize(int width, int height) {

		this.height = height;
		this.width = width;
		super.setSize(width,height);
	}
	
	   /**
     * Measures the view to the size last passed to setSize.
     */
    @Override protected void onMeasure(int widthMeasureSpec, 
                                        int heightMeasureSpec) {
    	// Width and height stay 0 until setSize is called, so the view measures to nothing before
    	// then.
    	setMeasuredDimension(width, height);
    }
}
