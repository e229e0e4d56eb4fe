/*
 * Lists the songs of a playlist from JSON entries, each holding a "Track" object and the entry's
 * own "Id". getView binds the cover, album title, track title and artist, then createPopUp
 * attaches a menu whose delete item passes that Id to PlayListSongsActivity.deletePlaylistSong.
 * The artist line prefers the album's DJ name over its Artists text.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.PlayListSongsActivity;
import com.ixlalia.mixtapes.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListSongAdapter extends BaseAdapter {

    Context mContext;
    List<JSONObject> songResponse;

    /**
     * Keeps the caller's list itself, not a copy; getCount and getView read it directly.
     */
    public PlayListSongAdapter(Context context, List<JSONObject> response) {

        this.songResponse = response;
        mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return songResponse.size();

    }

    @Override
    public Object getItem(int i) {
        return songResponse.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    //method to fill a row of the list view
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its views in the tag; recycled rows reuse
        // that holder.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.playlist_tracks_adapter_layout, null);
            viewHolder.title = view.findViewById(R.id.trackTitle);
            viewHolder.artistView = (TextView) view.findViewById(R.id.artistView);
            viewHolder.albumName = (TextView) view.findViewById(R.id.titleView);

            viewHolder.moreButton = (ImageView) view.findViewById(R.id.moreButton);
            viewHolder.baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
            viewHolder.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }
        // A track without its album or thumbnail still gets its row (placeholder cover, empty album
        // texts) and its own delete menu; only a missing Track, Id or TrackTitle stops the binding.
        try {
            JSONObject track = songResponse.get(i).getJSONObject("Track");
            // The delete menu sends this entry-level Id, not an id from inside Track.
            final String songId = songResponse.get(i).getString("Id");



            JSONObject album = track.optJSONObject("Album") == null ? new JSONObject() : track.getJSONObject("Album");
            // A missing ThumbImg gives a null URL, for which Picasso shows the placeholder.
            String thumbUrl = album.optString("ThumbImg", null);
            Picasso.with(view.getContext())
                    .load(thumbUrl)
                    .placeholder(R.drawable.place_holder)
                    .into(viewHolder.albumImage);

            final String albumTitle = album.optString("Title");
            viewHolder.albumName.setText(albumTitle);

            final String trackTitle = track.getString("TrackTitle");
            viewHolder.title.setText(trackTitle);
           // A fresh popup on each bind replaces the button's listeners, so a recycled row deletes
           // the entry it now shows, not the one it showed before.
           createPopUp(trackTitle,viewHolder.moreButton,songId);

            String Artists = album.optString("Artists");
            String DJName = "";
            // DjUser and DJName are optional; if either is missing, DJName stays "" and the
            // Artists text is shown.
            try {
                JSONObject DJuser = album.getJSONObject("DjUser");
                DJName = DJuser.getString("DJName");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A DJName that is blank or the text "null" falls back to Artists; e.g. "  " shows
            // Artists, while "DJ K" shows "DJ K".
            if (DJName.trim().equals("") || DJName.equals("null")) {
                viewHolder.artistView.setText(Artists);
            } else {
                viewHolder.artistView.setText(DJName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    LayoutInflater inflater;

    public class ViewHolder {
        TextView title;

        TextView artistView;
        ImageView moreButton;
        TextView albumName;
        RelativeLayout baseLayout;
        ImageView albumImage;
    }


    /**
     * Builds the popup from offline_activity_menu using the popupMenuStyle theme. Only
     * delete_track has an action, and returning false leaves the click unconsumed.
     */
    public void createPopUp(String title, ImageView moreButton,String id){
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, moreButton);
        popup.inflate(R.menu.offline_activity_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId() == R.id.delete_track){
                    PlayListSongsActivity.deletePlaylistSong(id);
                }
                return false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                popup.show();
            }
        });

        // Lets a press-and-drag on the button open the menu and pick an item in one gesture.
        moreButton.setOnTouchListener(popup.getDragToOpenListener());

    }
}
