package com.ixlalia.mixtapes.Models;

/**
 * One row of the search lists over downloaded and favourite items: a title, a subtitle (artist),
 * a cover URL and, in the downloads search, a type (0 header, 1 artist, 2 album, 3 track).
 */
public class OfflineSearchModel {
    private int type;
    private String title;
    private String artist;
    private String imageUrl;
    private String albumTitle;

    public OfflineSearchModel(int type, String title, String artist, String imageUrl) {
        this.type = type;
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
    }

    public OfflineSearchModel(String artist, String imageUrl, String title) {
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.title = title;
    }

    /**
     * Favourite-track row: like the three-argument form plus the album title.
     */
    public OfflineSearchModel(String artist, String imageUrl, String title, String albumTitle) {
        this(artist, imageUrl, title);
        this.albumTitle = albumTitle;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }
}
