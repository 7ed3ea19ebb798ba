/*
 * Adds swipe and timed switching to the group layers. After the parent render succeeds, an empty
 * view over the item's hit rectangle turns flings into steps forward or back, and a handler can
 * repeat forward steps at the item's interval. The setters must be called before render.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * A slip: the groups of an elements group switched by swiping over its area (left = next,
 * right = previous, wrapping round), and every "internal" ms when auto_play is set. A multi-page
 * slip has no group buttons.
 */
public class PageLayout extends MultiItemLayout {
	private final Handler handler = new Handler();

	public PageLayout(Interaction interaction) {
		super(interaction);
	}

	public void setMultiPage(boolean multiPage) {
		showButtons = !multiPage;
	}

	public void setPageInfo(PageDtd page) {
		setExtraData(page);
	}

	public void setImageMode(boolean imageMode) {
		this.imageMode = imageMode;
	}

	@Override
	public boolean render(Context context, AbsoluteLayout layout, ReaderConfig config, LoadOptions loadOptions) {
		if (!super.render(context, layout, config, loadOptions))
			return false;
		View area = new View(context);
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the rest of the gesture, so
				// onFling can fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling with negative x velocity (leftward) steps to the next group; any other
				// fling steps to the previous one.
				flip(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		area.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		layout.addView(area, createLayoutParams(config, item.getHitLeft(), item.getHitTop(), item.getHitWidth(),
				item.getHitHeight()));
		getViews().add(area);
		if (item.isConsumed() && item.getTimestamp() > 0)
			autoFlip();
		return true;
	}

	private void flip(int step) {
		int n = layers.size();
		// Wraps both ways, and layers is never empty here because the parent render fails when
		// there are no sections. Example: with three groups, current 0 and step -1 give ((-1 % 3)
		// + 3) % 3 = 2.
		select(((current + step) % n + n) % n);
	}

	private void autoFlip() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ends the loop once the shown layer has been detached from its parent, so a page
				// taken off screen stops flipping.
				if (layers.get(current).getParent() == null)
					return;
				flip(1);
				autoFlip();
			}
		}, item.getTimestamp());
	}

	/** the group shown now */
	public Section getBook() {
		return getGroupData();
	}
}
