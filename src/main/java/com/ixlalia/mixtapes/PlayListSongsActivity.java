/*
 * Loads the playlist's entries into songs, which PlayListSongAdapter shows, and keeps that list in
 * step with the server: loadSongs replaces it on success, deletePlaylistSong drops one entry after
 * the server confirms, and hideAddTracks or onResume load it again when hasToReload was set by the
 * add-track screens. The statics Id, playListName and activity are shared with those screens and
 * the adapter, so they describe the most recently created or resumed screen. Playing a song hands
 * the Track objects to MusicService through its static fields, then MusicPlayerActivity is
 * started.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.PlayListSongAdapter;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.UpdatedSearchActivity;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Songs of one playlist (extras "playlistName", "Id") from GetPlaylistTracks: tap plays the list
 * from that song, the row menu removes it, and "Add Tracks" opens the search in add-to-playlist
 * mode. The statics are read by the screens that add tracks to this playlist.
 */
public class PlayListSongsActivity extends DrawerClass {

    public static SharedPreferences pref;
    /** Id of the open playlist; added tracks go to it. */
    public static String Id = "";
    /**
     * Shown as the toolbar title, with "(Add track)" appended while the search panel is open.
     */
    public static String playListName = "";
    /** Set after a track was added, so the songs are loaded again. */
    public static boolean hasToReload = false;
    /** The screen on show, for the static delete called from PlayListSongAdapter. */
    static PlayListSongsActivity activity;

    ListView listView;
    TextView emptyText, addTracksText;
    FrameLayout addTracksContainer;
    UpdatedSearchActivity searchFragment;
    /** Server entries {Id (playlist track id), Track{...}} in list order. */
    List<JSONObject> songs = new ArrayList<JSONObject>();
    PlayListSongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list_songs);

        // Set before any request so that a row's delete, which goes through the static
        // deletePlaylistSong, finds this screen.
        activity = this;
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Id = getIntent().getStringExtra("Id");
        playListName = getIntent().getStringExtra("playlistName");
        // A missing extra becomes an empty string, so the request URL ends in "userPlaylistId="
        // rather than "null" and the title is blank.
        if (Id == null) {
            Id = "";
        }
        if (playListName == null) {
            playListName = "";
        }
        // loadSongs at the end of onCreate fetches the current list anyway, so a flag left over
        // from an earlier screen would only cause a second load on the first onResume.
        hasToReload = false;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(playListName);

        emptyText = (TextView) findViewById(R.id.emptyText);
        addTracksContainer = (FrameLayout) findViewById(R.id.addTracksContainer);
        listView = (ListView) findViewById(R.id.playListSongsList);
        adapter = new PlayListSongAdapter(this, songs);
        listView.setAdapter(adapter);
        // position is the row in songs; play maps it onto the queue of entries that have a Track.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });

        addTracksText = (TextView) findViewById(R.id.addTracksText);
        addTracksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTracks();
            }
        });

        loadSongs();
    }

    /**
     * The static reference is taken back when this screen returns to the front. The reload happens
     * here only while the add panel is hidden; while it is open, hideAddTracks does the reload
     * when the panel closes.
     */
    @Override
    protected void onResume() {
        activity = this;
        if (hasToReload && addTracksContainer.getVisibility() != View.VISIBLE) {
            hasToReload = false;
            loadSongs();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer screen has taken the reference, so destroying an older instance
        // does not cut off the one on show.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the playlist with GetPlaylistTracks and, only when d.Response is "success" in any
     * case, replaces songs with the ResponseObject entries; any other reply shows d.Reason and
     * keeps the old list. A missing key throws inside the try and is only logged, so the dialog
     * closes but nothing changes. Each call makes its own RequestQueue.
     */
    public void loadSongs() {
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetPlaylistTracks" + Common.ACCESS_KEY + "&userPlaylistId=" + Id;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    JSONObject d = response.getJSONObject("d");
                    String responseStatus = d.getString("Response");
                    String reason = d.getString("Reason");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray responseObject = d.getJSONArray("ResponseObject");
                        // Cleared here rather than before the request, so an error or failed reply
                        // keeps the current rows on screen.
                        songs.clear();
                        for (int i = 0; i < responseObject.length(); i++) {
                            songs.add(responseObject.getJSONObject(i));
                        }
                        showSongs();
                    } else {
                        Toast.makeText(PlayListSongsActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(PlayListSongsActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });
        RequestQueue queue = Volley.newRequestQueue(this, null);
        queue.add(request);
    }

    /**
     * Call after every change to songs; the empty text appears for a playlist with no entries, for
     * example after its last song is deleted.
     */
    private void showSongs() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Queues every song's Track and starts the player at the tapped one, as the other track
     * lists do.
     */
    private void play(int position) {
        // Entries without a Track are skipped, so the queue index can differ from the row: with
        // rows A, B (no Track), C and a tap on C (position 2) the queue is [A, C] and index is 1.
        // A tap on a row with no Track leaves index at 0, so playback starts at the first queued
        // song.
        List<JSONObject> queue = new ArrayList<JSONObject>();
        int index = 0;
        for (int i = 0; i < songs.size(); i++) {
            JSONObject track = songs.get(i).optJSONObject("Track");
            if (track == null) {
                continue;
            }
            if (i == position) {
                index = queue.size();
            }
            queue.add(track);
        }
        // With no playable entry, the running player is neither stopped nor replaced.
        if (queue.isEmpty()) {
            return;
        }
        // The service is stopped and its static state reset before the new queue is set, so the
        // player starts from queueIndex on the new list; any exception from stopping the timer is
        // swallowed so playback still starts.
        stopService(new Intent(this, MusicService.class));
        MusicService.IS_PLAYING = false;
        MusicService.totalSongLength = 0;
        MusicService.queueIndex = 0;
        MusicService.backgroundSeekBar = null;
        try {
            MusicService.timer.purge();
            MusicService.timer.cancel();
        } catch (Exception e) {
        }
        MusicService.songsQueue = queue;
        MusicService.isRecent = false;
        MusicService.queueIndex = index;
        startActivity(new Intent(this, MusicPlayerActivity.class));
    }

    /**
     * Removes one entry (its playlist track id, not the track id) from the open playlist.
     */
    public static void deletePlaylistSong(final String playlistTrackId) {
        // Read once into a final local so both callbacks use the same screen even if activity
        // changes or is cleared before the reply; with no screen on show the call does nothing.
        final PlayListSongsActivity screen = activity;
        if (screen == null) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(screen, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // A JSONException from put is only logged and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("playlistTrackId", playlistTrackId);
            jsonObject.put("userPlaylistId", Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Common.getUrl() + "/Services/MixtapeService.svc/RemovePlaylistTrack";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    JSONObject d = response.getJSONObject("d");
                    String responseStatus = d.getString("Response");
                    String reason = d.getString("Reason");
                    // Only the first entry whose Id matches is removed, and only after the server
                    // confirms; an entry without Id makes getString throw, which stops the loop
                    // and skips showSongs.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        for (int i = 0; i < screen.songs.size(); i++) {
                            if (screen.songs.get(i).getString("Id").equals(playlistTrackId)) {
                                screen.songs.remove(i);
                                break;
                            }
                        }
                        screen.showSongs();
                    } else {
                        Toast.makeText(screen, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(screen, "Error", Toast.LENGTH_LONG).show();
            }
        });
        RequestQueue queue = Volley.newRequestQueue(screen, null);
        queue.add(request);
    }

    /**
     * The search in add mode ("checkOperation"): a track tap adds it here, a mixtape or album
     * opens its page with "addPlaylist".
     */
    private void showAddTracks() {
        // A new search fragment replaces whatever is in the container on each call, and the title
        // gains "(Add track)"; hideAddTracks undoes both.
        searchFragment = new UpdatedSearchActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkOperation", true);
        searchFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.addTracksContainer, searchFragment).commit();
        addTracksContainer.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(playListName + "(Add track)");
    }

    /**
     * Removes the fragment, restores the title and, if a track was added while the panel was open,
     * loads the songs again, which is the reload onResume held back while the panel was visible.
     */
    private void hideAddTracks() {
        if (searchFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
            searchFragment = null;
        }
        addTracksContainer.setVisibility(View.GONE);
        getSupportActionBar().setTitle(playListName);
        if (hasToReload) {
            hasToReload = false;
            loadSongs();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the add panel first and leaves the screen only when the panel is hidden; the
        // toolbar's home button below does the same.
        if (addTracksContainer.getVisibility() == View.VISIBLE) {
            hideAddTracks();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (addTracksContainer.getVisibility() == View.VISIBLE) {
                hideAddTracks();
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
