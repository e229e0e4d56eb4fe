/*
 * Lists a user's favorite mixtapes in a two-column grid and lets the user open or remove one. A
 * LoadOperation task fetches the favorites on a background thread through loadJSON, which keeps
 * them in data and builds a ResultsAdapter that onPostExecute installs; pull-to-refresh repeats
 * that load. Removal starts from onLongClick or the context menu, which store the chosen index in
 * the static LongPosition before starting RemoveTrack. That task posts the removal, shows any
 * refusal dialog RemoveMixtape left in removeRefused, and reloads. A tap hands the chosen
 * mixtape's details to TrackBrowser and opens it.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.ResultsAdapter;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends Fragment implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLongClickListener  {
    /** The "not removed" dialog a refused removal asks for; onPostExecute shows it on the main thread. */
    AlertDialog.Builder removeRefused;
    LinearRecyclerView recyclerView;
    /**
     * Result list from the last load; RemoveTrack looks up the mixtape Id here by LongPosition, so
     * the index must line up with what the grid shows.
     */
    List<Result> data;

    View view;
    /**
     * Assigned only in loadJSON; the removal paths read the user id from it, so they rely on a
     * load having started first.
     */
    SharedPreferences pref;
    String API = Common.getUrl()+ "/Services/MixtapeService.svc";
    List<String> title;
    List<String> imgUrl;
    private static final String TAG_REPLY = "d";
    List<String> mImage;
    List<String> albumID;
    List<String> artistName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so one value is shared by every instance of this fragment class; it carries the
     * chosen index from the main thread to RemoveTrack's background thread.
     */
    static int LongPosition;

    private ListView list;
    private ResultsAdapter mAdapter;
    FrameLayout mBanner;
    String adSpace="YOUR_AD_SPACE";
    public FavoriteActivity() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ptr_list_fragment_favact, null);
        title = new ArrayList<String>();
        imgUrl = new ArrayList<String>();
        mImage=new ArrayList<String>();
        albumID=new ArrayList<String>();
        artistName=new ArrayList<String>();

        recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two items per row, laid out across the columns before moving down.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The first load starts as soon as the view exists; the adapter is only installed later,
        // in onPostExecute.
        new LoadOperation().execute("");

        // This listener is created but never attached to any view
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TrackBrowser.fetchTracks(albumID.get(i - 1) , "", mImage.get(i-1).replace(" ", "%20"), artistName.get(i-1), title.get(i - 1));
                Intent in = new Intent(view.getContext(), TrackBrowser.class);
                startActivity(in);
            }
        };

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before a load made the adapter there is nothing to clear
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                // The refresh spinner stays on until LoadOperation's onPostExecute sees
                // isRefreshing and turns it off.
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
            // The menu position is shifted down by one before it is stored; RemoveTrack reads
            // the listed mixtape at this shifted index on a background thread, so it must be set
            // before execute.
            LongPosition=longPosition-1;

            String UserId = pref.getString("UserId", "");

            new FavoriteActivity.RemoveTrack(getActivity()).execute(UserId);


            return true;
        } else {
            return false;
        }

    }


    public ResultsAdapter loadJSON() {
        JSONParser jParser = null;
        // An absent stored user id becomes the empty string, so the request then goes out with an
        // empty userId.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String UserId = pref.getString("UserId", "");

        jParser = new JSONParser();
        // Runs on the caller's thread; LoadOperation and RefreshOperation call loadJSON from
        // doInBackground, which keeps the network request off the main thread.
        data =jParser.get(Common.getUrl()+"/Services/MixtapeService.svc/GetFavoriteMixtapesForUser?accesskey=YOUR_ACCESS_KEY&userId="+UserId);

        // When the fetch returns null no new adapter is built, and the previous mAdapter, or null
        // on the first load, is returned instead.
        if(data!=null) {
            mAdapter = new ResultsAdapter(getActivity(), data);
            mAdapter.setOnItemClickListener(this);
        }
        return mAdapter;
    }

    public class LoadOperation extends AsyncTask<String, Void, ResultsAdapter> {

        @Override
        protected ResultsAdapter doInBackground(String... strings) {

            return loadJSON();
        }

        protected void onPostExecute(ResultsAdapter result) {
            // Runs on the main thread, where the RecyclerView may be changed; a null result leaves
            // the grid without an adapter.
            recyclerView.setAdapter(result);

            // Only a swipe-started load finds the spinner running; the first load from
            // onCreateView never started it.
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
     * Same load as LoadOperation, but it dismisses its own progress dialog if showing and never
     * touches the refresh spinner.
     */
    public class RefreshOperation extends AsyncTask<String, Void, ResultsAdapter> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        protected ResultsAdapter doInBackground(String[] param) {

            return loadJSON();
        }

        protected void onPostExecute(ResultsAdapter result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerView.setAdapter(result);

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
            // Reads the shared index set before execute; for example a context-menu pick at
            // position 3 becomes LongPosition 2 and removes data.get(2).
            String albumId = data.get(LongPosition).Id;
            RemoveMixtape(albumId, param[0]);
            // The result is "true" whatever the server answered; a refusal is reported only
            // through removeRefused.
            return "true";
        }

        protected void onPostExecute(String result) {
            // Showing and then clearing the builder means one refusal produces exactly one dialog.
            if (removeRefused != null) {
                removeRefused.create().show();
                removeRefused = null;
            }
            // The progress dialog from onPreExecute is normally still up, so this branch clears
            // the string lists and starts a fresh load that replaces the grid's adapter.
            if (dialog.isShowing()) {
                dialog.dismiss();
                title.clear();
                imgUrl.clear();
                mImage.clear();
                albumID.clear();
                artistName.clear();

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
     * Posts the notification to the main thread, so it can be called from any thread; it does
     * nothing before an adapter exists.
     */
    private void notifyAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter!= null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Sends the removal as a JSON POST carrying the access key, the user id and the mixtape's Id
     * in the albumId field. It always returns false; the outcome shows only as a dialog builder
     * left in removeRefused.
     */
    public boolean RemoveMixtape(String trackId, String userId){
        JSONParser jParser = null;

        jParser = new JSONParser();
        String url=Common.getUrl()+"/Services/MixtapeService.svc/RemoveMixtapeAsFavorite";
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("userId", userId);
            jsonObject.put("albumId",trackId);

            JSONObject jsonreturnObject = null;

            jsonreturnObject = jParser.getJSONPost(url, jsonObject);

            jsonreturnObject=jsonreturnObject.getJSONObject(TAG_REPLY);

            // The array is not used, but getJSONArray throws if ResponseObject is missing, which
            // skips the Response check and the dialog.
            jsonreturnObject.getJSONArray("ResponseObject");

            String response =jsonreturnObject.getString("Response");

            // Any Response other than exactly "success" asks for a dialog, which RemoveTrack's
            // onPostExecute shows (this runs on its background thread).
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
            // A malformed reply is only logged; no dialog is set and RemoveTrack still reloads the
            // list.
            e.printStackTrace();
        }


        return false;

    }

    @Override
    public void onLongClick(final int position) {
        final CharSequence[] items = {"Delete"};
        new AlertDialog.Builder(getActivity()).setTitle("Do you want to Delete?")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the context-menu path, the adapter position is stored here
                        // without the one-down shift.
                        LongPosition = position;
                        // The user id comes from pref, which loadJSON set during the first load.
                        new FavoriteActivity.RemoveTrack(getActivity()).execute(pref.getString("UserId", ""));
                    }
                }).show();
    }

    @Override
    public void onItemClick(int i) {

        // The tapped Result comes from the adapter rather than from data, so it matches the item
        // the grid shows at that position.
        Result data = mAdapter.getItem(i);
        String album_id = data.Id;
        // Spaces in the cover image name become %20 so it can sit in a URL; for example "my
        // cover.jpg" becomes "my%20cover.jpg".
        String img = data.CoverImageName.replace(" ","%20");

        // Stays empty when the mixtape has no DjUser.
        String artist = "";
        if(data.DjUser != null){
            artist = data.DjUser.dj;
        }

        // The tracks are requested before TrackBrowser starts; the artist string fills both the
        // second and the fourth argument.
        TrackBrowser.fetchTracks(album_id, artist, img, artist, data.Title);
        Intent in = new Intent(view.getContext(), TrackBrowser.class);
        startActivity(in);
    }
}
