/*
 * Builds a home screen fragment with an auto-advancing featured slider at the top and six section
 * containers below it, each filled from its own JSON endpoint. onCreateView creates a single
 * Volley queue, puts a "Loading..." placeholder in each entry of linearLayouts and fires seven GET
 * requests. Each success listener hands the reply to a display method, which clears its container
 * and adds tiles built in code; each error listener puts "Failed to load..." there instead. Every
 * reply is an envelope whose "d" object holds Response, Reason and ResponseObject, and content is
 * drawn only when Response equals "success", ignoring case. Pull-to-refresh runs the same
 * clear-and-request cycle, single and radio taps load the MusicService static queue before opening
 * the player, and onDestroy cancels the tagged requests.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.DiskBasedCache;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Adapters.SwipeAdaptor;
import com.ixlalia.mixtapes.Adapters.SwipeAdaptorForTrendingSingles;
import com.ixlalia.mixtapes.AlbumDetailPageActivity;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.NewestAlbumsActivity;
import com.ixlalia.mixtapes.NewestMixtapesActivity;
import com.ixlalia.mixtapes.PopularMixtapesActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.TrendingSinglesActivity;
import com.ixlalia.mixtapes.VideoPlayerActivity;
import com.ixlalia.mixtapes.VideosActivity;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields live on the fragment instance rather than on one view, so onCreateView, swipeReloadData
 * and the response listeners all read and replace the same queue, timer, slider and section list.
 */
public class UpdatedHomeActivity extends Fragment {

    View view;
    /**
     * Created and started in onCreateView and stopped in onDestroy; every start method and each
     * genre tap adds its request here with tag "1".
     */
    RequestQueue requestQueue;
    RelativeLayout SliderLayout;
    ViewPager viewPager;
    SwipeAdaptor swipeAdaptor;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout newReleaseAlbumLayout,popularHeadingLayout,albumsHeadingLayout,videosHedingLayout;
    RelativeLayout trendingSinglesHeading;
    ProgressDialog progressDialog;
    TabLayout tabLayout;
    /**
     * Drives the featured slider. Both onCreateView and startFeaturedRequest put a new Timer here,
     * and the featured response schedules on whichever Timer the field holds when the reply
     * arrives.
     */
    Timer tm;
    LinearLayout newRealeaseLayout, videosLayout, popularLayout, albumsLayout, trendingSingleLayout, radioGenreLayout;
    /**
     * The index is the section: 0 new releases, 1 popular, 2 albums, 3 videos, 4 trending singles,
     * 5 radio genres. Listeners fetch their container by index, so the add order in onCreateView
     * must match these numbers.
     */
    List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
    List<String> methodNames = new ArrayList<String>();
    /**
     * Screen density used to turn dp into pixels by multiplying. At a density of 2.0, a 150dp
     * thumbnail becomes (int)(150 * 2.0) = 300 pixels.
     */
    float scale;
    String url;
    /**
     * Width in pixels from the default display; only the featured slider height is derived from
     * it.
     */
    int screenWidth;
    /**
     * Parallel arrays filled by the featured response: slides[i] holds the cover image name and
     * mixtapeId[i] the id of the same album.
     */
    String [] slides,mixtapeId;
    /**
     * Set by a section's success listener just before displayData so that method can pick the tile
     * tap target: 3 opens the album detail screen, any other value opens the mixtape detail
     * screen.
     */
    int flagSection = 0;
    /**
     * Items of the last trending singles reply in display order. A tapped single's position in the
     * loop is its index into this list when it is copied into the player queue.
     */
    List<JSONObject> songArray = new ArrayList<JSONObject>();
    /**
     * Replaced by a fresh ViewPager on every trending singles reply; the one made in onCreateView
     * only gives the clearing code an object to call.
     */
    ViewPager trendingSinglesSlider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        DiskBasedCache cache = new DiskBasedCache(getContext().getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network to use HttpURLConnection as the HTTP client.
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        // Every request of this screen goes through this one queue, started here and stopped in
        // onDestroy; a view made again replaces the queue of the view before.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();

        view=inflater.inflate(R.layout.fragment_updated_home,null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        SliderLayout = (RelativeLayout) view.findViewById(R.id.SliderLayout);
        tabLayout = view.findViewById(R.id.tabDots);

        viewPager = view.findViewById(R.id.slider);
        // The slider height can only be set once the pager is attached to a laid-out tree, so a
        // one-shot global layout listener applies it and then unregisters itself.
        viewPager.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Keeps the slider at roughly a 16:7 width to height ratio using integer
                        // division. On a 1080 pixel wide screen, 1080 / 16 = 67 (the .5 is
                        // dropped), and 67 * 7 = 469 pixels high.
                        params.height=((screenWidth/16) *7);
                        viewPager.setLayoutParams(params);

                        // Ensure you call it only once
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });


        // Built from whatever the slides and mixtapeId fields hold at this point; the featured
        // response later builds a fresh adapter from the arrays it fills and sets that one on the
        // pager.
        swipeAdaptor = new SwipeAdaptor(getActivity(),slides,mixtapeId);


        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        newRealeaseLayout=(LinearLayout)view.findViewById(R.id.newRealeaseLayout);
        popularLayout=(LinearLayout)view.findViewById(R.id.popularLayout);
        albumsLayout=(LinearLayout)view.findViewById(R.id.albumsLayout);
        videosLayout=(LinearLayout)view.findViewById(R.id.videosLayout);
        trendingSingleLayout=(LinearLayout)view.findViewById(R.id.trendingSingleLayout);
        radioGenreLayout=(LinearLayout)view.findViewById(R.id.radioGenreLayout);
        // Gives the clearing step below a pager to reset before any trending reply has arrived;
        // displayTrendingSingles adds its own pager to the container.
        trendingSinglesSlider = new ViewPager(getActivity());
        // Explicit indexes fix each section's slot, and the start methods below read these slots,
        // so this list has to be filled before any request is sent.
        linearLayouts.add(0,newRealeaseLayout);
        linearLayouts.add(1,popularLayout);
        linearLayouts.add(2,albumsLayout);
        linearLayouts.add(3,videosLayout);
        linearLayouts.add(4,trendingSingleLayout);// holds the trending singles slider
        linearLayouts.add(5,radioGenreLayout);

        // Drops any adapter and dots left from an earlier view, so the slider stays empty until
        // the featured reply arrives.
        viewPager.setAdapter(null);
        trendingSinglesSlider.setAdapter(null);
        tabLayout.removeAllTabs();

        // Puts one grey "Loading..." label in each section. Every display method and error
        // listener begins with removeAllViews, so the label stays only until that section's reply
        // or error arrives.
        for(int i=0;i<linearLayouts.size();i++) {
            linearLayouts.get(i).removeAllViews();
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.leftMargin = ( int ) ( scale * 10.0f );

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(params2);
            textView.setText("Loading...");
            textView.setTextColor(Color.parseColor("#868686"));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayouts.get(i).addView(textView);
        }

        // All seven requests share the queue and come back on the main thread in whatever order
        // the server answers. Each listener writes only to its own linearLayouts slot, so the
        // order of these calls does not fix the order in which sections fill.
        startRequestTrendingSingles();
        startFeaturedRequest();
        startRequestNewRealease();
        startRequestPopular();
        startRequestAlbums();
        startRequestVideos();
        startRequestRadioGenres();

        // Set after the requests are queued. Volley posts replies to the main thread, which is
        // still busy in this method, so every display method runs after this line and sees the
        // density.
        scale = this.getResources().getDisplayMetrics().density;
        // Replaces the Timer that startFeaturedRequest has just put in tm; the featured reply
        // schedules the slide task on the Timer the field holds when it arrives, which is this
        // one.
        tm = new Timer();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull on the swipe layout reloads every section through swipeReloadData.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeReloadData();
            }
        });


        newReleaseAlbumLayout=(RelativeLayout) view.findViewById(R.id.newReleaseAlbumLayout);
        // Each heading below opens the full list screen for its section. These screens get no
        // extras, so they load their own data.
        newReleaseAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewestMixtapesActivity.class);
                startActivity(intent);
            }
        });

        popularHeadingLayout=(RelativeLayout) view.findViewById(R.id.popularHeadingLayout);
        popularHeadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PopularMixtapesActivity.class);
                startActivity(intent);
            }
        });

        albumsHeadingLayout=(RelativeLayout) view.findViewById(R.id.albumsHeadingLayout);
        albumsHeadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(getContext(), NewestAlbumsActivity.class);
                    startActivity(intent);
            }
        });

        videosHedingLayout=(RelativeLayout) view.findViewById(R.id.videosHedingLayout);
        videosHedingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideosActivity.class);
                startActivity(intent);
            }
        });

        trendingSinglesHeading=(RelativeLayout) view.findViewById(R.id.trendingSinglesHeading);
        trendingSinglesHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TrendingSinglesActivity.class);
                startActivity(intent);
            }
        });
       return view;
    }

    /**
     * Clears the slider, the trending pager and every section, then sends the same seven requests
     * as onCreateView. The linearLayouts slots are reused as they are, so listeners still find
     * their containers by index.
     */
    public void swipeReloadData() {
        // A cancelled java.util.Timer rejects new tasks, so the old one is cancelled here and
        // startFeaturedRequest puts a new Timer in tm before the reply schedules the slide task.
        tm.cancel();
        tm.purge();
        viewPager.setAdapter(null);
        trendingSinglesSlider.setAdapter(null);
        tabLayout.removeAllTabs();

        for(int i=0;i<linearLayouts.size();i++) {
            linearLayouts.get(i).removeAllViews();

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.leftMargin = ( int ) ( scale * 10.0f );

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(params2);
            textView.setText("Loading...");
            textView.setTextColor(Color.parseColor("#868686"));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayouts.get(i).addView(textView);
        }

        startRequestTrendingSingles();
        startFeaturedRequest();
        startRequestNewRealease();
        startRequestPopular();
        startRequestAlbums();
        startRequestVideos();
        startRequestRadioGenres();

        // The refresh spinner is hidden as soon as the requests are queued; the "Loading..."
        // labels show that sections are still waiting.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the featured albums, fills slides and mixtapeId, attaches a new SwipeAdaptor and dot
     * tabs, and starts the auto-advance task. A reply whose status is not "success" leaves the
     * slider empty.
     */
    public void startFeaturedRequest(){
        tm = new Timer();
        url = Common.getUrl()+"/Services/MixtapeService.svc/GetFeaturedAlbums"+Common.ACCESS_KEY;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            // The getters throw if a key is missing, and the catch below then
                            // dismisses the dialog and stops parsing before any adapter is set.
                            JSONObject myResponse = response.getJSONObject("d");
                            String responseStatus = myResponse.getString("Response");
                            String responseReason = myResponse.getString("Reason");

                            if (responseStatus.equalsIgnoreCase("success")) {


                                JSONArray albumResponse = myResponse.getJSONArray("ResponseObject");

                                // Both arrays take the reply's length, so slides[i] and
                                // mixtapeId[i] always describe the same item. An empty array gives
                                // a slider with no pages.
                                slides = new String[albumResponse.length()];
                                mixtapeId = new String[albumResponse.length()];
                                for (int i = 0; i < albumResponse.length(); i++) {

                                    JSONObject myJResponse = (JSONObject) albumResponse.get(i);
                                    slides[i] = myJResponse.getString("CoverImageName");
                                    mixtapeId[i] = myJResponse.getString("Id");
                                }

                                 swipeAdaptor = new SwipeAdaptor(getActivity(), slides, mixtapeId);
                                viewPager.setAdapter(swipeAdaptor);
                                // Advances the slider every 5000 ms, with the first move 5000 ms
                                // after scheduling. The page count is passed in so the task knows
                                // where to wrap.
                                tm.scheduleAtFixedRate(new SlideAdvanceTask (slides.length), 5000, 5000);
                                TabLayout tablayout = (TabLayout) view.findViewById(R.id.tabDots);
                                // Ties the dot tabs to the pager, one dot per page. It runs after
                                // setAdapter so the dots match the new adapter's pages.
                                tablayout.setupWithViewPager(viewPager);

                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();

                    }
                });



        // Every request in this class carries tag "1" so onDestroy can cancel them all in a single
        // call.
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads the first page of the new releases section into slot 0. The url field is shared by
     * every start method, but the request captures its URL when it is constructed, so later writes
     * to the field do not change a queued request.
     */
    public void startRequestNewRealease(){

        url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedAlbums" + Common.ACCESS_KEY +  "&sort=1&range=4&itemsPerPage=10&currentPage=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Zero makes displayData send taps to the mixtape detail screen. It must
                        // be set right before the call because the albums reply may have changed
                        // it.
                        flagSection = 0;
                        displayData(response,linearLayouts.get(0));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The error label replaces whatever is in the slot, whether the loading
                        // label or nothing.
                        linearLayouts.get(0).removeAllViews();

                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(0).addView(textView);
                        error.printStackTrace();
                    }
                });
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads the popular section into slot 1 with the same parsing and tap target as new releases;
     * only the query parameters differ.
     */
    public void startRequestPopular(){
        url =Common.getUrl()+ "/Services/MixtapeService.svc/GetPagedAlbums" + Common.ACCESS_KEY +  "&sort=4&range=3&itemsPerPage=10&currentPage=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        flagSection = 0;
                        displayData(response,linearLayouts.get(1));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        linearLayouts.get(1).removeAllViews();

                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(1).addView(textView);
                        error.printStackTrace();
                    }
                });
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads the albums section into slot 2 from a different endpoint than the two mixtape
     * sections.
     */
    public void startRequestAlbums(){

        url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedItunesAlbums" + Common.ACCESS_KEY +  "&sort=1&range=4&itemsPerPage=10&currentPage=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Three routes each tile tap in this section to the album detail screen
                        // instead of the mixtape one.
                        flagSection = 3;
                        displayData(response,linearLayouts.get(2));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();


                        linearLayouts.get(2).removeAllViews();

                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(2).addView(textView);
                        error.printStackTrace();
                    }
                });
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads video tiles into slot 3 through displayVideosData, whose items carry their own field
     * names.
     */
    public void startRequestVideos(){
        url = Common.getUrl()+"/Services/MixtapeService.svc/GetPagedVideos" + Common.ACCESS_KEY +  "&sort=1&range=4&itemsPerPage=10&currentPage=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        displayVideosData(response,linearLayouts.get(3));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();


                        linearLayouts.get(3).removeAllViews();

                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(3).addView(textView);
                        error.printStackTrace();
                    }
                });
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Requests one page of up to 20 singles for slot 4. With 20 items, displayTrendingSingles
     * builds slider pages of 3, 3, 3, 3, 3, 3 and 2 singles, so 7 pages.
     */
    public void startRequestTrendingSingles(){

        url = Common.getUrl() + "/Services/MixtapeService.svc/GetPagedSingles"+ "?accesskey=" + "YOUR_ACCESS_KEY" + "&trackSort=4&range=1&itemsPerPage=20&singleType=3&currentPage=1";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike the other sections, this one gets a nested pager whose pages each
                        // hold a column of singles.
                        displayTrendingSingles(response,linearLayouts.get(4));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();


                        linearLayouts.get(4).removeAllViews();
                        // Only this section also shows a toast on failure, as well as the label.
                        Toast.makeText(getActivity(), "Error",
                                Toast.LENGTH_LONG).show();
                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(4).addView(textView);
                        error.printStackTrace();
                    }
                });
        // Gives the request a 50000 ms socket timeout. Because retry rethrows the error it
        // receives, the first timeout or failure goes straight to the error listener without a
        // second attempt.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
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
        } );
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);

    }

    /**
     * Loads the radio genre list into slot 5. Each genre tile later sends its own request when
     * tapped.
     */
    public void startRequestRadioGenres(){

        url = Common.getUrl()+"/Services/MixtapeService.svc/GetRadioList"+Common.ACCESS_KEY;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        displayRadioGenreData(response,linearLayouts.get(5));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();


                        linearLayouts.get(5).removeAllViews();

                        TextView textView = new TextView(getActivity());
                        textView.setText("Failed to load...");
                        textView.setTextColor(Color.parseColor("#868686"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayouts.get(5).addView(textView);
                        error.printStackTrace();
                    }
                });
        jsObjRequest.setTag("1");
        requestQueue.add(jsObjRequest);
    }


    /**
     * Moves the featured slider one page forward on every tick and returns to the first page after
     * the last one. length is the page count captured when the task was scheduled.
     */
    public class SlideAdvanceTask extends TimerTask {
        int length;
        public SlideAdvanceTask(int length){
            this.length=length;
        }
        @Override
        public void run() {
            try {
                // TimerTask.run executes on the Timer's background thread, and pages may only be
                // changed on the UI thread. If the fragment is detached, getActivity() returns
                // null and the empty catch swallows the resulting exception, so that tick is
                // skipped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With zero or one page there is nowhere to move, so the tick does
                        // nothing.
                        if(length>1) {

                            // With length 3 the pages cycle 0 → 1 → 2 → 0: at item 2, which equals
                            // length - 1, the pager goes back to 0.
                            if (viewPager.getCurrentItem() == length - 1) {
                                viewPager.setCurrentItem(0);
                            } else {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
            catch(Exception e){

            }
        }
    }


    /**
     * Turns a paged albums reply into a horizontal row of tiles, each showing a thumbnail, a title
     * and an artist or DJ line. The reply's first ResponseObject entry holds the Items array.
     * flagSection, set by the caller, decides which detail screen a tap opens.
     */
    public void displayData(JSONObject albumList,LinearLayout linearLayout){
        // Clearing first removes the "Loading..." label. If the status is not "success" or the
        // page is empty, the section stays empty and shows no message.
        linearLayout.removeAllViews();
        try {
            JSONObject myResponse = albumList.getJSONObject("d");
            String responseStatus = myResponse.getString("Response");
            String responseReason = myResponse.getString("Reason");

            if (responseStatus.equalsIgnoreCase("success")) {
                JSONArray albumResponse = myResponse.getJSONArray("ResponseObject");

                // Only the first entry of ResponseObject is read; it is the page object holding
                // Items.
                if(albumResponse.length() >0){

                    JSONObject jsonObject = (JSONObject) albumResponse.get(0);
                    JSONArray albumListRespons = jsonObject.getJSONArray("Items");

                    for(int i=0 ;i<albumListRespons.length();i++){

                        JSONObject iJsonObject = (JSONObject) albumListRespons.get(i);

                        String thumbImg = iJsonObject.getString("ThumbImg");
                        final String albumId = iJsonObject.getString("Id");
                        String aTitle =  iJsonObject.getString("Title");
                        String isMixtape = "";
                        // IsMixtape may be absent, and getString then throws. The inner catch
                        // keeps the default "", so the item is treated as a plain album and the
                        // rest of the loop carries on.
                        try {
                            isMixtape = iJsonObject.getString("IsMixtape");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        String artists =   iJsonObject.getString("Artists");
                        String djName = "";
                        // DjUser is read only for mixtape items. If a mixtape item has no DjUser,
                        // getJSONObject throws and the outer catch ends the whole loop, keeping
                        // the tiles already added.
                        if(isMixtape.equals("true")) {
                            JSONObject djUser = iJsonObject.getJSONObject("DjUser");
                            djName = djUser.getString("DJName");
                        }
                        final LinearLayout layout = new LinearLayout(getActivity());
                        // albumId is final so each listener keeps the id of its own tile rather
                        // than the loop's last one.
                        if(flagSection!=3) {
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), MixtapesDetailPageActivity.class);
                                    intent.putExtra("albumId", albumId);
                                    startActivity(intent);
                                }
                            });
                            }
                        else if(flagSection==3) {

                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), AlbumDetailPageActivity.class);
                                    intent.putExtra("albumId", albumId);
                                    startActivity(intent);
                                }
                            });
                        }

                        layout.setBackgroundResource(R.drawable.on_click_bg);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        // 7dp on both sides gives 14dp between neighbouring tiles.
                        params.setMargins((int)(7*scale) , 0,(int)(7*scale),0);
                        layout.setLayoutParams(params);

                        ImageView thumbNail = new ImageView(getActivity());
                        // A 150dp square; Picasso shows the placeholder drawable until the image
                        // loads from thumbImg.
                        thumbNail.setLayoutParams(new LinearLayout.LayoutParams( ( int ) ( 150 * scale ) , ( int ) ( 150 * scale ) ) );
                        Picasso.with(getActivity()).load(thumbImg).placeholder(R.drawable.place_holder).
                                into(thumbNail);
                        layout.addView(thumbNail);


                        TextView albumTitleTxtView = new TextView(getActivity());
                        // The title is 155dp wide, 5dp wider than the thumbnail, and wraps to at
                        // most two lines before ending in an ellipsis.
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(( int ) ( 155 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT ) ;
                        params3.topMargin = (int) (1 * scale);
                        albumTitleTxtView.setTextColor(Color.parseColor("#000000"));
                        albumTitleTxtView.setTextSize(13);
                        albumTitleTxtView.setMaxLines(2);
                        albumTitleTxtView.setEllipsize(TextUtils.TruncateAt.END);

                        albumTitleTxtView.setText(aTitle);
                        albumTitleTxtView.setLayoutParams(params3);
                        layout.addView(albumTitleTxtView);




                        TextView artistTxtView = new TextView(getActivity());
                        // The artist line is only 90dp wide and holds a single line, so longer
                        // names are cut off with an ellipsis.
                        artistTxtView.setLayoutParams(new LinearLayout.LayoutParams( ( int ) ( 90 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT ) ) ;

                        if(isMixtape.equals("true")) {
                            // org.json turns a JSON null into the text "null", so both a blank
                            // name and that text fall back to the Artists field. A DJName of "  "
                            // or "null" shows artists; "DJ X" shows DJ X.
                            if(djName.trim().equals("") || djName.equals("null")) {
                                artistTxtView.setText(artists);
                            }
                            else {
                                artistTxtView.setText(djName);
                            }
                        }
                        else {
                            artistTxtView.setText(artists);
                        }
                        artistTxtView.setTextColor(Color.parseColor("#868686"));
                        artistTxtView.setTextSize(13);
                        artistTxtView.setMaxLines(1);
                        artistTxtView.setEllipsize(TextUtils.TruncateAt.END);
                        layout.addView(artistTxtView);

                        linearLayout.addView(layout);
                    }
                }
            }

        }catch (Exception e){
            // Any missing key or wrong type lands here; tiles added before the failing item stay
            // on screen.
            progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Builds a row of video tiles from the first ResponseObject entry's Items. Each tile is a
     * RelativeLayout with a 90dp poster, a play icon drawn over it, the title below, and the
     * artist below that. A tap opens the video player.
     */
    public void displayVideosData(JSONObject response,LinearLayout linearLayout){
        linearLayout.removeAllViews();
        try{
        progressDialog.dismiss();

            JSONObject myResponse = response.getJSONObject("d");
            String responseStatus = myResponse.getString("Response");
            String responseReason = myResponse.getString("Reason");

            if(responseStatus.equalsIgnoreCase("success")){
                JSONArray videoResponses = myResponse.getJSONArray("ResponseObject");

                if(videoResponses.length() >0) {

                    JSONObject jsonObject = (JSONObject) videoResponses.get(0);
                    JSONArray videoResponsesItems = jsonObject.getJSONArray("Items");
                    for(int i = 0; i<videoResponsesItems.length();i++){
                        final JSONObject singleVideo = (JSONObject) videoResponsesItems.get(i);
                        String videoPoster = singleVideo.getString("VideoPoster");
                        String title = singleVideo.getString("Title");
                        String artist = singleVideo.getString("Artist");
                        final String filePath = singleVideo.getString("FilePath");



                          RelativeLayout layout = new RelativeLayout(getActivity());
                          // The player gets the file path, the whole reply as text and this
                          // video's object as text. singleVideo and filePath are final per
                          // iteration, so each listener keeps its own item.
                          layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", filePath);
                                intent.putExtra("response",response.toString());
                                intent.putExtra("videoResponse", singleVideo.toString());
                                startActivity(intent);
                            }
                        });
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins((int)(7*scale) , 0,(int)(7*scale),0);
                        layout.setLayoutParams(params);

                        // RelativeLayout rules refer to children by id, so each child needs one;
                        // ids only have to be unique within this tile, which is why every tile
                        // reuses 1, 2, 3, 4 and 6.
                        layout.setId(1);
                        ImageView videoThumbnail = new ImageView(getActivity());
                        videoThumbnail.setId(2);
                        videoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        videoThumbnail.setLayoutParams(new RelativeLayout.LayoutParams( ( int ) ( 90 * scale ) , ( int ) ( 90 * scale ) ) );
                        Picasso.with(getActivity()).load(videoPoster).placeholder(R.drawable.place_holder).
                                into(videoThumbnail);
                        layout.addView(videoThumbnail);

                        // The icon shares the thumbnail's 90dp box and position, so it sits on top
                        // of the poster. The 25dp padding on every side leaves a 40dp icon: 90 − 2
                        // × 25 = 40.
                        ImageView playVideoImg = new ImageView(getActivity());
                        playVideoImg.setId(6);
                        playVideoImg.setPadding((int)(25*scale),(int)(25*scale),(int)(25*scale),(int)(25*scale));
                        playVideoImg.setLayoutParams(new RelativeLayout.LayoutParams( ( int ) ( 90 * scale ) , ( int ) ( 90 * scale ) ) );
                        playVideoImg.setImageResource(R.drawable.play_video_icon);
                        layout.addView(playVideoImg);



                        TextView videoTitle = new TextView(getActivity());
                        videoTitle.setId(3);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(( int ) ( 90 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT );
                        // BELOW uses the thumbnail's id 2, so the title starts under the poster;
                        // the artist line below uses the title's id 3 in the same way.
                        params3.addRule(RelativeLayout.BELOW,videoThumbnail.getId());
                        params3.topMargin = (int) (1 * scale);
                        videoTitle.setTextColor(Color.parseColor("#000000"));
                        videoTitle.setTextSize(13);
                        videoTitle.setMaxLines(2);
                        videoTitle.setEllipsize(TextUtils.TruncateAt.END);

                        videoTitle.setText(title);
                        videoTitle.setLayoutParams(params3);
                        layout.addView(videoTitle);




                        TextView artistTxtView = new TextView(getActivity());
                        artistTxtView.setId(4);
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(( int ) ( 90 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT );
                        params4.addRule(RelativeLayout.BELOW,videoTitle.getId());
                        artistTxtView.setLayoutParams(params4);
                        artistTxtView.setText(artist);
                        artistTxtView.setTextColor(Color.parseColor("#868686"));
                        artistTxtView.setTextSize(13);
                        artistTxtView.setMaxLines(1);
                        artistTxtView.setEllipsize(TextUtils.TruncateAt.END);
                        layout.addView(artistTxtView);

                        linearLayout.addView(layout);
                    }


                }
            }
        }
        catch (Exception e){
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Builds the trending singles carousel. It creates a new pager in the slot, groups the reply's
     * singles into vertical pages of three rows, and records every single in songArray so a tapped
     * row can start playback from its own position. The nested catches let a parse failure still
     * end with a pager that holds the pages completed so far.
     */
    public void displayTrendingSingles(JSONObject trendingSingleResponse, LinearLayout trendingSingleLayout){

        try {

            // The right padding is zero; the multiplication by scale has no effect on it.
            linearLayouts.get(4).setPadding(0, 0, (int) (0 * scale), 0);
            trendingSingleLayout.removeAllViews();


            // A fresh pager per reply replaces the field, so swipeReloadData later clears the
            // pager that is actually on screen.
            trendingSinglesSlider = new ViewPager(getContext());
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ( int ) ( 138 * scale ));
            trendingSinglesSlider.setLayoutParams(params3);
            trendingSingleLayout.addView(trendingSinglesSlider);
        List<LinearLayout> trendingSlider = new ArrayList<LinearLayout>();
            try {

                // This first page is never used: when i is 0, the loop below replaces it before
                // any row is added. params2 is shared by every page.
                LinearLayout trendingSingle = new LinearLayout(getContext());
                trendingSingle.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ( int ) ( 138 * scale ));

                params2.leftMargin = ( int ) ( scale * 10.0f );

                trendingSingle.setLayoutParams(params2);
                try {

                    progressDialog.dismiss();

                    JSONObject myResponse = trendingSingleResponse.getJSONObject("d");
                    String responseStatus = myResponse.getString("Response");


                    if (responseStatus.equalsIgnoreCase("success")) {

                        JSONArray singleResponse = myResponse.getJSONArray("ResponseObject");

                        if (singleResponse.length() > 0) {

                            JSONObject jsonObject = (JSONObject) singleResponse.get(0);
                            JSONArray albumListSingleRespons = jsonObject.getJSONArray("Items");
                            int sn = 1;
                            // Cleared before refilling so row positions line up with list indexes
                            // even after a refresh.
                            songArray.clear();

                            for (int i = 0; i < albumListSingleRespons.length(); i++) {

                                JSONObject iSingleJsonObject = (JSONObject) albumListSingleRespons.get(i);
                                // Added before any other field is read, so songArray index i is
                                // always the i-th row even when a later getter fails and ends the
                                // loop.
                                songArray.add(iSingleJsonObject);
                                JSONObject singleAlbum = iSingleJsonObject.getJSONObject("Album");
                                String singleThumbImg = singleAlbum.getString("ThumbImg");
                                String trackTitle = iSingleJsonObject.getString("TrackTitle");
                                String isMixtape = "";
                                try {
                                    isMixtape = iSingleJsonObject.getString("IsMixtape");
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                String singleArtists = singleAlbum.getString("Artists");
                                String djName = "";

                                // A single with no DjUser keeps djName "", and the label falls
                                // back to the album's Artists.
                                try {

                                        JSONObject djUser = singleAlbum.getJSONObject("DjUser");
                                       djName = djUser.getString("DJName");
                                }
                                       catch (Exception e){
                                        e.printStackTrace();
                                    }

                                // each slider page holds three singles
                                if (i % 3 == 0 && i != 0) {
                                    // Closes the full page when a new group of three starts. With
                                    // 7 singles: i = 0 opens page A; i = 3 stores A (rows 0–2) and
                                    // opens B; i = 6 stores B (rows 3–5) and opens C; the
                                    // last-item check then stores C (row 6).
                                    trendingSlider.add(trendingSingle);
                                }
                                if(i%3 == 0){
                                    trendingSingle = new LinearLayout(getContext());
                                    trendingSingle.setOrientation(LinearLayout.VERTICAL);
                                    trendingSingle.setLayoutParams(params2);

                                }
                                // final_i keeps this row's loop index for the tap listener, and it
                                // becomes the player's starting index.
                                final int final_i = i;
                                RelativeLayout singlesLayout = new RelativeLayout(getActivity());
                                singlesLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Stops any running playback and resets MusicService's
                                        // shared state before installing the new queue; the player
                                        // opened below works from these static fields.
                                        getActivity().stopService(new Intent(getActivity(), MusicService.class));

                                        MusicService.IS_PLAYING = false;
                                        MusicService.totalSongLength = 0;
                                        MusicService.queueIndex = 0;
                                        MusicService.backgroundSeekBar = null;


                                        try {
                                            // The service timer may not exist or may already be
                                            // cancelled; any exception is ignored so the tap still
                                            // opens the player.
                                            MusicService.timer.purge();
                                            MusicService.timer.cancel();
                                        } catch (Exception e) {

                                        }

                                        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                                        // Copying songArray means a later trending refresh, which
                                        // clears the field, does not change the queue already
                                        // handed to the player. Tapping the fifth row sets
                                        // queueIndex to 4.
                                        MusicService.songsQueue = new ArrayList<JSONObject>(songArray);
                                        MusicService.isRecent = false;
                                        MusicService.queueIndex = final_i;
                                        Log.d("positionArray", Integer.toString(MusicService.queueIndex)+ "--" + Integer.toString(MusicService.songsQueue.size()));

                                        getActivity().startActivity(intent);
                                    }
                                });
                                // Each row is 46dp high to match its 46dp square thumbnail, and
                                // the title and artist sit to its right.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ( int ) ( scale * 46) );
                                params.setMargins((int)(7*scale) , 0,(int)(7*scale),0);
                                singlesLayout.setLayoutParams(params);



                                ImageView singleThumbNail = new ImageView(getActivity());
                                singleThumbNail.setId(1);
                                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(( int ) ( 46 * scale ) , ( int ) ( 46 * scale ) ) ;
                                params4.rightMargin = (int) (10 * scale);
                                singleThumbNail.setLayoutParams(params4);
                                Picasso.with(getActivity()).load(singleThumbImg).placeholder(R.drawable.place_holder).
                                        into(singleThumbNail);
                                singlesLayout.addView(singleThumbNail);


                                TextView singleTitleTxtView = new TextView(getActivity());
                                singleTitleTxtView.setId(2);
                                RelativeLayout.LayoutParams params3b = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
                                params3b.addRule(RelativeLayout.RIGHT_OF, singleThumbNail.getId());
                                params3b.topMargin = (int) (1 * scale);
                                singleTitleTxtView.setTextColor(Color.parseColor("#000000"));
                                singleTitleTxtView.setTextSize(13);
                                singleTitleTxtView.setMaxLines(1);
                                singleTitleTxtView.setEllipsize(TextUtils.TruncateAt.END);

                                singleTitleTxtView.setText(trackTitle);
                                singleTitleTxtView.setLayoutParams(params3b);
                                singlesLayout.addView(singleTitleTxtView);



                                TextView singleArtistTxtView = new TextView(getActivity());
                                RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(( int ) ( 90 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT ) ;
                                params5.addRule(RelativeLayout.RIGHT_OF, singleThumbNail.getId());
                                params5.addRule(RelativeLayout.BELOW,singleTitleTxtView.getId());

                                singleArtistTxtView.setLayoutParams(params5);
                                // Same fallback as the album tiles: a blank DJ name or the text
                                // "null" shows the album's Artists instead.
                                if(djName.trim().equals("") || djName.equals("null")) {
                                    singleArtistTxtView.setText(singleArtists);
                                }
                                else {
                                    singleArtistTxtView.setText(djName);
                                }
                                singleArtistTxtView.setTextColor(Color.parseColor("#868686"));
                                singleArtistTxtView.setTextSize(13);
                                singleArtistTxtView.setMaxLines(1);
                                singleArtistTxtView.setEllipsize(TextUtils.TruncateAt.END);
                                singlesLayout.addView(singleArtistTxtView);

                                View viewLine = new View(getContext());
                                viewLine.setBackgroundColor(Color.parseColor("#cccccc"));
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                viewLine.setLayoutParams(layoutParams);

                                // no divider under the last single of a page
                                if(sn % 3 != 0) {
                                    // sn starts at 1 and grows once per row, matching i + 1, so
                                    // rows 3, 6, 9 and so on, the bottom of each page, get no
                                    // divider line.
                                    singlesLayout.addView(viewLine);
                                }
                                sn++;

                                trendingSingle.addView(singlesLayout);

                                // Stores the last page, which may be only partly filled; without
                                // this, the rows after the last multiple of three would never be
                                // shown.
                                if((i==albumListSingleRespons.length()-1)){
                                    trendingSlider.add(trendingSingle);
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
            catch (Exception e) {

            }


            // Page count, captured as final for the page-change listener. It is zero when the
            // reply failed or had no items.
            final int len =trendingSlider.size();

            // Only the second setPadding takes effect: 80dp on the right. With clipping off, part
            // of the next page shows in that space.
            trendingSinglesSlider.setPadding((int) (80*scale),0,0,0);
            trendingSinglesSlider.setClipToPadding(false);
            trendingSinglesSlider.setPadding(0,0,(int) (80*scale),0);

            trendingSinglesSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // On the last page the 80dp moves to the left so the previous page shows
                    // instead; on any other page it stays on the right. With 3 pages, page 2 gets
                    // left padding and pages 0 and 1 get right padding.
                    if(trendingSinglesSlider.getCurrentItem()==(len-1)){
                        trendingSinglesSlider.setPadding((int) (80*scale),0,0,0);
                    }
                    else{
                        trendingSinglesSlider.setPadding(0,0,(int) (80*scale),0);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The adapter receives the page layouts already built; their rows are not rebuilt when
            // the user swipes.
            SwipeAdaptorForTrendingSingles swipeAdaptorForTrendingSingles= new SwipeAdaptorForTrendingSingles(getContext(),trendingSlider);

            trendingSinglesSlider.setAdapter(swipeAdaptorForTrendingSingles);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a row of genre tiles from ResponseObject, which here is a plain array of genres with
     * no Items page. Tapping a tile fetches that genre's tracks, loads them into MusicService from
     * the first track, and opens the player.
     */
    public void displayRadioGenreData(JSONObject response, LinearLayout linearLayout){
        // A local list that shadows the songArray field and is shared by every genre tile built in
        // this call. Each tap's reply clears and refills it before it is copied into the player
        // queue.
        final List<JSONObject> songArray = new ArrayList<JSONObject>();
        linearLayout.removeAllViews();
        try{
            progressDialog.dismiss();

            JSONObject myResponse = response.getJSONObject("d");
            String responseStatus = myResponse.getString("Response");
            String responseReason = myResponse.getString("Reason");

            if(responseStatus.equalsIgnoreCase("success")){
                JSONArray genres = myResponse.getJSONArray("ResponseObject");


                    // No length check is needed; an empty array leaves the cleared section blank.
                    for(int i = 0; i<genres.length();i++){
                        final JSONObject genre = (JSONObject) genres.get(i);
                        final String thumbImg = genre.getString("ThumbImg");
                        String title = genre.getString("Title");
                        final String GenreTypeCode = genre.getString("GenreTypeCode");



                        RelativeLayout layout = new RelativeLayout(getActivity());
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // This dialog is local to the tap and shadows the field, so the
                                // listeners below dismiss the one that was actually shown. Touches
                                // outside it do not close it while the genre's tracks load.
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                                progressDialog.setMessage("Loading data...");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();


                                // GenreTypeCode is captured per tile, so each tile asks for its
                                // own genre. The request goes on the shared queue with tag "1", so
                                // onDestroy cancels it too.
                                String url = Common.getUrl()+"/Services/MixtapeService.svc/GetTrendingRadio"+Common.ACCESS_KEY +"&genre=" +GenreTypeCode;
                                Log.d("url",url);


                                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                        (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                progressDialog.dismiss();
                                                try {
                                                    JSONObject myResponse = response.getJSONObject("d");
                                                    String responseStatus = myResponse.getString("Response");
                                                    String responseReason = myResponse.getString("Reason");

                                                    if (responseStatus.equalsIgnoreCase("success")) {


                                                        JSONArray tracks = myResponse.getJSONArray("ResponseObject");

                                                        // Each reply replaces the shared list's contents; a
                                                        // second tap's tracks never pile up on top of the
                                                        // first tap's.
                                                        songArray.clear();

                                                        for (int a = 0; a < tracks.length(); a++) {

                                                            JSONObject track = (JSONObject) tracks.get(a);
                                                            songArray.add(track);

                                                        }

                                                        // Same reset as a trending row tap: stop the
                                                        // service, clear its static state and cancel its
                                                        // timer before installing the new queue.
                                                        getActivity().stopService(new Intent(getActivity(), MusicService.class));

                                                        MusicService.IS_PLAYING = false;
                                                        MusicService.totalSongLength = 0;
                                                        MusicService.queueIndex = 0;
                                                        MusicService.backgroundSeekBar = null;


                                                        try {
                                                            MusicService.timer.purge();
                                                            MusicService.timer.cancel();
                                                        } catch (Exception e) {

                                                        }

                                                        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                                                        MusicService.songsQueue = new ArrayList<JSONObject>(songArray);
                                                        MusicService.isRecent = false;
                                                        // Radio playback always starts at the first returned
                                                        // track; queueIndex is set after the reset above, so
                                                        // this is the value the player reads.
                                                        MusicService.queueIndex = 0;
                                                        Log.d("positionArray", Integer.toString(MusicService.queueIndex)+ "--" + Integer.toString(MusicService.songsQueue.size()));

                                                        getActivity().startActivity(intent);


                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // The dialog is dismissed and a short toast appears;
                                                // the genre tile stays as it was.
                                                progressDialog.dismiss();
                                                Toast.makeText(getActivity(), "Error",
                                                        Toast.LENGTH_SHORT).show();
                                                error.printStackTrace();
                                            }
                                        });
                                // Same policy as the trending request: a 50000 ms timeout and no
                                // second attempt, because retry rethrows the error it receives.
                                jsObjRequest.setRetryPolicy(new RetryPolicy() {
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

                                jsObjRequest.setTag("1");
                                requestQueue.add(jsObjRequest);
                            }
                        });
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins((int)(7*scale) , 0,(int)(7*scale),0);
                        layout.setLayoutParams(params);

                        // As with the video tiles, these ids only need to be unique inside one
                        // tile for the BELOW rule to find the thumbnail.
                        layout.setId(1);
                        ImageView videoThumbnail = new ImageView(getActivity());
                        videoThumbnail.setId(2);
                        videoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        videoThumbnail.setLayoutParams(new RelativeLayout.LayoutParams( ( int ) ( 90 * scale ) , ( int ) ( 90 * scale ) ) );
                        Picasso.with(getActivity()).load(thumbImg).placeholder(R.drawable.place_holder).
                                into(videoThumbnail);
                        layout.addView(videoThumbnail);

                        ImageView playVideoImg = new ImageView(getActivity());
                        playVideoImg.setId(6);
                        playVideoImg.setPadding((int)(25*scale),(int)(25*scale),(int)(25*scale),(int)(25*scale));
                        playVideoImg.setLayoutParams(new RelativeLayout.LayoutParams( ( int ) ( 90 * scale ) , ( int ) ( 90 * scale ) ) );
                        playVideoImg.setImageResource(R.drawable.play_video_icon);
                        layout.addView(playVideoImg);



                        TextView videoTitle = new TextView(getActivity());
                        videoTitle.setId(3);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(( int ) ( 90 * scale ) , ViewGroup.LayoutParams.WRAP_CONTENT );
                        params3.addRule(RelativeLayout.BELOW,videoThumbnail.getId());
                        params3.topMargin = (int) (1 * scale);
                        videoTitle.setTextColor(Color.parseColor("#000000"));
                        videoTitle.setTextSize(13);
                        videoTitle.setMaxLines(2);
                        videoTitle.setEllipsize(TextUtils.TruncateAt.END);

                        videoTitle.setText(title);
                        videoTitle.setLayoutParams(params3);
                        layout.addView(videoTitle);





                        linearLayout.addView(layout);
                    }
                }
            }

        catch (Exception e){
            // A genre missing any of the three keys ends the loop here; tiles built before it
            // remain.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Volley does not deliver replies for requests cancelled here, so none of the listeners above
     * run against a destroyed fragment for those requests.
     */
    @Override
    public void onDestroy() {
        // Cancels the requests on requestQueue that carry tag "1" and stops its threads.
        requestQueue.cancelAll("1");
        requestQueue.stop();
        super.onDestroy();
    }
}
