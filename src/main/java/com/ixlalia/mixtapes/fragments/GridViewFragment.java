/*
 * Lists the mixtapes that have downloaded tracks as a grid of cards, and plays one card's saved
 * tracks when it is tapped. onCreateView picks the column count from Common's device checks and
 * builds the card list once with loadDownloads. It hands that same list to the adapter and the
 * click listener, so a click position indexes it directly. play reads the tapped album's rows back
 * from the downloads table, turns them into Tracks that point at the local files, and passes them
 * to the now-playing screen through SongHelper.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Adapters.GridViewCardsAdapter;
import com.ixlalia.mixtapes.DownloadsDBQuery;
import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads (drawer "Downloads"): one card per mixtape with tracks saved by DownloadActivty in
 * "downloadTable" (Album_Title, Image, Djs), shown with GridViewCardsAdapter. A tap plays the
 * card's downloaded tracks.
 */
public class GridViewFragment extends Fragment {

    View view;
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_grid_view, container, false);
        gridView = (GridView) view.findViewById(R.id.downloadsGrid);

        // same column count as the card sizes GridViewCardsAdapter picks
        Common app = (Common) getActivity().getApplicationContext();
        // Common counts a screen as a tablet when smallestScreenWidthDp is at least 600, so a
        // 600dp tablet held upright gets 3 columns, any landscape screen gets 4, and an upright
        // phone gets 2.
        if (app.isTabletInPortrait()) {
            gridView.setNumColumns(3);
        } else if (app.isPhoneInLandscape() || app.isTabletInLandscape()) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }

        // Declared final so the anonymous listener can read it; the list is built once per view
        // creation, so downloads added later show only when the view is created again.
        final List<Mixtape> mixtapes = loadDownloads();
        gridView.setAdapter(new GridViewCardsAdapter(getActivity(), this, mixtapes));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View card, int position, long id) {
                // position indexes the same list given to the adapter, so the tapped card and the
                // mixtape played are the same entry.
                play(mixtapes.get(position));
            }
        });
        view.findViewById(R.id.emptyText).setVisibility(mixtapes.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Plays the mixtape's downloaded tracks from their files, the first one first, in the
     * now-playing screen with LiveService, as FavoriteTrack plays its list.
     */
    private void play(Mixtape mixtape) {
        DownloadsDBQuery query = new DownloadsDBQuery(getActivity());
        String[] columns = {"Title", "Image", "File_Location"};
        String[] album = {mixtape.getTitle()};
        // The three queries share the filter and the "_id" ordering, which gives parallel lists:
        // entry i of titles, files and images comes from the same row, and the loop below relies
        // on that.
        List<String> titles = query.getData(columns, "Album_Title = ?", album, null, null, "_id", null, "Title");
        List<String> files = query.getData(columns, "Album_Title = ?", album, null, null, "_id", null, "File_Location");
        List<String> images = query.getData(columns, "Album_Title = ?", album, null, null, "_id", null, "Image");
        // A failure while releasing the query is printed and ignored, because the lists have
        // already been read.
        try {
            query.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        List<Tracks> tracks = new ArrayList<Tracks>();
        for (int i = 0; i < titles.size(); i++) {
            Tracks track = new Tracks();
            track.titleText = titles.get(i);
            track.mixtapeTitle = mixtape.getTitle();
            track.trackCover = images.get(i);
            // url holds the File_Location path, so playback uses the saved file.
            track.url = files.get(i);
            tracks.add(track);
        }
        // LiveService is stopped before SongHelper's list and index are replaced; playback then
        // starts at index 0, the album's lowest _id.
        getActivity().stopService(new Intent(getActivity(), LiveService.class));
        SongHelper.setTracksList(tracks);
        SongHelper.setSongIndex(0);
        startActivity(new Intent(getActivity(), NowPlayingActivity.class));
    }

    /**
     * One Mixtape per album title, in title order.
     */
    private List<Mixtape> loadDownloads() {
        List<Mixtape> mixtapes = new ArrayList<Mixtape>();
        DownloadsDBQuery query = new DownloadsDBQuery(getActivity());
        String[] columns = {"Album_Title", "Image", "Djs"};
        // Grouping by Album_Title makes each album appear once however many tracks it has; the
        // three lists are paired by index, so all three queries must keep the same grouping and
        // order.
        List<String> titles = query.getData(columns, null, null, "Album_Title", null, "Album_Title", null, "Album_Title");
        List<String> images = query.getData(columns, null, null, "Album_Title", null, "Album_Title", null, "Image");
        List<String> djs = query.getData(columns, null, null, "Album_Title", null, "Album_Title", null, "Djs");
        for (int i = 0; i < titles.size(); i++) {
            Mixtape mixtape = new Mixtape();
            mixtape.setTitle(titles.get(i));
            mixtape.setImgUrl(images.get(i));
            mixtape.setDj(djs.get(i));
            mixtapes.add(mixtape);
        }
        try {
            query.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mixtapes;
    }
}
