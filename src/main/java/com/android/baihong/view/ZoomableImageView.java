package com.android.baihong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that scales its image around the fingers on a pinch, from 1 to MAX_SCALE times
 * its fitted size.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;
	private Matrix matrix = new Matrix();
	private float scale = 1f;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (getScaleType() != ScaleType.MATRIX) {
							// start from the fitted image as it is shown now
							matrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						float newScale = Math.max(1f, Math.min(scale
								* detector.getScaleFactor(), MAX_SCALE));
						float factor = newScale / scale;
						scale = newScale;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	/**
	 * A new image is shown fitted again, unzoomed.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		scale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}
