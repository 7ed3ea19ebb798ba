/*
 * Lets the user drag and pinch-zoom the picture in an ImageView by editing a Matrix, and treats a
 * quick press and release as a click. ACTION_DOWN copies the view's matrix into matrix and
 * savedMatrix, records the touch point and enters drag mode. A second finger more than 10 px away
 * records the finger gap and midpoint and switches to zoom mode. Each move rebuilds matrix from
 * savedMatrix plus one translation or scale. On release, clampToBounds limits the scale or pulls
 * the edges back, using the mode and lockDirection shared with onTouch, and then both are reset.
 */
package com.bridefen.android.reader.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageTouchListener implements View.OnTouchListener {
	static final int MODE_NONE = 0;	//无事件
	static final int MODE_DRAG = 1;	//拖拽事件
	static final int MODE_ZOOM = 2;	//双指缩放事件
	static final int DIRECTION_HORIZONTAL = 1; //水平方向
	static final int DIRECTION_VERTICAL = 2;	//垂直方向
	static final float MIN_SCALE = 1;		//最小缩放倍数
	static final float MAX_SCALE = 3;		//最大缩放倍数
	
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	
	/**
	 * Names the axis that is not moved: DIRECTION_VERTICAL is set when the image is shorter than
	 * the view and only x moves. clampToBounds then skips corrections on that axis.
	 */
	int lockDirection = 0;	//锁定的方向参数，拖动时使用
	int mode = MODE_NONE;	//默认为无事件
	
	PointF startPoint = new PointF();	//拖拽事件起点
	PointF pinchCenter = new PointF();	//双指中点
	private ImageView imageView;
	/**
	 * Finger gap when the pinch started; moves scale by newDistance / oldDistance, so 100 px
	 * growing to 150 px gives 1.5.
	 */
	float oldDistance = 1f;	//双指间距离 
	
	/**
	 * Set on each ACTION_DOWN; a release less than 200 ms later counts as a click.
	 */
	private long lastTouchTime =System.currentTimeMillis();
	
	boolean initialized = true;

	private int viewWidth;	//控件的宽
	private int viewHeight;	//控件的高
	private int imageWidth;	//图片宽
	private int imageHeight;	//图片高
	/**
	 * Start at the image size (scale 1) and change only in clampToBounds after a zoom; drag reads
	 * them to decide which axes may move.
	 */
	private float scaledWidth;	//图片缩放后的宽
	private float scaledHeight;	//图片缩放后的高
	/**
	 * The view and image sizes are stored once here and never updated afterwards.
	 */
	public ImageTouchListener(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		this.scaledWidth = imageWidth;
		this.scaledHeight = imageHeight;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener must be attached to an ImageView, or this cast throws ClassCastException.
		imageView = (ImageView) v;
		
		// Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
		// finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP: 	//多点事件结束
		case MotionEvent.ACTION_UP: {
			//单击事件，如果在200毫秒内action_down，action_up则是单击
			if (System.currentTimeMillis() - lastTouchTime < 200) {
				// A click returns at once: no clamping, no matrix update, and mode keeps its
				// value.
				imageView.performClick();
				return true;
			}
			// Runs before mode is reset because clampToBounds chooses its branch from the current
			// mode.
			clampToBounds();
			mode = MODE_NONE;
			lockDirection = 0;
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			System.out.println("dd");
			// Starting from the view's current matrix lets a new gesture continue from where the
			// last one left the image.
			matrix.set(imageView.getImageMatrix());
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());	//记录起点
			mode = MODE_DRAG;
			lastTouchTime = System.currentTimeMillis();
			break;
		}
		
		case MotionEvent.ACTION_POINTER_DOWN: {	//多点事件
			System.out.println("aaa");
			oldDistance = distance(event);			//获得双指距离
			// Below 10 px the gesture stays in drag mode; this avoids dividing later by a
			// near-zero gap.
			if(oldDistance > 10f) {
				savedMatrix.set(matrix);
				midPoint(pinchCenter, event);		//获得双指中点
				mode = MODE_ZOOM;
			}
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			if (mode == MODE_DRAG) {
				// Each move restarts from savedMatrix and applies the full offset from startPoint,
				// so offsets don't pile up across move events.
				matrix.set(savedMatrix);
				/*
				 * 如果图片的高 小于 控件高 并且 图片的宽 小于 控件的宽
				 */
				if (scaledHeight < viewHeight && scaledWidth < viewWidth) {
					// An image smaller than the view on both axes cannot be dragged; the rest of
					// this gesture does nothing.
					mode = MODE_NONE;
				} else if (scaledHeight < viewHeight) {
					matrix.postTranslate(event.getX() - startPoint.x, 0);
					lockDirection = DIRECTION_VERTICAL;
				} else if (scaledWidth < viewWidth) {
					lockDirection = DIRECTION_HORIZONTAL;
					matrix.postTranslate(0, event.getY() - startPoint.y);
				} else {
					matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				}
			}
			else if (mode == MODE_ZOOM) {
				float newDistance = distance(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					// Example: the gap grows from 100 to 200 px, so the saved matrix is scaled by
					// 2 around the pinch midpoint.
					float tScale = newDistance / oldDistance;
					matrix.postScale(tScale, tScale, pinchCenter.x, pinchCenter.y);
				}
			}
			break;
		}
		}
		
		// Every handled event except the click pushes the matrix to the view, including the
		// clamped result on release.
		imageView.setImageMatrix(matrix);
		return true;	//如果事件不在此处理，则需要返回false
	}
	
	/*
	 * 获得双指间的距离
	 */
	private float distance(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/*
	 * 获得双指之间的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * 调整图片的位置以及放大倍数，使其居中
	 */
	private void clampToBounds() {
		float [] values = new float[9];
		matrix.getValues(values);
		if (mode == MODE_ZOOM) {
			// Only MSCALE_X is checked because zoom always scales x and y by the same factor.
			if (values[Matrix.MSCALE_X] < MIN_SCALE) { //图片的x轴缩放率小于最小缩放率
				matrix.reset();
				centerImage();
				// Under the minimum, the matrix is rebuilt from scratch and centred, which
				// restores scale 1.
				scaledWidth = imageWidth;				//图片缩放后的宽等于图片
				scaledHeight = imageHeight;				//图片缩放后的高等于图片
			} else if (values[Matrix.MSCALE_X] > MAX_SCALE) {
				matrix.reset();
				// Over the maximum, scale 3 is applied about the origin, which drops any
				// translation and puts the image at the top-left.
				matrix.postScale(MAX_SCALE, MAX_SCALE);
				
				scaledWidth = imageWidth * MAX_SCALE;	//图片缩放后的宽
				scaledHeight = imageHeight * MAX_SCALE;	//图片缩放后的高
			} else {
				// Example: a 200x100 image at scale 1.5 records 300x150.
				scaledWidth = imageWidth * values[Matrix.MSCALE_X];
				scaledHeight = imageHeight * values[Matrix.MSCALE_X];
			}
		} else if (mode == MODE_DRAG) {
			// A left edge dragged past 0 is moved back, so MTRANS_X 40 adds a shift of -40.
			if (values[Matrix.MTRANS_X] > 0 && lockDirection != DIRECTION_HORIZONTAL) {
				matrix.postTranslate(-values[Matrix.MTRANS_X], 0);	//在x方向平移，平移到0点
			}
			if (values[Matrix.MTRANS_Y] > 0 && lockDirection != DIRECTION_VERTICAL) {
				matrix.postTranslate(0, -values[Matrix.MTRANS_Y]);	//在y方向平移，平移到0点
			}
			// These checks use values read before the earlier shifts. Example: view 480, MTRANS_X
			// -200, width 600 leaves the right edge at 400, so a shift of 80 brings it to 480.
			if (values[Matrix.MTRANS_X] + scaledWidth < viewWidth && lockDirection != DIRECTION_HORIZONTAL) {
				
				matrix.postTranslate(viewWidth - values[Matrix.MTRANS_X] - scaledWidth, 0);
			}
			if (values[Matrix.MTRANS_Y] + scaledHeight < viewHeight && lockDirection != DIRECTION_VERTICAL) {
				matrix.postTranslate(0, viewHeight - values[Matrix.MTRANS_Y] - scaledHeight);
			}
		}
		Log.v("MulitPoint", "x:  " + values[Matrix.MTRANS_X] + "y: " + values[Matrix.MTRANS_Y] 
				+ "sx: " + values[Matrix.MSCALE_X]+"sy: " + values[Matrix.MSCALE_Y]);
	}
	
	/**
	 * 图像居中
	 */
	private void centerImage() {
		if (imageWidth <= viewWidth && imageHeight <= viewHeight) { //图像的宽、高均小于屏幕的宽、高
			// Integer division drops any odd pixel; a 300 px image in a 480 px view is offset by
			// 90.
			matrix.postTranslate((viewWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2);
			imageView.setImageMatrix(matrix);
		} else if (imageWidth>viewWidth && imageHeight<=viewHeight) { //图像宽大于屏幕，高小于屏幕
    	    matrix.postTranslate(0, (viewHeight - imageHeight) / 2);
    	    imageView.setImageMatrix(matrix);
    	 } else if (imageWidth<=viewWidth && imageHeight>viewHeight) {
    	     matrix.postTranslate((viewWidth - imageWidth) / 2, 0);
    	     imageView.setImageMatrix(matrix);
    	  } else if (imageWidth>viewWidth && imageHeight>viewHeight) {
    		  // A larger image gets negative offsets so that its middle sits at the middle of the
    		  // view.
    		  matrix.postTranslate(-(imageWidth - viewWidth) / 2, 
    				  				-(imageHeight - viewHeight) / 2);
    	      imageView.setImageMatrix(matrix);
    	  } else {
    	     matrix.postTranslate(0, 0);
    	     imageView.setImageMatrix(matrix);
    	  }
    	
	}

}
