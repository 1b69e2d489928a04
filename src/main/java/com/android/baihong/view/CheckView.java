/*
 * Draws a captcha code with random points and lines as noise, and lets the form read the code
 * through getCheckCode. createCode picks textLength characters from DIGITS or CHARS and fills the
 * noise arrays with fractions from 0 to 1. onDraw multiplies those fractions by the current size,
 * so the same noise scales with the view. The constructor reads the styled attributes before the
 * first createCode; a click makes a new code and invalidates to redraw it.
 */
package com.android.baihong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.baihong.R;

import java.util.Random;

/**
 * Picture captcha of sign-up: a random code drawn over noise points and lines; a tap draws a new
 * one.
 */
public class CheckView extends View {
	private static final String DIGITS = "0123456789";
	// Without 0/O and 1/I/L, which read alike; the code is compared ignoring case.
	private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

	private int pointNum;
	private int lineNum;
	private int textLength;
	private int textColor;
	private int bgColor;
	/**
	 * When true the code uses only the digits 0 to 9; read from the numberic attribute, default
	 * false.
	 */
	private boolean numberic;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Random random = new Random();
	private String checkCode;
	// Noise as fractions of the view size: x, y per point; x1, y1, x2, y2 per line
	private float[] points;
	private float[] lines;

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckView);
		pointNum = a.getInt(R.styleable.CheckView_point_num, 50);
		lineNum = a.getInt(R.styleable.CheckView_line_num, 2);
		textLength = a.getInt(R.styleable.CheckView_text_length, 4);
		paint.setTextSize(a.getDimension(R.styleable.CheckView_text_size, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics())));
		textColor = a.getColor(R.styleable.CheckView_text_color, Color.BLACK);
		bgColor = a.getColor(R.styleable.CheckView_bg_color, Color.WHITE);
		numberic = a.getBoolean(R.styleable.CheckView_numberic, false);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
		createCode();
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createCode();
				invalidate();
			}
		});
	}

	public String getCheckCode() {
		return checkCode;
	}

	private void createCode() {
		String chars = numberic ? DIGITS : CHARS;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < textLength; i++) {
			// Example: CHARS has 31 characters, so a code of length 4 is one of 31^4 = 923521
			// strings.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		checkCode = sb.toString();
		// Two floats per point and four per line, which is why the draw loops step by 2 and by 4.
		points = new float[pointNum * 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = random.nextFloat();
		}
		lines = new float[lineNum * 4];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = random.nextFloat();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(bgColor);
		paint.setColor(textColor);
		paint.setStrokeWidth(3);
		for (int i = 0; i < points.length; i += 2) {
			canvas.drawPoint(points[i] * w, points[i + 1] * h, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < lines.length; i += 4) {
			canvas.drawLine(lines[i] * w, lines[i + 1] * h, lines[i + 2] * w, lines[i + 3] * h, paint);
		}
		// Characters evenly spaced, centred on the middle line
		float step = (float) w / (textLength + 1);
		// Baseline that centres the text vertically; ascent is negative, so with h 60, ascent -20
		// and descent 5 the baseline is (60 + 20 - 5) / 2 = 37.5.
		float baseline = (h - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < checkCode.length(); i++) {
			// Character i is centred at step * (i + 1); for w 200 and length 4, step is 40 and the
			// centres fall at 40, 80, 120 and 160, leaving one step of margin on each side.
			canvas.drawText(String.valueOf(checkCode.charAt(i)), step * (i + 1), baseline, paint);
		}
	}
}
