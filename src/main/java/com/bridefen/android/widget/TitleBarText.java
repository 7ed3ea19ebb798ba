/*
 * Title bar inflated into this LinearLayout, with a title, a left image and a right text button.
 * Style methods set the title and the visibility of both side views at once, while the single
 * setters change one view. A tap on the left image or right text calls the combined
 * BarClickListener first and then the side-specific listener, skipping whichever is unset.
 * getRightTextString reads back the right label.
 */
package com.bridefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.android.screen.phone.sjywb.R;

public class TitleBarText extends LinearLayout {

	private TextView titleText;
	private ImageView leftImage;
	private TextView rightText;
	private BarClickListener barListener;
	private LeftClickListener leftListener;
	private RightClickListener rightListener;


	public TitleBarText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleBarText(Context context) {
		super(context);
		initView(context);
	}


	private void initView(Context context) {
		LayoutInflater.from(context)
				.inflate(R.layout.widget_title_bar_text, this);
		titleText = (TextView) findViewById(R.id.widget_title_bar_text_title);
		leftImage = (ImageView) findViewById(R.id.widget_title_bar_text_left);
		rightText = (TextView) findViewById(R.id.widget_title_bar_text_right);

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both listeners may be set; the combined one is always called first.
				if (barListener != null) {
					barListener.onBarLeftClick();
				}
				if (leftListener != null) {
					leftListener.onBarLeftClick();
				}
			}
		});
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (barListener != null) {
					barListener.onBarRightClick();
				}
				if (rightListener != null) {
					rightListener.onBarRightClick();
				}
			}
		});

	}

	public void setNormalStyle(String title) {
		titleText.setText(title);
		leftImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
	}

	public void setBackStyle(String title) {
		titleText.setText(title);
		leftImage.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		// Uses the fixed back drawable, replacing any earlier left image.
		leftImage.setBackgroundResource(R.drawable.title_bar_back);
	}

	public void setTitleAndLeftImg(String title, int leftImgId) {
		titleText.setText(title);
		leftImage.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		leftImage.setBackgroundResource(leftImgId);
	}

	/**
	 * The parameter shadows the field, hence this.rightText below.
	 */
	public void setTitleAndRightText(String title, String rightText) {
		titleText.setText(title);
		leftImage.setVisibility(View.GONE);
		this.rightText.setVisibility(View.VISIBLE);
		this.rightText.setText(rightText);
	}

	public void setTitleLeftImgAndRightText(String title, int leftImgId,
			String rightText) {
		titleText.setText(title);
		leftImage.setVisibility(View.VISIBLE);
		this.rightText.setVisibility(View.VISIBLE);
		// Set as background, so the drawable is stretched to the view's bounds.
		leftImage.setBackgroundResource(leftImgId);
		this.rightText.setText(rightText);
	}

	public void setLeftImgBg(int leftImgId) {
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(leftImgId);
	}

	/**
	 * Shows and sets only the right text; title and left image are untouched.
	 */
	public void setRightText(String rightText) {
		this.rightText.setVisibility(View.VISIBLE);
		this.rightText.setText(rightText);
	}

	public void setShowLeftImg(boolean show) {
		if (show) {
			leftImage.setVisibility(View.VISIBLE);
		} else {
			leftImage.setVisibility(View.GONE);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so hidden text takes no space.
	 */
	public void setShowRightText(boolean show) {
		if (show) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the current label even while the view is hidden.
	 */
	public String getRightTextString() {

		return rightText.getText().toString();
	}

	/**
	 * Replaces any earlier combined listener; null stops these callbacks.
	 */
	public void setOnTitleBarTextListener(BarClickListener listener) {
		this.barListener = listener;
	}

	public interface BarClickListener {
		public void onBarRightClick();

		public void onBarLeftClick();

	}

	public void setOnTitleBarTextLeftListener(LeftClickListener listener) {
		this.leftListener = listener;
	}

	public interface LeftClickListener {
		public void onBarLeftClick();

	}

	public void setOnTitleBarTextRightListener(RightClickListener listener) {
		this.rightListener = listener;
	}

	public interface RightClickListener {
		public void onBarRightClick();

	}
}
