package com.galtefen.model;

/**
 * One home-page banner from images/ ("info.banner.720" holds the strings in pairs): the image to
 * show and the page it links to.
 */
public class Banner {
	public String imageUrl;
	public String linkUrl;

	public Banner(String imageUrl, String linkUrl) {
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
