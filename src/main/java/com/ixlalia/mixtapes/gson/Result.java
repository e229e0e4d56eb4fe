/*
 * Gson model for a result that can carry a single track (as a nested Track or as the flat
 * TrackTitle, TrackURL and Order fields), an album, a DJ, or a list of Items under a
 * PlaylistTitle. Which of these are set depends on the JSON received, and absent keys leave their
 * fields null. The keys must match the field names exactly, since nothing here is annotated.
 */
package com.ixlalia.mixtapes.gson;

import java.util.List;

public class Result {
	public String Id;
	public Album Album;
	public String TrackTitle;
	/**
	 * This is null rather than empty when the JSON has no Items key, so callers must check it
	 * before iterating.
	 */
	public List<Items> Items;
	public String TrackURL;
	public String Order;
	public Track Track;
	public DjUser DjUser;
	public String Title;
	public String CoverImageName;
	public String Artists;
	public String PlaylistTitle;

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
	
	private void setItems(List<Items> items) {
		Items = items;
	}

	private List<Items> getItems() {
		return Items;
	}

	private void setTitle(String title) {
		Title = title;
	}

	private String getTitle() {
		return Title;
	}

	private void setTrack(Track track) {
		Track = track;
	}

	private Track getTrack() {
		return Track;
	}

	private void setImage(String img) {
		CoverImageName = img;
	}

	private String getImage() {
		return CoverImageName;
	}

	private void setArtist(String artist) {
		Artists = artist;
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

	private String getPlaylistTitle() {
		return PlaylistTitle;
	}
	
	private void setPlaylistTitle(String title) {
		PlaylistTitle = title;
	}

}
