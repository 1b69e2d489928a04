package com.android.baihong.data;

/**
 * What one banner page shows and opens.
 */
public class AdvertImageData {
	private String image;
	private String url;

	public AdvertImageData(SiteThemeAdvData adv) {
		image = adv.getImage();
		url = adv.getUrl();
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
