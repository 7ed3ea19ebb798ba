/*
 * Shows a video element in a VideoView laid over the element's content area and tracks how long it
 * was watched. Decrypted copies are kept under the temp directory by their relative name, so later
 * showings reuse them. Background threads write these copies and hand playback back to the view.
 * Finishing, an error or a tap ends the session through the inherited notifyFocus and reportFocus;
 * a tap also removes the view from the layout. The hosting ButtonElement is passed to the
 * superclass constructor.
 */
package com.bridefen.android.reader.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.video.VideoView;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.util.AssetUtils;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.io.File;
import java.io.IOException;

//播放视频类
public class VideoElement extends FocusDestLayout {

	/**
	 * Shown only while the first encrypted copy for source type 1 is being written.
	 */
	private ProgressDialog progressDialog = null;

	public VideoElement(BookInfo panel, ButtonElement parent) {
		super(panel, parent);

	}

	/**
	 * Starts playback as soon as the view is built, or, the first time an encrypted video is shown,
	 * once its decrypted copy is written. The play source depends on three things: an
	 * "http" prefix, the source type, and the load mode (1 means encrypted).
	 */
	@Override
	public boolean render(final Context context, AbsoluteLayout layout,
			ReaderConfig config, LoadOptions options) {
		// endTime is set on completion or on a tap, just before reportFocus, so the two times
		// bracket the viewing.
		this.startTime = System.currentTimeMillis();
		this.context = context;
		 final VideoView video = new VideoView(context);
		String	videoName = item.getFileName();
		if(videoName.startsWith("http")){ // 直接播放网络路径上的文件
			playVideo(context, videoName, video, 0);
		}else { 
			
			   if(config.getSourceType() == 1) {
			   
			      if(config.getLoadMode() == 1) {   // 加密模式
			    	// An existing decrypted copy is reused; only a missing one triggers the
			    	// download.
			    	String  destFilePath = StoragePaths.tempDir + "/" + videoName; //  解密缓存路径  
			    	File  tempFile = new File(destFilePath);
			    	if (!tempFile.exists()) {
			    		tempFile.getParentFile().mkdirs();  // 创建文件
			    		 // The dialog is indeterminate and cannot be cancelled. The download runs on
			    		 // its own thread; the dialog is hidden and the copy played once it returns.
			    		 progressDialog = ProgressDialog.show(context, null, "loading.....", true, false);
			    		new Thread(new Runnable() {
			    			@Override
			    			public void run() {
			    				AssetStore.download(context, config.getSourceType(), config.getCacheDir(), (config.getBasePath()  + videoName), destFilePath);  // 缓存解密文件
			    				// Playback is posted back through the view, because the VideoView
			    				// must be driven from the UI thread and not from the download
			    				// thread.
			    				video.post(new Runnable() {
			    					@Override
			    					public void run() {
			    						progressDialog.hide();
			    						playVideo(context, destFilePath, video, 0);
			    					}
			    				});
			    			}
			    		}).start();
			    	} else {
			    		playVideo(context, destFilePath, video, 0);
			    	}
			    	
			      }else  {  //  非加密模式
			    	  
			    	  playVideo(context, (config.getBasePath()  + videoName), video, 0);
			      }
			   } else {
				   // This is the same flow as above but with no progress dialog; the source URL is
				   // built before the thread starts.
				   if(config.getLoadMode() == 1) {   // 加密模式
					    
				    	String  url = config.getBasePath()   + videoName;
				   		// The decrypted copy lives under the temp dir, keeping the relative name,
				   		// and is played from there once its own thread has written it.
				   		String decfilePath = StoragePaths.tempDir + "/" + videoName;
				    	File  decFile = new File(decfilePath);
				    	if (!decFile.exists()) {
				    		File  tempFile = new File(decfilePath);
				    		tempFile.getParentFile().mkdirs();  // 创建文件
				    		new Thread(new Runnable() {
				    			@Override
				    			public void run() {
				    				AssetStore.download(context, config.getSourceType(), config.getCacheDir(), url, decfilePath);  // 缓存解密文件
				    				video.post(new Runnable() {
				    					@Override
				    					public void run() {
				    						playVideo(context,  decfilePath,video,0);
				    					}
				    				});
				    			}
				    		}).start();
				    	} else {
				    		playVideo(context,  decfilePath,video,0);
				    	}
				    } else {  //  非加密模式
				    	// For other source types, a plain file is copied into the temp directory
				    	// when missing, but playback still reads from the base path.
				    	if (!new File(StoragePaths.tempDir + videoName).exists()) {
				    		new AssetUtils().copyAssetToFile(context, config.getBasePath() + videoName, StoragePaths.tempDir + videoName);
				    	}
				    	playVideo(context, (config.getBasePath()  + videoName), video, 0);
				    }
				
			   }
		
		}
		// Finishing shows a toast, stops playback and reports the time; the view stays in the
		// layout until it is tapped.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Toast.makeText(context,
						context.getString(R.string.movie_finish),
						Toast.LENGTH_SHORT).show();
				video.stopPlayback();
				endTime = System.currentTimeMillis();
				reportFocus();
			}
		});
		
		
		
		// Returning true marks the error as handled, so VideoView does not then call the
		// completion listener.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, context.getString(R.string.video_play_error), Toast.LENGTH_SHORT).show();
				
				notifyFocus(false);
				return true;
			}
		});

		// A tap closes the video: focus is released, the view is removed, and then the time is
		// reported.
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endTime = System.currentTimeMillis();
				notifyFocus(false);
				layout.removeView(video);
				reportFocus();
			}
		});

		// The view covers the element's content rectangle, not the button's rectangle.
		layout.addView(video, createLayoutParams(config, item.getContentX(),
				item.getContentY(), item.getContentWidth(), item.getContentHeight()));

		return true;
	}

	/**
	 * Sets the path, parsed as a URI, on the view, takes focus and starts playback.
	 */
	private void playVideo(Context context, String videoPath, VideoView video, int type) {
		 
		 if(videoPath != "") {
			    video.setVideoURI(Uri.parse(videoPath));
			    video.requestFocus();
			    video.start();
		 }
	
	}
	
	private void playLocalVideo(Context context, String videoPath, VideoView video, int type) {
		 
		 if(videoPath != "") {
			    video.setVideoURI(Uri.parse(videoPath));
			    video.requestFocus();
			    video.start();
		 }
	
	}
	
	/**
	 * Returns null when the asset cannot be opened, after printing the stack trace; openFd also
	 * fails for assets stored compressed.
	 */
	public AssetFileDescriptor openAsset(String file){
		
		AssetFileDescriptor fileDescriptor = null;
		AssetManager assetManager = context.getAssets();
		try {
			//得到AssetFileDescriptor
			fileDescriptor = assetManager.openFd(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fileDescriptor;
	}
}
