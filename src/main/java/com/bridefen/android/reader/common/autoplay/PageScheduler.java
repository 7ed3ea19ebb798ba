/*
 * Plays an audio element and decides, on each touch or seek report, whether it keeps playing.
 * start stores the element, builds an AudioPlayer and schedules a one-shot timer task that, after
 * the element's delay, loads the source into that player on the timer thread and registers this
 * scheduler with ViewStateManager. checkTouch then starts or stops that same player. It checks
 * either a time window, when a start time was given, or a position window along one axis from
 * startX/startY. start must run before checkTouch, since renderer is created there.
 */
package com.bridefen.android.reader.common.autoplay;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.Audio;
import com.bridefen.android.reader.util.AssetImageLoader;
import com.bridefen.android.reader.util.AudioPlayer;
import com.bridefen.android.reader.util.ViewStateManager;

import java.util.Timer;
import java.util.TimerTask;

public class PageScheduler {

	/**
	 * Anchor position matched by checkTouch; set only through setStartX/setStartY, never by start.
	 */
	private int startX;

	private int startY;

	private Audio config;

	private AudioPlayer renderer;
	
	//当前节点音频播放到多长时间
	private int length;
	
	//偏移量
	private int offset;

	public PageScheduler() {

	}

	/**
	 * time becomes the start of the playback window checked in checkTouch; a time of 0 switches
	 * checkTouch to position mode.
	 */
	public void start(Context ctx, ReaderConfig layout, Audio element, AbsoluteLayout root, int time) {
		this.config = element;
		
		this.renderer = new AudioPlayer(ctx);
		
		length = element.getLength();
		this.offset = time;
		// Each call creates its own Timer, so the task runs on that timer's thread after getDelay
		// milliseconds.
		new Timer().schedule(new ScheduleTask(element, layout, ctx), element
				.getDelay());
	}
	
	//根据触摸位置和偏移量决定继续或停止播放
	public boolean checkTouch(int px, int py, int offset) {
		// Returns true when playback was started and false when it was stopped; every start also
		// resets pauseCount to 0.
		boolean touched = true;
		
		if(this.offset!=0){
			// Time mode needs the touch exactly on the anchor and a nonzero offset; with a start
			// time of 5 and length 10, offsets 5 through 14 play and 15 stops.
			if(offset!=0&&px==startX&&py==startY){
				if(length==0){
					renderer.start();
					renderer.pauseCount = 0;
				} else if(offset>=this.offset&&offset<(length+this.offset)){
					//如果拖动进度小于data节点的长度，接着播放
					renderer.start();
					renderer.pauseCount = 0;
				}else{
					renderer.stop();
					touched = false;
				}
			}else{
				renderer.stop();
				touched = false;
			}
		}else{
			// Position mode: startY 0 measures px from startX, otherwise px must equal startX and
			// the window runs along py from startY; a length of 0 leaves the window open past the
			// anchor.
			if(startY==0){
				if(length==0){
					if(px<startX){
						renderer.stop();
						touched = false;
					}else{
						renderer.start();
						renderer.pauseCount = 0;
					}
				}else if(px>=startX&&px<(startX+length)){
					renderer.start();
					renderer.pauseCount = 0;
				}else{
					renderer.stop();
					touched = false;
				}
				
			} else if(px==startX) {
				if(length==0){
					if(py<startY){
						renderer.stop();
						touched = false;
					}else{
						renderer.start();
						renderer.pauseCount = 0;
					}
					
				}else if(py<startY||py>=(startY+length)){
					renderer.stop();
					touched = false;
				}else{
					renderer.start();
					renderer.pauseCount = 0;
				}
			}else{
				renderer.stop();
				touched = false;
			}
		}
		
		return touched;
	}

	class ScheduleTask extends TimerTask {

		ReaderConfig layout;

		Context context;

		public ScheduleTask(Audio element, ReaderConfig layout, Context context) {
			this.layout = layout;
			this.context = context;
		}
		
		@Override
		public void run() {
			// a reader left before the delay ran out plays nothing (its cleanup has already run)
			if (((Activity) context).isFinishing())
				return;
			if(config.getPosition()!=null){
				renderer.setPosition(config.getPosition());
			}
			// Clears the player's earlier state before the loader hands it the new source.
			renderer.player.reset();
			new AssetImageLoader().loadImage(context, layout, config.getSource(), renderer,
					config.getType());
			
			// Registration happens only after loading has begun, and is skipped when the activity
			// is finishing.
			ViewStateManager.getInstance().addImageItem(PageScheduler.this);
		}
		
		
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public void setConfig(Audio config) {
		this.config = config;
	}

	public Audio getConfig() {
		return config;
	}

	public AudioPlayer getRenderer() {
		return renderer;
	}

	
}
