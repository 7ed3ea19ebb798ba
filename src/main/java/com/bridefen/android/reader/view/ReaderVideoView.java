/*
 * A video view that counts nested pause requests and, around each pause and start, updates ad
 * records on the Reader and drives the other page content through ViewStateManager according to
 * the interrupt mode. holdPlayback and releasePlayback work in pairs: each hold that applies adds
 * one to pauseCount. Only the release that brings the count back to zero restarts playback. Every
 * start clears the count.
 */
package com.bridefen.android.reader.view;

import android.content.Context;

import com.bridefen.android.reader.common.video.VideoCenterButtonListener;
import com.bridefen.android.reader.common.video.VideoView;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.AdMaterial;
import com.bridefen.android.reader.util.ViewStateManager;

import java.util.Calendar;

public class ReaderVideoView extends VideoView{
	/**
	 * Number of outstanding holds; zero means no hold is pending.
	 */
	public int pauseCount;	
	
	/**
	 * The default listener does nothing; pause and start call it after every change, so a
	 * replacement can update the centre button.
	 */
	private VideoCenterButtonListener changeCenterBtnListener = new VideoCenterButtonListener(){
		@Override
		public void onCenterButtonClick() {
		}		
	};
   
	/**
	 * Only "pause" and "stop", in any case, have effects; null or any other value leaves the other
	 * page content untouched.
	 */
	private String interrupt;
	private AdMaterial vcadDtd;
	private Context context;
	
	public ReaderVideoView(Context context) {
		super(context);
		this.context=context;
	}
	
	public void holdPlayback() {
		// A hold counts while playing or while earlier holds are pending. With two holds, the
		// first release leaves the count at 1 and the video paused; the second release brings it
		// to 0 and starts playback.
		if (mediaPlayer != null && (mediaPlayer.isPlaying() || pauseCount > 0)) {
			pauseCount++;
			pause();
		}
	}

    public void releasePlayback() {
    	if (pauseCount > 0) {
    		pauseCount--;
    		if (pauseCount == 0) {
    			// This goes through the overridden start, so it also runs the interrupt handling
    			// and zeroes pauseCount.
    			start();
    		}
    	}
    }
    
    public void pauseAndRewind() {
    	// Calls the base pause, which skips the record saving and interrupt handling of the
    	// override, then rewinds.
    	super.pause();
    	seekTo(0);
    }
    
	@Override
	public void pause(){
		// Records are saved only when a pause actually stops playing video inside a Reader.
		if(isPlaying()){	
			if(vcadDtd!=null&&context instanceof Reader){
				((Reader)context).saveRecordsOf(((Reader)context).shownRecords);
			}
		}
		System.out.println("ting..........");
		super.pause();
		changeCenterBtnListener.onCenterButtonClick();
		// In pause mode, pausing this video hands the page back: other views are refreshed, image
		// items resume, other players and secondary items pause, and the reader is reset.
		if(interrupt!=null && interrupt.equalsIgnoreCase("pause")){
			ViewStateManager.getInstance().refreshOtherPageViews(ReaderVideoView.this);
			ViewStateManager.getInstance().resumeImageItems();
			ViewStateManager.getInstance().pauseOtherPlayers(null);
			ViewStateManager.getInstance().pauseSecondaryItems();
			ViewStateManager.getInstance().resetReader();
		}
	}
    
	@Override
    public void start() {
		super.start();	
		changeCenterBtnListener.onCenterButtonClick();
		System.out.println("jixu....");
			// With ad material set, the context is used as a Reader: its shownRecords gets the ad
			// id and the current time as the start.
			if(vcadDtd!=null){
				((Reader)context).shownRecords.setAdId(vcadDtd.getId());
				((Reader)context).shownRecords.setStartTime(System.currentTimeMillis());
				System.out.println(System.currentTimeMillis()+"?????????");
				Calendar c = Calendar.getInstance();
				System.out.println(c.getTimeInMillis()+"dddddddd");
			}
		
		if (interrupt != null){
			 // Pause mode suspends the rest of the page while this plays; stop mode stops images
			 // and other players, clears secondary items and restarts the other page views.
			 if(interrupt.equalsIgnoreCase("pause")){
				 ViewStateManager.getInstance().pauseOtherPageViews( ReaderVideoView.this);
				 ViewStateManager.getInstance().resumeOtherPlayers(null);
				 ViewStateManager.getInstance().pauseImageItems();
				 ViewStateManager.getInstance().playSecondaryItems();
				 ViewStateManager.currentItem.suspend();
				 }
			 else if(interrupt.equalsIgnoreCase("stop")){
				 ViewStateManager.getInstance().stopImageItems();
				 ViewStateManager.getInstance().clearSecondaryItems();
				 ViewStateManager.getInstance().stopOtherPlayers(null);
				 ViewStateManager.getInstance().startOtherPageViews( ReaderVideoView.this);
				 ViewStateManager.getInstance().resetReader();
			 }			 
		}
		
    	// Any start, direct or through a release, drops all outstanding holds.
    	pauseCount = 0;
    }


	public void setVcadDtd(AdMaterial vcadDtd) {
		this.vcadDtd = vcadDtd;
	}

	public AdMaterial getVcadDtd() {
		return vcadDtd;
	}

	public String getInterrupt() {
		return interrupt;
	}

	public void setInterrupt(String interrupt) {
		this.interrupt = interrupt;
	}

	public VideoCenterButtonListener getChangeCenterBtnListener() {
		return changeCenterBtnListener;
	}

	public void setChangeCenterBtnListener(
			VideoCenterButtonListener changeCenterBtnListener) {
		this.changeCenterBtnListener = changeCenterBtnListener;
	}


}
