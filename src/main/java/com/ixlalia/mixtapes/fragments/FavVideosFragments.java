/*
 * Shows the user's favourite videos as a list grouped under first-letter headers, with a tappable
 * side index of letters and a search overlay. While the "flagToServerRequestFavVideos" preference
 * is empty or "0", it fetches the favourites from the server into the local fav_videos_table and
 * then sets the flag; otherwise it reads only that table. createListAlbum turns the table rows
 * into display strings via populateAlbums, builds section and item rows plus the alphabet and
 * sections maps, and then updateList draws the side index. Tapping a search result, or calling
 * click, looks the title up in the table again and opens VideoPlayerActivity with the static json
 * built by populateAlbums.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.AlphabetFavVideosAdapter;
import com.ixlalia.mixtapes.Adapters.AlphabetListAdapter;
import com.ixlalia.mixtapes.Adapters.FavVideoSearchAdapter;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.VideoPlayerActivity;
import com.ixlalia.mixtapes.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class FavVideosFragments extends Fragment {

    View view;
    /**
     * Static so the static click method can start activities and show toasts; it is assigned in
     * onCreateView, so click must not run before the first view is created.
     */
    public static Context context;
    int screenWidth;
    LinearLayout sideIndex;
    private GestureDetector mGestureDetector;
    ListView listView;
    Button allViewButton;
    private int sideIndexHeight;
    /**
     * Last touch coordinates on the side index, in pixels relative to that view; the touch
     * listener in updateList sets them and onScroll shifts them by scroll deltas.
     */
    private static float sideIndexX, sideIndexY;
    /**
     * Number of entries in alphabet, which displayListItem uses to divide the index height; it
     * counts every letter even when updateList draws only some of them.
     */
    private int indexListSize;
    /**
     * Each entry is {upper-case letter, first row, last row} over the adapter rows, in list order;
     * createListAlbum rebuilds it.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Maps an upper-case letter to the adapter position of its section header row, which
     * displayListItem passes to setSelection.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    private AlphabetFavVideosAdapter adapterAlbums;
    static SharedPreferences pref;
    /**
     * Holds all favourites wrapped as
     * {"d":{"Reason","Response","ResponseObject":[{"Items":[...]}]}}, the same outer keys
     * getDataFromServer reads from the server; it stays empty until populateAlbums runs and is
     * sent to the player as the "response" extra.
     */
    static JSONObject json = new JSONObject();

    ListView searchList ;
    /**
     * Created in populateAlbums, so the search listeners depend on the list having been built
     * first.
     */
    FavVideoSearchAdapter favVideoSearchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search view is never wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fav_mixtapes_albums, null);

        // The same preferences file holds UserId and the fetch flag.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String flagToServerRequestFavVideos = pref.getString("flagToServerRequestFavVideos", "");

        searchList = (ListView)view.findViewById(R.id.searchList);
        // Hidden until the search view gains focus; see onCreateOptionsMenu.
        searchList.setVisibility(View.INVISIBLE);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                String track = "";
                TextView tv = view.findViewById(R.id.trackTitle);
                track = tv.getText().toString();
                DBHandler dbInstance = new DBHandler(getActivity(), null, null, 1);
                SQLiteDatabase dbase = dbInstance.getWritableDatabase();
                Cursor cursor = dbase.rawQuery("SELECT * FROM fav_videos_table WHERE 1;", null);
                cursor.moveToFirst();
                String videoUrl = "";
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(cursor.getColumnIndex("fav_videos_data")) != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("fav_videos_data")));
                            String rowTitle = jsonObject.getString("Title");
                            String url = jsonObject.getString("FilePath");
                            if (rowTitle.equalsIgnoreCase(track))
                            {
                                videoUrl = url;
                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", videoUrl);
                                intent.putExtra("response", json.toString());
                                intent.putExtra("videoResponse", jsonObject.toString());
                                context.startActivity(intent);
                            }

                            String artist = jsonObject.getString("Artist");
                            String modifiedOn = jsonObject.getString("ModifiedOn");
                            String videoCover = jsonObject.getString("VideoCover").replace("tn_", "");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                    cursor.moveToNext();
                }
                dbase.close();

            }
        });

        // Set after the listener is registered, but before any tap can reach it, since taps only
        // happen once the view is shown.
        context = getActivity();

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);

        // An empty or "0" flag means the local table has not yet been filled from the server; any
        // other value, such as the "1" written after a successful fetch, reuses the table.
        if (flagToServerRequestFavVideos.equals("0") || flagToServerRequestFavVideos.equals("")) {
            getDataFromServer();
        } else
            createListAlbum();

        return view;
    }

    /**
     * Calls GetFavoriteVideosForUser with the stored UserId, or an empty string if none is stored.
     * On success it replaces the local table with the returned items before building the list. The
     * dialog blocks outside touches until either listener dismisses it.
     */
    private void getDataFromServer() {
        final ProgressDialog progress = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progress.setMessage("Loading data...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        String userId = pref.getString("UserId", "");

        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetFavoriteVideosForUser" + Common.ACCESS_KEY + "&userId=" + userId;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                            // The table is cleared before Response is checked, so a reply other
                            // than "success" leaves it empty and the flag unchanged, and the next
                            // view creation fetches again.
                            dbHandler.deleteAllFavVideos();
                            JSONObject jsonObject = response.getJSONObject("d");
                            String success = jsonObject.getString("Response");
                            String reason = jsonObject.getString("Reason");
                            if (success.equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("ResponseObject");
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonResponse = (JSONObject) jsonArray.get(i);
                                    String id = jsonResponse.getString("Id");
                                    // Stores each item's full JSON text keyed by its Id, which
                                    // populateAlbums and the click handlers later parse back.
                                    DBModel dbModel = new DBModel(jsonResponse.toString(), id);
                                    DBHandler dbInstance = new DBHandler(getActivity(), null, null, 1);
                                    dbInstance.addFavVideos(dbModel);
                                }
                                SharedPreferences.Editor prefEditor = pref.edit();
                                // commit writes synchronously, so the flag is saved before
                                // createListAlbum runs.
                                prefEditor.putString("flagToServerRequestFavVideos", "1");
                                prefEditor.commit();
                                createListAlbum();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                error.printStackTrace();
            }
        });
        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), null);
        queue.add(req);
    }

    /**
     * Does the same lookup as the search list's item listener, but keyed by a title string instead
     * of a tapped view, and shows the title as a toast first. It relies on the static context and
     * json, so onCreateView and populateAlbums must have run.
     */
    public static void click(String title){
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        DBHandler dbInstance = new DBHandler(context, null, null, 1);
        SQLiteDatabase dbase = dbInstance.getWritableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT * FROM fav_videos_table WHERE 1;", null);
        cursor.moveToFirst();
        String videoUrl = "";
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("fav_videos_data")) != null) {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("fav_videos_data")));
                    String rowTitle = jsonObject.getString("Title");
                    String url = jsonObject.getString("FilePath");
                    if (rowTitle.equalsIgnoreCase(title))
                    {
                        videoUrl = url;
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("videoUrl", videoUrl);
                        intent.putExtra("response", json.toString());
                        intent.putExtra("videoResponse", jsonObject.toString());
                        context.startActivity(intent);
                    }

                    String artist = jsonObject.getString("Artist");
                    String modifiedOn = jsonObject.getString("ModifiedOn");
                    String videoCover = jsonObject.getString("VideoCover").replace("tn_", "");
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
            cursor.moveToNext();
        }
        dbase.close();
    }

    /**
     * Builds adapter rows from the display strings: a Section row whenever the leading character
     * changes, followed by Item rows. Example: "Alpha..", "Beta..", "Bravo.." give rows [Section
     * A, Item, Section B, Item, Item], alphabet entries {A,0,1} and {B,2,4}, and sections A→0,
     * B→2.
     */
    private void createListAlbum() {

        // alphabet is recreated here, but sections keeps its earlier entries and is only
        // overwritten letter by letter.
        alphabet = new ArrayList<Object[]>();

        listView = (ListView)view. findViewById(android.R.id.list);

        adapterAlbums = new AlphabetFavVideosAdapter();
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        // Routes side index touches to SideIndexGestureListener; a View keeps one touch listener,
        // so when the index has entries, updateList replaces this one.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });

        List<String> data = populateAlbums();

        // This case-sensitive natural order sets the final order and puts rows with the same
        // leading character next to each other, as the grouping loop needs; "a" and "A" titles
        // form separate sections.
        Collections.sort(data);

        String prevName = null;
        String thisName = null;
        List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
        Pattern p = Pattern.compile("[0-9]");
        int start = 0;
        int end = 0;
        for (String album : data) {
            thisName = album.substring(0, 1);
            // Only the single leading character is tested, so every title starting with 0–9 falls
            // under one "#" section.
            if (p.matcher(thisName).matches()) {
                thisName = "#";
            }
            // On a letter change, closes the previous letter's range: end is the last row added so
            // far, and the new start is the position the next Section row will take.
            if (prevName != null && !thisName.equals(prevName)) {

                end = rows.size() - 1;
                Object[] indexItem = new Object[3];
                indexItem[0] = prevName.toUpperCase(Locale.UK);
                indexItem[1] = start;
                indexItem[2] = end;
                alphabet.add(indexItem);
                start = end + 1;
            }
            if (!thisName.equals(prevName)) {
                rows.add(new AlphabetListAdapter.Section(thisName));
                // keyed like the side index letters, which are upper case
                sections.put(thisName.toUpperCase(Locale.UK), start);
            }
            rows.add(new AlphabetListAdapter.Item(album));
            prevName = thisName;
        }
        // Closes the range of the last letter; with no data it is skipped, and alphabet stays
        // empty.
        if (prevName != null) {
            Object[] indexItem = new Object[3];
            indexItem[0] = prevName.toUpperCase(Locale.UK);
            indexItem[1] = start;
            indexItem[2] = rows.size() - 1;
            alphabet.add(indexItem);
        }
        adapterAlbums.setRows(rows);
        listView.setAdapter(adapterAlbums);
        updateList();
    }

    /**
     * Draws the side index letters and installs the touch listener that records coordinates. If
     * the index height cannot fit all entries at 20 px each, the count is halved until it fits and
     * only every delta-th entry is shown. Example: 26 entries and a 400 px index give a limit of
     * 20, so 26 halves to 13, delta is 2, and entries 1, 3, …, 25 are drawn.
     */
    public void updateList() {
        LinearLayout sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        // An empty alphabet leaves the index blank and returns before the touch listener below is
        // set.
        if (indexListSize < 1) {
            return;
        }

        // Before layout the height is 0, so the limit is 0; the halving then reaches 0 and delta
        // falls back to 1, so every entry is drawn.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            // Integer division happens before widening to double, so delta is always a whole
            // number.
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setTextColor(Color.parseColor("#222222"));
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(13);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
        sideIndexHeight = sideIndex.getHeight();
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                // and can display a proper item in the list
                displayListItem();
                return false;
            }
        });

    }

    /**
     * Converts the stored touch Y into an alphabet entry by splitting the index height evenly over
     * all indexListSize entries, then scrolls the list to that letter's header row. Example: a 520
     * px index with 26 entries gives 20 px per entry, so Y = 130 selects entry 6, the seventh
     * letter.
     */
    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            // Positions past the end, from a touch below the last slot, are ignored.
            Object[] indexItem = alphabet.get(itemPosition);
            // The key is the upper-case letter stored in alphabet, which is how createListAlbum
            // keyed sections.
            int subitemPosition = sections.get(indexItem[0]);
            listView.setSelection(subitemPosition);
        }
    }

    /**
     * Follows a drag along the side index by moving the stored coordinates at each scroll step;
     * distanceX and distanceY are the previous position minus the current one, so subtracting them
     * tracks the finger.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            // Negative coordinates, from dragging above or to the left of the index, do not move
            // the list.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Reads every stored favourite and returns strings of the form title--cover--By artist -
     * relative date, while also filling the search adapter and the static json. Cover paths have
     * "tn_" removed wherever it appears.
     */
    private List<String> populateAlbums() {

        List<String> videoList = new ArrayList<String>();
        List<OfflineSearchModel> searchModels = new ArrayList<>();
        DBHandler dbInstance = new DBHandler(getActivity(), null, null, 1);
        SQLiteDatabase dbase = dbInstance.getWritableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT * FROM fav_videos_table WHERE 1;", null);
        JSONObject d ;
        JSONArray jsonArray;
        JSONObject jsonObjectParent;
        JSONArray jsonArrayItems;
        try {

            d = new JSONObject();
            d.put("Reason", "null");
            d.put("Response", "success");
            jsonArray = new JSONArray();
            jsonObjectParent = new JSONObject();
            jsonArrayItems = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("fav_videos_data")) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("fav_videos_data")));
                        jsonArrayItems.put(jsonObject);
                        String title = jsonObject.getString("Title");
                        String artist = jsonObject.getString("Artist");
                        String modifiedOn = jsonObject.getString("ModifiedOn");
                        String videoCover = jsonObject.getString("VideoCover").replace("tn_", "");
                        // If characters 6 to 18 of ModifiedOn do not parse as epoch milliseconds,
                        // the exception is swallowed and the calendar keeps the current time.
                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                        try {
                            calendar.setTimeInMillis(Long.parseLong(modifiedOn.substring(6, 19)));
                        } catch (Exception e) {
                        }
                        // Formatting to text and parsing back gives a Date truncated to whole
                        // seconds; PrettyTime then turns it into a relative phrase in the device
                        // locale.
                        String modifiedDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date parsedDate = null;
                        try{
                            parsedDate = df.parse(modifiedDate);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }

                        long millisecond = parsedDate.getTime();
                        PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
                        String uploadDate = prettyTime.format(new Date(millisecond));
                        videoList.add(title+"--"+videoCover+"--By " + artist + " - " + uploadDate);
                        // The search model gets the same subtitle as the list string, but holds
                        // title and cover as separate fields.
                        searchModels.add(new OfflineSearchModel("By " + artist + " - " + uploadDate,videoCover,title));

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
                cursor.moveToNext();
            }
            // The json wrapper is written even when the table is empty, giving an empty Items
            // array.
            dbase.close();
            jsonObjectParent.put("Items", jsonArrayItems);
            jsonArray.put(jsonObjectParent);
            d.put("ResponseObject", jsonArray);
            json.put("d", d);
        }catch (Exception e){
            e.printStackTrace();
        }

        favVideoSearchAdapter = new FavVideoSearchAdapter(getActivity(), searchModels);
        searchList.setAdapter(favVideoSearchAdapter);

        //SORT THE ALBUMS LIST
        Collections.sort(videoList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return extractInt(s1).compareTo(extractInt(s2));
            }

            java.math.BigInteger extractInt(String s) {
                String num = s.replaceAll("\\D", "");
                // return 0 if no digits found
                return num.isEmpty() ? java.math.BigInteger.ZERO : new java.math.BigInteger(num);
            }
        });

        return videoList;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    searchList.setVisibility(View.VISIBLE);
                else
                    searchList.setVisibility(View.INVISIBLE);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submission to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // favVideoSearchAdapter exists only after populateAlbums has run; before that
                // there is nothing to filter.
                if (favVideoSearchAdapter != null) {
                    favVideoSearchAdapter.filter(newText);
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return id == R.id.action_search;
    }

}
