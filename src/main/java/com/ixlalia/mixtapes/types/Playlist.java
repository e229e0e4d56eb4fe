/*
 * Plain data holder for a playlist's id, title and cover URLs.
 */
package com.ixlalia.mixtapes.types;

import java.util.List;

public class Playlist {
    public String id;
    public List<String> coverList;
    public String playlistTitle;
}
