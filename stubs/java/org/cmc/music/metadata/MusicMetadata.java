/*
 * Stand-in for org.cmc.music.metadata.MusicMetadata from the MyID3 library, which no repository
 * serves. It is not the library: it holds only the song title, album and artist that the app
 * writes.
 */
package org.cmc.music.metadata;

/**
 * The tag values of one song. A null value means "not set", so writing it leaves the file's own
 * value in place.
 */
public class MusicMetadata {

    private String songTitle;
    private String album;
    private String artist;

    /**
     * Creates metadata whose song title is the given text (null for none).
     */
    public MusicMetadata(String songTitle) {
        this.songTitle = songTitle;
    }

    /**
     * Returns metadata with no values set.
     */
    public static MusicMetadata createEmptyMetadata() {
        return new MusicMetadata(null);
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
