/*
 * Shows a search screen with Mixtape, Dj, Album, Track and Video tabs whose results come from a
 * paged JSON web service and fill one of three RecyclerViews. Submitting, typing more than three
 * characters, switching tabs with a non-blank query, or reaching the end of a list calls
 * startMixtapesRequest. That method builds a GET URL from the current tab's methodName,
 * searchOptionType, the query and pageCount, and queues it on the application's Volley queue.
 * Replies go to displayData, which builds grid rows, or to getTracksData, which builds single-item
 * rows. All three adapters share the same array and type lists, which stay index-aligned and are
 * cleared, with pageCount reset to 1, whenever the query or tab changes.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.ixlalia.mixtapes.Adapters.RecyclerViewAdapterTracks;
import com.ixlalia.mixtapes.Adapters.RecyclerViewAdapterVideos;
import com.ixlalia.mixtapes.Adapters.RecyclerViewBaseAdapter;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all search state in fields, so the lists, page counter and selected tab belong to this
 * fragment instance and are read by every listener and network callback below.
 */
public class UpdatedSearchActivity extends Fragment {

    SearchView searchView;
    private List<LinearLayout> searchResult;

    RecyclerView recyclerView, recycler_view_tracks, recycler_view_videos;
    RecyclerViewBaseAdapter adapter;
    RecyclerViewAdapterTracks recyclerViewAdapterTracks;
    RecyclerViewAdapterVideos recyclerViewAdapterVideos;
    /**
     * One row label per entry of array, at the same index: "album", "album_type_2", "track", or
     * "load" for the temporary loading-row placeholder; both lists are handed to the adapters
     * together.
     */
    List<String> type;
    /**
     * Page sent as currentPage, starting at 1. Page 1 replaces the list and shows a progress
     * dialog, while later pages append a loading placeholder instead. The load-more listeners
     * increment it, and it is decremented when a later page fails.
     */
    int pageCount = 1;
    int screenWidth;
    float scale;
    String url;
    /**
     * Rows shared by reference with all three adapters. Each entry is a JSONArray holding one grid
     * row or one track, or null while a later page loads.
     */
    List<JSONArray> array = new ArrayList<JSONArray>();
    /**
     * Sent as searchOptionType; it is "2" only for the Dj tab and "1" for every other tab.
     */
    String searchOptionType = "1";
    String searchQuery = "";
    /**
     * selectedTextView is the tab whose text picks the URL, parser and adapter, and it is compared
     * by identity in the staleness check of each reply.
     */
    TextView albumTextView, trackTextView, videoTextView, mixtapeTextView, djTextView, selectedTextView;
    /**
     * Service method named in the URL; highlightSelectedTab switches it per tab.
     */
    String methodName = "GetPagedAlbums";
    boolean isTab = false;
    /**
     * Page size and grid width: 10 items in 2 columns on phones and 12 in 3 on tablets, so a full
     * page always fills whole rows (5 rows or 4 rows).
     */
    int itemPerPage = 10;
    int columnCount = 2;
    String range, trackSort;
    /**
     * True when the fragment was opened with checkOperation set; it disables the Video tab and is
     * passed to the base and track adapters.
     */
    boolean addPlaylist = false;
    View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater does not apply the layout params of the
        // layout's root element.
        view = inflater.inflate(R.layout.activity_updated_search, null);
        // Density converts the 10 dp icon padding below to pixels, e.g. density 3 gives 30 px.
        scale = getResources().getDisplayMetrics().density;

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        Bundle bundle = getArguments();

        try {
            // A missing key gives false, and a null bundle throws, which the catch also turns into
            // false.
            addPlaylist = bundle.getBoolean("checkOperation");

        } catch (Exception e) {
            addPlaylist = false;
        }

        searchView = view.findViewById(R.id.searchView);
        // Reaches the SearchView's inner text field by its framework id to recolour the typed text
        // and the hint.
        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(Color.WHITE);
        theTextArea.setHintTextColor(Color.parseColor("#868686"));

        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
        searchIcon.setImageResource(R.drawable.search_icon);
        // Keeps the field expanded instead of collapsed to an icon, so the focus request and the
        // forced keyboard below have a visible field.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up on entry; onDestroy toggles it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        //////////// Check Device Type  /////////////////////
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen diagonal in inches from pixel size and physical dpi, where int over float divides
        // as float. For example, 1200x1920 px at 240 dpi gives 5 and 8 inches, and sqrt(25+64) ≈
        // 9.4, so the device counts as a tablet.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // A diagonal of 6.5 inches or more counts as a tablet; otherwise the phone defaults of 10
        // items and 2 columns stay.
        if (screenInches >= 6.5) {// Tablets
            isTab = true;
            itemPerPage = 12;
            columnCount = 3;
        } else {
            // Mobiles
            isTab = false;
        }
        ///////////////////////////////////////////////////
        searchResult = new ArrayList<>();
        type = new ArrayList<>();

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The eight values are the x and y radii of the four corners, 15 px each.
        gd.setCornerRadii(new float[]{15, 15, 15, 15, 15, 15, 15, 15});
        gd.setColor(Color.parseColor("#000000"));
        gd.setStroke(1, Color.parseColor("#000000"));
        searchView.setBackgroundDrawable(gd);

        mixtapeTextView = view.findViewById(R.id.mixtapeTextView);
        mixtapeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(mixtapeTextView);

            }
        });
        djTextView = view.findViewById(R.id.djTextView);
        djTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(djTextView);

            }
        });
        albumTextView = view.findViewById(R.id.albumTextView);
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(albumTextView);

            }
        });
        trackTextView = view.findViewById(R.id.trackTextView);
        trackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(trackTextView);
            }
        });
        videoTextView = view.findViewById(R.id.videoTextView);
        videoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedTab(videoTextView);

            }
        });
        // When adding to a playlist, the Video tab is greyed and its click listener removed, so it
        // can never become selected.
        if (addPlaylist) {
            videoTextView.setTextColor(Color.parseColor("#868686"));
            videoTextView.setOnClickListener(null);
        }

        //////////////////// RecyclerView Search Results //////////////////////////////////////////
        recyclerView = view.findViewById(R.id.recycler_view);


        // Mixtape is the starting tab, matching the initial methodName GetPagedAlbums and
        // searchOptionType "1".
        selectedTextView = mixtapeTextView;
        // All three adapters receive the same array and type lists, so a change made through one
        // is seen by all; each branch below notifies only the adapter of the selected tab.
        adapter = new RecyclerViewBaseAdapter(getActivity(), array, getActivity().getWindowManager().getDefaultDisplay().getWidth(), type, isTab, addPlaylist);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recycler_view_tracks = view.findViewById(R.id.recycler_view_tracks);
        // The track adapter gets addPlaylist but no tablet flag; the video adapter gets neither.
        recyclerViewAdapterTracks = new RecyclerViewAdapterTracks(getActivity(), array, getActivity().getWindowManager().getDefaultDisplay().getWidth(), type, addPlaylist);

        recycler_view_tracks.setVisibility(View.INVISIBLE);
        recycler_view_tracks.setHasFixedSize(true);
        recycler_view_tracks.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view_tracks.setAdapter(recyclerViewAdapterTracks);


        recycler_view_videos = view.findViewById(R.id.recycler_view_videos);

        recyclerViewAdapterVideos = new RecyclerViewAdapterVideos(getActivity(), array, getActivity().getWindowManager().getDefaultDisplay().getWidth(), type);
        recycler_view_videos.setVisibility(View.INVISIBLE);
        recycler_view_videos.setHasFixedSize(true);
        recycler_view_videos.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view_videos.setAdapter(recyclerViewAdapterVideos);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Each branch resets paging and empties the shared lists before notifying the
                // current tab's adapter, so page 1 of the new query replaces the old rows instead
                // of being appended. setMoreDataAvailable(true) clears an end-of-data flag left by
                // the previous query.
                if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {

                    recyclerViewAdapterTracks.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    recyclerViewAdapterTracks.notifyDataChanged();
                    // searchQuery is set before the request is sent, so the reply's staleness
                    // check compares against this query.
                    searchQuery = query;

                    startMixtapesRequest(query);

                } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {

                    recyclerViewAdapterVideos.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    recyclerViewAdapterVideos.notifyDataChanged();
                    searchQuery = query;

                    startMixtapesRequest(query);

                } else {
                    adapter.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    adapter.notifyDataChanged();
                    searchQuery = query;

                    startMixtapesRequest(query);
                }

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Only text longer than three characters searches as you type; shorter text,
                // including an emptied field, leaves the current results as they are. Each further
                // keystroke sends a new request, and replies for earlier text are dropped in
                // startMixtapesRequest.
                if (newText.length() > 3) {

                    if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {

                        recyclerViewAdapterTracks.setMoreDataAvailable(true);
                        pageCount = 1;
                        array.clear();
                        type.clear();
                        recyclerViewAdapterTracks.notifyDataChanged();
                        searchQuery = newText;

                        startMixtapesRequest(newText);

                    } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {

                        recyclerViewAdapterVideos.setMoreDataAvailable(true);
                        pageCount = 1;
                        array.clear();
                        type.clear();
                        recyclerViewAdapterVideos.notifyDataChanged();
                        searchQuery = newText;

                        startMixtapesRequest(newText);

                    } else {

                        adapter.setMoreDataAvailable(true);
                        pageCount = 1;
                        array.clear();
                        type.clear();
                        adapter.notifyDataChanged();
                        searchQuery = newText;

                        startMixtapesRequest(newText);
                    }

                }
                return false;
            }
        });

        View closeButton = searchView.findViewById(R.id.search_close_btn);

        // Replaces the SearchView's own close behaviour: it empties the query and the lists
        // without sending a request.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {

                    // setQuery with submit false still reaches onQueryTextChange with an empty
                    // string, which is under the four-character threshold, so no search starts.
                    // The empty searchQuery also stops tab switches from searching and makes any
                    // reply still in flight stale.
                    searchQuery = "";
                    searchView.setQuery(searchQuery, false);

                    recyclerViewAdapterTracks.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    recyclerViewAdapterTracks.notifyDataChanged();

                } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {

                    searchQuery = "";
                    searchView.setQuery(searchQuery, false);

                    recyclerViewAdapterVideos.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    recyclerViewAdapterVideos.notifyDataChanged();

                } else {

                    searchQuery = "";
                    searchView.setQuery(searchQuery, false);

                    adapter.setMoreDataAvailable(true);
                    pageCount = 1;
                    array.clear();
                    type.clear();
                    adapter.notifyDataChanged();
                }

            }
        });


        adapter.setLoadMoreListener(new RecyclerViewBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Posting defers the page increment and the placeholder insertion until after the
                // adapter's current callback, instead of changing the adapter from inside it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageCount++;

                        startMixtapesRequest(searchQuery);


                    }
                });
            }
        });

        // The track and video lists page the same way and share the one pageCount.
        recyclerViewAdapterTracks.setLoadMoreListener(new RecyclerViewAdapterTracks.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                recycler_view_tracks.post(new Runnable() {
                    @Override
                    public void run() {
                        pageCount++;

                        startMixtapesRequest(searchQuery);


                    }
                });
            }
        });

        recyclerViewAdapterVideos.setLoadMoreListener(new RecyclerViewAdapterVideos.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                recycler_view_videos.post(new Runnable() {
                    @Override
                    public void run() {

                        pageCount++;

                        startMixtapesRequest(searchQuery);


                    }
                });
            }
        });


        return view;
    }


    public void startMixtapesRequest(String searchQuery) {
        // The query and tab this request is for: a reply that comes after either changed (a
        // later keystroke or another tab cleared the lists) is dropped.
        final String requestedQuery = searchQuery;
        final TextView requestedTab = selectedTextView;
        // A dialog is created for every request but shown only for page 1; later pages show
        // loading through the placeholder row instead.
        final ProgressDialog pdialog = new ProgressDialog(getContext(), AlertDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");
        if (pageCount == 1) {
            pdialog.show();
        }
        if (pageCount != 1) {

            // The placeholder row is a null entry with type "load" at the end of both lists,
            // reported at index size-1 and removed again when the reply or error arrives.
            type.add("load");
            array.add(null);


            if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {

                recyclerViewAdapterTracks.notifyItemInserted(array.size() - 1);

            } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {

                recyclerViewAdapterVideos.notifyItemInserted(array.size() - 1);

            } else {

                adapter.notifyItemInserted(array.size() - 1);

            }

        }
        if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {
            // The Track URL uses trackSort 6 and no searchOptionType. The query is trimmed and
            // percent-encoded, so "summer mix" is sent as summer%20mix.
            url = Common.getUrl() + "/Services/MixtapeService.svc/" + methodName + "?accesskey=YOUR_ACCESS_KEY&trackSort=6&range=4&searchString=" + Uri.encode(searchQuery.trim()) + "&itemsPerPage=" + itemPerPage + "&currentPage=" + pageCount;
            Log.d("URL", url.replaceAll("accesskey=[^&]*", "accesskey=***"));
        } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {
            // Video uses trackSort 1 and the current searchOptionType, which is always "1" while
            // this tab is selected.
            url = Common.getUrl() + "/Services/MixtapeService.svc/" + methodName + "?accesskey=YOUR_ACCESS_KEY&trackSort=1&range=4&&searchOptionType=" + searchOptionType + "&searchString=" + Uri.encode(searchQuery.trim()) + "&itemsPerPage=" + itemPerPage + "&currentPage=" + pageCount;
            Log.d("URL", url.replaceAll("accesskey=[^&]*", "accesskey=***"));
        } else {

            // Covers the Mixtape, Dj and Album tabs. For example, Dj on a phone asking for page 2
            // ends with searchOptionType=2&searchString=...&itemsPerPage=10&currentPage=2.
            url = Common.getUrl() + "/Services/MixtapeService.svc/" + methodName + "?accesskey=YOUR_ACCESS_KEY&trackSort=6&range=4&searchOptionType=" + searchOptionType + "&searchString=" + Uri.encode(searchQuery.trim()) + "&itemsPerPage=" + itemPerPage + "&currentPage=" + pageCount;

        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog is dismissed before the staleness check, so a dropped reply still
                // clears it.
                pdialog.dismiss();
                if (!requestedQuery.equals(UpdatedSearchActivity.this.searchQuery) || requestedTab != selectedTextView) {
                    return;
                }
                if (pageCount != 1) {
                    // Drops the loading placeholder, which sits last; the parser then appends the
                    // new rows in its place and calls notifyDataChanged.
                    array.remove(array.size() - 1);
                    type.remove(type.size() - 1);

                }

                // Track and Video replies become one row per item; the other tabs' replies become
                // grid rows.
                if (selectedTextView.getText().toString().equalsIgnoreCase("Track") || selectedTextView.getText().toString().equalsIgnoreCase("Video")) {
                    getTracksData(response);
                } else
                    displayData(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                error.printStackTrace();
                if (!requestedQuery.equals(UpdatedSearchActivity.this.searchQuery) || requestedTab != selectedTextView) {
                    return;
                }
                // The failed page's placeholder goes, and the page is asked again next time
                if (pageCount != 1) {
                    array.remove(array.size() - 1);
                    type.remove(type.size() - 1);
                    pageCount--;
                    if (selectedTextView.getText().toString().equalsIgnoreCase("Track")) {
                        // After the removal, array.size() equals the index the placeholder had: 21
                        // entries become 20, and position 20 is reported removed.
                        recyclerViewAdapterTracks.notifyItemRemoved(array.size());
                    } else if (selectedTextView.getText().toString().equalsIgnoreCase("Video")) {
                        recyclerViewAdapterVideos.notifyItemRemoved(array.size());
                    } else {
                        adapter.notifyItemRemoved(array.size());
                    }
                }

            }
        });

        // This fixed policy reports a 50000 ms timeout; retry() rethrows, so an error is not
        // retried.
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

        ((Common) getActivity().getApplicationContext()).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Reads d.Response and, on "success", appends ResponseObject[0].Items to array in rows of
     * columnCount, with one type label per row. Any other Response or an empty ResponseObject
     * leaves the lists unchanged. JSON errors, including missing keys, are printed and swallowed.
     */
    public void displayData(JSONObject response) {

        try {

            JSONObject d = response.getJSONObject("d");
            String responseString = d.getString("Response");
            // Read only for its presence: a missing Reason key throws, which skips parsing for
            // this reply.
            d.getString("Reason");

            if (responseString.equalsIgnoreCase("success")) {
                JSONArray responseObject = d.getJSONArray("ResponseObject");
                if (responseObject.length() > 0) {


                    JSONObject jsonObject = (JSONObject) responseObject.get(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("Items");
                    JSONArray data = new JSONArray();

                    if (jsonArray.length() > 0) {


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject stream = (JSONObject) jsonArray.get(i);

                            // A new row starts at every multiple of columnCount, after the
                            // finished row is stored. For example, 5 items in 2 columns give rows
                            // [0,1] and [2,3], and the last-item check below adds [4].
                            if (i % columnCount == 0) {
                                if (i != 0) {

                                    // Rows on the Album tab are labelled album_type_2; rows on the
                                    // Mixtape and Dj tabs are labelled album.
                                    if (selectedTextView == albumTextView) {
                                        array.add(data);
                                        type.add("album_type_2");
                                    } else {
                                        array.add(data);
                                        type.add("album");
                                    }
                                }
                                data = new JSONArray();
                            }

                            data.put(stream);

                            // The final row is stored here because no later multiple of
                            // columnCount comes to flush it; this also covers a page with a single
                            // item.
                            if (i == jsonArray.length() - 1) {
                                if (selectedTextView == albumTextView) {
                                    array.add(data);
                                    type.add("album_type_2");
                                } else {
                                    array.add(data);
                                    type.add("album");
                                }
                            }


                        }

                    } else {
                        // An empty page ends paging on the base adapter and shows a toast;
                        // notifyDataChanged still runs afterwards.
                        adapter.setMoreDataAvailable(false);
                        Toast.makeText(getContext(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    adapter.notifyDataChanged();


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the same reply structure as displayData, but every item becomes its own row labelled
     * track on both the Track and Video tabs. The tab text chooses whether the video or the track
     * adapter is updated.
     */
    public void getTracksData(JSONObject response) {

        try {

            JSONObject d = response.getJSONObject("d");
            String responseString = d.getString("Response");
            d.getString("Reason");

            if (responseString.equalsIgnoreCase("success")) {
                JSONArray responseObject = d.getJSONArray("ResponseObject");
                if (responseObject.length() > 0) {

                    JSONObject jsonObject = (JSONObject) responseObject.get(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("Items");
                    JSONArray data = new JSONArray();

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject stream = (JSONObject) jsonArray.get(i);
                            // A fresh single-item array per item gives each row the same JSONArray
                            // shape the grid rows have, one item wide.
                            data = new JSONArray();
                            data.put(stream);
                            array.add(data);
                            type.add("track");

                        }

                    } else {
                        if (selectedTextView.getText().toString().equalsIgnoreCase("Video"))
                            recyclerViewAdapterVideos.setMoreDataAvailable(false);
                        else
                            recyclerViewAdapterTracks.setMoreDataAvailable(false);

                        Toast.makeText(getContext(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    if (selectedTextView.getText().toString().equalsIgnoreCase("Video"))
                        recyclerViewAdapterVideos.notifyDataChanged();
                    else
                        recyclerViewAdapterTracks.notifyDataChanged();


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it recolours the old and new tabs
     * and records the new one. It then sets methodName and searchOptionType from the tab text,
     * resets paging and the shared lists, shows the matching RecyclerView and, if the query is not
     * blank, searches it again from page 1.
     */
    public void highlightSelectedTab(TextView textView) {


        if (textView != selectedTextView) {
            textView.setTextColor(Color.parseColor("#00c8ff"));
            selectedTextView.setTextColor(Color.parseColor("#ffffff"));
            selectedTextView = textView;
            String tempText = textView.getText().toString();

            // Mixtape, Dj and Album all use the grid list and the base adapter and differ only in
            // methodName and searchOptionType; Dj, for example, sends GetPagedAlbums with option
            // 2.
            if (tempText.equalsIgnoreCase("Mixtape")) {

                searchOptionType = "1";
                methodName = "GetPagedAlbums";
                adapter.setMoreDataAvailable(true);
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();

                // A blank query sends nothing, so the new tab stays empty until the user types or
                // submits.
                if (!searchQuery.trim().equalsIgnoreCase(""))
                    startMixtapesRequest(searchQuery);

                recyclerView.setVisibility(View.VISIBLE);
                recycler_view_tracks.setVisibility(View.INVISIBLE);
                recycler_view_videos.setVisibility(View.INVISIBLE);

            } else if (tempText.equalsIgnoreCase("Dj")) {

                searchOptionType = "2";
                methodName = "GetPagedAlbums";
                adapter.setMoreDataAvailable(true);
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();

                if (!searchQuery.trim().equalsIgnoreCase(""))
                    startMixtapesRequest(searchQuery);


                recyclerView.setVisibility(View.VISIBLE);
                recycler_view_tracks.setVisibility(View.INVISIBLE);
                recycler_view_videos.setVisibility(View.INVISIBLE);

            } else if (tempText.equalsIgnoreCase("Album")) {

                searchOptionType = "1";
                methodName = "GetPagedItunesAlbums";
                adapter.setMoreDataAvailable(true);
                pageCount = 1;
                array.clear();
                type.clear();
                adapter.notifyDataChanged();

                if (!searchQuery.trim().equalsIgnoreCase(""))
                    startMixtapesRequest(searchQuery);


                recyclerView.setVisibility(View.VISIBLE);
                recycler_view_tracks.setVisibility(View.INVISIBLE);
                recycler_view_videos.setVisibility(View.INVISIBLE);

            } else if (tempText.equalsIgnoreCase("Track")) {


                // Track and Video switch lists before clearing; the clear still empties the shared
                // lists for every adapter.
                recyclerView.setVisibility(View.INVISIBLE);
                recycler_view_tracks.setVisibility(View.VISIBLE);
                recycler_view_videos.setVisibility(View.INVISIBLE);

                searchOptionType = "1";
                methodName = "GetPagedSingles";
                recyclerViewAdapterTracks.setMoreDataAvailable(true);
                pageCount = 1;
                array.clear();
                type.clear();
                recyclerViewAdapterTracks.notifyDataChanged();

                if (!searchQuery.trim().equalsIgnoreCase(""))
                    startMixtapesRequest(searchQuery);


            } else if (tempText.equalsIgnoreCase("Video")) {


                recyclerView.setVisibility(View.INVISIBLE);
                recycler_view_tracks.setVisibility(View.INVISIBLE);
                recycler_view_videos.setVisibility(View.VISIBLE);

                searchOptionType = "1";
                methodName = "GetPagedVideos";
                recyclerViewAdapterVideos.setMoreDataAvailable(true);
                pageCount = 1;
                array.clear();
                type.clear();
                recyclerViewAdapterVideos.notifyDataChanged();

                if (!searchQuery.trim().equalsIgnoreCase(""))
                    startMixtapesRequest(searchQuery);

            }
        }
    }

    @Override
    public void onDestroy() {
        // Toggles the keyboard again, as the counterpart of the forced toggle in onCreateView,
        // before the fragment is destroyed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        super.onDestroy();
    }
}
