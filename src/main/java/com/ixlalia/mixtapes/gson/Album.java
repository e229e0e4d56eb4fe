/*
 * Gson model of an album record. The annotated fields read the JSON keys Id, Artists and
 * CoverImageName, while Title, ThumbImg and DjUser read keys with the same names. Gson fills the
 * fields directly, so the accessors are only for callers.
 */
package com.ixlalia.mixtapes.gson;

import com.google.gson.annotations.SerializedName;

public class Album {
	@SerializedName("Id")
	public String id;
	public String Title;
	@SerializedName("Artists")
	public String artists;
	@SerializedName("CoverImageName")
	public String cover;
	public String ThumbImg;
	/**
	 * Nested DJ object, which stays null when the JSON has no DjUser key.
	 */
	public DjUser DjUser;
	
	public void setAlbumId(String Id) {
		id = Id;
	}
	public String getAlbumId() {
		return id;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	public String getTitle() {
		return Title;
	}
	public void setArtists(String arts) {
		artists = arts;
	}
	
	public String getArtists() {
		return artists;
	}
	public void setCoverImage(String CoverImageName) {
		cover = CoverImageName;
	}
	
	public String getCoverImage() {
		return cover;
	}
	public void setDjUser(DjUser dj) {
		DjUser = dj;
	}
	
	public DjUser getDjUser() {
		return DjUser;
	}

	public String getThumbImg() {
		return ThumbImg;
	}

	public void setThumbImg(String ThumbImg) {
		this.ThumbImg = ThumbImg;
	}
}
