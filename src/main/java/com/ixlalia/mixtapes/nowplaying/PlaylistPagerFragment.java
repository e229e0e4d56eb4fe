package com.ixlalia.mixtapes.nowplaying;

/**
 * One page of the now-playing pager: NowPlayingFragment (the cover from SongHelper) for the queue
 * entry given in the "POSITION" argument.
 */
public class PlaylistPagerFragment extends NowPlayingFragment {
}
