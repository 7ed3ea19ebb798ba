/*
 * Keeps registries of the reader's running media and animations and starts, pauses or stops them
 * as a group, usually sparing one given item. Gif views, image-series views, page schedulers,
 * audio players and secondary players live in static lists shared by every instance. Video views
 * and layouts are instance fields, and getInstance hands out one lazily created instance. Each
 * list stays null until its first add, so every method checks for null first. The methods that act
 * on "other" items compare with equals, and a null argument spares nothing.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bridefen.android.reader.common.autoplay.PageScheduler;
import com.bridefen.android.reader.common.gif.GifView;
import com.bridefen.android.reader.common.imageseries.SeriesView;
import com.bridefen.android.reader.view.ReaderVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewStateManager {

	private static List<View> gifViews;
	public static List<PageScheduler> items;
	/**
	 * Set by initCurrentItem, which must run before resetReader.
	 */
	public static AudioPlayer currentItem;
	
	private static List<AudioPlayer> playerItems;
	private static List<SeriesView> imageViews;
	private static String logTag = "PageTemp";

	//单例
	private static ViewStateManager instance = null;
	/**
	 * Unlike the static lists, these belong to one instance and are shared only when every caller
	 * goes through getInstance.
	 */
	public List<ReaderVideoView> pageViews = null;
	public List<LinearLayout> layouts = null;

	public static ViewStateManager getInstance(){
		if(instance==null){
			instance = new ViewStateManager();
		}
		return instance;
	}
	
	 public static void initCurrentItem(Context ctx){
	     currentItem = new AudioPlayer(ctx);
	   
	 }
    /**
     * 终止所有的gif线程重绘，释放
     */
    public void stopGifs(){
    	if(gifViews != null){
    		List<View> gfs = getGifViews();
    		for(View gifv : gfs){
    			Log.v(logTag, "gif stop");
    			Log.v(logTag, ""+gifv);
    			
    			// Only GifView entries are stopped; any other view is simply dropped by the clear
    			// below.
    			if(gifv instanceof GifView){
    				((GifView)gifv).setRun(false);
    			}
    		}
    		getGifViews().clear();;
    	}
    }

	public List<View> getGifViews() {
		return gifViews;
	}

	public void addGifView(View v) {
		if(gifViews== null){
			gifViews = new ArrayList<View>();
		}
		// There is no duplicate check, so a view added twice is stopped twice.
		gifViews.add(v);
	}

	public List<AudioPlayer> getPlayerItems() {
		return playerItems;
	}

	public void addPlayerItem(AudioPlayer item) {
		if(playerItems== null){
			playerItems = new ArrayList<AudioPlayer>();
		}
		// Duplicates are found with equals, so a player already registered is not added again.
		for(AudioPlayer player : playerItems){
			if(player.equals(item)){
				//向list中添加了已经存在的player,是不允许的
				return;
			}
		}
	    playerItems.add(item);
	}
	
	public void removePlayerItem(AudioPlayer item) {
		if(playerItems!= null){
			Iterator<AudioPlayer> iter = playerItems.iterator();
			while(iter.hasNext()){
				AudioPlayer player = iter.next();
				if(player.equals(item)){
					iter.remove();
					break;
				}
			}
		}
	}
	
	public void stopOtherPlayers(AudioPlayer player){
		
				if(playerItems != null){
					Iterator<AudioPlayer> iter = playerItems.iterator();
					while(iter.hasNext()){
						AudioPlayer other = iter.next();
						if(player !=null && player.equals(other)){
							//是本身将不做处理
						}else{
							// Only other players that are currently playing are stopped and
							// removed; idle ones stay registered.
							if(other.player.isPlaying()){
								//如果不匹配将全部停止该player并从list中删除
								other.stop();
								iter.remove();
							}
						}
					}
				}

		
	}
	
	public void clearPlayerItems(){
		if(playerItems!=null){
			// Players are dropped without being stopped.
			playerItems.clear();
		}
	}
	
	public void resumeOtherPlayers(AudioPlayer player){
				if(playerItems != null){
					for(AudioPlayer other : playerItems){
						if(player !=null && player.equals(other)){
							//本身
						}else{
							// An other player is suspended only if its pauseCount is above 0 or it
							// is playing now.
							if(other.pauseCount >0 || other.player.isPlaying()){
							   other.suspend();
							}
						}
					}
				}
	}

	public void pauseOtherPlayers(AudioPlayer player){
		
		if(playerItems != null){
			for(AudioPlayer other : playerItems){
				if(player !=null &&player.equals(other)){
					//本身
				}else{
					// Every other player gets resume(), whatever its current state.
					other.resume();
				}
			}
		}
	}
	
	public void reset(){
		// Only these three lists are dropped; image-series views, secondary players and video
		// views stay registered.
		ViewStateManager.gifViews = null;
		ViewStateManager.items = null;
		ViewStateManager.playerItems = null;
	}
	
	
	
	public static List<SeriesView> getImageViews() {
		return imageViews;
	}

	public void addImageView(SeriesView v) {
		if(imageViews== null){
			imageViews = new ArrayList<SeriesView>();
		}
		imageViews.add(v);
	}
    /**
     * 终止所有图片序列视图的重绘，释放
     */
	public void stopImageViews(){
    	if(imageViews != null){
    		List<SeriesView> seriesViews = getImageViews();
    		for(SeriesView imgView : seriesViews){
    			Log.v(logTag, "imgView stop");
    			imgView.setRun(false);
    		}
    		imageViews.clear();
    	}
    }
	
	public List<PageScheduler>  getImageItems() {
		return items;
	}
	
	public void removeImageItem(PageScheduler scheduler){
	   if(items != null){
		    Iterator<PageScheduler> iter = items.iterator();
			while(iter.hasNext()){
				PageScheduler other = iter.next();
				// Only the first equal entry is removed.
				if(other.equals(scheduler)){
					iter.remove();
					break;
				}
			}
	   }
	}
	
	public void addImageItem(PageScheduler scheduler){
		if(items == null){
			items = new ArrayList<PageScheduler>();
		}
		for(PageScheduler other : items){
			// Duplicates are matched by config id ignoring case, so "Page1" and "page1" collide;
			// the new scheduler's renderer is stopped, and the one already registered keeps
			// running.
			if(other.getConfig().getId().equalsIgnoreCase(scheduler.getConfig().getId())){
				//已存在相同配置的引擎，停止新传入的引擎，不重复加入
				scheduler.getRenderer().stop();
				return ;
			}
		}
		
		items.add(scheduler);
	}
	public void resumeImageItems(){
			if(items != null){
				for(PageScheduler scheduler : items){
					scheduler.getRenderer().resume();
				}
			}
	}

	public void stopImageItems(){
			if(items != null){
				for(PageScheduler scheduler : items){
					scheduler.getRenderer().stop();
				}
				// All renderers are stopped before the list is emptied.
				items.clear();
			}
	}
	
	public void pauseImageItems(){
		if(items != null){
			for(PageScheduler scheduler : items){
				scheduler.getRenderer().suspend();
			}
	   }
	}

	public void filterImageItems(int px, int py, int offset){
		if(items != null){
			Iterator<PageScheduler> iter = items.iterator();
			while(iter.hasNext()){
				PageScheduler scheduler = iter.next();
				// Schedulers that fail checkTouch are removed without their renderers being
				// stopped, leaving only those the touch hit.
				if(!scheduler.checkTouch(px, py, offset)){
					iter.remove();
				}
			}
	   }
	}


	
    public void addPageView( ReaderVideoView view ){
    	if(pageViews == null){
    		pageViews = new ArrayList<ReaderVideoView>();
    	}
    	// contains uses equals, so each view is registered once.
    	if(!pageViews.contains(view)){
    	  pageViews.add(view);
    	}
    }
    
    public void removePageView(ReaderVideoView view){
    	if(pageViews != null){
			pageViews.remove(view);
		}
    }
    
    public void pauseOtherPageViews(ReaderVideoView view){
    	if(pageViews != null){
			for(ReaderVideoView vv : pageViews){
				if(view != null && view.equals(vv)){
					//不做任何处理
				}else{
					vv.holdPlayback();
				}
			}
		}
    
    }
    
    public void startOtherPageViews(ReaderVideoView view) {
		if(pageViews != null){
			for(ReaderVideoView vv : pageViews){
				if(view != null && view.equals(vv)){
					//不做任何处理
				}else{
					vv.pauseAndRewind();
				}
			}
		}
		
	}

	/**
	 * Releases playback on every registered view except the given one; the views stay in the list
	 * until removePageView or clearPageViews.
	 */
	public void refreshOtherPageViews(ReaderVideoView view) {
		if(pageViews != null){
			for(ReaderVideoView vv : pageViews){
				if(view != null && view.equals(vv)){
					//不做任何处理
				}else{
					vv.releasePlayback();
				}
			}
		}
	}

	public void clearPageViews() {
		if(pageViews != null){
			pageViews.clear();
		}
		
	}
	
	public void resetReader(){
		   // Throws NullPointerException if initCurrentItem has not run; after stopping, it zeroes
		   // the pause count and resets the underlying player.
		   currentItem.stop();
		   currentItem.pauseCount = 0;
		   currentItem.player.reset();
		  
		   
	}
	
	/**
	 * Kept apart from playerItems, so stopOtherPlayers and the other player-wide methods never
	 * reach these players.
	 */
	public static List<AudioPlayer> secondaryItems;
	
	public List<AudioPlayer> getSecondaryItems() {
		return secondaryItems;
	}
	
	public void addSecondaryItem(AudioPlayer player){
		if(secondaryItems == null){
			secondaryItems = new ArrayList<AudioPlayer>();
		}
		// There is no duplicate check here, unlike addPlayerItem.
		secondaryItems.add(player);
	}

	public void clearSecondaryItems(){
		if(secondaryItems != null){
			for(AudioPlayer player: secondaryItems){
				// Each player is stopped before the list is emptied, unlike clearPlayerItems.
				player.stop();
			}
			secondaryItems.clear();
		}
	}

	public void playSecondaryItems() {
		if(secondaryItems != null){
			for(AudioPlayer player: secondaryItems){
				// Every secondary player gets suspend(); pauseSecondaryItems below calls resume()
				// on each of them.
				player.suspend();
			}
		}
	}
	
	public void pauseSecondaryItems() {
		if(secondaryItems != null){
			for(AudioPlayer player: secondaryItems){
				player.resume();
			}
		}
	}


    
	
}
