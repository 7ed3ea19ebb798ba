/*
 * Page layer that shows one frame's image through the shared ImageLoader, storing it under the app
 * directory. With no root it only fills the image view it already holds; with a root it renders
 * itself first and then asks for an image sized to its page layout parameters.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;
import android.text.TextUtils;

import com.bridefen.android.AppConfig;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.image.ImageLoader;
import com.bridefen.android.reader.layout.PageLayer;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.io.File;

public class PaperImageItem extends PageLayer {
	
	public static final String TAG = "PaperImgLayoutItem";

	public PaperImageItem(Frame lt) {
		super(lt);
	}
	
	/**
	 * Always returns true; an empty source skips the image request in both branches.
	 */
	public boolean loadImage(Context ctx, AbsoluteLayout root, ReaderConfig config, LoadOptions params) {
		final ImageLoader loader  = ImageLoader.getInstance(ctx);
		loader.setPlaceholderResource(R.drawable.vc_reader_paper_default_bitmap);
		
		// The app directory is created first because image files are stored under it, in the
		// folder named by the news id of the frame's content.
		final File appDirectory = new File(AppConfig.getAppDir(ctx));
		if( !appDirectory.exists() ){
			appDirectory.mkdirs();
		}
		
		// The null-root path serves callers that have already placed the image view, as
		// PaperPageLayout2 does after setImageView.
		if( root == null ){
			if( !TextUtils.isEmpty(config_.getSource())) {
				loader.displayImage(AppConfig.getAppDir(ctx)+"/"+config_.getResource().getPosition(), config_.getSource(), imageView, null, null) ;
			}
		} else {
			// render itself first
			render(ctx, root, config, params);
			if( !TextUtils.isEmpty(config_.getSource()) ) {
				// The sized request reads pageParams width and height, so it comes after render
				// has run.
				loader.displayImageSized(AppConfig.getAppDir(ctx)+"/"+config_.getResource().getPosition(), config_.getSource(), imageView, null, pageParams.width, pageParams.height, null, null);
			}
		}
		
		return true;
	}	



}
