package com.android.baihong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.baihong.R;

/**
 * An image with a progress circle over it until ImageLoader has set the image.
 */
public class LoadingImageView extends FrameLayout {
	public ImageView imageView;
	public ProgressBar pbLoading;

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.layout_loading_imageview, this);
		imageView = (ImageView) findViewById(R.id.iv_img);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
	}
}
