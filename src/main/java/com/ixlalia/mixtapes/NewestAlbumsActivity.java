/*
 * Shows a paged list of albums from the mixtape service, laid out as rows of two or three albums
 * depending on screen size, with native ads mixed in by a MAX ad placer and a banner shown once
 * one loads. onCreate wires the four tabs, swipe-to-refresh and the adapter's load-more callback,
 * and each of them ends in startRequest. startRequest builds the query from pageCount, sort, range
 * and itemPerPage and queues a Volley request tagged with this activity. Replies go to
 * displayData, which groups the items into rows and appends them to the parallel array and type
 * lists. A pageCount of 1 rebuilds the list from scratch; higher values append to it.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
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
import com.ixlalia.mixtapes.Adapters.RecyclerViewBaseAdapter;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the banner listener only so onAdLoaded can reveal the banner; the other callbacks do
 * nothing.
 */
public class NewestAlbumsActivity extends DrawerClass implements MaxAdViewAdListener {

    RecyclerView recycler_view;
    RecyclerViewBaseAdapter adapter;
    String url;



    /**
     * Rows handed to the adapter: each JSONArray holds up to column albums, and the entry at the
     * same index in type names that row's view type, so the two lists are always filled and
     * cleared together.
     */
    List<JSONArray> array = new ArrayList<JSONArray>();
    List<String> type = new ArrayList<String>();
    TextView newestTextView,allTextView,monthTextView,weekTextView,selectedTextView;
    /**
     * pageCount is the 1-based page asked for next, sent as currentPage; sort and range go into
     * the query unchanged, are set by the tabs, and start as the Newest tab's 1 and 4.
     */
    int pageCount = 1,range = 4,sort = 1;

    LinearLayout tabsLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;

    MaxRecyclerAdapter adAdapter;

    private MaxAdView adView;
    RelativeLayout  baseSwipe ;
    /**
     * isTab is true for screens with a diagonal of 6.5 inches or more; subsExpired, read from
     * shared preferences, decides whether the banner is loaded.
     */
    boolean isTab = false,subsExpired;
    /**
     * Page size and row width, raised to 12 and 3 on large screens, so a full page fills exactly
     * four rows (12 / 3) there and five rows (10 / 2) on phones.
     */
    int itemPerPage =10;
    int column =2;

    @Override
    protected void onDestroy() {
        if ( adView != null )
        {
            adView.destroy();
        }
        super.onDestroy();
        // A page still on its way is not delivered to the closed screen
        ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
        // Empties the whole app cache directory each time this screen closes.
        deleteCache(this);
    }

    /**
     * An exception while deleting is swallowed here, so it does not escape onDestroy.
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
     * Deletes depth-first: each child goes before its parent, and the first child that cannot be
     * deleted makes the call return false and leaves the rest in place. A plain file skips the
     * loop and is deleted directly; the final delete also removes dir itself, so deleteCache
     * removes the cache directory and not just its contents.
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
        setContentView(R.layout.activity_newest_albums);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        baseSwipe = findViewById(R.id.baseSwipe);
        Common.ads = new ArrayList<>();
        Common.pageCount =1;

        SharedPreferences prefs = getSharedPreferences("Subscriptions", MODE_PRIVATE);

        // A missing preference counts as expired, so ads stay on until a subscription has been
        // recorded.
        subsExpired = prefs.getBoolean("EXPIRE", true);

        // The banner starts hidden in both branches; only the expired branch loads it and
        // registers this activity, so only then can onAdLoaded show it.
        if( subsExpired ){
            adView = findViewById( R.id.adView );
            adView.loadAd();
            adView.setVisibility(View.GONE);
            adView.setListener( this );
            adView.setRevenueListener( Common.adRevenueListener );

        }else {
            adView = findViewById( R.id.adView );
            adView.setVisibility(View.GONE);
        }

        albumLayout.setBackgroundResource(R.drawable.side_bar_selected);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Physical size is pixels over dots per inch: 1080x1920 at 420 dpi gives about 2.57 x 4.57
        // inches, a 5.2 inch diagonal, which keeps 10 items in 2 columns; 1600x2560 at 320 dpi
        // gives 5 x 8 inches, about 9.4, which switches to the large layout.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        if (diagonalInches>=6.5){
            // 6.5inch device or bigger
            isTab = true;
            itemPerPage =12;
            column =3;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Newest Albums");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        newestTextView=(TextView) findViewById(R.id.newestTextView);
        // Starts on the Newest tab, matching the initial sort 1 and range 4; highlightSelectedTab
        // compares clicks against it.
        selectedTextView = newestTextView;
        newestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(newestTextView);
            }
        });
        allTextView =(TextView) findViewById(R.id.allTextView);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(allTextView);
            }
        });
        monthTextView =(TextView) findViewById(R.id.monthTextView);
        monthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(monthTextView);
            }
        });
        weekTextView =(TextView) findViewById(R.id.weekTextView);
        weekTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(weekTextView);
            }
        });

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter gets the shared array and type lists, the screen width in pixels and isTab;
        // this activity fills and clears those lists.
        adapter = new RecyclerViewBaseAdapter(NewestAlbumsActivity.this, array,  getWindowManager().getDefaultDisplay().getWidth(),type,isTab);
        // The MAX ad placer wraps the list adapter and inserts native ads at a repeating interval
        // of 8; the RecyclerView is given the wrapper, which is why displayData announces new rows
        // through adAdapter.
        MaxAdPlacerSettings settings = new MaxAdPlacerSettings( "89f7c4d1af185676" );
        final int repeatingInterval = 8;
        settings.setRepeatingInterval( repeatingInterval );
        adAdapter = new MaxRecyclerAdapter( settings, adapter,this );
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adAdapter);

        adAdapter.loadAds();
        adapter.setLoadMoreListener(new RecyclerViewBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted instead of run inline, so the page counter changes and the request is
                // queued on a later turn of the main thread, outside the adapter callback that
                // asked for more.
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        pageCount++;
                        startRequest();
                    }
                });
            }

        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh restarts at page 1, which makes startRequest cancel
                        // pending pages and clear the list.
                        pageCount =1;
                        startRequest();

                    }
                }
        );

        // First load: page 1 with the Newest settings.
        startRequest();


    }

    /**
     * Queues the request for pageCount. Page 1 also cancels this activity's pending requests,
     * empties both lists, shows the blocking dialog and turns paging back on. Later pages append
     * without the dialog, which is created every time but shown only for page 1; whichever
     * listener runs clears both the dialog and the swipe spinner.
     */
    public void startRequest(){
        final ProgressDialog pdialog=new ProgressDialog(NewestAlbumsActivity.this, ProgressDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");
        if (pageCount ==1){
            // The pages still on their way belong to the list being replaced
            ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
            pdialog.show();
            array.clear();
            type.clear();
            adapter.notifyDataChanged();
            adapter.setMoreDataAvailable(true);
        }

        // Example for the Newest tab on a phone asking for the third page: the base URL, service
        // path and access key followed by &sort=1&range=4&itemsPerPage=10&currentPage=3.
        url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedItunesAlbums"
                + Common.ACCESS_KEY+"&sort="+sort+"&range="+range+"&itemsPerPage="+itemPerPage+"&currentPage="+pageCount;

        Log.d("uslForMixtapes",url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null ,new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();

                // Row count before this page is appended.
                int pos =array.size();

                displayData(object,pos);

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
                // Stepping back makes the failed page number the next one asked for; page 1 stays
                // at 1.
                if (pageCount > 1) {
                    pageCount--;
                }
                // Ends this page's loading state in the adapter, as displayData does after a
                // reply.
                adapter.setLoading(false);
            }
        });
        //to set the retry limit for request which will avoid timeout error
        request.setRetryPolicy(new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout()
            {
                // Volley timeouts are in milliseconds, so the request waits up to 50 seconds.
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
        // The activity tag is what lets cancelAll(this) in onDestroy and on a page-1 reload find
        // this request.
        request.setTag(NewestAlbumsActivity.this);
        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Expects {"d":{"Response","Reason","ResponseObject":[{"Items":[...]}]}} and reads only the
     * first ResponseObject entry. A missing key or a wrong type throws; the exception is printed,
     * rows already appended stay, and the finally block still ends loading.
     */
    public void displayData(JSONObject object,int pos){
        try {
            JSONObject rsObject = object.getJSONObject("d");
            String response = rsObject.getString("Response");
            String reason = rsObject.getString("Reason");
            // Any Response other than "success" leaves the list unchanged.
            if (response.equalsIgnoreCase("success"))
            {
                JSONArray jsonArrayResponse = rsObject.getJSONArray("ResponseObject");

                // An empty ResponseObject adds nothing and leaves paging on.
                if (jsonArrayResponse.length()>0){
                    int index;
                    JSONObject page = (JSONObject)jsonArrayResponse.get(0);
                    JSONArray jsonArray = page.getJSONArray("Items");
                    JSONArray row = new JSONArray();
                    if (jsonArray.length()>0) {
                        // Cuts the items into rows of column albums. With column 2 and five items,
                        // index 0 opens a row, index 2 stores [0,1] and opens the next, index 4
                        // stores [2,3] and opens another, and as the last item it stores [4],
                        // giving rows of 2, 2 and 1, each typed album_type_2.
                        for (index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = (JSONObject) jsonArray.get(index);
                            if (index % column == 0) {
                                if (index!=0) {
                                    array.add(row);
                                    type.add("album_type_2");
                                }
                                row = new JSONArray();
                            }
                            row.put(item);
                            if (index == jsonArray.length() -1 )
                            {
                                array.add(row);
                                type.add("album_type_2");
                            }
                        }
                    }else {
                        // An empty Items array means the previous page was the last; paging stays
                        // off until a page-1 load turns it back on.
                        adapter.setMoreDataAvailable(false);
                        Toast.makeText(this,"No More Data Available",Toast.LENGTH_LONG).show();
                    }

                    adapter.setLoading(false);
                    // Notifies the wrapper the RecyclerView holds, not the inner adapter.
                    adAdapter.notifyDataSetChanged();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Whatever the reply held, this page's request is over
            adapter.setLoading(false);
        }
    }

    /**
     * Switches the query to the clicked tab; a click on the tab already selected does nothing. The
     * colours change first, then the tab is matched by its displayed text, case-insensitively, so
     * text other than All, Month, Week or Newest changes only the colours. A match resets to page
     * 1, sets range and sort and reloads: All 4/4, Month 3/4, Week 2/4, Newest 4/1.
     */
    public void highlightSelectedTab(TextView textView){
        if (textView != selectedTextView) {
            textView.setTextColor(Color.parseColor("#00c8ff"));
            selectedTextView.setTextColor(Color.parseColor("#ffffff"));
            selectedTextView = textView;
            String tabTitle = selectedTextView.getText().toString();
            if (tabTitle.equalsIgnoreCase("All")) {
                // The three popularity tabs share sort 4 and differ only in range.
                getSupportActionBar().setTitle("Popular Albums");
                pageCount=1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 4;
                sort = 4;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Month")) {
                getSupportActionBar().setTitle("Popular Albums");
                pageCount=1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 3;
                sort = 4;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Week")) {
                getSupportActionBar().setTitle("Popular Albums");
                pageCount=1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 2;
                sort = 4;
                startRequest();
            } else if (tabTitle.equalsIgnoreCase("Newest")) {
                getSupportActionBar().setTitle("Newest Albums");
                pageCount=1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();
                range = 4;
                sort = 1;
                startRequest();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // After finish() the item is still passed to the superclass.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The banner, hidden since onCreate, appears only after a successful load; a failed load
        // leaves it hidden.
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
