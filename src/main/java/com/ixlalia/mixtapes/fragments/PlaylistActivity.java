/*
 * Shows the user's playlists in a two-column grid, each with up to four cover thumbnails, and
 * removes a playlist on request. Operation runs loadJSON on a background thread, which fetches the
 * playlist list and then each playlist's tracks to build a PlaylistAdapter, and installs that
 * adapter on the main thread. The raw results stay in data, in the same order as the adapter's
 * list, so one position indexes both. Either delete path stores an index in the static
 * LongPosition. RemovePlayList then sends the removal on a worker thread and reruns Operation to
 * reload the grid.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.PlaylistAdapter;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.PlaylistTrack;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.types.Playlist;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistActivity extends Fragment implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLongClickListener {
    /** The "not removed" dialog a refused removal asks for; onPostExecute shows it on the main thread. */
    AlertDialog.Builder removeRefused;

    private PlaylistAdapter adapter;
    LinearRecyclerView recyclerView;
    List<String> title;
    List<String> playlist;
    List<String> mImage;
    List<String> artistName;
    List<String> albumID;
    /**
     * Results of the playlist fetch, assigned by loadJSON on the worker thread. onItemClick and
     * RemovePlayList index into it.
     */
    List<Result> data;
    /**
     * This field is assigned only inside loadJSON. onLongClick and onContextItemSelected read
     * UserId from it only after a load has run.
     */
    SharedPreferences pref;
    View view;
    GridLayoutManager mLayoutManager;


    public PlaylistActivity() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_ptr_list_fragment_playlist, null);
        SharedPreferences pref = getActivity().getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
        boolean expire = pref.getBoolean("EXPIRE", true);
        recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        mLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Operation builds its ProgressDialog in a field initializer, so it has to be created
        // while getActivity() returns the host.
        Operation operation = new Operation(); // Create the async task
        operation.execute(""); // Fetch the data.

        return view;

    }

    /**
     * Static, so all instances share it. It holds the data index of the playlist that
     * RemovePlayList's doInBackground removes.
     */
    static int LongPosition;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Do you want to Delete?");
        String[] menuItems = new String[]{"Delete"};
        for (int i = 0; i < menuItems.length; i++) {
            // Adds a single "Delete" item, using the pressed view's id as the item id and the loop
            // index as its order.
            menu.add(Menu.NONE, v.getId(), i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Delete") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position minus one is used as the index into data.
            LongPosition = info.position - 1;
            String userId = pref.getString("UserId", "");

            RemovePlayList removePlayList = new RemovePlayList(this.getActivity());
            removePlayList.execute(userId);


        } else {
            return false;
        }
        return true;

    }

    /**
     * Runs on Operation's worker thread. For N playlists it makes N+1 requests: one for the list,
     * then one for each playlist's tracks.
     */
    public PlaylistAdapter loadJSON() {
        List<Playlist> list = new ArrayList<>();
        JSONParser jParser = new JSONParser();
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String userId = pref.getString("UserId", "");
        final String url =
                Common.getUrl()
                        + "/Services/MixtapeService.svc/GetPlaylistsForUser?accesskey=YOUR_ACCESS_KEY&userId="
                        + userId;
        data = jParser.get(url);

        for (Result result : data) {
            String Id = result.Id;

            final String tracksUrl = Common.getUrl() + "/Services/MixtapeService.svc/GetPlaylistTracks?accesskey=YOUR_ACCESS_KEY&userPlaylistId="
                    + Id;

            List<Result> dataForImage = jParser.get(tracksUrl);

            // The tracks are shuffled, so each load may pick different covers.
            Collections.shuffle(dataForImage);
            List<String> coverList = new ArrayList<>();

            // Index i is taken only while the track count exceeds i+1. For example, 3 tracks give
            // covers from indexes 0 and 1, and 5 or more tracks give four covers.
            for (int i=0; i<4; i++) {
                if (dataForImage != null && dataForImage.size() > i+1) {
                    String image = dataForImage.get(i).Track.Album.getThumbImg();
                    // Spaces in the thumbnail URL are encoded as %20.
                    coverList.add(image.replace(" ", "%20"));
                }

            }

            Playlist item = new Playlist();

            item.id = Id;
            item.playlistTitle = result.PlaylistTitle;
            item.coverList = coverList;
            list.add(item);
        }
        // The adapter's list is built in the same order as data, which onItemClick relies on.
        return new PlaylistAdapter(getActivity(), list);
    }

    @Override
    public void onItemClick(int position) {

        // The adapter position is used directly as the index into data.
        Result result = data.get(position);
        // The playlist is handed over through the static fetchTracks call before the activity
        // starts, and the Intent carries no extras.
        PlaylistTrack.fetchTracks(result.PlaylistTitle, result.Id);
        Intent intent = new Intent(view.getContext(), PlaylistTrack.class);
        startActivity(intent);
    }

    @Override
    public void onLongClick(final int position) {
        final CharSequence[] items = {"Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Do you want to Delete?")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen position is stored before the task starts, because
                        // doInBackground reads LongPosition rather than taking it as an argument.
                        LongPosition = position;
                        String userId = pref.getString("UserId", "");
                        RemovePlayList removePlayList = new RemovePlayList(getActivity());
                        removePlayList.execute(userId);
                    }
                }).show();
    }


    public class Operation extends AsyncTask<String, Void, PlaylistAdapter> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            super.onPreExecute();

        }

        protected PlaylistAdapter doInBackground(final String... args) {
            // The result is also kept in the adapter field before being returned to onPostExecute.
            adapter = loadJSON();
            return adapter;
        }

        protected void onPostExecute(PlaylistAdapter adapter) {

            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            recyclerView.setAdapter(adapter);
            // Operation registers the item-click listener. RefreshOperation below only sets the
            // adapter.
            adapter.setOnItemClickListener(PlaylistActivity.this);
        }
    }


    String[] playlistArray;
    String[] titleArray;

    public class RefreshOperation extends AsyncTask<String, Void, PlaylistAdapter> {

        public RefreshOperation() {

        }

        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected PlaylistAdapter doInBackground(final String... args) {
            adapter = loadJSON();
            return adapter;
        }

        protected void onPostExecute(PlaylistAdapter adapter) {
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * This runs on the background thread and always returns false. Its failure branch builds a
     * dialog that RemovePlayList's onPostExecute shows on the main thread.
     */
    public boolean RemovePlaylist(String playlist, String user) {
        JSONParser jParser = new JSONParser();
        final String url = Common.getUrl() + "/Services/MixtapeService.svc/RemoveUserPlaylist";
        try {
            JSONObject postData = new JSONObject();
            postData.put("accessKey", "YOUR_ACCESS_KEY");
            postData.put("userId", user);
            postData.put("playlistId", playlist);
            JSONObject responseObj = jParser.getJSONPost(url, postData);
            // The reply must hold "d" with a "ResponseObject" array. If either is missing, a
            // JSONException is caught and no dialog is built.
            responseObj = responseObj.getJSONObject("d");
            JSONArray jArray = responseObj.getJSONArray("ResponseObject");
            String response = responseObj.getString("Response");
            // Unlike PlayListFragment's equalsIgnoreCase checks, this compares against "success"
            // case-sensitively.
            if (!response.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Login Error");
                builder.setMessage("Something Happened. Track was not Removed!!").setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                removeRefused = builder;
                return false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public class RemovePlayList extends AsyncTask<String, Void, String> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        private Activity activity;

        public RemovePlayList(Activity activity) {
            this.activity = activity;
        }

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            super.onPreExecute();
        }


        protected String doInBackground(final String... args) {

            // The playlist id comes from data at LongPosition and the user id from args[0]. The
            // result of RemovePlaylist is ignored, and "true" is always returned.
            RemovePlaylist(data.get(LongPosition).Id, args[0]);
            return "true";

        }

        /**
         * The reload happens only if the progress dialog is still showing.
         */
        protected void onPostExecute(String result) {
            // A refused removal's dialog is shown first and then cleared, so it appears only once.
            if (removeRefused != null) {
                removeRefused.create().show();
                removeRefused = null;
            }
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                Operation operation = new Operation();
                operation.execute("");
            }
        }
    }
}
