/*
 * Shows a paged list of mixtapes from the mixtape service in rows of two or three, with a fixed
 * query of sort 1 and range 4 and no tabs. The page counter lives in the static Common.pageCount:
 * onCreate resets it to 1, load-more increments it, refresh sets it back to 1, and a failed
 * request steps it back by one. startRequest queues a Volley request tagged with this activity,
 * and displayData groups each reply's items into rows that it appends to the parallel array and
 * type lists. Native ads are mixed into the list, and the banner is loaded, only when the
 * subscription is expired.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.ixlalia.mixtapes.Adapters.RecyclerViewBaseAdapter;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banner listener exists only so onAdLoaded can reveal the banner.
 */
public class NewestMixtapesActivity extends DrawerClass  implements MaxAdViewAdListener {

    RecyclerView recycler_view;
    RecyclerViewBaseAdapter adapter;

    String url;
    /**
     * Rows for the adapter, each holding up to column mixtapes; type holds the matching view type
     * at the same index, always "album" here.
     */
    List<JSONArray> array = new ArrayList<JSONArray>();
    List<String> type = new ArrayList<String>();

    SwipeRefreshLayout mSwipeRefreshLayout;

    RelativeLayout  baseSwipe ;

    boolean isTab = false,subsExpired;
    /**
     * 10 items in 2 columns on phones and 12 in 3 on large screens, so a full page gives whole
     * rows either way.
     */
    int itemPerPage =10;
    int column =2;

    List<Boolean> isAd = new ArrayList<>();
    MaxRecyclerAdapter adAdapter;
    private MaxAdView adView;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still on its way is not delivered to the closed screen
        ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
        // Removes the app cache directory itself, not just this screen's files.
        deleteCache(this);
    }

    /**
     * An exception while deleting is swallowed, so it does not escape onDestroy.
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
     * Recursive delete, children before parent; it stops at the first child that fails and returns
     * false, and a plain file is deleted directly.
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
        setContentView(R.layout.activity_newest_mixtapes);

        Common.ads = new ArrayList<>();
        // The counter is static in Common and NewestAlbumsActivity also writes it, so it is reset
        // here before the first request.
        Common.pageCount =1;

        SharedPreferences prefs = getSharedPreferences("Subscriptions", MODE_PRIVATE);

        // A missing preference counts as expired, so ads stay on by default.
        subsExpired = prefs.getBoolean("EXPIRE", true);

        baseSwipe = findViewById(R.id.baseSwipe);

        if( subsExpired )
        {
            adView = findViewById( R.id.adView );
            adView.loadAd();
            adView.setVisibility(View.GONE);
            adView.setListener( this );
            adView.setRevenueListener( Common.adRevenueListener );
        }else {
            adView = findViewById( R.id.adView );
            adView.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        // 720x1280 at 320 dpi gives 2.25 x 4 inches, a 4.6 inch diagonal, which keeps the phone
        // layout; 1200x1920 at 240 dpi gives 5 x 8 inches, about 9.4, which switches to 12 items
        // in 3 columns.
        if (diagonalInches>=6.5){
            // 6.5inch device or bigger
            isTab = true;
            itemPerPage =12;
            column =3;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Newest Mixtapes");

        recycler_view = findViewById(R.id.recycler_view);

        adapter = new RecyclerViewBaseAdapter( NewestMixtapesActivity.this, array,  getWindowManager().getDefaultDisplay().getWidth() ,type,isTab);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // With ads on, the RecyclerView holds the MAX wrapper, which places native ads every 8
        // positions; for subscribers it holds the list adapter directly and adAdapter stays null.
        if( subsExpired )
        {
            MaxAdPlacerSettings settings = new MaxAdPlacerSettings( "89f7c4d1af185676" );
            final int repeatingInterval = 8;
            settings.setRepeatingInterval( repeatingInterval );
            adAdapter = new MaxRecyclerAdapter( settings, adapter,this );

            recycler_view.setAdapter(adAdapter);

            adAdapter.loadAds();
        }
        else
        {
            recycler_view.setAdapter(adapter);
        }
        adapter.setLoadMoreListener(new RecyclerViewBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Deferred to a later turn of the main thread, outside the adapter callback that
                // asked for more.
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.pageCount++;
                        startRequest();
                    }
                });
            }

        });
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh restarts at page 1, which cancels pending pages and clears the
                        // list in startRequest.
                        Common.pageCount =1;
                        startRequest();
                    }
                }
        );

        startRequest();


    }

    /**
     * Page 1 cancels this activity's pending requests, clears both lists, shows the dialog and
     * turns paging back on; later pages only append. The dialog is created on every call but shown
     * only for page 1.
     */
    public void startRequest(){

        final ProgressDialog pdialog=new ProgressDialog(NewestMixtapesActivity.this, ProgressDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");
        if (Common.pageCount ==1){
            // The pages still on their way belong to the list being replaced
            ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
            pdialog.show();
            array.clear();
            type.clear();
            adapter.notifyDataChanged();
            adapter.setMoreDataAvailable(true);
        }

        // Example on a large screen asking for the second page: the base URL, path and access key
        // followed by &sort=1&range=4&itemsPerPage=12&currentPage=2.
        url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedAlbums"
                + Common.ACCESS_KEY+"&sort=1&range=4&itemsPerPage="+itemPerPage+"&currentPage="+Common.pageCount;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null ,new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();

                displayData(object);

            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // The page is asked again when the list is scrolled to its end or refreshed
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                // Step back so the failed page is asked for again next; page 1 stays at 1.
                if (Common.pageCount > 1) {
                    Common.pageCount--;
                }
                adapter.setLoading(false);
            }
        });
        //to set the retry limit for request which will avoid timeout error
        request.setRetryPolicy(new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout()
            {
                // Milliseconds, so the request waits up to 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount()
            {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError
            {
                // No retry: the error goes to the error listener
                throw error;
            }
        });
        // The tag lets cancelAll(this) find this request on destroy and on a page-1 reload.
        request.setTag(NewestMixtapesActivity.this);
        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Reads d.Response and, on "success", the Items of the first ResponseObject entry; any other
     * Response changes nothing. A missing key or a wrong type throws and is printed, and the
     * finally block still ends loading.
     */
    public void displayData(JSONObject object){
        try {
            JSONObject rsObject = object.getJSONObject("d");
            String response = rsObject.getString("Response");
            String reason = rsObject.getString("Reason");
            if (response.equalsIgnoreCase("success"))
            {
                JSONArray jsonArrayResponse = rsObject.getJSONArray("ResponseObject");

                if (jsonArrayResponse.length()>0){
                    int index;
                    JSONObject page = (JSONObject)jsonArrayResponse.get(0);
                    JSONArray jsonArray = page.getJSONArray("Items");
                    JSONArray row = new JSONArray();
                    if (jsonArray.length()>0) {
                        // Rows of column items: with column 3 and seven items, index 0 opens a
                        // row, index 3 stores [0,1,2], index 6 stores [3,4,5] and opens a row
                        // that, as the last item, stores [6], giving rows of 3, 3 and 1.
                        for (index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = (JSONObject) jsonArray.get(index);
                            if (index % column == 0) {
                                if (index!=0) {
                                    array.add(row);
                                    type.add("album");
                                }
                                row = new JSONArray();
                            }
                            row.put(item);
                            if (index == jsonArray.length() -1 )
                            {
                                array.add(row);
                                type.add("album");
                            }
                        }
                    }else {
                        // An empty page ends paging.
                        adapter.setMoreDataAvailable(false);
                        Toast.makeText(this,"No More Data Available",Toast.LENGTH_LONG).show();
                    }
                    // Notifies the inner adapter, the one that exists in both setups, since
                    // adAdapter is null for subscribers.
                    adapter.notifyDataChanged();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Whatever the reply held, this page's request is over
            adapter.setLoading(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Closes the navigation drawer before finishing; the item still reaches the
                // superclass afterwards.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Reached only when the banner was loaded for an expired subscription; until then it stays
        // hidden.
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
