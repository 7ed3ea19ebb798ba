/*
 * Plays a video over the whole screen, with two popups laid over the video view: one at the bottom
 * with a play/pause button, a seek bar and the elapsed and total time, and one at the top with a
 * back button. onCreate wires the views, listeners and gesture detector. Once the player is
 * prepared, the video is fitted to the screen, playback starts, and a handler message loop keeps
 * the seek bar and elapsed time current. The controls are hidden by a delayed message, which each
 * show schedules and cancelHide removes. The paused, controlsVisible and isFullScreen flags are
 * shared by every listener. When a video completes, the next playlist entry is loaded, or the
 * activity finishes when none is left.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue.IdleHandler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.video.VideoView;

import java.util.LinkedList;

public class PaperVideoPlayerActivity extends Activity {
	/**
	 * Entries played in turn as each video completes, or picked by index in onActivityResult;
	 * cleared in onDestroy.
	 */
	public LinkedList<VideoItem> playlist = new LinkedList<PaperVideoPlayerActivity.VideoItem>();

	private static final int MODE_FULL_SCREEN = 0;
	private static final int MODE_FIT_VIDEO = 1;
	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Index of the playlist entry now playing. It is -1 before any entry is loaded, so the first
	 * completion moves to entry 0.
	 */
	private int currentIndex;

	private VideoView videoView = null;

	private SeekBar seekBar = null;
	private TextView durationText = null;
	private TextView playedText = null;

	private GestureDetector gestureDetector = null;

	private AudioManager audioManager = null;
	private int maxVolume = 0;
	private int currentVolume = 0;

	private ProgressBar loadingBar;

	private ImageButton playButton = null;

	private View controllerView = null;
	private PopupWindow controllerPopup = null;

	private View extraView = null;
	private PopupWindow extraPopup = null;

	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Height of the bottom popup: a quarter of the screen height, capped at 80 pixels by
	 * updateScreenSize.
	 */
	private int popupHeight = 0;

	/**
	 * Delay in milliseconds before a MSG_HIDE_CONTROLS message hides the popups.
	 */
	private final int hideDelayMillis = 6868;

	private static final int MSG_UPDATE_PROGRESS = 0;
	private static final int MSG_HIDE_CONTROLS = 1;

	/**
	 * True while the popups are at full size; hideControls sets it false only when the bottom
	 * popup is showing.
	 */
	private boolean controlsVisible = true;
	/**
	 * Starts false while the button shows the play icon; onPrepared starts playback and sets the
	 * pause icon, which brings the two into line.
	 */
	private boolean paused = false;
	private boolean isFullScreen = false;

	private boolean muted = false;

	/**
	 * Playback position in milliseconds, taken in onPause and restored in onResume.
	 */
	private int savedPosition;

	private boolean tracking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.focusvideo);
		updateScreenSize();
		Log.d("OnCreate", getIntent().toString());

		// Returning false removes this handler, so it runs once, the first time the main queue
		// goes idle, and places the popups over the video view only if that view is shown by then.
		Looper.myQueue().addIdleHandler(new IdleHandler() {
			@Override
			public boolean queueIdle() {

				if (controllerPopup != null && videoView.isShown()) {
					controllerPopup.showAtLocation(videoView, Gravity.BOTTOM,
							0, 0);
					controllerPopup.update(0, 0, screenWidth, popupHeight);
				}

				if (extraPopup != null && videoView.isShown()) {
					extraPopup.showAtLocation(videoView, Gravity.TOP, 0, 0);
					extraPopup.update(0, 25, screenWidth, 60);
				}
				return false;
			}
		});

		controllerView = getLayoutInflater().inflate(R.layout.video_controler,
				null);
		controllerPopup = new PopupWindow(controllerView);
		durationText = (TextView) controllerView.findViewById(R.id.duration);
		playedText = (TextView) controllerView.findViewById(R.id.has_played);

		extraView = getLayoutInflater().inflate(R.layout.video_extral, null);
		extraPopup = new PopupWindow(extraView);
		ImageButton button = (ImageButton) extraView.findViewById(R.id.back);
		currentIndex = -1;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	

		playButton = (ImageButton) controllerView.findViewById(R.id.button3);

		String fileName = getIntent().getStringExtra("fileName");
		String bookPath = getIntent().getStringExtra("bookPath");

		String keyString = getIntent().getStringExtra("key");
		String encryption = getIntent().getStringExtra("encryption");
		String locationType = getIntent().getStringExtra("locationType");
		if (locationType != null && locationType.equalsIgnoreCase("")) {

		}

		String strFileName = bookPath + fileName;
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			finish();
		}
		loadingBar = (ProgressBar) findViewById(R.id.progress);

		videoView = (VideoView) findViewById(R.id.vv);

		boolean isNetVideo = fileName.startsWith("http");
		videoView.setNetVideo(true);

		playButton.setImageResource(android.R.drawable.ic_media_play);
		videoView.setVideoPath(fileName);

		// Whenever the video view reports a size change, the video is fitted to the screen again.
		videoView.setMySizeChangeLinstener(new VideoView.MySizeChangeListener() {
			@Override
			public void onSizeChanged() {
				setVideoMode(MODE_FIT_VIDEO);
			}
		});
		playButton.setAlpha(187);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Toggles playback. Resuming schedules the hide; pausing leaves the controls up, because
		// cancelHide has already removed any pending hide.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelHide();
				if (paused) {
					videoView.start();
					playButton
							.setImageResource(android.R.drawable.ic_media_pause);
					scheduleHide();
				} else {
					videoView.pause();
					playButton
							.setImageResource(android.R.drawable.ic_media_play);
				}
				paused = !paused;
			}
		});

		seekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
		// onPrepared sets the maximum to the duration in milliseconds, so progress is a position
		// in milliseconds.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
						hideDelayMillis);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeMessages(MSG_HIDE_CONTROLS);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. The progress loop's setProgress calls report fromUser
				// false, so they never seek back into the video.
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}
		});

		updateScreenSize();

		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {

						// Double tap switches between fitting the video and stretching it to the
						// screen, then re-applies the popup layout for the new mode if the
						// controls are up.
						if (isFullScreen) {
							setVideoMode(MODE_FIT_VIDEO);
						} else {
							setVideoMode(MODE_FULL_SCREEN);
						}
						isFullScreen = !isFullScreen;

						Log.d(TAG, "onDoubleTap");
						if (controlsVisible) {
							showControls();
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {

						// Single tap toggles the controls; showing them also schedules the hide.
						if (!controlsVisible) {
							showControls();
							scheduleHide();
						} else {
							cancelHide();
							hideControls();
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {

						// Long press toggles playback like the play button, except that pausing
						// also brings the controls into view.
						if (paused) {
							videoView.start();
							playButton
									.setImageResource(android.R.drawable.ic_media_pause);
							cancelHide();
							scheduleHide();
						} else {
							videoView.pause();
							playButton
									.setImageResource(android.R.drawable.ic_media_play);
							cancelHide();
							showControls();
						}
						paused = !paused;
					}
				});

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Fits the video, resets the mode flag, hides the loading spinner and fills in the
				// total duration.
				setVideoMode(MODE_FIT_VIDEO);
				isFullScreen = false;
				if (controlsVisible) {
					showControls();
				}
				loadingBar.setVisibility(View.INVISIBLE);
				int duration = videoView.getDuration();
				Log.d("onCompletion", duration + "");
				seekBar.setMax(duration);
				// Splits milliseconds into hours, minutes and seconds. For 3725000 ms: 3725 s, 62
				// min and 1 h, then the modulo leaves 5 s and 2 min, shown as 01:02:05.
				int sec = duration / 1000;
				int min = sec / 60;
				int hour = min / 60;
				sec = sec % 60;
				min = min % 60;

				durationText.setText(String.format("%02d:%02d:%02d", hour, min,
						sec));

				controllerPopup.showAtLocation(videoView, Gravity.BOTTOM, 0, 0);
				controllerPopup.update(screenWidth, popupHeight);
				extraPopup.showAtLocation(videoView, Gravity.TOP, 0, 0);
				extraPopup.update(0, 25, screenWidth, 60);
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
						hideDelayMillis);

				videoView.start();
				playButton.setImageResource(android.R.drawable.ic_media_pause);
				scheduleHide();
				// Starts the progress loop. Each MSG_UPDATE_PROGRESS that is handled re-sends
				// itself at once, so the loop runs until onDestroy clears the handler.
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}

		});

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// currentIndex is incremented before the comparison, so with an empty
						// playlist the first completion finishes the activity.
						final int count = playlist.size();
						if (++currentIndex < count) {
							videoView
									.setVideoPath(playlist.get(currentIndex).path);
						} else {
							finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 0 carries a playlist index in the CHOOSE extra; -1 leaves the current video
		// playing.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			int curr = intent.getIntExtra("CHOOSE", -1);
			Log.d("RESULT", "" + curr);
			if (curr != -1) {
				videoView.setVideoPath(playlist.get(curr).path);
				currentIndex = curr;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events go to the gesture detector first; only those it does not consume reach the
		// default handling.
		boolean handled = gestureDetector.onTouchEvent(event);

		if (!handled) {
			switch (event.getAction()) {

			}
			handled = super.onTouchEvent(event);
		}

		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-reads the screen size. If the controls are up, it hides and re-shows the popups so
		// they take the new size, then restarts the hide timer.
		updateScreenSize();

		if (controlsVisible) {
			cancelHide();
			hideControls();
			showControls();
			scheduleHide();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// The position is read before pausing so that onResume can seek back to it.
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
		playButton.setImageResource(android.R.drawable.ic_media_play);
		super.onPause();
	};

	@Override
	protected void onResume() {
		videoView.seekTo(savedPosition);
		videoView.start();
		// A zero video height means no video has been sized yet, so the pause icon and the hide
		// timer are set only once one has.
		if (videoView.getVideoHeight() != 0) {
			playButton.setImageResource(android.R.drawable.ic_media_pause);
			scheduleHide();
		}
		Log.d("REQUEST", "NEW AD !");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (controllerPopup.isShowing()) {
			controllerPopup.dismiss();
			extraPopup.dismiss();
		}
		// Clearing every message stops the self-repeating progress loop and any pending hide.
		handler.removeCallbacksAndMessages(null);
		playlist.clear();
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				int currentPosition = videoView.getCurrentPosition();
				seekBar.setProgress(currentPosition);
				int sec = currentPosition / 1000;
				int min = sec / 60;
				int hour = min / 60;
				sec = sec % 60;
				min = min % 60;
				playedText.setText(String.format("%02d:%02d:%02d", hour, min,
						sec));
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				break;

			case MSG_HIDE_CONTROLS:
				hideControls();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// An 800-pixel-high screen gives 200, capped to 80; a 240-pixel screen keeps 60.
		popupHeight = screenHeight / 4;
		if (popupHeight > 80) {
			popupHeight = 80;
		}
	}

	private void hideControls() {
		if (controllerPopup.isShowing()) {
			// Resizes the popups to zero instead of dismissing them, so showControls can bring
			// them back with update alone.
			controllerPopup.update(0, 0, 0, 0);
			extraPopup.update(0, 0, screenWidth, 0);
			controlsVisible = false;
		}
	}

	private void scheduleHide() {
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelayMillis);
	}

	private void showControls() {
		controllerPopup.update(0, 0, screenWidth, popupHeight);
		// In full-screen mode the top popup sits at the very top; otherwise it keeps the 25-pixel
		// offset used when it is first shown.
		if (isFullScreen) {
			extraPopup.update(0, 0, screenWidth, 60);
		} else {
			extraPopup.update(0, 25, screenWidth, 60);
		}
		controlsVisible = true;
	}

	private void cancelHide() {
		handler.removeMessages(MSG_HIDE_CONTROLS);
	}

	private void setVideoMode(int mode) {
		LayoutParams layoutParams = videoView.getLayoutParams();
		switch (mode) {
		case MODE_FULL_SCREEN:
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: "
					+ screenHeight);
			// Stretches the video to the whole screen, whatever its aspect ratio.
			videoView.setVideoSize(screenWidth, screenHeight);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;

		case MODE_FIT_VIDEO:
			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();

			int width = screenWidth;
			// Fits the video, keeping its aspect ratio, inside the screen minus 25 pixels of
			// height; the cross-multiplied comparison uses integers only. Example: a 1280x800
			// screen gives a 1280x775 box, and for a 640x360 video 640*775 exceeds 1280*360, so
			// height becomes 1280*360/640 = 720, giving 1280x720.
			int height = screenHeight - 25;
			// Until the video size is known, the whole box is used.
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				} else if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				}
			}
			videoView.setVideoSize(width, height);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	/**
	 * A playlist entry: a title, and a path that is passed to setVideoPath.
	 */
	public class VideoItem {
		String title;
		String path;
	}

	private int getVolumeAlpha() {
		if (audioManager != null) {
			// Maps the volume linearly onto 85..204: 0 gives 85, the maximum gives 204, and 7 of
			// 15 gives 85 + 833/15 = 85 + 55 = 140.
			return 85 + 119 * currentVolume / maxVolume;
		}
		return 204;
	}

	/**
	 * While muted, the stream is set to 0, but the requested volume is still recorded in
	 * currentVolume.
	 */
	private void setVolume(int volume) {
		if (audioManager != null) {
			if (muted) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						0);
			}
			currentVolume = volume;
		}
	}
}
