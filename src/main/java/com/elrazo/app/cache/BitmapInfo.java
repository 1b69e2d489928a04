package com.elrazo.app.cache;

/**
 * The size a bitmap is decoded to fit, and the density it is decoded for.
 */
public class BitmapInfo {
	private int width;
	private int height;
	private int density;

	public BitmapInfo(int width, int height, int density) {
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDensity() {
		return density;
	}
}
