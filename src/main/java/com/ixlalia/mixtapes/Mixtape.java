/*
 * Plain data holder for one item with id, title, image URL and dj fields.
 */
package com.ixlalia.mixtapes;

public class Mixtape {
	
	public String id;
	public String title;
	public String imageUrl;
	public String dj;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setImgUrl(String imgUrl) {
		imageUrl = imgUrl;
	}

	public String getImgUrl() {
		return imageUrl;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}

	public String getDj() {
		return dj;
	}

}
