/*
 * Shows or hides the content child when the handle child is tapped, and tells the open or close
 * listener after each change. The opened flag and the content visibility are changed together, so
 * isOpened matches what is shown.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bridefen.android.pad.test.R;

/**
 * The reader's control menu drawer: a handle (child R.id.handle) that opens and closes the
 * content below it (child R.id.content). It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private View content;
	private boolean opened;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children can only be found once inflation has finished, so both must be in the
		// layout; open and close use content without a null check.
		content = findViewById(R.id.content);
		content.setVisibility(GONE);
		findViewById(R.id.handle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
		openListener = l;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
		closeListener = l;
	}

	public boolean isOpened() {
		return opened;
	}

	public void toggle() {
		if (opened)
			close();
		else
			open();
	}

	/**
	 * Nothing checks whether the drawer is already open, so calling it twice fires the open
	 * listener twice; close behaves the same way.
	 */
	public void open() {
		opened = true;
		content.setVisibility(VISIBLE);
		if (openListener != null)
			openListener.onDrawerOpened();
	}

	public void close() {
		opened = false;
		content.setVisibility(GONE);
		if (closeListener != null)
			closeListener.onDrawerClosed();
	}
}
