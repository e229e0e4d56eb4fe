/*
 * Shows a two-column grid of albums from the GetPagedAlbums service, 30 per page, with endless
 * scrolling and pull-to-refresh. onCreateView starts NewOperation, an AsyncTask that fetches page
 * pageNum, wraps the list in a new MixtapeAdapter and attaches it to the RecyclerView. Later pages
 * and refreshes go through startAsyncTask, an RxJava chain that fetches on the io scheduler,
 * appends to the shared data list on the main thread and then notifies the adapter. onItemClick
 * hands the chosen album to TrackBrowser, and onDestroy stops the task and subscription still in
 * progress.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.EndlessRecyclerOnScrollListener;
import com.ixlalia.mixtapes.Adapters.MixtapeAdapter;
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

public class NewActivity extends Fragment implements
        BaseRecyclerAdapter.OnItemClickListener
{

    /**
     * Starts at 1 for the first load; the scroll listener and refresh overwrite it with the page
     * they request.
     */
    int pageNum=1;
    private MixtapeAdapter mAdapter;
    GridLayoutManager mLayoutManager;
    /**
     * The list the adapter was built from. Later pages are appended to this same list and
     * onItemClick indexes into it, so its positions match the grid.
     */
    List<Items> data;
    View view;
    LinearRecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /** The first load and the page load in progress; both are dropped when the fragment goes. */
    private NewOperation newOperation;
    private Subscription pageSubscription;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (newOperation != null) {
            newOperation.cancel(true);
            // A cancelled task does not reach onPostExecute, so its progress dialog has to be
            // dismissed here.
            newOperation.dialog.dismiss();
        }
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_ptr_list_fragment_new, null);

        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
        boolean EXPIRE = mSharedPreferences.getBoolean("EXPIRE", true);




            recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        mLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mLayoutManager);

        newOperation = new NewOperation();
        // The first page is requested before the scroll and refresh listeners are attached.
        newOperation.execute("");

        final EndlessRecyclerOnScrollListener scroll = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // currentPage comes from EndlessRecyclerOnScrollListener; pageNum keeps the last
                // page requested.
                pageNum = currentPage;
                startAsyncTask(pageNum);
            }
        };
        recyclerView.addOnScrollListener(scroll);


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        final EndlessRecyclerOnScrollListener finalScroll = scroll;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                pageNum=1;
                // Before the first load made the adapter there is nothing to clear
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                finalScroll.reset();

                // Page 1 goes through the same append path as later pages, so the existing adapter
                // is kept and not rebuilt.
                startAsyncTask(pageNum);
            }
        });




        return view;

    }

    @Override
    public void onPause()
    {
        super.onPause();
        System.gc();
    }

    /**
     *
     *
     *        Async task class to get json by making HTTP call
     * */
    public class NewOperation  extends AsyncTask<String, Void, MixtapeAdapter>
    {

        /**
         * Built from getActivity() when the task object is created, so the fragment must be
         * attached at that point.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
        protected MixtapeAdapter doInBackground(String... arg0) {
            // Sets mAdapter from the worker thread; onPostExecute reads the field rather than its
            // result parameter.
            mAdapter = loadJSON();

            return mAdapter;
        }

        @Override
        protected void onPostExecute(MixtapeAdapter result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerView.setAdapter(mAdapter);
            // The fragment becomes the click listener only once an adapter exists.
            mAdapter.setOnItemClickListener(NewActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("loading data...");
            dialog.show();
            super.onPreExecute();
        }

    }


    /**
     * Fetches page pageNum and builds a new adapter around the returned list, which also becomes
     * data.
     */
    public MixtapeAdapter loadJSON()
    {
        data = new JSONParser().getAlbums(Common.getUrl()
                + "/Services/MixtapeService.svc/GetPagedAlbums?accesskey=YOUR_ACCESS_KEY&sort=1&range=3&currentPage=" + pageNum + "&itemsPerPage=30");

        mAdapter = new MixtapeAdapter(getActivity(), data);
        return mAdapter;
    }

    /**
     * Fetches a page on the calling io thread and posts the append to the main looper, then
     * returns mAdapter before the append has run. The post is queued ahead of the Rx delivery to
     * the main thread, so the new items are in data before onPostExecute notifies the adapter. A
     * null page appends nothing, but the adapter is still notified.
     */
    public MixtapeAdapter loadMoreJSON(int page) {
        final List<Items> moreData = new JSONParser().getAlbums(Common.getUrl()
                + "/Services/MixtapeService.svc/GetPagedAlbums?accesskey=YOUR_ACCESS_KEY&sort=1&range=3&currentPage=" + page + "&itemsPerPage=30");

        if (moreData != null) {
            // Appended on the main thread, where the adapter reads the list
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
        return mAdapter;
    }


    @Override
    public void onItemClick(int position)
    {
        String ID = data.get(position).Id;

        String albumCoverImageURL = data.get(position).CoverImageName
                .replace(" ", "%20");

        String djName = data.get(position).DjUser.dj;
        String albumTitle = data.get(position).Title;
        TrackBrowser.fetchTracks(ID, djName,
                albumCoverImageURL, djName, albumTitle);

        // TrackBrowser is opened after the static fetchTracks call has received the album's
        // details.
        startActivity(new Intent(view.getContext(), TrackBrowser.class));
    }

    private void onPreExecute() {

    }




    /**
     * Runs on the main thread after each page load. The adapter is notified, and if the load came
     * from pull-to-refresh the spinner is stopped.
     */
    private void onPostExecute(MixtapeAdapter adapter) {
        notifyAdapter();
        if(mSwipeRefreshLayout.isRefreshing()) {
            notifyAdapter();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void startAsyncTask(int page){
        // Each call replaces pageSubscription with the newest load, so onDestroy can unsubscribe
        // only that one.
        pageSubscription = Observable.just(page).map(new Func1<Integer, MixtapeAdapter>() {
            @Override
            public MixtapeAdapter call(Integer page) {

                return loadMoreJSON(page);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        onPreExecute();
                    }
                })
                .subscribe(new Action1<MixtapeAdapter>() {
                    @Override
                    public void call(MixtapeAdapter adapter) {
                        onPostExecute(adapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A page that could not be loaded ends the refresh; the list stays as it is
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void notifyAdapter() {

        // Posts to the UI thread even though callers already run there; getActivity() must still
        // be non-null, so the fragment has to be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A refresh or scroll load can finish before NewOperation has created the adapter.
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }



    @Override
    public void onStart() {
        super.onStart();

    }




}
