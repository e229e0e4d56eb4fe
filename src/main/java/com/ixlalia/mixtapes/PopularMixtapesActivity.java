/*
 * Shows a paged list of popular mixtapes, grouped into rows of album cards, with tabs that switch
 * the ranking period and ads for users whose subscription has expired. startRequest builds the
 * GetPagedAlbums URL from range, itemPerPage and pageCount and sends it through Volley.
 * displayData splits the returned items into rows and appends them to array and type, the lists
 * shared with RecyclerViewBaseAdapter. Page 1 clears those lists first, while the adapter's
 * load-more callback, pull-to-refresh and tab clicks change pageCount or range before calling
 * startRequest again. The cache directory is emptied when the activity is destroyed.
 */
package com.ixlalia.mixtapes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.RecyclerViewBaseAdapter;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularMixtapesActivity extends com.ixlalia.mixtapes.DrawerClass implements MaxAdViewAdListener {

    TextView allTextView;
    TextView monthTextView;
    TextView weekTextView;
    TextView todayTextView;
    RecyclerView recycler_view;

    TextView selectedTextView;
    /**
     * One entry per row of the list, each a JSON array of up to columnCount album objects.
     */
    List<JSONArray> array = new ArrayList<>(); // store your downloaded data here
    /**
     * Kept the same length as array; each entry gives the row kind, always "album" in this class.
     */
    List<String> type = new ArrayList<>(); // store your downloaded data here
    RecyclerViewBaseAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout baseSwipe;
    /**
     * Current page requested; 1 means a fresh list, anything higher appends to the existing rows.
     */
    int pageCount = 1;
    /**
     * Value sent as the range parameter; set per tab by highlightSelectedTab.
     */
    int range = 4;
    boolean isTab = false;
    /**
     * Items per page and albums per row; both are raised for tablets in onCreate.
     */
    int itemPerPage = 10;
    int columnCount = 2;
    String url;
    boolean subsExpired;
    private MaxAdView adView;
    MaxRecyclerAdapter adAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still on its way is not delivered to the closed screen
        ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
        deleteCache(PopularMixtapesActivity.this);
    }

    /**
     * Deletes the app's cache directory and everything under it; any exception is swallowed so
     * onDestroy always completes.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: each child is removed recursively and the first failure stops the walk
     * and returns false, because a directory can only be deleted once it is empty.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popular_mixtapes);

        Common.ads = new ArrayList<>();
        Common.pageCount = 1;
        baseSwipe = (RelativeLayout) findViewById(R.id.baseSwipe);

        // The assignment in the condition stores the flag for later use in onCreate; with no saved
        // value it defaults to true, so ads are shown.
        if (subsExpired = getSharedPreferences("Subscriptions", Context.MODE_PRIVATE).getBoolean("EXPIRE", true)) {
            {
                // Get the ad view.
                adView = findViewById(R.id.adView);
                // Load the ad.
                adView.loadAd();
                // The banner stays hidden until onAdLoaded makes it visible, so a failed load
                // leaves no empty space.
                adView.setVisibility(View.GONE);
                adView.setListener(this);
                adView.setRevenueListener(Common.adRevenueListener);

            }
        } else {
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Converts pixels to inches per axis and takes the diagonal; for example 1080 by 1920
        // pixels at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.5, so the phone layout
        // is kept.
        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenDiagonal = Math.sqrt(x + y);
        // Screens of 6.5 inches or more get 12 items per page in rows of 3.
        if (screenDiagonal >= 6.5) {
            //for tablet
            isTab = true;
            itemPerPage = 12;
            columnCount = 3;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Popular Mixtapes");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        allTextView = findViewById(R.id.allTextView);
        // The All tab starts selected, matching the initial range of 4.
        selectedTextView = allTextView;
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSelectedTab(allTextView);
            }
        });

        monthTextView = findViewById(R.id.monthTextView);
        monthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSelectedTab(monthTextView);
            }
        });

        weekTextView = findViewById(R.id.weekTextView);
        weekTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSelectedTab(weekTextView);
            }
        });

        todayTextView = findViewById(R.id.todayTextView);
        todayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSelectedTab(todayTextView);
            }
        });

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter holds the same array and type lists that displayData and startRequest
        // modify, so it must be notified after each change.
        adapter = new RecyclerViewBaseAdapter(this, array, getWindowManager().getDefaultDisplay().getWidth(), type, isTab);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // With ads, the content adapter is wrapped so a native ad is placed every 8 positions; the
        // wrapper, not the content adapter, is attached to the view.
        if (subsExpired) {
            MaxAdPlacerSettings settings = new MaxAdPlacerSettings( "YOUR_AD_UNIT_ID");
            settings.setRepeatingInterval( 8 );
            adAdapter = new MaxRecyclerAdapter( settings, adapter, this );
            recycler_view.setAdapter( adAdapter );
            adAdapter.loadAds();
        } else {
            recycler_view.setAdapter(adapter);
        }
        adapter.setLoadMoreListener(new RecyclerViewBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted so the page increment and request run after the adapter's callback
                // returns rather than inside it.
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        //Load more data for reyclerview
                        pageCount = pageCount + 1;
                        startRequest();
                    }
                });

            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1, which makes startRequest clear the current
                // rows.
                pageCount = 1;
                startRequest();
            }
        });
        // Loads the first page for the All tab.
        startRequest();
    }

    public void startRequest() {
        final ProgressDialog pdialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");

        // Only a first-page load shows the progress dialog and clears the rows; later pages append
        // below the existing ones without blocking the screen.
        if (pageCount == 1) {
            // The pages still on their way belong to the list being replaced
            ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
            pdialog.show();
            array.clear();
            type.clear();
            adapter.notifyDataChanged();
            // Re-enables load-more, which displayData turns off when a page comes back empty.
            adapter.setMoreDataAvailable(true);
        }

        url = Common.getUrl() + "/Services/MixtapeService.svc/GetPagedAlbums" + Common.ACCESS_KEY + "&sort=4&range=" + range + "&itemsPerPage=" + itemPerPage + "&currentPage=" + pageCount;
        Log.d("uslForMixtapes", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jobj) {
                // The dialog is dismissed and the refresh spinner stopped before the rows are
                // added; for later pages the dialog was never shown and dismiss does nothing.
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                displayData(jobj);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The page is asked again when the list is scrolled to its end or refreshed
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                if (pageCount > 1) {
                    pageCount--;
                }
                adapter.setLoading(false);
            }
        });
        // The policy returns fixed values for the timeout, in milliseconds, and for the retry
        // count.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No retry: the error goes to the error listener
                throw error;
            }
        });
        jsonObjectRequest.setTag(this);
        RequestQueue queue = ((Common) getApplicationContext()).getRequestQueue();
        queue.add(jsonObjectRequest);

    }

    /**
     * Expects a "d" object with Response, Reason and ResponseObject; only a success response whose
     * ResponseObject has at least one element changes the list, and any parse error is printed and
     * ignored.
     */
    public void displayData(JSONObject obj) {
        try {
            JSONObject rsObject = obj.getJSONObject("d");
            String response = rsObject.getString("Response");
            String responseReason = rsObject.getString("Reason");
            if (response.equalsIgnoreCase("success")) {

                JSONArray responseObject = rsObject.getJSONArray("ResponseObject");
                if (responseObject.length() > 0) {
                    // Only the first category is read; its Items array holds the albums of this
                    // page.
                    JSONObject categoryObj = (JSONObject) responseObject.get(0);
                    JSONArray items = categoryObj.getJSONArray("Items");
                    JSONArray row = new JSONArray();
                    int itemCount = items.length();
                    if(itemCount > 0) {
                        for (int k = 0; k < items.length(); k++) {
                            JSONObject item = (JSONObject) items.get(k);
                            // Starts a new row every columnCount items and flushes the last
                            // partial row at the end; with 5 items and 2 columns, k=2 and k=4
                            // close rows [0,1] and [2,3], and k=4 being last adds [4], giving
                            // three rows.
                            if (k % columnCount == 0 && k!=0) {
                                array.add(row);
                                type.add("album");
                                row = new JSONArray();
                                row.put(item);
                            }
                            else {
                                row.put(item);
                            }
                            if(k==items.length()-1){
                                array.add(row);
                                type.add("album");
                            }
                        }
                    }
                    else{
                        // An empty page means the end of the list, so load-more is turned off and
                        // the user is told.
                        adapter.setMoreDataAvailable(false);
                        Toast.makeText(PopularMixtapesActivity.this,"No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    adapter.notifyDataChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whatever the reply held, this page's request is over
            adapter.setLoading(false);
        }
    }

    /**
     * Does nothing when the tab is already selected; otherwise recolours both tabs, clears the
     * rows and reloads page 1 with the range for that tab, chosen by its displayed text.
     */
    public void highlightSelectedTab(TextView textView) {
        if (textView != selectedTextView) {
            textView.setTextColor(Color.parseColor("#00c8ff"));
            selectedTextView.setTextColor(Color.parseColor("#ffffff"));
            selectedTextView = textView;
            String tabTitle = textView.getText().toString();
            if (tabTitle.equalsIgnoreCase("All")) {
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 4;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Month")) {
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 3;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Week")) {
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 2;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Today")) {
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 1;
                startRequest();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reveals the banner hidden in onCreate once an ad has loaded.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * The remaining listener methods take no action.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
    }

}
