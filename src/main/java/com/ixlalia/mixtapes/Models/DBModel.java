/*
 * Plain holder for one database row: an integer id plus string columns for favorites, album id,
 * album details, a creation date and a downloaded track id. Each field is set through a
 * constructor or setter with no validation. The download receiver builds one from a finished
 * track's JSON text and its track id and hands it to the database handler for storage.
 */
package com.ixlalia.mixtapes.Models;

public class DBModel {
    /**
     * Stays 0 unless set_id is called, because no constructor assigns it.
     */
    private int _id;
    private String _favorites;
    private String _albumId;
    private String albumTitle;
    private String DjUser;
    private String albumArtist;
    private String ThumbImg;
    private String KeyWords;
    private String createdDate;
    private String downloadedTrackId;

    public DBModel() {
    }

    /**
     * The download receiver passes the full track JSON text as favorites and the track's Id as
     * albumId; every other field stays null.
     */
    public DBModel(String favorites, String albumId) {
        this._favorites = favorites;
        this._albumId = albumId;
    }

    /**
     * Same as the two-argument form but also stores createdDate, kept as an unparsed string.
     */
    public DBModel(String favorites, String albumId, String createdDate) {
        this._favorites = favorites;
        this._albumId = albumId;
        this.createdDate = createdDate;
    }
    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String get_albumId() {
        return _albumId;
    }

    public void set_albumId(String _albumId) {
        this._albumId = _albumId;
    }

    public int get_id() {
        return _id;
    }


    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_favorites() {
        return _favorites;
    }

    public void set_favorites(String _favorites) {
        this._favorites = _favorites;
    }


    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getDjUser() {
        return DjUser;
    }

    public void setDjUser(String djUser) {
        DjUser = djUser;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public String getKeyWords() {
        return KeyWords;
    }

    public void setKeyWords(String keyWords) {
        KeyWords = keyWords;
    }

    public String getDownloadedTrackId() {
        return downloadedTrackId;
    }

    public void setDownloadedTrackId(String downloadedTrackId) {
        this.downloadedTrackId = downloadedTrackId;
    }
}
