/*
 * Lists the user's favourite tracks and plays them. Like the mixtape screen, it checks its own
 * flag in MyPrefsFile to decide between downloading the favourites into fav_tracks and reading
 * that table directly, and the download ends in showFavourites. showFavourites builds two parallel
 * lists: favourites for display and tracks for the player. They are sorted together, so index i in
 * one matches index i in the other. Taps in the main list or the search list resolve to such an
 * index and reach play, which hands the whole tracks list to MusicService; the row menu removes a
 * favourite.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;


import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.FavTrackSearchAdapter;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favourite tracks, A-Z with a side index and an action-bar search. While
 * "flagToServerRequestFavTracks" is empty or "0" the list is fetched (GetFavoriteTracksForUser)
 * into fav_tracks; afterwards only that table is read. A tap plays the whole list from that
 * track, the row menu removes the favourite through MainActivity.
 */
public class FavTracksFragment extends FavouritesListFragment {

    /** Track JSON of each row of favourites, same order. */
    List<JSONObject> tracks = new ArrayList<JSONObject>();
    /**
     * Null until showFavourites runs; filter checks for that.
     */
    FavTrackSearchAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fav_mixtapes_albums, null);
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        listView = (ListView) view.findViewById(android.R.id.list);
        searchList = (ListView) view.findViewById(R.id.searchList);
        searchList.setVisibility(View.INVISIBLE);
        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The main list shows a copy of favourites in the same order, so the row position
                // is also the index into tracks.
                play(position);
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search results can be a filtered subset, so the tapped model is looked up in
                // favourites to get its index in tracks; -1 means not found and nothing plays.
                int index = favourites.indexOf(parent.getAdapter().getItem(position));
                if (index >= 0) {
                    play(index);
                }
            }
        });

        String flagToServerRequest = pref.getString("flagToServerRequestFavTracks", "");
        // Uses a flag separate from the mixtape screen's, so each list is downloaded on its own.
        if (flagToServerRequest.equals("0") || flagToServerRequest.equals("")) {
            getDataFromServer();
        } else {
            showFavourites();
        }
        return view;
    }

    private void getDataFromServer() {
        final ProgressDialog progress = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progress.setMessage("Loading data...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        String userId = pref.getString("UserId", "");
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetFavoriteTracksForUser" + Common.ACCESS_KEY + "&userId=" + userId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject d = response.getJSONObject("d");
                    String success = d.getString("Response");
                    // A reply without Reason throws here, and nothing is stored.
                    d.getString("Reason");
                    if (success.equalsIgnoreCase("success")) {
                        JSONArray items = d.getJSONArray("ResponseObject");
                        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                        // fav_tracks is emptied before refilling, so it mirrors the server list;
                        // if an item lacks Id the loop stops, the flag stays unset and the next
                        // opening downloads again.
                        dbHandler.deleteAllFavTracks();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject track = items.getJSONObject(i);
                            dbHandler.addDataFavTrack(new DBModel(track.toString(), track.getString("Id")));
                        }
                        pref.edit().putString("flagToServerRequestFavTracks", "1").commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows whatever is stored, whether or not the download succeeded.
                showFavourites();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                error.printStackTrace();
                if (getActivity() != null) {
                    showFavourites();
                }
            }
        });
        RequestQueue queue = Volley.newRequestQueue(getActivity(), null);
        queue.add(request);
    }

    /**
     * Reads fav_tracks into rows sorted by track title (case-insensitive): track, DJ or artists,
     * album title and album thumb.
     */
    private void showFavourites() {
        // Built in database order first, then reordered together below.
        final List<OfflineSearchModel> models = new ArrayList<OfflineSearchModel>();
        final List<JSONObject> trackObjects = new ArrayList<JSONObject>();
        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM fav_tracks WHERE 1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each row holds one track JSON, with album details nested under Album.
            String data = cursor.getString(cursor.getColumnIndex("favourite_track"));
            if (data != null) {
                try {
                    JSONObject track = new JSONObject(data);
                    // A track without TrackTitle throws and is left out of both lists, keeping
                    // them the same length.
                    String title = track.getString("TrackTitle");
                    JSONObject album = track.optJSONObject("Album");
                    String artist = "";
                    String albumTitle = "";
                    String image = "";
                    if (album != null) {
                        artist = album.optString("Artists", "");
                        albumTitle = album.optString("Title", "");
                        image = album.optString("ThumbImg", "");
                        JSONObject djUser = album.optJSONObject("DjUser");
                        // Unlike the mixtape screen, a non-blank DJName replaces Artists whether
                        // or not the album is a mixtape.
                        if (djUser != null) {
                            String djName = djUser.optString("DJName", "");
                            if (!djName.trim().equals("") && !djName.equals("null")) {
                                artist = djName;
                            }
                        }
                    }
                    models.add(new OfflineSearchModel(artist, image, title, albumTitle));
                    // Added right after its model, so models and trackObjects stay paired by
                    // index.
                    trackObjects.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < models.size(); i++) {
            order.add(i);
        }
        // Indices are sorted instead of the models so both lists can be reordered the same way;
        // e.g. titles ["beat", "Anthem"] give order [1, 0], putting "Anthem" and its track JSON
        // first.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return models.get(a).getTitle().compareToIgnoreCase(models.get(b).getTitle());
            }
        });
        // Cleared and refilled in the same loop, so favourites and tracks end with equal length
        // and matching order.
        favourites.clear();
        tracks.clear();
        for (Integer i : order) {
            favourites.add(models.get(i));
            tracks.add(trackObjects.get(i));
        }

        listView.setAdapter(new FavouritesAdapter(new ArrayList<OfflineSearchModel>(favourites)));
        searchAdapter = new FavTrackSearchAdapter(getActivity(), new ArrayList<OfflineSearchModel>(favourites));
        searchList.setAdapter(searchAdapter);
        showSideIndex();
    }

    /**
     * Queues every favourite track and starts the player at the given row, as the other track
     * lists do.
     */
    private void play(int position) {
        // The running service is stopped and its static state reset before the new queue is set,
        // so the player starts from this list instead of the previous one.
        getActivity().stopService(new Intent(getActivity(), MusicService.class));
        MusicService.IS_PLAYING = false;
        MusicService.totalSongLength = 0;
        MusicService.queueIndex = 0;
        MusicService.backgroundSeekBar = null;
        try {
            // Any exception from the timer is swallowed, so the new queue is still set and the
            // player still opens.
            MusicService.timer.purge();
            MusicService.timer.cancel();
        } catch (Exception e) {
        }
        // A copy of tracks, so a later showFavourites clearing tracks does not change the queue.
        MusicService.songsQueue = new ArrayList<JSONObject>(tracks);
        MusicService.isRecent = false;
        // The player starts at this index; e.g. position 2 begins with the third favourite, and
        // the earlier ones stay in the queue.
        MusicService.queueIndex = position;
        startActivity(new Intent(getActivity(), MusicPlayerActivity.class));
    }

    /**
     * FavTrackSearchAdapter rows with the more button shown, whose menu removes the favourite.
     */
    class FavouritesAdapter extends FavTrackSearchAdapter {
        FavouritesAdapter(List<OfflineSearchModel> models) {
            super(getActivity(), models);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // Captured for the delete menu; MainActivity.deleteFavTrack is given only the title.
            final String title = ((OfflineSearchModel) getItem(position)).getTitle();
            final ImageView moreButton = (ImageView) row.findViewById(R.id.moreButton);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.popupMenuStyle), moreButton);
                    popup.inflate(R.menu.offline_activity_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.delete_track) {
                                MainActivity.deleteFavTrack(title);
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            return row;
        }
    }

    @Override
    void filter(String text) {
        if (searchAdapter != null) {
            searchAdapter.filter(text);
        }
    }
}
