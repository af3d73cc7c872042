package com.selsavel.model;

/**
 * One slide of the slider JSON, bound by Jackson from the keys "image" and "caption".
 */
public class JsonImageSlider {

	/**
	 * Null when its key is absent from the JSON.
	 */
	private String image;
	private String caption;

	public String getImage() {
		return image;
	}

	public String getCaption() {
		return caption;
	}
}
