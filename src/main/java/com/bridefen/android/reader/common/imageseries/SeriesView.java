/*
 * Custom view that shows an image series as a slide show, driven both by a timer thread and by
 * swipe gestures. Its constructor starts a BitmapLoader that decodes the frames and, when done,
 * calls startAutoPlay, which runs AutoPlayThread only for clickable regions. Both AutoPlayThread
 * and onScroll change index and the current bitmap, then post a message to handler, whose
 * handleMessage calls invalidate on the thread that built the view. onTouch marks when a finger is
 * down, which pauses auto play, and feeds the gesture detector that calls onScroll.
 */
package com.bridefen.android.reader.common.imageseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.Region;

public class SeriesView extends View implements GestureDetector.OnGestureListener,
		View.OnTouchListener {

	private static String TAG = "ImgSeriesView";

	/**
	 * Created in the constructor, so it belongs to the looper of the thread that builds the view;
	 * background threads only send empty messages through it.
	 */
	protected Handler handler;

	private BitmapLoader loader;

	private Context context;

	private AbsoluteLayout.LayoutParams layoutParams;

	/**
	 * Absolute drag distance from the gesture start, compared with dy in onScroll to tell
	 * horizontal drags from vertical ones.
	 */
	private int dx;

	private int dy;

	private Bitmap currentImage;
	
	private Rect destRect;
	
	/**
	 * Zero-based position of the shown frame, used by backward auto play and by swipes.
	 */
	private int index;
	private int pageCount;
	/**
	 * True between ACTION_DOWN and ACTION_UP; auto play waits while it is set.
	 */
	private boolean touching = false;
	private Region series;
	/**
	 * Loop condition for auto play; setRun(false) ends the loop at its next check.
	 */
	private boolean run = true;
	/**
	 * Set once a swipe has changed the page, so one gesture moves at most one frame; onDown clears
	 * it.
	 */
	private boolean scrolled = false;
	private GestureDetector gestureDetector;

	public SeriesView(Context ctx, AbsoluteLayout.LayoutParams params,
			ReaderConfig layout, LoadOptions settings, Region series) {
		super(ctx);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
		};

		this.context = ctx;
		this.layoutParams = params;
		this.series = series;
		this.pageCount = series.getItems().size();
		this.gestureDetector = new GestureDetector(this);
		setDestRect(params.x, params.y, params.width, params.height);
		if (this.loader == null) {
			this.loader = new BitmapLoader(ctx, params, layout, settings,
					series, this);
		}

		if (loader != null) {
			// Decoding starts at once on the loader's own thread.
			this.loader.start();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loader == null) {
			return;
		}
		// Until something sets an image, the first decoded frame is used; before it exists nothing
		// is drawn.
		if(this.getCurrentImage()==null){
			this.setCurrentImage(loader.bitmapAt(0));
		}
		if(this.getCurrentImage()==null || this.getCurrentImage().isRecycled()){
			return;
		}

		int saveCount = canvas.getSaveCount();
		canvas.save();
        //考虑padding值
        canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
        
        if(destRect==null)
        	canvas.drawBitmap(this.getCurrentImage(), 0, 0, null);
        else{
        	// Scales the bitmap to the layout width and height on every draw, then draws it into
        	// destRect, which has that same size.
        	canvas.drawBitmap(scaleBitmap(this.getCurrentImage(), layoutParams.width, layoutParams.height), null, destRect, null);
        }
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * x and y are not used, so the rectangle starts at the view origin; with width or height 0 or
	 * less destRect stays unset and onDraw draws the bitmap unscaled.
	 */
	public void setDestRect(int x, int y, int destWidth, int destHeight){
		//目标矩形的值
		if(destWidth>0 && destHeight>0){
			destRect = new Rect();
			destRect.left=0;
			destRect.top=0;
			destRect.right=destWidth;
			destRect.bottom=destHeight;
		}
	}
	
	/**
	 * 开始自动播放
	 */
	public void startAutoPlay(){
		if(series.isClickable()){
			// Series that are not clickable get no auto play and change only by swiping.
			new AutoPlayThread().start();
		}
	}
	
	private class AutoPlayThread extends Thread{

		public void run(){
			if(loader==null) return;
			
				//如果设置有默认等待时间,则sleep一段时间，再开始播放图片
				if(series.getTimestamp()>0){
					SystemClock.sleep(series.getTimestamp());
				}
			
				while(isRunning()) {
					Log.v(TAG, "run...");
					if(touching==false){
						FrameNode frame=null;
						
						// Visible series play backwards: from index 0 it jumps to the last frame,
						// then counts down, so 4 frames give 0, 3, 2, 1, 0.
						if(series.isVisible()){
							if(index==0){
								frame=loader.frameAt(pageCount-1);
								index = pageCount-1;
							}else{
								frame=loader.frameAt(--index);
							}
						}else
							frame=loader.nextFrame();
						
						// A null frame leaves the image as it is and sleeps 0 ms before the stop
						// check.
						long timestamp = 0;
						if(frame!=null){
							setCurrentImage(frame.bitmap);
							timestamp = frame.duration;
						}
						
						if(handler==null){
							break;
						}else{
							Message message = handler.obtainMessage();
							handler.sendMessage(message);
						}
						
						// Each frame stays up for its own duration in milliseconds before the next
						// step.
						SystemClock.sleep(timestamp);
						
						if(series.isVisible()){
							if(index==0){//表示全部滑过一遍,从最后一张幻灯到第一张要停止
								break;
							}
						}else{
							// Stops when nextFrame returns null (a series without frames). A clickable
							// region with level -1 loops forever; anything else stops at the last frame.
							if(frame==null){
								break;
							}
							if(frame.next==null){
								if(!series.isClickable()||series.getLevel()!=-1){//循环播放时，从最后一张幻灯到第一张不停止
									break;
								}
							}
						}
					}else{
						SystemClock.sleep(10);//手指点击住了，自动播放出于迟滞状态,每隔几毫秒刷新状态
					}
				}
			}
	}
	
	public boolean isRunning(){
		return this.run;
	}
	
	public void setRun(boolean _run){
		this.run = _run;
	}

	public boolean onDown(MotionEvent e) {
		// Lets each new gesture change the page again.
		scrolled = false;
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		dx = (int) Math.abs(e2.getX() - e1.getX());

		dy = (int) Math.abs(e2.getY() - e1.getY());
        
		//控制垂直滚动不翻页
		if(!scrolled){
			// A rightward drag on a horizontal series or a downward drag on a vertical one
			// advances, wrapping from the last frame to the first, and the opposite drag steps
			// back; with pageCount 3, index 2 advances to 0.
			if((series.getAlias().equalsIgnoreCase("horizontal") && e2.getX()>e1.getX() && dx>dy) 
					|| (series.getAlias().equalsIgnoreCase("vertical") && e2.getY()>e1.getY() && dy>dx)){
				scrolled = true;
				if(index==pageCount-1){
					this.setCurrentImage(loader.bitmapAt(0));
					index = 0;
				}else{
					index++;
					this.setCurrentImage(loader.bitmapAt(index));
				}
			}else if((series.getAlias().equalsIgnoreCase("horizontal") && e2.getX()<e1.getX() && dx>dy)
					|| (series.getAlias().equalsIgnoreCase("vertical") && e2.getY()<e1.getY() && dy>dx)){
				scrolled = true;
				if(index==0){
					this.setCurrentImage(loader.bitmapAt(pageCount-1));
					index = pageCount-1;
				}else{
					index--;
					this.setCurrentImage(loader.bitmapAt(index));
				}
			}
		}

		// A redraw is requested after every scroll event, even one that changed no page; true
		// tells the detector the event was used.
		if (handler != null) {
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
			return true;
		}

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Clickable series that are not scrollable leave touches to other views and never set
		// touching.
		if(series.isClickable() && !series.isScrollable()){
        	return false;
        }
        Reader reader = null;
	    if(context instanceof Reader){
	    	reader=(Reader)context;
	    }
	    if(reader!=null){
	    	// Inside a Reader, stops the view pager and page scroller from taking over the drag,
	    	// so swipes reach this view.
	    	reader.viewPager.requestDisallowInterceptTouchEvent(true);
	    	reader.pageScroll.requestDisallowInterceptTouchEvent(true);
	    }
        if(event.getAction() == MotionEvent.ACTION_DOWN){
        	touching = true;
        }else if(event.getAction() == MotionEvent.ACTION_UP){
        	touching = false;
        }
        
        gestureDetector.onTouchEvent(event);
		return true;
	}
	
	public Bitmap getCurrentImage() {
		return currentImage;
	}

	private Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

		 if (null == bitmap || bitmap.isRecycled()) {    
			 return null;    
		 }
	      return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
		
	}

	public void setCurrentImage(Bitmap currentImage) {
		this.currentImage = currentImage;
	}

}
