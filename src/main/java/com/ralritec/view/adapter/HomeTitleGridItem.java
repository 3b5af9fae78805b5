package com.ralritec.view.adapter;

/**
 * A tile of the home title grid: an icon drawable id and a name.
 */
public class HomeTitleGridItem {

	private int imageId;

	private String name;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
