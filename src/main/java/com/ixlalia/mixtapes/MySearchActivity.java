/*
 * Searches a remote mixtape service as the user types and lists the hits under three tabs:
 * mixtapes, albums and tracks. Typing or switching tabs starts one of three AsyncTasks. Each task
 * shows a progress dialog, fetches and parses JSON on a worker thread through getImageFromFeed,
 * getArtistFromFeed or getTracksFromFeed, and puts the resulting adapter on the one shared
 * ListView. Each fetch also overwrites the results array for its tab, and a row click indexes that
 * array by list position to open TrackBrowser or NowPlayingActivity. Tasks and dialogs are
 * recorded so that onDestroy can cancel and close them.
 */
package com.ixlalia.mixtapes;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

import java.util.ArrayList;
import java.util.List;

public class MySearchActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener {

    ListView list;
    LazyAdapter artistAdapter;
    TrackListAdapter trackAdapter;
    LazyAdapter videoAdapter;

    List<String> mImage;
    List<String> mImage2;
    List<String> mImage3;
    List<String> title;
    List<String> djList;
    List<String> webUrl;
    List<String> title2;
    List<String> djList2;
    List<String> webUrl2;
    List<String> webUrl3;
    List<String> title3;
    List<String> artistName;
    List<String> trackTitle;
    /**
     * Results of the latest fetch for each tab; a row click reads them by list position, so the
     * array must match the adapter currently on the list.
     */
    Result[] mixtapeResults;
    Items[] albumResults;
    Items[] trackResults;

    List<String> trackList;

    String user = null;
    String tabTitle = null;
    /**
     * Title of the selected tab, written only in onTabSelected; while it is null, typing and row
     * clicks fall through to the Mixtapes branches.
     */
    String tabName;

    private static final String TAG_REPLY = "d";

    /**
     * Last query of four or more characters; a tab change reruns it for the new tab.
     */
    String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        list = (ListView) findViewById(R.id.list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText("Mixtapes"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Albums"));
        mTabLayout.addTab(mTabLayout.newTab().setText("Tracks"));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setOnTabSelectedListener(this);

        // DISPLAY_SHOW_CUSTOM is what lets the search field set as the custom view below appear in
        // the action bar.
        actionBar
                .setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
                        | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mCustomView = mInflater.inflate(R.layout.actionbar_search, null);

        EditText searchEdit = (EditText) mCustomView
                .findViewById(R.id.searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only queries of four or more characters search: "jay" does nothing, "jayz"
                // starts a task. Every further keystroke starts another task, and each one is kept
                // in searchTasks.
                if (s.length() > 3) {
                    searchString = s.toString();
                    if (tabName == "Albums") {
                        searchTasks.add(new ArtistOperation().execute(s.toString()));
                    } else if (tabName == "Tracks") {
                        searchTasks.add(new TrackOperation().execute(s.toString()));
                    } else {
                        searchTasks.add(new VideoOperation().execute(s.toString()));
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        mCustomView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setCustomView(mCustomView);

        title = new ArrayList<String>();
        djList = new ArrayList<String>();
        webUrl = new ArrayList<String>();
        mImage = new ArrayList<String>();
        title2 = new ArrayList<String>();
        djList2 = new ArrayList<String>();
        webUrl2 = new ArrayList<String>();
        mImage2 = new ArrayList<String>();
        title3 = new ArrayList<String>();
        artistName = new ArrayList<String>();
        webUrl3 = new ArrayList<String>();
        mImage3 = new ArrayList<String>();
        trackTitle = new ArrayList<String>();
        trackList = new ArrayList<String>();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long arg3) {

                // Index of the tapped row, used directly as the index into the array behind the
                // current tab's adapter.
                int pos = (int) list
                        .getPositionForView(v);

                // A track tap stops LiveService if it runs, stores the index in SongHelper and
                // passes the track Id to NowPlayingActivity as mixtapeId.
                if (tabName == "Tracks") {
                    if (MediaPlayerServiceRunning()) {
                        Intent mServiceIntent = new Intent(
                                getApplicationContext(),
                                LiveService.class);

                        stopService(mServiceIntent);
                    }
                    SongHelper.setSongIndex(pos);
                    final String contentId = trackResults[pos].Id;

                    Intent intent = new Intent(v.getContext(),
                            NowPlayingActivity.class);
                    intent.putExtra("mixtapeId", contentId);
                    startActivity(intent);
                } else if (tabName == "Albums") {
                    // TrackBrowser gets its data through the static fetchTracks before it is
                    // started; albums have no DJ, so both DJ arguments are empty strings. Spaces
                    // in the cover name become %20 for use in a URL, e.g. "My Cover.jpg" becomes
                    // "My%20Cover.jpg".
                    TrackBrowser.fetchTracks(albumResults[pos].Id, "",
                            albumResults[pos].CoverImageName.replace(" ", "%20"), "",
                            albumResults[pos].Title);

                    Intent intent = new Intent(v.getContext(),
                            TrackBrowser.class);
                    startActivity(intent);
                } else {
                    // Mixtape taps pass the id, DJ, encoded cover name and title to
                    // TrackBrowser.fetchTracks, then open TrackBrowser.
                    final String mixtapeId = mixtapeResults[pos].Id;
                    final String mixtapeImage = mixtapeResults[pos].CoverImageName
                            .replace(" ", "%20");
                    final String djId = mixtapeResults[pos].DjUser.dj;
                    final String albumName = mixtapeResults[pos].Title;
                    final String dj = mixtapeResults[pos].DjUser.dj;

                    TrackBrowser.fetchTracks(mixtapeId, djId, mixtapeImage,
                            dj, albumName);

                    Intent intent = new Intent(v.getContext(),
                            TrackBrowser.class);

                    startActivity(intent);
                }


            }

        });
    }

    /**
     * Walks every service the ActivityManager reports as running and matches LiveService by its
     * fully qualified class name; returns false if none matches.
     */
    public boolean MediaPlayerServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ixlalia.mixtapes.LiveService".equals(service.service
                    .getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The searches started here; those still running are cancelled when the screen goes. */
    private final List<AsyncTask<String, Void, ?>> searchTasks = new ArrayList<>();
    /** The dialogs those searches showed; closed with the screen, before its window goes. */
    private final List<ProgressDialog> searchDialogs = new ArrayList<>();

    @Override
    public void onDestroy() {
        // A cancelled task touches no view afterwards
        for (AsyncTask<String, Void, ?> task : searchTasks) {
            task.cancel(true);
        }
        for (ProgressDialog dialog : searchDialogs) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Clear the adapter
        if (videoAdapter != null) {
            list.setAdapter(null);
        }
    }

    /**
     * Runs on a worker thread. For each query it fetches mixtape results, stores them in
     * mixtapeResults and builds an adapter. Only the last query's adapter is returned, and the
     * tasks pass a single query.
     */
    public LazyAdapter getImageFromFeed(String[] params) {
        LazyAdapter adapter = null;
        for (String item : params) {

            JSONParser jParser = new JSONParser();

            // getting JSON string from URL
            List<Result> result;
            // Spaces become "+" for the query string, so "big sean" is sent as "big+sean"; the two
            // other fetch methods do the same.
            if (item.contains(" ")) {
                item = item.replace(" ", "+");
            }

            result = jParser
                    .get(Common.getUrl()
                            + "/Services/MixtapeService.svc/SearchAlbums?accesskey=YOUR_ACCESS_KEY&searchOptionType=1&searchString="
                            + item);

            // On a null result, mixtapeResults is left as it was, and the adapter stays null
            // unless an earlier query built one.
            if (result != null) {
                mixtapeResults = new Result[result
                        .size()];
                result.toArray(mixtapeResults);

                adapter = new LazyAdapter(MySearchActivity.this,
                        mixtapeResults);

            }

        }

        return adapter;
    }

    /**
     * Fetches the first page of up to 50 singles, stores them in trackResults and shares the list
     * with SongHelper, whose song index a track tap then sets.
     */
    public TrackListAdapter getTracksFromFeed(String[] params) {
        TrackListAdapter adapter = null;
        for (String item : params) {

            JSONParser jParser = new JSONParser();

            // getting JSON string from URL
            List<Items> result;
            if (item.contains(" ")) {
                item = item.replace(" ", "+");
            }

            result = jParser
                    .getAlbums(Common.getUrl()
                            + "/Services/MixtapeService.svc/GetPagedSingles?accesskey=YOUR_ACCESS_KEY&trackSort=1&range=4&searchString="
                            + item + "&currentPage=1&itemsPerPage=50");

            trackResults = new Items[result
                    .size()];
            result.toArray(trackResults);

            SongHelper.setTracksItems(result);

            adapter = new TrackListAdapter(MySearchActivity.this,
                    trackResults);

        }

        return adapter;
    }

    /**
     * Fetches the first page of up to 50 albums and stores them in albumResults, which album taps
     * index into.
     */
    public LazyAdapter getArtistFromFeed(String[] params) {
        LazyAdapter adapter = null;
        List<String> vidIds = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        List<String> mImages = new ArrayList<String>();
        List<String> permUrls = new ArrayList<String>();
        for (String item : params) {

            JSONParser jParser = new JSONParser();

            // getting JSON string from URL
            List<Items> result;
            if (item.contains(" ")) {
                item = item.replace(" ", "+");
            }


            result = jParser
                    .getAlbums(Common.getUrl()
                            + "/Services/MixtapeService.svc/GetPagedItunesAlbums?accesskey=YOUR_ACCESS_KEY&sort=4&range=4&searchOptionType=1&searchString="
                            + item + "&currentPage=1&itemsPerPage=50");

            albumResults = new Items[result
                    .size()];
            result.toArray(albumResults);

            adapter = new LazyAdapter(MySearchActivity.this,
                    albumResults);

        }

        return adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabName = (String) tab.getText();
        // Reruns the last long-enough query for the newly chosen tab, so a tab switch refreshes
        // the list without retyping.
        if (tabName == "Mixtapes") {
            if (!searchString.isEmpty() && searchString.length() > 3)
                searchTasks.add(new VideoOperation().execute(searchString));
        } else if (tabName == "Albums") {
            if (!searchString.isEmpty() && searchString.length() > 3)
                searchTasks.add(new ArtistOperation().execute(searchString));
        } else if (tabName == "Tracks") {
            if (!searchString.isEmpty() && searchString.length() > 3)
                searchTasks.add(new TrackOperation().execute(searchString));
        }
    }

    /**
     * Empties the list so that rows built from the old tab's array are not clicked under the new
     * tab's branch and its array.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Clear the adapter
        list.setAdapter(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Only the Mixtapes tab reruns its search when tapped again.
        if ((String) tab.getText() == "Mixtapes") {
            if (!searchString.isEmpty() && searchString.length() > 3)
                searchTasks.add(new VideoOperation().execute(searchString));
        }
    }

    /**
     * Mixtape search task. Its dialog is created with the task, shown in onPreExecute and recorded
     * so that onDestroy can close it.
     */
    public class VideoOperation extends AsyncTask<String, Void, LazyAdapter> {

        private final ProgressDialog dialog = new ProgressDialog(
                MySearchActivity.this);

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            searchDialogs.add(this.dialog);
            super.onPreExecute();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected LazyAdapter doInBackground(final String... args) {
            // The adapter is also kept in videoAdapter, which onDestroy checks before clearing the
            // list.
            videoAdapter = getImageFromFeed(args);
            return videoAdapter;
        }

        @Override
        protected void onPostExecute(final LazyAdapter result) {
            // dismiss the dialog once the data is loaded
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // A null result keeps the rows already on the list.
            if (result != null)
                list.setAdapter(result);
        }

    }

    /**
     * Album search task, built like VideoOperation, but it puts the result on the list even when
     * it is null, which empties the list.
     */
    public class ArtistOperation extends AsyncTask<String, Void, LazyAdapter> {

        private final ProgressDialog dialog = new ProgressDialog(
                MySearchActivity.this);

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            searchDialogs.add(this.dialog);
            super.onPreExecute();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected LazyAdapter doInBackground(final String... args) {
            artistAdapter = getArtistFromFeed(args);
            return artistAdapter;
        }

        @Override
        protected void onPostExecute(final LazyAdapter result) {
            // dismiss the dialog once the data is loaded
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            list.setAdapter(result);
        }

    }

    /**
     * Track search task, built like ArtistOperation, so it also sets a null result and empties the
     * list.
     */
    public class TrackOperation extends AsyncTask<String, Void, TrackListAdapter> {

        private final ProgressDialog dialog = new ProgressDialog(
                MySearchActivity.this);

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            searchDialogs.add(this.dialog);
            super.onPreExecute();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected TrackListAdapter doInBackground(final String... args) {
            trackAdapter = getTracksFromFeed(args);
            return trackAdapter;
        }

        @Override
        protected void onPostExecute(final TrackListAdapter result) {
            // dismiss the dialog once the data is loaded
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            list.setAdapter(result);
        }

    }
}
