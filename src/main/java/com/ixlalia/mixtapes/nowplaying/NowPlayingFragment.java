/*
 * Shows a now-playing strip with the cover of one track from SongHelper's shared track list. The
 * strip stays hidden unless the playback service is running. When it runs, a SongHelper is created
 * with this fragment as its listener and loads the track. When the cover arrives, albumArtLoaded
 * copies SongHelper's shared static bitmap into the icon.
 */
package com.ixlalia.mixtapes.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

public class NowPlayingFragment extends Fragment implements SongHelper.AlbumArtLoadedListener{
    private SongHelper mSongHelper;
    private int mPosition;
    private Context mContext;
    ImageView icon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nowplaying, container, false);
        mContext = getActivity();
        mSongHelper = new SongHelper();
        // Uses the POSITION argument when it is given; with no arguments or no such key it falls
        // back to SongHelper's static current index.
        mPosition = getArguments() != null ? getArguments().getInt("POSITION", SongHelper.getSongIndex()) : SongHelper.getSongIndex();
        final LinearLayout nowPlayingLayout = (LinearLayout) view.findViewById(R.id.nowplaying);
        icon = (ImageView) view.findViewById(R.id.icon);
        nowPlayingLayout.setVisibility(View.GONE);
        if(Common.isServiceRunning()) {
            nowPlayingLayout.setVisibility(View.VISIBLE);
            // The listener goes first: a cover already in the image cache is loaded at once
            mSongHelper.setAlbumArtLoadedListener(this);
            mSongHelper.populateSongData(mContext, mPosition);
            mSongHelper.getTitle();
            mSongHelper.getAlbum();
        }
        return view;
    }

    @Override
    public void albumArtLoaded() {
        // Reads SongHelper's static bitmap, which is null after a failed cover load, and holds
        // whatever cover any SongHelper loaded last.
        icon.setImageBitmap(SongHelper.getAlbumArt());
    }
}
