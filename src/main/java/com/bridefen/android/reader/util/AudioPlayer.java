/*
 * Wraps one MediaPlayer that plays a page's audio from a file path, an asset or a file descriptor,
 * and ties playback to the Reader's reading records. Each play method resets the player, loads the
 * source, prepares it synchronously and starts it. It then attaches a completion listener that
 * either loops, hands over to ViewStateManager, or resets the player. suspend and resume share a
 * counter, so nested pauses from several callers need the same number of resumes before sound
 * starts again. Progress reaches the Reader only when a position has been set and the context is a
 * Reader.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.bridefen.android.reader.model.AdMaterial;
import com.bridefen.android.reader.mainfile.Reader;

import java.io.File;

public class AudioPlayer {
	/**
	 * Read by the completion listener: when true and not looping, the other items are paused
	 * through ViewStateManager instead of this player being reset.
	 */
	private boolean continuous = false;

	private AdMaterial position;
	public int pauseCount;// 音频暂停次数
	public MediaPlayer player = new MediaPlayer();
	private Context context;
	private String currentPath;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * 开始播放
	 */
	public void start() {
		if (player != null) {
			if (!player.isPlaying()) {
				player.start();
				recordProgress();
				// A direct start clears any pending suspends, so a later resume does nothing.
				pauseCount = 0;
			}
		}
	}

	/**
	 * 暂停音频播放
	 */
	public void suspend() {
		// Also counts when already suspended, so nesting works. For example, two suspends leave 2,
		// the first resume leaves 1 and keeps silence, and the second reaches 0 and calls start.
		if (player.isPlaying() || pauseCount > 0) {
			pauseCount++;
			pause();
		}
	}

	public void resume() {
		if (pauseCount > 0) {
			pauseCount--;
			if (pauseCount == 0) {
				start();
			}
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			saveProgress();
		}
	}

	public void playFile(String dir, String path, int loopCount) {
		try {
			// A missing file returns from inside the try, so no completion listener is attached
			// for this call.
			if (!new File(dir + path).exists()) {
				return;
			}
			currentPath = path;
			player.reset();
			player.setDataSource(dir + path);
			player.prepare();

			player.start();
			recordProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception too, so a failed load still replaces the listener with one
		// for this loopCount.
		setCompletionListener(loopCount);
	}

	public void playDescriptor(AssetFileDescriptor fileDescriptor, int loopCount) {
		try {
			// reset is needed before setDataSource, as in playFile
			player.reset();
			player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			player.prepare();

			player.start();
			recordProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCompletionListener(loopCount);
	}

	public void prepareFile(String dir, String path, int loopCount) {
		try {
			if (!new File(dir + path).exists()) {
				return;
			}
			currentPath = path;
			player.reset();
			player.setDataSource(dir + path);
			player.prepare();
			// Starting and then pausing leaves the player loaded and paused without recording
			// progress, so a later start or resume plays from here.
			player.start();
			player.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCompletionListener(loopCount);
	}

	public void stop() {
		if (player.isPlaying()) {
			player.pause();
			// Rewinding to 0 makes the next start play from the beginning; a player that is not
			// playing is left untouched.
			player.seekTo(0);
			saveProgress();
		}
	}

	public void playAsset(Context context, String path, int loopCount) {
		AssetManager am = context.getAssets();
		try {
			AssetFileDescriptor fd = am.openFd(path);
			// Same early return as playFile: neither currentPath nor the listener changes.
			if (fd.getLength() < 1) {
				// 在assets 中找不到该音频文件
				return;
			}
			currentPath = path;
			player.reset();

			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			player.start();
			recordProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCompletionListener(loopCount);
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCompletionListener(final int loopCount) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				int duration = player.getDuration();
				((Reader)context).readRecords.addDuration(duration);
				saveProgress();
				// Only -1 means endless looping; every other loopCount falls through to the
				// continuous or reset branches.
				if (loopCount == -1) {
					player.start();
					((Reader)context).readRecords.setLastTime(System.currentTimeMillis());
				} else if (continuous) {
					ViewStateManager.getInstance().pauseImageItems();
					ViewStateManager.getInstance().pauseOtherPlayers(AudioPlayer.this);
					ViewStateManager.getInstance().pauseSecondaryItems();
				} else {
					// After reset the player needs a new data source before it can play again.
					player.reset();
					ViewStateManager.getInstance().addPlayerItem(AudioPlayer.this);
				}
			}
		});
	}

	public void recordProgress() {
		if (getPosition() != null && context instanceof Reader) {
			((Reader)context).readRecords.setCurrentPage(getPosition().getPage());
			((Reader)context).readRecords.setLastTime(System.currentTimeMillis());
		}
	}
	
	public void saveProgress() {
		if (getPosition() != null && context instanceof Reader) {
			((Reader)context).saveRecordsOf(((Reader)context).readRecords);
		}
	}

	public void setPosition(AdMaterial pos) {
		this.position = pos;
	}

	public AdMaterial getPosition() {
		return position;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}
}
