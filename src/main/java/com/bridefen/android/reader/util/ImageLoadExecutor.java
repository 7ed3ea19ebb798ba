/*
 * Queues bitmap loads on a background worker, one BitmapLoader task per request. The single-thread
 * executor runs requests one at a time in the order they were submitted. The listener receives
 * onLoadingStarted on the calling thread before the task is queued. A MemoryImageCache listener
 * stands in when the caller passes none.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.image.ImageLoadingListener;
import com.bridefen.android.reader.image.MemoryImageCache;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoadExecutor {

	public ExecutorService executor;
	
	private final ImageLoadingListener defaultCache = new MemoryImageCache();
	
	private static ImageLoadExecutor instance;
	
	public ImageLoadExecutor(){
		// There is one worker thread, so a slow decode delays every load queued behind it.
		executor = Executors.newSingleThreadExecutor();
	}
	
	public static ImageLoadExecutor getInstance(){
		// Created lazily on the first call with no locking, so the first calls are expected to
		// come from a single thread.
		if(instance == null){
			instance = new ImageLoadExecutor();
		}
		return instance;
		
	}
	
	/**
	 * 增加加载图片的任务队列
	 * @param image
	 * @param context
	 * @param config
	 * @param filename
	 * @param loadOpts
	 * @param layout
	 * @param listener
	 */
	public void load(ImageView image,Context context,ReaderConfig config,String filename,LoadOptions loadOpts,AbsoluteLayout.LayoutParams layout,ImageLoadingListener listener){

		    ImageLoadingListener loadingListener = listener == null ? defaultCache : listener;

		    // A shut-down executor would reject every new task, so it is replaced before use.
		    if(executor.isShutdown()){
		       executor = Executors.newSingleThreadExecutor();
		    }
			loadingListener.onLoadingStarted(filename, image);
			BitmapLoader loader = new BitmapLoader(  image,  context,  config,  filename,  loadOpts,  layout, loadingListener);

			// A rejected task is dropped with no further callback, after onLoadingStarted has
			// already fired for it.
			try{
				 executor.execute(loader);
			}catch(RejectedExecutionException  ex){
				
			}

   
	}
	

}
