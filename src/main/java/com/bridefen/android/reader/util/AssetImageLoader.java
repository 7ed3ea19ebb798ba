/*
 * Plays a media file through an AudioPlayer, picking the source from the config's source type and
 * load mode. With load mode 1 the file is extracted once into StoragePaths.tempDir and played from
 * there on every later call. Otherwise a type-1 source plays straight from the base path, and any
 * other type is opened as an asset descriptor.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

public class AssetImageLoader {

	
	public AssetImageLoader(){
		
	}
	
	public void loadImage(Context context,ReaderConfig config,String filename,AudioPlayer player,int loopCount){
	       
		     // Source type 1 plays from a filesystem path; every other value is read from the
		     // app's assets.
		     if(config.getSourceType() == 1){
		    	  //如果只加载一次内存
				  if( config.getLoadMode() == 1 ){
					  File temp_file = new File(StoragePaths.tempDir+filename);
					  // The existence check means each file name is extracted only once, and a
					  // file already in tempDir is reused without being checked.
					  if(!temp_file.exists()){
						  AssetStore.extractToFile(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename, StoragePaths.tempDir+filename);
					  }
					  player.playFile(StoragePaths.tempDir, filename, loopCount);
				  }else{
					  player.playFile(config.getBasePath(), filename, loopCount);
				  }
			   }else{
				  //assets资源只加载一次内存
				  if( config.getLoadMode() ==  1){
				     File temp_file = new File(StoragePaths.tempDir+filename);
					  if(!temp_file.exists()){
						  AssetStore.extractToFile(context, config.getSourceType(), config.getCacheDir(), config.getBasePath()+filename, StoragePaths.tempDir+filename);
					  }
					  player.playFile(StoragePaths.tempDir, filename, loopCount);
				  }else{
					  // Base path and file name are joined with no separator, so the base path
					  // must carry its own trailing slash.
					  AssetFileDescriptor fd = openAssetFd(context,config.getBasePath()+filename);
					  player.playDescriptor(fd, loopCount);
				  }
			   }
	}
	
	/**
	 * @param path 文件完整路径
	 */
	public AssetFileDescriptor openAssetFd(Context context,String path){
		AssetFileDescriptor fd = null;
		AssetManager am = context.getAssets();
		
		// An IOException is printed and swallowed, so the method returns null for an asset that
		// cannot be opened.
		try {
			fd = am.openFd(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fd;
	}
	
}
