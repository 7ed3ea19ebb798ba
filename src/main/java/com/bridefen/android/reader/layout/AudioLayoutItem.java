/*
 * Puts a play/pause image button for a sound on the page. render makes the player, draws the play
 * image and, with autostart, starts playing at once. Each tap calls toggle, which pauses or plays
 * and redraws the button with the matching image through showButton.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.view.View;

import com.bridefen.android.reader.model.AudioItemData;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.AssetImageLoader;
import com.bridefen.android.reader.util.AudioPlayer;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * A touch audio (touch_audio element): a play button that starts the sound (repeat times) and
 * turns into a pause button while it plays; autostart starts it with the page.
 */
public class AudioLayoutItem extends LayoutItem {
	private AudioItemData item;
	private AudioPlayer player;
	private View button;
	private boolean started;

	public AudioLayoutItem(AudioItemData data) {
		item = data;
	}

	@Override
	public boolean render(final Context context, final AbsoluteLayout layout, final ReaderConfig config,
			final LoadOptions loadOptions) {
		// Without a size or a source nothing is drawn or played, and render reports false.
		if (item.getWidth() < 1 || item.getHeight() < 1 || item.getSource() == null)
			return false;
		player = new AudioPlayer(context);
		ViewStateManager.getInstance().addPlayerItem(player);
		showButton(context, layout, config, loadOptions, item.getPlayImage());
		if (item.isAutoStart())
			toggle(context, layout, config, loadOptions);
		return true;
	}

	private void showButton(final Context context, final AbsoluteLayout layout, final ReaderConfig config,
			final LoadOptions loadOptions, String image) {
		android.widget.AbsoluteLayout.LayoutParams params = createLayoutParams(config, item.getX(), item.getY(),
				item.getWidth(), item.getHeight());
		// The old image is taken out of the layout and out of the item's view list, so only one
		// button, the newest, is left.
		if (button != null) {
			layout.removeView(button);
			getViews().remove(button);
		}
		button = addImage(context, layout, config, loadOptions, image, params);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(context, layout, config, loadOptions);
			}
		});
	}

	private void toggle(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		// A tap while playing pauses and shows the play image.
		if (player.player.isPlaying()) {
			player.pause();
			showButton(context, layout, config, loadOptions, item.getPlayImage());
			return;
		}
		// The source is handed to AssetImageLoader, with its repeat count, only on the first play;
		// later plays resume the same player with start.
		if (started) {
			player.start();
		} else {
			new AssetImageLoader().loadImage(context, config, item.getSource(), player, item.getRepeat());
			started = true;
		}
		showButton(context, layout, config, loadOptions, item.getPauseImage());
	}
}
