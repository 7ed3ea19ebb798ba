/*
 * Base for items that draw one page element into the reader's absolute layout. Subclasses
 * implement render, usually sizing their views with createLayoutParams, and record every view they
 * add in the views list. clearViews then walks that list to stop, release and detach each one.
 * applyAnimation maps effect names to view animations and is used, for example, when an image
 * finishes loading.
 */
package com.bridefen.android.reader.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.common.gif.GifView;
import com.bridefen.android.reader.common.video.VideoView;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.ImageView;

import java.util.List;

/**
 * 布局项基类
 * 
 * */
public abstract class LayoutItem {
	/**
	 * 元素绘制过程中创建的View对象引用列表
	 */
	private List<View> views = null;

	/** 元素所在的新闻序号 */
	private int pageIndex;

	/** 接口渲染回调方法 */
	public abstract boolean render(Context context,
			com.bridefen.android.reader.view.AbsoluteLayout layout,
			ReaderConfig config, LoadOptions loadOptions);

	/** 建立layout参数 */
	public static AbsoluteLayout.LayoutParams createLayoutParams(
			final ReaderConfig config, int left, int top, int width, int height) {

		// Each value is scaled by config.getLineSpacing(), and left and top are then offset by
		// config.getOrientation() and config.getViewMode(); the int cast truncates the fraction.
		// Example: offset 10, factor 1.5, left 101 gives 10 + 151.5 = 161.5, stored as 161.
		int adjustedLeft = (int) (config.getOrientation() + left
				* config.getLineSpacing());
		int adjustedTop = (int) (config.getViewMode() + top
				* config.getLineSpacing());
		int adjustedWidth = (int) (width * config.getLineSpacing());
		int adjustedHeight = (int) (height * config.getLineSpacing());

		// Android's AbsoluteLayout.LayoutParams takes width and height before x and y.
		return new AbsoluteLayout.LayoutParams(
				adjustedWidth, adjustedHeight, adjustedLeft, adjustedTop);
	}

	public void clearViews(com.bridefen.android.reader.view.AbsoluteLayout layout) {
		if (layout == null || getViews() == null || getViews().size() < 1)
			return;

		// Each view is torn down according to its type, with the first matching type winning, and
		// is then removed from the layout. The list keeps its entries, so the views are still
		// referenced afterwards.
		for (View view : getViews()) {
			if (view instanceof VideoView) {
				// A VideoView that cannot pause is removed from the layout without being paused or
				// released.
				if (((VideoView) view).canPause()) {
					((VideoView) view).pause();
					((VideoView) view).release();
				}
			} else if (view instanceof ImageView) {
				// 图片销毁
				if (view.getTag() != null
						&& !view.getTag().toString().equalsIgnoreCase("")) {
					// The tag string is the cache key, so an untagged or empty-tagged image
					// releases nothing.
					BitmapCache.getInstance().releaseByPath(
							view.getTag().toString());
				}
			} else if (view instanceof GifView) {
				// 停止gif绘制
				((GifView) view).setRun(false);
			} else if (view instanceof ViewGroup) {
				((ViewGroup) view).removeAllViews();
			}
			// 从layout上移除
			layout.removeView(view);
		}
	}

	/**
	 * 为元素添加动画
	 * 
	 * */
	public static void applyAnimation(Context context, View view, String effect) {
		// A null or empty effect picks the default fade-in. Other names are matched
		// case-sensitively, and an unknown name also falls back to the default.
		if (TextUtils.isEmpty(effect)) {
			view.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.defaut_fade_in));
		} else if (view != null) {
			// Some names share a resource: both zoom effects use fade, and both fade_in and
			// fade_out use fade_in.
			if (effect.equals("zoomfromcenter")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade));
			} else if (effect.equals("topmovetodown")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.push_tail_in));
			} else if (effect.equals("rightmovetoleft")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.push_left_in));
			} else if (effect.equals("leftmovetoright")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.push_right_in));
			} else if (effect.equals("fartonear")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.hyperspace_in));
			} else if (effect.equals("downmovetotop")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.push_head_in));
			} else if (effect.equals("zoomtoscreen")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade));
			} else if (effect.equals("fade_out")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade_in));
			} else if (effect.equals("fade_in")) {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade_in));
			} else if (effect.equals("left_rolling_over_right")) {

				// The four rolling effects use property animators instead of setAnimation: a 500
				// ms rotation, here rotationY from 180 to 360, runs together with alpha going from
				// 0 to 1, and the set is started immediately.
				ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view,
						"rotationY", 180f, 360f);
				rotateAnimator.setDuration(500);

				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator animator = ObjectAnimator.ofFloat(view,
						"alpha", 0f, 1f);
				animator.setDuration(500);

				animatorSet.playTogether(rotateAnimator, animator);
				animatorSet.start();
			} else if (effect.equals("right_rolling_over_left")) {
				ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view,
						"rotationY", 180f, 0f);
				rotateAnimator.setDuration(500);

				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator animator = ObjectAnimator.ofFloat(view,
						"alpha", 0f, 1f);
				animator.setDuration(500);

				animatorSet.playTogether(rotateAnimator, animator);
				animatorSet.start();
			} else if (effect.equals("top_rolling_over_down")) {

				// The vertical variants rotate around the x axis; this one ends at 0, and
				// down_rolling_over_top ends at 360.
				ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view,
						"rotationX", 180f, 0f);
				rotateAnimator.setDuration(500);

				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator animator = ObjectAnimator.ofFloat(view,
						"alpha", 0f, 1f);
				animator.setDuration(500);

				animatorSet.playTogether(rotateAnimator, animator);
				animatorSet.start();
			} else if (effect.equals("down_rolling_over_top")) {

				ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view,
						"rotationX", 180f, 360f);
				rotateAnimator.setDuration(500);

				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator animator = ObjectAnimator.ofFloat(view,
						"alpha", 0f, 1f);
				animator.setDuration(500);

				animatorSet.playTogether(rotateAnimator, animator);
				animatorSet.start();
			} else {
				view.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.defaut_fade_in));
			}
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setViews(List<View> views) {
		this.views = views;
	}

	/**
	 * 获取元素绘制过程中创建的View对象引用列表
	 */
	public List<View> getViews() {
		return views;
	}

	/**
	 * Shows a book image at the given place: a GifView for a gif, else an ImageView loaded off the
	 * UI thread. The view is added to the layout and tracked in the views list.
	 */
	protected View addImage(Context context, com.bridefen.android.reader.view.AbsoluteLayout layout,
			ReaderConfig config, LoadOptions loadOptions, String file, AbsoluteLayout.LayoutParams params) {
		View view;
		// A case-sensitive suffix test picks a GifView, which is also registered with
		// ViewStateManager.
		if (file.endsWith("gif")) {
			view = new com.bridefen.android.reader.util.ImageFactory().createGifView(config, context, file, loadOptions, params);
			com.bridefen.android.reader.util.ViewStateManager.getInstance().addGifView(view);
		} else {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			// No listener is passed, so images added this way get no load animation.
			com.bridefen.android.reader.util.ImageLoadExecutor.getInstance().load(imageView, context, config, file,
					loadOptions, params, null);
			view = imageView;
		}
		layout.addView(view, params);
		if (views == null)
			views = new java.util.ArrayList<View>();
		views.add(view);
		return view;
	}
}
