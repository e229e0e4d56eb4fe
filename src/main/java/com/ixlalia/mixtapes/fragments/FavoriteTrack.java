/*
 * Lists a user's favorite tracks, plays one on tap and removes one on request. LoadOperation
 * fetches the favorites on a background thread through loadJSON, which stores them in data and in
 * SongHelper and builds a SongAdapter over SongHelper's track list; onPostExecute installs it and
 * wires tap handling. A tap stops LiveService if it runs, records the song index in SongHelper and
 * opens NowPlayingActivity. A long press or context-menu pick stores the index in the static
 * LongPosition and starts RemoveTrack, which posts the removal, shows any refusal dialog left in
 * removeRefused and reloads.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.SongAdapter;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTrack extends Fragment implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLongClickListener{
    /** The "not removed" dialog a refused removal asks for; onPostExecute shows it on the main thread. */
    AlertDialog.Builder removeRefused;
    LinearRecyclerView recyclerView;
    /**
     * Favorites from the last load; RemoveTrack takes the track Id from here at LongPosition.
     */
    List<Result> data;
    /**
     * Assigned on the background thread by LoadOperation and RefreshOperation; notifyAdapter and
     * the refresh listener read it on the main thread.
     */
    private SongAdapter adapter;
    View view;
    Intent intentPlayer;
    SharedPreferences pref;
    String[] trackIds;

    /**
     * Static, so it is shared by every instance of this class; it is set on the main thread and
     * read by RemoveTrack in the background.
     */
    static int LongPosition;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public FavoriteTrack() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ptr_list_fragment_favtrac, null);

        SharedPreferences userPrefs = getActivity().getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);

        userPrefs.getBoolean("EXPIRE", true);

        recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);

        // The first load also assigns pref, from which both removal paths later read the user id.
        new LoadOperation().execute("");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // adapter is set only after the first load finishes; before then there is
                // nothing to clear.
                if (adapter != null) {
                    adapter.clear();
                }
                new LoadOperation().execute("");
            }
        });

        return view;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);


        menu.setHeaderTitle("Do you want to Delete?");
        // groupId, itemId, order, title
        menu.add(0, view.getId(), 0, "Delete");

    }



    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Delete") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            final int longPosition = info.position;
            // The same one-down shift as in the mixtape list: a menu position of 4 becomes
            // LongPosition 3.
            LongPosition=longPosition-1;

            String UserId = pref.getString("UserId", "");

            new FavoriteTrack.RemoveTrack(getActivity()).execute(UserId);


            return true;
        } else {
            return false;
        }
    }

    public SongAdapter loadJSON() {
        JSONParser jParser = null;
        // Replaced by the fetch result on the next assignment, so data ends up as whatever the
        // parser returns.
        data = new ArrayList<Result>();
        SongAdapter adapter;
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String UserId = pref.getString("UserId", "");

        jParser = new JSONParser();
        data =jParser.get(Common.getUrl()+"/Services/MixtapeService.svc/GetFavoriteTracksForUser?accesskey=YOUR_ACCESS_KEY&userId="+UserId);
        // The adapter is built over SongHelper's track list rather than over data, so list
        // positions are positions in SongHelper; onItemClick relies on that when it sets the song
        // index.
        SongHelper.setTracksResults(data);
        adapter = new SongAdapter(getActivity(),SongHelper.getTracksList());
        // A new adapter is returned on every call, so each reload replaces the one the list shows.
        return adapter;


    }

    public class LoadOperation extends AsyncTask<String, Void, SongAdapter> {

        @Override
        protected SongAdapter doInBackground(String... strings) {
            adapter = loadJSON();

            return adapter;
        }

        protected void onPostExecute(SongAdapter result) {
            recyclerView.setAdapter(result);

            // The click listener must be attached to each new adapter, since every reload replaces
            // the old one.
            result.setOnItemClickListener(FavoriteTrack.this);

            // Only a swipe-started load finds the spinner running and turns it off.
            if(mSwipeRefreshLayout.isRefreshing()){
                notifyAdapter();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }


    }

    /**
     * Same load as LoadOperation, but it dismisses its own progress dialog if showing and does not
     * stop the refresh spinner.
     */
    public class RefreshOperation extends AsyncTask<String, Void, SongAdapter> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        protected SongAdapter doInBackground(String[] param) {
            adapter = loadJSON();

            return adapter;
        }

        protected void onPostExecute(SongAdapter result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerView.setAdapter(result);
            result.setOnItemClickListener(FavoriteTrack.this);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }
    public class RemoveTrack extends AsyncTask<String, Void, String> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        private Activity activity;

        public RemoveTrack(Activity a) {
            activity = a;
        }

        protected String doInBackground(String[] param) {
            // The chosen track's Id goes to the server with the user id passed to execute; the
            // task's result is "true" whatever the answer was.
            RemoveFavoriteTrack(data.get(LongPosition).Id, param[0]);
            return "true";
        }

        protected void onPostExecute(String result) {
            if (removeRefused != null) {
                removeRefused.create().show();
                removeRefused = null;
            }
            // The dialog from onPreExecute is normally still showing, so this dismisses it and
            // reloads the list after the removal.
            if (dialog.isShowing()) {
                dialog.dismiss();
                new LoadOperation().execute("");

            }
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            super.onPreExecute();
        }


    }
    /**
     * Scans the running services for one whose class name equals the LiveService name exactly;
     * Integer.MAX_VALUE lifts the cap on how many are listed.
     */
    public boolean MediaPlayerServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ixlalia.mixtapes.LiveService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Posts the track Id, user id and access key as JSON; it always returns false, leaving a
     * refused answer as a builder in removeRefused.
     */
    public boolean RemoveFavoriteTrack(String trackId, String userId){

        JSONParser jParser = null;

        jParser = new JSONParser();
        String url=Common.getUrl()+"/Services/MixtapeService.svc/RemoveTrackAsFavorite";
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("userId", userId);
            jsonObject.put("trackId",trackId);

            JSONObject jsonreturnObject = null;

            jsonreturnObject = jParser.getJSONPost(url, jsonObject);

            jsonreturnObject=jsonreturnObject.getJSONObject("d");

            // The array itself is discarded; a missing ResponseObject throws here and skips the
            // Response check.
            jsonreturnObject.getJSONArray("ResponseObject");

            String response =jsonreturnObject.getString("Response");

            // Any answer other than exactly "success" asks for the error dialog, which
            // RemoveTrack's onPostExecute shows (this runs on its background thread).
            if (!response.equals("success")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Login Error");
                builder.setMessage("Something Happened. Track was not Removed!!")
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                removeRefused = builder;

            }

        }catch(JSONException e){
            // Parse failures are only logged, and RemoveTrack still reloads the list afterwards.
            e.printStackTrace();
        }


        return false;

    }
    /**
     * Hops to the main thread, where adapter notifications must run; a null adapter is skipped.
     */
    private void notifyAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(int i) {
        // Any running LiveService is stopped before the player screen opens.
        if (MediaPlayerServiceRunning()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LiveService.class);
            getActivity().stopService(intent);
        }

        // Index into SongHelper's track list, which is the same list the adapter shows.
        SongHelper.setSongIndex(i);
        Context context = view.getContext();
        intentPlayer = new Intent(context, NowPlayingActivity.class);
        startActivity(intentPlayer);

    }

    @Override
    public void onLongClick(final int position) {
        // Use the Builder class for convenient dialog construction
        final CharSequence[] items = {"Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Do you want to Delete?");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The adapter position is stored as is, without the shift the context menu
                // applies.
                LongPosition = position;

                String UserId = pref.getString("UserId", "");

                new FavoriteTrack.RemoveTrack(getActivity()).execute(UserId);

            }
        });


        builder.show();
    }

}
