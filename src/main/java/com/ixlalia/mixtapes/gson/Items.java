/*
 * Gson model for one track-like entry. Each public field, including the nested Album and DjUser
 * objects, is filled from the JSON key with the identical name, case included. Order and Id are
 * held as strings, so a reader must parse them before sorting numerically. The accessors are
 * private, so other code uses the public fields.
 */
package com.ixlalia.mixtapes.gson;

public class Items {
	public String Id;
	public String TrackTitle;
	public String TrackURL;
	public String Order;
	public Album Album;
	public DjUser DjUser;
	public String Title;
	public String CoverImageName;
	public String Artists;
	
	private void setAlbum(Album album) {
		Album = album;
	}
	
	private Album getAlbum() {
		return Album;
	}
	
	private void setDjUser(DjUser dj) {
		DjUser = dj;
	}
	
	private DjUser getDjUser() {
		return DjUser;
	}
	
	private void setTitle(String title) {
		Title = title;
	}
	
	private String getTitle() {
		return Title;
	}
	
	private void setImage(String CoverImageName) {
		this.CoverImageName = CoverImageName;
	}
	
	private String getImage() {
		return CoverImageName;
	}
	
	private void setArtist(String artists) {
		Artists = artists;
	}
	
	private String getArtist() {
		return Artists;
	}

	private void setId(String id) {
		Id = id;
	}

	private String getId() {
		return Id;
	}

	private String getTrackNumber() {
		return Order;
	}

	private String getTrackTitle() {
		return TrackTitle;
	}

	private String getTrackUrl() {
		return TrackURL;
	}

	
}
