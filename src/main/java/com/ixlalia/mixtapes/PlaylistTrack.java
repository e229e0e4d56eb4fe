/*
 * Shows the tracks of one user playlist, loaded from the mixtape web service, and lets the user
 * play or delete them. A caller sets the playlist name and id through the static fetchTracks
 * before this activity starts. onCreate then runs LoadOperation, whose background step fills data
 * and builds the adapter. Tapping a row hands data and the row index to SongHelper and opens the
 * now-playing screen. A long press opens a Delete menu that records the row in LongPosition and
 * runs RemovePlayListTrack, which posts the removal and then reloads the whole list.
 */
package com.ixlalia.mixtapes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistTrack extends Activity {

    private ListView list;
    private TrackListAdapter adapter;
    List<String> trackList;
    List<String> imgUrl;
    List<String> albumID;
    List<String> mImage;
    List<String> title;
    List<String> artistName;
    /**
     * Static, so the values set by fetchTracks are still there when the activity is created;
     * playId is read both when loading and when removing tracks.
     */
    static String playlistName;
    static String playId;
    /**
     * Row index of the last long-pressed item, read later on the background thread by
     * RemovePlayListTrack to pick the track id out of data.
     */
    static int LongPosition;
    /**
     * Parsed tracks in list order; row positions from the list view are used directly as indexes
     * into it.
     */
    List<Result> data;
    /**
     * Key of the wrapper object around the service reply.
     */
    private static final String TAG_REPLY = "d";
    Intent intentPlayer;
    private Context rowContext;
    String[] titleArray;
    List<String> trackTitle;

    /**
     * Must be called before the activity starts, otherwise the load URL is built with whatever id
     * was stored last, or null.
     */
    public static void fetchTracks(String Name, String Id) {
        playlistName = Name;
        playId = Id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_actionbar);

        title = new ArrayList<String>();
        trackTitle = new ArrayList<String>();
        trackList = new ArrayList<String>();
        imgUrl = new ArrayList<String>();
        mImage = new ArrayList<String>();
        albumID = new ArrayList<String>();
        artistName = new ArrayList<String>();
        list = (ListView) findViewById(R.id.list);
        // Runs the network load off the main thread; the list stays empty until onPostExecute
        // attaches the adapter.
        new LoadOperation().execute("");
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Stops any running LiveService first, before the chosen track is opened in the
                // player.
                if(MediaPlayerServiceRunning()){
                    Intent open = new Intent(getApplicationContext(), LiveService.class);
                    stopService(open);
                }
                rowContext = v.getContext();

                // The tapped position and the full track list are handed over through SongHelper
                // rather than as intent extras.
                SongHelper.setSongIndex(position);
                SongHelper.setTrackResults(data);
                Context rowContext = v.getContext();

                intentPlayer = new Intent(rowContext, NowPlayingActivity.class);
                startActivity(intentPlayer);
            }

        };
        list.setOnItemClickListener(listener);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    /**
     * Called from LoadOperation on a background thread; it does the blocking request, stores the
     * parsed list in data as a side effect and wraps that list in a new adapter.
     */
    public TrackListAdapter loadJSON() {
        JSONParser jParser = new JSONParser();
        //Get JSON
        String url = Common.getUrl()+"/Services/MixtapeService.svc/GetPlaylistTracks?accesskey=YOUR_ACCESS_KEY&userPlaylistId=" + playId;
        data = jParser.get(url);
        TrackListAdapter adapter = new TrackListAdapter(this, data);
        return adapter;
    }


    public class LoadOperation extends AsyncTask<String, Void, TrackListAdapter> {
        private final ProgressDialog dialog = new ProgressDialog(PlaylistTrack.this);

        @Override
        protected void onPreExecute() {

            dialog.setMessage("loading data...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected TrackListAdapter doInBackground(String... urls) {

            adapter = loadJSON();
            return adapter;
        }

        @Override
        protected void onPostExecute(final TrackListAdapter adapt) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs on the main thread, so attaching the adapter here is allowed.
            list.setAdapter(adapt);

        }

    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Do you want to Delete?");
        // Only one item is added, using the list view's id as the item id; onContextItemSelected
        // recognises it by its title.
        menu.add(0, v.getId(), 0, "Delete");
    }
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getTitle()=="Delete")
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Kept in a static field because the async task reads it later, not at the time of the
            // press.
            LongPosition = info.position;

            new RemovePlayListTrack(PlaylistTrack.this).execute(playId);

        }else {
            // Returning false lets other handlers receive items this activity does not own.
            return false;
        }
        return true;
    }

    public class RemovePlayListTrack extends AsyncTask<String, Void, String> {
        private Activity activity;
        private final ProgressDialog dialog = new ProgressDialog(PlaylistTrack.this);

        public RemovePlayListTrack(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage("loading data...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            // The second argument is the playId passed to execute; the track id comes from the row
            // recorded at the long press.
            RemovePlaylistTrack(data.get(LongPosition).Id, urls[0]);
            return "true";
        }

        @Override
        protected void onPostExecute(String success) {
            // The reload runs only if the progress dialog is still showing when the task finishes;
            // if it was dismissed earlier, the list is not refreshed.
            if (dialog.isShowing()) {
                dialog.dismiss();
                title.clear();
                trackTitle.clear();
                trackList.clear();
                imgUrl.clear();
                mImage.clear();
                albumID.clear();
                artistName.clear();
                // Reloads the whole playlist from the server so the list reflects the removal.
                new LoadOperation().execute("");
            }

        }

    }

    /**
     * Runs on the background thread; posts the access key, track id and playlist id as a JSON body
     * and checks the Response field inside the "d" wrapper. Any JSON error is printed and the
     * method returns normally.
     */
    public boolean RemovePlaylistTrack(String playlistTrackId, String userPlaylistId) {
        Boolean result = false;

        JSONParser jParser = new JSONParser();

        String url = Common.getUrl()+"/Services/MixtapeService.svc/RemovePlaylistTrack";

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObj.put("playlistTrackId", playlistTrackId);
            jsonObj.put("userPlaylistId", userPlaylistId);

            JSONObject json = jParser.getJSONPost(url, jsonObj);

            JSONObject jsonObject = json.getJSONObject(TAG_REPLY);

            jsonObject.getJSONArray("ResponseObject");

            String responseStr = jsonObject.getString("Response");

            if (!responseStr.equals("success")) {
                // Called from a background task, so the dialog is shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistTrack.this);
                        builder.setTitle("Login Error");
                        builder.setMessage("Something Happened. Track was not Removed!!").setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns true for every menu item without acting on any.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return true;
    }
    /**
     * Scans all running services for the LiveService class by its full name, returning true on the
     * first match.
     */
    public boolean MediaPlayerServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ixlalia.mixtapes.LiveService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
