package com.android.baihong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.baihong.R;

/**
 * A pinch-zoomable image with a progress circle over it until ImageLoader has set the image.
 */
public class ZoomableLoadingImageView extends FrameLayout {
	public ZoomableImageView imageView;
	public ProgressBar pbLoading;

	public ZoomableLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.layout_zoomable_loading_imageview, this);
		imageView = (ZoomableImageView) findViewById(R.id.iv_img);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
	}
}
