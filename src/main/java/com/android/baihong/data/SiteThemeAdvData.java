package com.android.baihong.data;

/**
 * One ad of an ad column: its image url and the url it opens.
 */
public class SiteThemeAdvData {
	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
