/*
 * Title bar inflated into this LinearLayout, with a text title, a left image and a right image
 * inside a clickable right container. Style methods set the title and show or hide both images
 * together, while the single-side setters change only one image. A tap on the left image or the
 * right container goes first to the combined BarClickListener and then to the side-specific
 * listener, each called only when set.
 */
package com.bridefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridefen.android.screen.phone.sjywb.R;

public class TitleBarImg extends LinearLayout {
	private TextView titleText;
	/**
	 * Clicks are taken by this container rather than rightImage, so it still receives taps when
	 * rightImage is hidden.
	 */
	private RelativeLayout rightLayout;
	private ImageView leftImage;
	private ImageView rightImage;
	private BarClickListener barListener;
	private LeftClickListener leftListener;
	private RightClickListener rightListener;

	public TitleBarImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleBarImg(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as root makes the layout's views children of the bar, so
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar_img,
				this);
		titleText = (TextView) findViewById(R.id.widget_title_bar_img_title);
		rightLayout = (RelativeLayout) findViewById(R.id.widget_title_bar_lay_right);
		leftImage = (ImageView) findViewById(R.id.widget_title_bar_img_left);
		rightImage = (ImageView) findViewById(R.id.widget_title_bar_img_right);

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both listeners may be set at once; the combined one fires first.
				if (barListener != null) {
					barListener.onBarLeftClick();
				}
				if (leftListener != null) {
					leftListener.onBarLeftClick();
				}
			}
		});
		rightLayout.setOnClickListener(new OnClickListener() {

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

	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Hides both images, leaving only the title.
	 */
	public void setNormalStyle(String title) {
		titleText.setText(title);
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
	}

	public void setBackStyle(String title) {
		titleText.setText(title);
		leftImage.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		// Uses the fixed back drawable, replacing any earlier left image.
		leftImage.setBackgroundResource(R.drawable.title_bar_back);
	}

	public void setTitleAndRightImg(String title, int resId) {
		titleText.setText(title);
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		// Set as background rather than source, so the drawable is stretched to the view's bounds.
		rightImage.setBackgroundResource(resId);
	}

	public void setTitleAndImgs(String title, int leftImgId, int rightImgId) {
		titleText.setText(title);
		leftImage.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(leftImgId);
		rightImage.setBackgroundResource(rightImgId);
	}

	/**
	 * Shows and changes only the left image; title and right image are untouched.
	 */
	public void setLeftImgBg(int leftImgId) {
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setBackgroundResource(leftImgId);
	}

	public void setRightImgBg(int rightImgId) {
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(rightImgId);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden image takes no space in the bar.
	 */
	public void setShowLeftImg(boolean show) {
		if (show) {
			leftImage.setVisibility(View.VISIBLE);
		} else {
			leftImage.setVisibility(View.GONE);
		}
	}

	public void setShowRightImg(boolean show) {
		if (show) {
			rightImage.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any earlier combined listener; null stops these callbacks.
	 */
	public void setOnTitleBarImgListener(BarClickListener listener) {
		this.barListener = listener;
	}

	public interface BarClickListener {
		public void onBarRightClick();

		public void onBarLeftClick();

	}

	public void setOnTitleBarImgLeftListener(LeftClickListener listener) {
		this.leftListener = listener;
	}

	public interface LeftClickListener {
		public void onBarLeftClick();

	}

	public void setOnTitleBarImgRightListener(RightClickListener listener) {
		this.rightListener = listener;
	}

	public interface RightClickListener {
		public void onBarRightClick();

	}
}
