package com.bridefen.android.reader.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridefen.android.reader.mainfile.ReaderConfig;

/**
 * The display row of the control menu: switches the menu between the thumbnail strip
 * (horizontal) and the page list (vertical), and picks the page display mode
 * (ReaderConfig.displayMode: centre, actual size, crop).
 */
public class ControllerWindowDisplay extends LinearLayout {
	private boolean horizontal = true;
	private OnDisplayListener listener;

	public interface OnDisplayListener {
		void onOrientationChanged(boolean isHorizontal);

		void onModeSelected(String mode);
	}

	public ControllerWindowDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		addButton(context, "\u2194", null);
		addButton(context, "\u2195", null);
		addButton(context, "1:1", ReaderConfig.DISPLAY_MODE_ACTUAL_SIZE);
		addButton(context, "[ ]", ReaderConfig.DISPLAY_MODE_CENTER);
		addButton(context, "[+]", ReaderConfig.DISPLAY_MODE_CROP);
	}

	private void addButton(Context context, String label, final String mode) {
		// Only the first button added (the ↔ one) sets horizontal. Any later button with a null
		// mode sets vertical, so the order of addButton calls fixes their meaning.
		final boolean toHorizontal = getChildCount() == 0;
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null mode marks the two orientation buttons. The others write the static
				// displayMode, which applies to every reader in the process.
				if (mode == null) {
					horizontal = toHorizontal;
					if (listener != null)
						listener.onOrientationChanged(horizontal);
				} else {
					ReaderConfig.displayMode = mode;
					if (listener != null)
						listener.onModeSelected(mode);
				}
			}
		});
		// the buttons share the row, so none is squeezed out on a narrow screen
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnDisplayListener(OnDisplayListener listener) {
		this.listener = listener;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * Changes the state without telling the listener.
	 */
	public void setHorizontal() {
		horizontal = true;
	}

	public void setVertical() {
		horizontal = false;
	}
}
