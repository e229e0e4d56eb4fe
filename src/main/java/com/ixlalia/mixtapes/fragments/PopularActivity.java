package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.EndlessRecyclerOnScrollListener;
import com.ixlalia.mixtapes.Adapters.MixtapeAdapter;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.api.serverapi;
import com.ixlalia.mixtapes.gson.DResponse;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.gson.SearchResponse;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Grid of mixtapes fetched page by page: the first page loads through Retrofit in LoadData, later
 * pages through loadMoreJSON on an io thread, appending to the shared data list.
 */
public class PopularActivity extends Fragment implements BaseRecyclerAdapter.OnItemClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    LinearRecyclerView recyclerView;
    List<Items> data;
    View view;
    TextView emptyViewText;
    ImageButton emptyViewImg;
    GridLayoutManager mLayoutManager;
    boolean isLoading;
    int pageNum =1;
    private MixtapeAdapter mAdapter;
    /** The page load in progress, if any; dropped when the fragment is destroyed. */
    private Subscription pageSubscription;

    String API = Common.getUrl()+"/Services/MixtapeService.svc",AD_UNIT_ID ="YOUR_AD_UNIT_ID";

    @Override
    public void onDestroy() {
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_ptr_list_fragment,null);


        SharedPreferences openPrefs = getActivity().getSharedPreferences("Subscriptions", 0);
        boolean pEXPIRE = openPrefs.getBoolean("EXPIRE", true);

        recyclerView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(getActivity(),  2);
        recyclerView.setLayoutManager(mLayoutManager);

        emptyViewText = (TextView)view.findViewById(R.id.empty_view_text);
        emptyViewImg = (ImageButton)view.findViewById(R.id.empty_view_img);

        // LoadData runs before the scroll listener exists, so page 1 comes from Retrofit and only
        // later pages from onLoadMore.
        LoadData();
        final EndlessRecyclerOnScrollListener scroll = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNum = current_page;
                startAsyncTask(pageNum);
            }
        };
        recyclerView.addOnScrollListener(scroll);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 through startAsyncTask, which appends to data;
                // clearing the adapter first keeps page 1 from being added twice.
                pageNum = 1;
                // Before the first load made the adapter there is nothing to clear
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                // start the aysnc task

                scroll.reset();

                startAsyncTask(pageNum);
            }
        });

        return view;
    }


    public MixtapeAdapter loadJSON()
    {

        JSONParser jParser = new JSONParser();


        int range = 3;
        int itemPerPages = 30;

        String accessKey = "YOUR_ACCESS_KEY";
        String url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedAlbums?accesskey=" + accessKey +"&sort=4&range="+range+"&currentPage="+pageNum+"&itemsPerPage="+itemPerPages;

        // getting JSON string from URL
        data = jParser.getAlbums(url);



        mAdapter = new MixtapeAdapter(getActivity(), data);

        return mAdapter;
    }

    //LoadData with retrofit
    public void LoadData() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("loading data...");
        dialog.show();

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(API).build();

        serverapi api = restAdapter.create(serverapi.class);

        // Strings because getPagedAlbums takes its query values as text; pageNum is read here, so
        // LoadData always asks for the page current at call time, 1 on first creation. Pages hold
        // 30 items, as loadMoreJSON asks for the next ones.
        String accessKey = "YOUR_ACCESS_KEY",sort = Integer.toString(4), range = Integer.toString(3), pageNumber = Integer.toString(pageNum),itemsPerPage = Integer.toString(30);

        api.getPagedAlbums(accessKey, sort, range, pageNumber, itemsPerPage,new Callback<DResponse>() {

            @Override
            public void success(DResponse dResponse, Response rsp)
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                SearchResponse dResults =dResponse.getDResults();
                if(dResults!=null && dResults.getResults()!=null && !dResults.getResults().isEmpty()) {
                    // Only the first Result is read; an empty results list shows nothing.
                    Result dResult = dResults.getResults().get(0);
                    data = dResult.Items;

                    // When Items is null, the previous mAdapter (or null on first load) is set on
                    // the list, and gets the click listener when there is one.
                    if(data!=null)
                        mAdapter = new MixtapeAdapter(getActivity(), data);
                    recyclerView.setAdapter(mAdapter);
                    if(mAdapter!=null)
                        mAdapter.setOnItemClickListener(PopularActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                // The empty view is shown only when nothing was ever loaded, so a failed reload
                // keeps earlier items on screen.
                if(data==null || data.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyViewText.setVisibility(View.VISIBLE);
                    emptyViewImg.setVisibility(View.VISIBLE);
                    emptyViewImg.setImageDrawable(new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.white));
                }
            }
        });

    }

    /**
     * Runs off the main thread; it has the existing data list grown on the main thread, where the
     * adapter reads it, and returns the current mAdapter, leaving the redraw to notifyAdapter.
     */
    public MixtapeAdapter loadMoreJSON(int page)
    {
        // Creating JSON Parser instance
        JSONParser jParser = new JSONParser();
        final List<Items> dataAdd;


        int range = 3, itemPerPages = 30;

        String accessKey = "YOUR_ACCESS_KEY";
        String url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedAlbums?accesskey=" + accessKey +"&sort=4&range="+range+"&currentPage="+page+"&itemsPerPage="+itemPerPages;

        // getting JSON string from URL
        dataAdd = jParser.getAlbums(url);

        // Pages are dropped until a first load has set data; isEmpty assumes getAlbums never
        // returns null.
        if(!dataAdd.isEmpty() && data!=null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.addAll(dataAdd);
                }
            });

        return mAdapter;
    }


    public void onItemClick(int position) {
        // Extract the item
        Items dItem =mAdapter.getItem(position);
        // Spaces in the cover name become %20 so it can be used in a URL; the DJ name fills both
        // the name and the description.
        String cId = dItem.Id, cCoverImage = dItem.CoverImageName.replace(" ", "%20"), cDescription=dItem.DjUser.dj, cName=dItem.DjUser.dj, cCategory=dItem.Title;


        // Track details are handed over through TrackBrowser's static fetchTracks before the
        // activity starts, not as Intent extras.
        TrackBrowser.fetchTracks(cId,cName,cCoverImage, cDescription, cCategory);
        // Start intent
        Context context = view.getContext();
        startActivity(new Intent(context, TrackBrowser.class));
    }

    /**
     * If a swipe refresh is running, the spinner is stopped only after the new data has been
     * notified.
     */
    private void onPostExecute(MixtapeAdapter mAdapter) {

        notifyAdapter();

        if (mSwipeRefreshLayout.isRefreshing()) {
            notifyAdapter();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * The page parameter shadows the field, so the lambda fetches exactly the page passed in even
     * if pageNum changes meanwhile.
     */
    private void startAsyncTask(final int pageNum) {

        pageSubscription = Observable.just(pageNum).map(new Func1<Integer, MixtapeAdapter>() {
            @Override
            public MixtapeAdapter call(Integer pageNum) {
                // fetch the requested page and append it to the data
                return loadMoreJSON(pageNum);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // inside this call you can do all preExecute() stuff
                        onPreExecute();
                    }
                })
                .subscribe(new Action1<MixtapeAdapter>() {
                    @Override
                    public void call(MixtapeAdapter mAdapter) {
                        // result came back, do postExecute() stuff
                        onPostExecute(mAdapter);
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



    private void onPreExecute() {

    }



    /**
     * Posts to the UI thread and skips the redraw when no adapter exists yet.
     */
    private void notifyAdapter() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }
}
