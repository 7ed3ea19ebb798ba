/*
 * Produces either a decoded Bitmap or an animated GifView for a reader file, choosing how its
 * bytes are fetched from the config's source type and load mode. Load mode 1 reads the whole file
 * into memory through AssetStore.readBytes; other modes stream it from the filesystem or from
 * assets. For bitmaps, a BitmapDecoder reads the bounds first. When a layout is given, a sample
 * size is set on that same Options object. The decoder then loads the pixels under the load
 * options' key, or an empty key when there are none.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AbsoluteLayout;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.common.gif.GifView;
import com.bridefen.android.reader.image.ImageCache;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.LoadOptions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageFactory {
	

	public ImageFactory(){
		
	}
	
	/**
	 * 图片解压缩
	 * @param config
	 * @param context
	 * @param filename
	 * @param loadOpts
	 * @param layout
	 * @return
	 */
	public Bitmap decodeBitmap(ReaderConfig config,Context context,String filename,LoadOptions loadOpts,AbsoluteLayout.LayoutParams layout){
		      Bitmap bitmap=null;
		      // A new decoder is made for each call, so its shared Options carry only what this
		      // call sets.
		      BitmapDecoder decoder = new BitmapDecoder();

				// Only source types 0 and 1 are handled; any other value returns null.
				switch(config.getSourceType()){
				     case 0:
				       //如果只加载一次内存
						 if( config.getLoadMode() == 1 ){
							  // The file is held in memory and its bytes are used twice: once for
							  // bounds and once for the decode.
							  byte[] bitmapBytes = AssetStore.readBytes(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename);
							  BitmapFactory.Options bitOptions = decoder.readBoundsFromBytes(bitmapBytes);
							  // Without a layout the sample size is not set here and keeps the new
							  // options' default.
							  if(layout != null ){
								 //重新设置图片的缩放大小
								 bitOptions.inSampleSize = ImageCache.calculateInSampleSize(bitOptions, layout.width, layout.height);
							  }
							  String key = loadOpts == null ? "" : loadOpts.getKey();
							  // The sample size set above reaches the decode only when the static
							  // imageZoomOut flag checked in BitmapDecoder is true; otherwise that
							  // method resets it to 1.
							  bitmap = decoder.loadBitmapFromBytes(bitmapBytes,filename,key);
					      //否则直接从资源读取
						 }else{
							  // Outside load mode 1, source type 0 leaves sizing to AssetUtils,
							  // which receives the layout directly.
							  bitmap = new AssetUtils().loadBitmap(context,config.getBasePath()+filename, (loadOpts == null) ? "" : loadOpts.getKey(),layout);
						 }					      
				         break;
				     case 1:
						 if( config.getLoadMode() ==   1 ){
							  byte[] bitmapBytes = AssetStore.readBytes(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename);
							  BitmapFactory.Options bitOptions = decoder.readBoundsFromBytes(bitmapBytes);
							  if(layout != null ){
								 //重新设置图片的缩放大小
								 bitOptions.inSampleSize = ImageCache.calculateInSampleSize(bitOptions, layout.width, layout.height);
							  }
							  String key = loadOpts == null ? "" : loadOpts.getKey();
							  bitmap = decoder.loadBitmapFromBytes(bitmapBytes,filename,key);
					      }else{
					    	  // Outside load mode 1, source type 1 treats the base path as a
					    	  // filesystem directory.
					    	  String filePath = config.getBasePath()+filename;
					    	  // Reading bounds from the file gives calculateInSampleSize the image
					    	  // size without decoding any pixels.
					    	  BitmapFactory.Options bitOptions = decoder.readBounds(filePath);
							  if(layout != null ){
								 //重新设置图片的缩放大小
								 bitOptions.inSampleSize = ImageCache.calculateInSampleSize(bitOptions, layout.width, layout.height);
							  }
							  String key = (loadOpts == null) ? "" : loadOpts.getKey();
							  bitmap = decoder.loadBitmapFromFile(filePath,key);
					      }
					     break;
				}
				
			    return bitmap;
		
		
	}
	
	  

		/**
		 * 读取Gif View对象
		 * @param config
		 * @param context
		 * @param filename
		 * @param loadOpts
		 * @param layout
		 * @return
		 */
   public GifView createGifView(ReaderConfig config,Context context,String filename,LoadOptions loadOpts,AbsoluteLayout.LayoutParams layout){
			
			GifView gifView =null;
			//动画效果
			if(config.getSourceType() == 1){
				//如果只加载一次内存
				if( config.getLoadMode() == 1 ){
					// In memory mode the view gets the plain file name, while the streaming branch
					// below passes the full path; the key is empty when no load options are given.
					byte[] bitmapBytes = AssetStore.readBytes(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename);
					gifView = new GifView(context,filename ,   (loadOpts == null) ? "" : loadOpts.getKey());
					gifView.setGifImage(bitmapBytes);
				    if(layout != null ){
				        // Without a layout no display size is set on the view.
				        gifView.setDisplaySize(layout.width, layout.height);
				    }
				}else{
					  gifView = new GifView(context,config.getBasePath()+filename ,(loadOpts == null ) ?  "": loadOpts.getKey() );
					  FileInputStream fis;
					// If the file is missing, the exception is printed and the view is returned
					// with no image and no display size.
					try {
						fis = new FileInputStream(config.getBasePath()+filename);
						if(fis!=null){
							 gifView.setGifImage(new BufferedInputStream(fis));
							    if(layout != null ){
							        gifView.setDisplaySize(layout.width, layout.height);
							    }
						   }
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}  
				    
				}
			}else{
				  //assets资源只加载一次内存
				  if( config.getLoadMode() ==  1){
					   byte[] bitmapBytes = AssetStore.readBytes(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename);
					    gifView = new GifView(context,filename ,   (loadOpts == null) ? "" : loadOpts.getKey());
					    gifView.setGifImage(bitmapBytes);
					    if(layout != null ){
					        gifView.setDisplaySize(layout.width, layout.height);
					    }
				 }else{
					  gifView = new GifView(context,filename ,   (loadOpts == null) ? "" : loadOpts.getKey());
					  // A null stream from AssetUtils leaves the view without an image or display
					  // size, but the view is still returned.
					  InputStream is = new AssetUtils().openAsset(config.getBasePath()+filename,context);
					  if(is!=null){
						  gifView.setGifImage(new BufferedInputStream(is));
						  if(layout != null ){
						      gifView.setDisplaySize(layout.width, layout.height);
						  }
					   }
				 }
				
			}
			return gifView;
	

	}
	

}
