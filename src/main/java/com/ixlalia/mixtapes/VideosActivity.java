/*
 * array and type are parallel lists shared with the row adapter: each index holds one item wrapped
 * in a JSONArray with its tag, or null with "load" for the spinner row of a page in flight.
 * startRequest fetches page pageCount, then removeLoadRow and displayData append the reply, and
 * the adapter drives paging by calling loadMore. Subclasses override the title, adapter, page URL,
 * row tag, failure text and the two adapter casts to page other content the same way. The banner
 * ad is loaded only when the stored subscription flag says it has expired.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.RecyclerViewAdapterVideos;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All videos, newest first (GetPagedVideos sort=1, range=4), one per row with paging and pull to
 * refresh; a tap opens VideoPlayerActivity through RecyclerViewAdapterVideos. TrendingSinglesActivity
 * pages its list the same way, with its own request and adapter.
 */
public class VideosActivity extends DrawerClass implements MaxAdViewAdListener {

    RecyclerView recycler_view;
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept the same length as type by every change in this class, so one index names one row in
     * both.
     */
    List<JSONArray> array = new ArrayList<JSONArray>();
    List<String> type = new ArrayList<String>();
    /**
     * Number of the last page asked for; 1 means the list starts over.
     */
    int pageCount = 1;
    /**
     * Sent as itemsPerPage; a subclass may set another value before onCreate runs.
     */
    int itemPerPage = 10;
    boolean subsExpired;
    private MaxAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newest_mixtapes);

        SharedPreferences prefs = getSharedPreferences("Subscriptions", MODE_PRIVATE);
        // With no stored value the subscription counts as expired, so ads are loaded.
        subsExpired = prefs.getBoolean("EXPIRE", true);
        adView = findViewById(R.id.adView);
        // Kept hidden until onAdLoaded, so a failed load leaves no empty banner space.
        adView.setVisibility(View.GONE);
        if (subsExpired) {
            adView.setListener(this);
            adView.setRevenueListener(Common.adRevenueListener);
            adView.loadAd();
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleText());

        recycler_view = findViewById(R.id.recycler_view);
        // Created before startRequest, which notifies the adapter through the overridable casts.
        adapter = createAdapter();
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1, which clears the rows and turns paging back
                // on.
                pageCount = 1;
                startRequest();
            }
        });

        startRequest();
    }

    String getTitleText() {
        return "Videos";
    }

    /** The row adapter, which asks for the next page through loadMore. */
    RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        RecyclerViewAdapterVideos videos = new RecyclerViewAdapterVideos(this, array, getWindowManager().getDefaultDisplay().getWidth(), type);
        videos.setLoadMoreListener(new RecyclerViewAdapterVideos.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        return videos;
    }

    /**
     * Posted to the RecyclerView so startRequest, which inserts the load row and notifies the
     * adapter, runs after the adapter's current callback instead of inside it.
     */
    void loadMore() {
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                pageCount++;
                startRequest();
            }
        });
    }

    void setMoreDataAvailable(boolean moreDataAvailable) {
        ((RecyclerViewAdapterVideos) adapter).setMoreDataAvailable(moreDataAvailable);
    }

    void notifyDataChanged() {
        ((RecyclerViewAdapterVideos) adapter).notifyDataChanged();
    }

    String getPageUrl(int page) {
        return Common.getUrl() + "/Services/MixtapeService.svc/GetPagedVideos"
                + Common.ACCESS_KEY + "&sort=1&range=4&itemsPerPage=" + itemPerPage + "&currentPage=" + page;
    }

    /** The row type of each item of a page, and what a failed request tells the user. */
    String getItemType() {
        return "video";
    }

    String getFailureText() {
        return "Failed to load videos";
    }

    /**
     * Page 1 clears the list; later pages show a "load" row until their reply arrives.
     */
    public void startRequest() {
        final ProgressDialog pdialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");
        // The dialog is skipped during a pull to refresh, whose own spinner is already showing.
        if (pageCount == 1) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                pdialog.show();
            }
            array.clear();
            type.clear();
            notifyDataChanged();
            setMoreDataAvailable(true);
        } else {
            // The spinner row goes last and is taken out again by removeLoadRow before the reply
            // is added.
            array.add(null);
            type.add("load");
            adapter.notifyItemInserted(array.size() - 1);
        }
        // Copied because pageCount can change before the reply arrives, and the callbacks must act
        // on the page they asked for.
        final int requestedPage = pageCount;

        String url = getPageUrl(pageCount);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                removeLoadRow(requestedPage);
                displayData(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                removeLoadRow(requestedPage);
                // A failed later page rolls pageCount back, for example from 3 to 2, so it again
                // names the last page on screen; a failed first page leaves the list empty.
                if (requestedPage != 1) {
                    // no automatic retry from the last row; pull to refresh starts again
                    pageCount--;
                    setMoreDataAvailable(false);
                }
                notifyDataChanged();
                error.printStackTrace();
                Toast.makeText(VideosActivity.this, getFailureText(), Toast.LENGTH_LONG).show();
            }
        });
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50000 ms.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
            }
        });
        // Each request gets its own RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(VideosActivity.this, null);
        requestQueue.add(request);
    }

    /**
     * Removes the spinner row only while it is still last; page 1 never adds one. It does not
     * notify the adapter, so both callers call notifyDataChanged afterwards.
     */
    private void removeLoadRow(int requestedPage) {
        if (requestedPage != 1 && type.size() > 0 && type.get(type.size() - 1).equals("load")) {
            array.remove(array.size() - 1);
            type.remove(type.size() - 1);
        }
    }

    /**
     * Each item of ResponseObject[0].Items becomes its own row; an empty page ends paging.
     */
    public void displayData(JSONObject object) {
        // A reply without d, Response or Reason throws and is only logged, and a non-success
        // Response adds nothing and leaves paging on; either way the notifyDataChanged at the end
        // redraws the list, which also shows the spinner row gone.
        try {
            JSONObject rsObject = object.getJSONObject("d");
            String response = rsObject.getString("Response");
            rsObject.getString("Reason");
            if (response.equalsIgnoreCase("success")) {
                JSONArray jsonArrayResponse = rsObject.getJSONArray("ResponseObject");
                if (jsonArrayResponse.length() > 0) {
                    JSONArray jsonArray = ((JSONObject) jsonArrayResponse.get(0)).getJSONArray("Items");
                    if (jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            // Each row is a one-element JSONArray holding one item, so a page of
                            // 20 items adds 20 rows and 20 tags.
                            JSONArray row = new JSONArray();
                            row.put(jsonArray.get(index));
                            array.add(row);
                            type.add(getItemType());
                        }
                    } else {
                        // An empty Items list ends paging with a toast, while an empty
                        // ResponseObject ends it without one.
                        setMoreDataAvailable(false);
                        Toast.makeText(this, "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setMoreDataAvailable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the drawer and leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Only a loaded ad makes the banner visible; the other callbacks change nothing.
        adView.setVisibility(View.VISIBLE);
    }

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
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }
}
