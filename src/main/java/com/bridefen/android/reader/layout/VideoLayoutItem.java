/*
 * Builds a playable video element: a ReaderVideoView centred in a RelativeLayout together with an
 * inflated controller overlay, plus an optional start button over the middle quarter. render reads
 * the element's attributes, picks a network, base-path or temp-directory source, and calls
 * setupPlayer. setupPlayer wires the prepared, seek-bar and tap listeners, then starts or pauses
 * playback. progressHandler drives the controller: message 1 refreshes the position once a second
 * and message 2 hides the bar. The handler and listeners read fields that render fills in, so
 * render must run before onClick, recordPlayTime or saveRecord.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.video.VideoCenterButtonListener;
import com.bridefen.android.reader.model.AdRecord;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.util.ImageLoadExecutor;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.reader.view.ReaderVideoView;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频布局绘制
 * 
 */
public class VideoLayoutItem extends LayoutItem implements View.OnClickListener {
	private final String logTag = "VideoLayoutItem";
	private MediaElement itemData = null;
	/**
	 * Whether the controller bar is shown; taps on the controller toggle it and message 2 sets it
	 * to false. render hides the bar without clearing this flag.
	 */
	protected boolean controlsVisible = true;
	private RelativeLayout controllerLayout;
	private LinearLayout controllerBar;
	private TextView startTimeText, durationText;
	private SeekBar progressBar;

	private Context context;
	/**
	 * Read from the PlayCount attribute. A value of 1 plays once and then applies the icon
	 * behaviour; any other value restarts playback on each completion, since it is never
	 * decremented.
	 */
	private int playCount = 1;
	/**
	 * From ClickToPlay; only 1 adds the start button to the layout, though the button is tracked
	 * in views either way.
	 */
	private int clickToPlay = 1;
	private int trackerEnabled = 1;
	/**
	 * Filled from the ShowControlBar attribute, not AutoStart, whose value goes to the local
	 * autoplay in render.
	 */
	private int autoStart = 1;
	/**
	 * 播放结束时显示的海报图
	 */
	private ImageView posterView;
	ReaderVideoView videoView;
	com.a.b.g timeFormatter = new com.a.b.g();// 视频播放时间格式化类

	public VideoLayoutItem(MediaElement itemData) {
		this.itemData = itemData;
	}

	/**
	 * 视频开始播放进度变化
	 */
	private Handler progressHandler = new Handler() {

		// Runs on the looper of the thread that created this item, since the handler is built
		// without an explicit one.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				// Message 1 copies the current position to the seek bar, whose max is set to the
				// duration in onPrepared. It reschedules itself a second later only while the
				// video view is attached to a window, so the loop ends once the page is detached.
				int currentPostion = videoView.getCurrentPosition();

				progressBar.setProgress(currentPostion);
				String startTime = timeFormatter.a(currentPostion);
				startTimeText.setText(startTime);

				// 每秒更新一次视频播放进度
				if (videoView.getWindowToken() != null) {
					progressHandler.sendEmptyMessageDelayed(1, 1000);
				}

				break;
			case 2:

				hideControls(true);
				controlsVisible = false;

				break;

			default:

				break;
			}
		};
	};

	@Override
	public boolean render(final Context context, final AbsoluteLayout layout,
			final ReaderConfig config, final LoadOptions loadOptions) {

		this.context = context;
		boolean success = false;
		
		videoView = new ReaderVideoView(context);
		if (itemData.getVcadDtd() != null) {
			videoView.setVcadDtd(itemData.getVcadDtd());
		}
		if(itemData.getTitle()!=null){
			videoView.setInterrupt(itemData.getTitle());
		}
 
		int numAttributes = 0;
		String fileName = null;

		int autoplay = 0;
		int ShowAudioControls = 0;

		if (itemData.getAttributes() != null) {
			numAttributes = itemData.getAttributes().size();
		}

		final ImageButton startButton = new ImageButton(context);

		final RelativeLayout buttonContainer = new RelativeLayout(context);
		/**
		 * 视频播放的基础布局
		 */
		
		final android.widget.AbsoluteLayout.LayoutParams layoutParams = createLayoutParams(
				config, itemData.getLeft(), itemData.getTop(),
				itemData.getWidth(), itemData.getHeight());

		controllerLayout = (RelativeLayout) View.inflate(context,
				R.layout.videoview_controller, null);

		startTimeText = (TextView) controllerLayout
				.findViewById(R.id.tv_startcontroller);
		controllerBar = (LinearLayout) controllerLayout
				.findViewById(R.id.ll_controller_true);
		durationText = (TextView) controllerLayout
				.findViewById(R.id.tv_maxcontroller);
		progressBar = (SeekBar) controllerLayout
				.findViewById(R.id.sb_controller);

		// The bar starts hidden and is shown again only by a tap on the controller overlay.
		hideControls(true);
		
		if (getViews() == null) {
			setViews(new ArrayList<View>());
		}

		// Listeners and the source are set only when the element has attributes; without any, the
		// container and button are still added but no video URI is set.
		if (numAttributes > 0) {
			for (int i = 0; i < numAttributes; i++) {
				// Names match case-insensitively, and a repeated name overwrites the earlier
				// value. Integer.parseInt throws NumberFormatException on a non-numeric value,
				// which ends render.
				if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("FileName")) {
					fileName = itemData.getAttributes().get(i).getValue();
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("PlayCount")) {
					playCount = Integer.parseInt(itemData.getAttributes()
							.get(i).getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("AutoStart")) {
					autoplay = Integer.parseInt(itemData.getAttributes().get(i)
							.getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("ClickToPlay")) {
					clickToPlay = Integer.parseInt(itemData.getAttributes()
							.get(i).getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("EnableFullScreenControls")) {
					// The value is parsed but not kept, so it must still be an integer.
					Integer.parseInt(itemData.getAttributes().get(i)
							.getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("ShowAudioControls")) {
					ShowAudioControls = Integer.parseInt(itemData
							.getAttributes().get(i).getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("EnableTracker")) {
					trackerEnabled = Integer.parseInt(itemData.getAttributes()
							.get(i).getValue());
				} else if (itemData.getAttributes().get(i).getName()
						.equalsIgnoreCase("ShowControlBar")) {
					autoStart = Integer.parseInt(itemData.getAttributes()
							.get(i).getValue());
				}
			}

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// 让视频重复播放的监听事件
				@Override
				public void onCompletion(final MediaPlayer mp) {
					// Removing message 1 ends the once-a-second progress loop; the center-button
					// listener restarts it.
					progressHandler.removeMessages(1);
					@SuppressWarnings("unused")
					long attTime = videoView.getDuration();
					if (itemData.getVcadDtd() != null) {
						saveRecord();
					}
					if(itemData.getTitle()!=null&& itemData.getTitle().equalsIgnoreCase("pause")){						
						// 暂停语音播放
						ViewStateManager.getInstance().pauseOtherPlayers(null);
						// 暂停动画
						ViewStateManager.getInstance().pauseImageItems();
						//停止其他页视频播放
						ViewStateManager.getInstance().refreshOtherPageViews(videoView);
						ViewStateManager.getInstance().pauseSecondaryItems();
					}
					Log.v("VideoLayoutItem", "jie shu le");
					// With a single play, the icon decides what is left showing: first_frame seeks
					// back to the start, close removes the whole container, and poster covers the
					// video with the cover image.
					if (playCount == 1) {
						if (!TextUtils.isEmpty(itemData.getIcon())) {
							if (itemData.getIcon().equalsIgnoreCase(
									"first_frame")) {
								videoView.seekTo(0);
							} else if (itemData.getIcon().equalsIgnoreCase(
									"close")) {
								layout.removeView(buttonContainer);
							} else if (itemData.getIcon().equalsIgnoreCase(
									"poster")) {
								// The poster is loaded only once and kept in views. On later
								// completions it is detached from any parent and re-added with the
								// video's layout params, which places it on top.
								if (posterView == null) {

									posterView = new ImageView(context);

									ImageLoadExecutor.getInstance().load(
											posterView, context, config,
											itemData.getCover(), loadOptions,
											layoutParams,null);

									getViews().add(posterView);
								}
								if (posterView.getParent() != null) {
									((ViewGroup) posterView.getParent())
											.removeView(posterView);
								}
								layout.addView(posterView, layoutParams);
							}
							Log.v("VideoLayoutItem", "bo fang yi ci");
						}
					} else {
						// Restarting stamps the ad show time first when ad data is present; the
						// cast requires the context to be a Reader.
						if (itemData.getVcadDtd() != null) {
							((Reader) context).shownRecords.setShowTime(System
									.currentTimeMillis());
						}

						videoView.start();
					}
				}
			});
			videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressHandler.removeMessages(1);
					buttonContainer.setVisibility(View.GONE);
					layout.removeView(startButton);
					videoView.setVisibility(View.GONE);
					Toast.makeText(context,
							context.getString(R.string.video_play_error), Toast.LENGTH_SHORT).show();
					ViewStateManager.getInstance().removePageView(videoView);
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					return true;
				}
			});

			// 播放网络视频
			if (fileName.startsWith("http")) {
				// Any file name starting with "http" counts as a network video, whatever the
				// source type.
				videoView.setNetVideo(true);
				Log.v(logTag, "网络视频。。。");
				setupPlayer(context, fileName, videoView, autoplay);

			}
			// 播放远程文件
			else if (config.getSourceType() == 1) {
				// For source type 1 with load mode 1, the base-path file must exist, or render
				// returns false before adding anything. A temp copy is made if missing, but the
				// player is still given the base-path file.
				if (config.getLoadMode() == 1) {
					String sourceFile = config.getBasePath() + fileName;

					final File file = new File(sourceFile);

					if (!file.exists()) {
						return success;
					}
					String path = StoragePaths.tempDir
							+ fileName;

					if (!new File(path).exists()) {
						file.getParentFile().mkdirs();
						AssetStore
								.copyFile(context, config.getSourceType(),
										config.getCacheDir(),
										config.getBasePath() + fileName,
										path);
					}
					setupPlayer(
							context,
							config.getBasePath() + fileName,
							videoView,
							autoplay);

				}
				// 不缓存
				else {
					setupPlayer(context, config.getBasePath() + fileName,
							videoView, autoplay);
				}
			}

			// 播放内置文件
			else {
				// Built-in files with load mode 1 are copied once into the temp directory and
				// played from there; otherwise the view is flagged as internal and reads from the
				// base path.
				if (config.getLoadMode() == 1) {// 缓存内置文件
					String path = StoragePaths.tempDir
							+ fileName;
					final File file = new File(path);
					if (!file.exists()) {
						// 复制到缓存目录
						file.getParentFile().mkdirs();
						AssetStore
								.copyFile(context, config.getSourceType(),
										config.getCacheDir(),
										config.getBasePath() + fileName,
										path);
					}
					setupPlayer(context, path, videoView, autoplay);
				} else {
					videoView.setInternalFile(true);
					setupPlayer(context, config.getBasePath() + fileName,
							videoView, autoplay);
				}

			}
			startButton.setBackgroundColor(0);
			startButton.setAlpha(255);
			startButton.setScaleType(ScaleType.CENTER);
			startButton.setOnClickListener(this);
			videoView.setChangeCenterBtnListener(new VideoCenterButtonListener() {
				@Override
				public void onCenterButtonClick() {
					// When playback begins, the poster is removed, and message 1 is removed before
					// being sent again so that only one progress loop runs.
					if (videoView.isPlaying()) {
						if(posterView!=null){
							layout.removeView(posterView);
						}
						progressHandler.removeMessages(1);
						progressHandler.sendEmptyMessage(1);
						startButton.setImageDrawable(null);
					} else {
						startButton
								.setImageResource(R.drawable.ic_media_play);
					}
				}
			});

		}

		// The button starts 37.5% in from the left and top edges and is a quarter of each side, so
		// it sits centred: left 0 and width 400 give x 150 and width 100, centre 200, before
		// scaling.
		android.widget.AbsoluteLayout.LayoutParams buttonLayoutParams = createLayoutParams(
				config, (int) (itemData.getLeft() + itemData.getWidth() * 0.375), (int) (itemData
						.getTop() + itemData.getHeight() * 0.375), itemData
						.getWidth() / 4, itemData.getHeight() / 4);
		RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
				(int) (itemData.getWidth() * config.getLineSpacing()),
				(int) (itemData.getHeight() * config.getLineSpacing()));
		// Sized with the same line-spacing factor as layoutParams but without offsets, and centred
		// in the container.
		videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		buttonContainer.addView(videoView, videoViewLayoutParams);
		RelativeLayout.LayoutParams controllerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning all four edges stretches the wrap_content overlay over the whole container, so
		// taps over the video land on the controller overlay.
		controllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		controllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		controllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		controllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		buttonContainer.addView(controllerLayout, controllerLayoutParams);

		layout.addView(buttonContainer, layoutParams);
		
		ViewStateManager.getInstance().addPageView(videoView);

		if (clickToPlay == 1) {
			layout.addView(startButton, buttonLayoutParams);
		}
		// The container comes first in views, so clearViews empties it as a ViewGroup before it
		// visits videoView and startButton.
		getViews().add(buttonContainer);
		getViews().add(videoView);
		getViews().add(startButton);
		// render reports false on every path, including after all views have been added.
		success = false;

		return success;
	}

	private void setupPlayer(final Context context, String url,
			final ReaderVideoView videoView, int autoPlay) {
		// On prepare, the duration string is shown in a toast and in the label and becomes the
		// seek bar's max. The progress loop then restarts, and message 2 hides the bar after 3
		// seconds.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				String durationTime = timeFormatter.a(videoView
						.getDuration());
				Toast.makeText(context, durationTime, Toast.LENGTH_SHORT).show();

				durationText.setText(durationTime);
				progressBar.setMax(videoView.getDuration());

				// 开始处理进度条
				progressHandler.removeMessages(1);
				progressHandler.sendEmptyMessage(1);

				// 3秒后隐藏控制条
				progressHandler.sendEmptyMessageDelayed(2, 3000);
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {

				// 如果是用户拖拽引起的进度变化
				if (fromUser) {
					// Only user drags seek; setProgress calls from message 1 report fromUser as
					// false, so the handler's updates do not feed back into seekTo.
					videoView.seekTo(progress);
				}
			}
		});

		controllerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!controlsVisible) {
					showControls(true);
					controlsVisible = true;
				} else {
					hideControls(true);
					controlsVisible = false;
				}
			}

		});
		
		

		if (url != "") {
			videoView.setVideoURI(Uri.parse(url));
			videoView.requestFocus();
			// autoStart here only ensures the views list exists; it does not start playback.
			if (autoStart == 1) {
				if (getViews() == null) {
					setViews(new ArrayList<View>());
				}
			}
			// An auto-played video is registered with ViewStateManager here and again at the end
			// of render.
			if (autoPlay == 1) {
				videoView.start();
				ViewStateManager.getInstance().addPageView(videoView);
			} else {
				videoView.pause();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Toggles the start button between pause and start; a playing video that cannot pause
		// keeps playing.
		if (videoView.isPlaying()) {
			if (videoView.canPause()) {
				videoView.pause();
			}
		} else {
			videoView.start();
		}
	}

	public void recordPlayTime() {
		// Casts the context saved by render to Reader, so render must have run with a Reader
		// context; it stamps the show time and the ad id.
		if (itemData.getVcadDtd() != null) {
			((Reader) context).shownRecords.setShowTime(System
					.currentTimeMillis());
			((Reader) context).shownRecords.setAdId(itemData.getVcadDtd()
					.getId());
		}
	}

	public void saveRecord() {

		if (itemData.getVcadDtd() != null) {
			// Passes the record object held by the Reader to its saveRecordsOf.
			AdRecord adRecord = ((Reader) context).shownRecords;
			((Reader) context).saveRecordsOf(adRecord);
		}
	}


	public void hideControls(boolean animate) {
		// Only the bar's visibility changes, with no animation; a false argument does nothing.
		if (animate) {

			controllerBar.setVisibility(View.GONE);
		}
	}

	public void showControls(boolean animate) {
		// Mirror of hideControls, making the bar visible only when the argument is true.
		if (animate) {

			controllerBar.setVisibility(View.VISIBLE);
		}
	}
}
