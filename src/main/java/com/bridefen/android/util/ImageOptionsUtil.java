package com.bridefen.android.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片处理参数工具类
 */
public class ImageOptionsUtil {

	/**
	 * 默认参数设置
	 * 
	 * @return ImageOptions.Builder
	 */
	public static ImageOptions.Builder defaultOptions() {
		// Only the placeholder is stretched to fill the view; the loaded image keeps the library's
		// default scale type.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		return builder;
	}

	/**
	 * 设置文件图片环形处理
	 * 
	 * @param circular
	 * @return ImageOptions.Builder
	 */
	public static ImageOptions.Builder circularOptions(boolean circular) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置图片圆形显示
		builder.setCircular(circular);
		return builder;
	}

	/**
	 * 基本图片尺寸处理
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @return
	 */
	public static ImageOptions.Builder sizeOptions(int sizeWidth, int sizeHeight) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		return builder;
	}

	/**
	 * 基本图片尺寸与图片失败加载失败状态处理
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @param loadingDrawableId
	 * @return
	 */
	public static ImageOptions.Builder sizeAndDrawableOptions(int sizeWidth,
			int sizeHeight, final int loadingDrawableId) {
		// The same drawable is used both while loading and on failure.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		return builder;
	}

	/**
	 * 基本图片尺寸与图片失败加载失败与缩放状态处理
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @param loadingDrawableId
	 * @param scaleType
	 * @return
	 */
	public static ImageOptions.Builder sizeDrawableScaleOptions(int sizeWidth,
			int sizeHeight, final int loadingDrawableId,
			ImageView.ScaleType scaleType) {
		// The placeholder is always FIT_XY; scaleType applies only to the loaded image.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		// 图像视图比例
		builder.setImageScaleType(scaleType);
		return builder;
	}

	/**
	 * 加载图片与缩放方式设置
	 * 
	 * @param loadingDrawableId
	 * @param scaleType
	 * @return
	 */
	public static ImageOptions.Builder drawableScaleOptions(
			final int loadingDrawableId, ImageView.ScaleType scaleType) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		// 图像视图比例
		builder.setImageScaleType(scaleType);
		return builder;
	}

	/**
	 * 加载中与加载失败图片设置，缩放方式为FIT_XY
	 * 
	 * @param loadingDrawableId
	 * @return
	 */
	public static ImageOptions.Builder drawableOptions(
			final int loadingDrawableId) {
		// Both the placeholder and the loaded image are stretched with FIT_XY, so the aspect ratio
		// is not kept.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		// 图像视图比例
		builder.setImageScaleType(ImageView.ScaleType.FIT_XY);
		return builder;
	}

	/**
	 * 基本图片环形与图片失败加载失败状态处理
	 * 
	 * @param loadingDrawableId
	 * @param circular
	 * @return
	 */
	public static ImageOptions.Builder drawableCircularOptions(
			final int loadingDrawableId, final boolean circular) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		// 设置图片圆形显示
		builder.setCircular(circular);
		return builder;
	}

	/**
	 * 基本图片尺寸、环形与图片失败加载失败状态处理
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @param loadingDrawableId
	 * @param circular
	 * @return
	 */
	public static ImageOptions.Builder sizeDrawableCircularOptions(
			int sizeWidth, int sizeHeight, final int loadingDrawableId,
			final boolean circular) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(loadingDrawableId);
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		// 设置图片圆形显示
		builder.setCircular(circular);
		return builder;
	}

	/**
	 * 设置失败加载中的图片
	 * 
	 * @param failureDrawableId
	 * @param loadingDrawableId
	 * @return
	 */
	public static ImageOptions.Builder failureLoadingOptions(
			final int failureDrawableId, final int loadingDrawableId) {
		// Unlike the other builders, this one sets no placeholder scale type.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(failureDrawableId);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		return builder;
	}

	/**
	 * 设置失败加载中的图片与缩放状态
	 * 
	 * @param failureDrawableId
	 * @param loadingDrawableId
	 * @param scaleType
	 * @return
	 */
	public static ImageOptions.Builder failureLoadingScaleOptions(
			final int failureDrawableId, final int loadingDrawableId,
			ImageView.ScaleType scaleType) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(failureDrawableId);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 图像视图比例
		builder.setImageScaleType(scaleType);
		return builder;
	}

	/**
	 * 设置图片尺寸缩放状态与加载中的图片
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @param scaleType
	 * @param loadingDrawableId
	 * @return
	 */
	public static ImageOptions.Builder sizeScaleLoadingOptions(int sizeWidth,
			int sizeHeight, ImageView.ScaleType scaleType,
			final int loadingDrawableId) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		// 图像视图比例
		builder.setImageScaleType(scaleType);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		return builder;
	}

	/**
	 * 设置图片尺寸缩放状态与加载和失败图片
	 * 
	 * @param sizeWidth
	 * @param sizeHeight
	 * @param scaleType
	 * @param loadingDrawableId
	 * @param failureDrawableId
	 * @return
	 */
	public static ImageOptions.Builder sizeScaleDrawablesOptions(int sizeWidth,
			int sizeHeight, ImageView.ScaleType scaleType,
			final int loadingDrawableId, final int failureDrawableId) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// 设置想要的大小
		builder.setSize(sizeWidth, sizeHeight);
		// 图像视图比例
		builder.setImageScaleType(scaleType);
		// 设置加载过程中的图片
		builder.setLoadingDrawableId(loadingDrawableId);
		// 设置加载失败后显示的图片
		builder.setFailureDrawableId(failureDrawableId);
		return builder;
	}

	/**
	 * 设置图片
	 * 
	 * @param iv
	 * @param options
	 * @param uri
	 * @param callback
	 */
	public static void bindImage(ImageView iv, ImageOptions.Builder options,
			String uri, Callback.CommonCallback<Drawable> callback) {
		// A null builder falls back to the library's default options; otherwise a new ImageOptions
		// is built on every call.
		if (options == null) {
			x.image().bind(iv, uri, callback);
		} else {
			x.image().bind(iv, uri, options.build(), callback);
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param iv
	 * @param options
	 * @param uri
	 */
	public static void bindImageWithoutCallback(ImageView iv,
			ImageOptions.Builder options, String uri) {
		if (options == null) {
			x.image().bind(iv, uri);
		} else {
			x.image().bind(iv, uri, options.build());
		}
	}
	
	/**
	 * Always returns null, whatever the arguments.
	 */
	public static File getCachedFile(String url,ImageOptions options){
		return null;
	}

}
