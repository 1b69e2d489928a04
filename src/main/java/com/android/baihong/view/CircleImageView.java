/*
 * Draws the image as a circle cropped from its centre, with an optional fill beneath and a stroked
 * border ring on top. onDraw works out the circle from the padded area on every draw. It paints
 * the fill, then the image, then the border, so the border covers the image edge. getBitmap uses a
 * BitmapDrawable's own bitmap or renders any other drawable into a new bitmap. A BitmapShader,
 * scaled and moved by shaderMatrix, paints that bitmap into the circle.
 */
package com.android.baihong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.baihong.R;

/**
 * 圆形头像：图片按中心裁剪画在圆内，外加一圈边框
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor;
	private boolean borderOverlay; // 为true时图片画到边框下面，否则图片在边框以内
	private int fillColor;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle fits the shorter side: a padded area of 200 x 160 gives an outerRadius of 80.
		float outerRadius = Math.min(width, height) / 2f;
		// Without overlay the image circle shrinks by the border width, for example 80 - 4 = 76,
		// so the ring sits outside the image.
		float imageRadius = borderOverlay ? outerRadius : outerRadius - borderWidth;

		if (fillColor != Color.TRANSPARENT) {
			canvas.drawCircle(cx, cy, imageRadius, fillPaint);
		}
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap != null && imageRadius > 0) {
			// 按中心裁剪缩放到圆的直径
			float diameter = imageRadius * 2;
			// Taking the larger ratio makes the shorter side fill the diameter and crops the
			// longer one: a 400 x 200 bitmap with diameter 152 scales by 0.76 to 304 x 152.
			float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			// Shifts the scaled bitmap so its centre lands on cx, cy.
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		}
		if (borderWidth > 0) {
			// A stroke is centred on its path, so a radius of outerRadius - borderWidth / 2 keeps
			// the whole ring inside outerRadius.
			canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and clamping to 1 keeps createBitmap from
		// getting a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
