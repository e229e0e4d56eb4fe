/*
 * Mutable data holder for one track as SongHelper builds and reads it.
 */
package com.ixlalia.mixtapes.types;

public class Tracks {
    public String url;
    public String id;
    public String trackCover;
    public String mixtapeTitle;
    public String titleText;
    public String artist;
    public String rightSubText;
    public int downloading;
    public String trackNumber;

    /**
     * The one field with a setter; every other field is assigned directly.
     */
    public void setDownloading(int downloading) {
        this.downloading = downloading;
    }
}
