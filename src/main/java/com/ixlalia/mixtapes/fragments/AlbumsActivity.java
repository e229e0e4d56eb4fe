/*
 * Shows albums in a two-column grid that grows as the user scrolls and starts over on
 * pull-to-refresh. The first page is fetched off the main thread by an AsyncTask behind a progress
 * dialog, which creates the adapter around the shared data list and attaches it. Later pages come
 * through startAsyncTask, which fetches on the RxJava IO scheduler, appends to data on the main
 * thread and then notifies the adapter. data, mAdapter and pageNum are shared by all these paths,
 * and tapping an album reads data by position before opening TrackBrowser.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlalia.mixtapes.Adapters.AlbumAdapter;
import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.EndlessRecyclerOnScrollListener;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumsActivity extends Fragment implements BaseRecyclerAdapter.OnItemClickListener {

    View view;
    List<Items> data;
    LinearRecyclerView recyclerView;
    GridLayoutManager mLayoutManager;
    private AlbumAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number put into the request URL; the scroll listener sets it for each new page and a
     * refresh puts it back to 1.
     */
    int pageNum=1;
    /** The first load and the page load in progress; both are dropped when the fragment goes. */
    private LoadOperation loadOperation;
    private Subscription pageSubscription;

    @Override
    public void onDestroy() {
        // Cancelling an AsyncTask means onPostExecute never runs, and that is where the dialog is
        // otherwise dismissed, so it is dismissed here directly.
        if (loadOperation != null) {
            loadOperation.cancel(true);
            loadOperation.dialog.dismiss();
        }
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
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
        view = inflater.inflate(R.layout.activity_ptr_list_fragment_album, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("Subscriptions", 0);
        prefs.getBoolean("EXPIRE", true);
        recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns, so every row of the grid holds two albums.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        loadOperation = new LoadOperation();
        // The first page is requested before the scroll and refresh listeners exist;
        // doInBackground ignores the string argument.
        loadOperation.execute("");
        final EndlessRecyclerOnScrollListener scroll = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Keeps the field in step with the page being requested, since a later refresh
                // resets that same field.
                pageNum = current_page;
                startAsyncTask(pageNum);

            }
        };
        recyclerView.addOnScrollListener(scroll);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh items
                        pageNum = 1;
                        // The adapter is cleared before the first page is fetched again; before
                        // the initial load made it there is nothing to clear.
                        if (mAdapter != null) {
                            mAdapter.clear();
                        }
                        scroll.reset();

                        startAsyncTask(pageNum);


                    }

                }
        );
        return view;
    }

    /**
     * Synchronously fetches the current page of albums and creates a new adapter for them.
     */
    public AlbumAdapter loadJSON() {
        // Runs on the AsyncTask's background thread and replaces data with a new list and a new
        // adapter on every call; with pageNum 1 the URL ends in currentPage=1&itemsPerPage=30, and
        // sort and range are fixed.
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetPagedItunesAlbums?accessKey=YOUR_ACCESS_KEY&sort=1&range=4&currentPage=" + pageNum + "&itemsPerPage=30";
        JSONParser jsonParser = new JSONParser();
        data = jsonParser.getAlbums(url);
        mAdapter = new AlbumAdapter(getActivity(), data);
        return mAdapter;

    }

    /**
     * Runs off the main thread and has the page appended to the list the adapter shows on the main
     * thread, where the list is read, before the adapter is told about it; an empty or null
     * result leaves the list unchanged.
     */
    public AlbumAdapter loadMoreJSON(int pageNum) {

        // Uses the parameter, which shadows the pageNum field, so a page fetch is not affected by
        // the field changing meanwhile.
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetPagedItunesAlbums?accessKey=YOUR_ACCESS_KEY&sort=1&range=4&currentPage=" + pageNum + "&itemsPerPage=30";
        JSONParser jsonParser = new JSONParser();
        final List<Items> moreData = jsonParser.getAlbums(url);
        if (moreData != null && !moreData.isEmpty()) {
            // This runnable is queued on the main looper before the Rx result is delivered there,
            // so the append runs ahead of notifyDataSetChanged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Before the first load has set the list there is nothing to append to
                    if (data != null) {
                        data.addAll(moreData);
                    }
                }
            });
        }

        // Hands back the existing adapter rather than a new one; it is null if the first load has
        // not finished, which notifyAdapter tolerates.
        return mAdapter;
    }

    public class LoadOperation extends AsyncTask<String, Void, AlbumAdapter> {
        /**
         * Built with getActivity() when the task object is created, so the task has to be
         * constructed while the fragment is attached, as onCreateView does.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("loading data...");
            this.dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AlbumAdapter doInBackground(final String... args) {
            // loadJSON already stores the adapter in mAdapter; the assignment here gives the same
            // object.
            return mAdapter = loadJSON();
        }

        @Override
        protected void onPostExecute(AlbumAdapter adapter) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            recyclerView.setAdapter(mAdapter);
            // Each adapter made by loadJSON starts without a click listener, so it is attached
            // here once the adapter is on screen.
            mAdapter.setOnItemClickListener(AlbumsActivity.this);
        }


    }


    @Override
    public void onItemClick(int position) {

        // Spaces in the cover image name are escaped for use in a URL, so "Summer Mix.jpg" becomes
        // "Summer%20Mix.jpg".
        TrackBrowser.fetchTracks(data.get(position).Id, "", data.get(position).CoverImageName.replace(" ", "%20"), "", data.get(position).Title);
        Intent i = new Intent(view.getContext(), TrackBrowser.class);
        startActivity(i);


    }


    private void startAsyncTask(int pageNum) {

        // Fetches the page on the IO scheduler and delivers the result, or the failure, on the main
        // thread.
        pageSubscription = Observable.just(pageNum)
                .map(new Func1<Integer, AlbumAdapter>() {
                    @Override
                    public AlbumAdapter call(Integer pageNum) {
                        return loadMoreJSON(pageNum);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        onPreExecute();
                    }
                })
                .subscribe(new Action1<AlbumAdapter>() {
                    @Override
                    public void call(AlbumAdapter adapter) {
                        onPostExecute(adapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A page that could not be loaded ends the refresh; the list stays as it is
                        e.printStackTrace();
                        // A failed page leaves the list as it was and only stops the refresh
                        // spinner.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void onPreExecute() {
        // don't do anything


    }

    private void notifyAdapter() {
        // Posts to the UI thread, or runs at once when already there; the null check covers a page
        // that arrives before the first adapter exists.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onPostExecute(AlbumAdapter adapter) {

        // The adapter is notified after every page; while a pull-to-refresh is active it is
        // notified once more and the spinner is stopped.
        notifyAdapter();

        if (mSwipeRefreshLayout.isRefreshing()) {
            notifyAdapter();

            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
