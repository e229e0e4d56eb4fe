package com.ixlalia.mixtapes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalia.mixtapes.gson.Album;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for track rows (list_view_sub_browser_item): the track title with the DJ, or the
 * album's artists when there is no DJ, below it. Row positions match the tracks passed in.
 */
public class TrackListAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> titles = new ArrayList<String>();
    private List<String> artists = new ArrayList<String>();

    /**
     * Tracks found by a search.
     */
    public TrackListAdapter(Activity activity, Items[] items) {
        this.activity = activity;
        for (Items item : items) {
            titles.add(item.TrackTitle);
            artists.add(item.Album != null ? artistOf(item.Album) : item.Artists);
        }
    }

    /**
     * Tracks of a playlist; each result holds its track in Track. A failed load (null) shows no
     * rows.
     */
    public TrackListAdapter(Activity activity, List<Result> results) {
        this.activity = activity;
        if (results != null) {
            for (Result result : results) {
                titles.add(result.Track.TrackTitle);
                artists.add(result.Track.Album != null ? artistOf(result.Track.Album) : result.Track.Artists);
            }
        }
    }

    private static String artistOf(Album album) {
        String djName = album.DjUser != null ? album.DjUser.dj : null;
        if (djName == null || djName.trim().equals("") || djName.equals("null")) {
            return album.artists;
        }
        return djName;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_view_sub_browser_item, parent, false);
            // These rows have no track menu; a visible button would also take the row's clicks.
            convertView.findViewById(R.id.listViewOverflow).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.listViewTitleText)).setText(titles.get(position));
        ((TextView) convertView.findViewById(R.id.listViewSubText)).setText(artists.get(position));
        ((TextView) convertView.findViewById(R.id.listViewTrackNumber)).setText("");
        ((TextView) convertView.findViewById(R.id.listViewRightSubText)).setText("");
        return convertView;
    }
}
