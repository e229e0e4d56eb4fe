/*
 * Lists the saved offline tracks grouped by artist, album or track. Each list has alphabetical
 * section headers and a touchable letter strip along the side. It also offers a search list that
 * starts playback. Every list is rebuilt by reading all rows of the saved_tracks table and parsing
 * the JSON in their track_details column. A click fills the static play queue on MusicService and
 * opens MusicPlayerActivity. The tab buttons, allViewButton and the start-up branch all call the
 * same steps in the same order: selectTab, clear the side index, build one list (which ends in
 * updateList), then rebind allViewButton to the next list.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Adapters.AlphabetListAdapter;
import com.ixlalia.mixtapes.Adapters.AlphabetListAdapter.Item;
import com.ixlalia.mixtapes.Adapters.AlphabetListAdapter.Section;
import com.ixlalia.mixtapes.Adapters.AlphabetListAdapterForAlbums;
import com.ixlalia.mixtapes.Adapters.AlphabetListAdapterForTracks;
import com.ixlalia.mixtapes.Adapters.OfflineSearchAdapter;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Services.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state: selectedTab decides how list clicks are handled. alphabet, sections and
 * indexListSize describe the list currently shown. The static touch coordinates are read by both
 * the side-index listener and the gesture listener.
 */
public class OfflineFragment extends Fragment {
    View view;
    OfflineSearchAdapter offlineSearchAdapter;
    ListView listView;
    LinearLayout artistTab;
    LinearLayout albumTab;
    LinearLayout trackTab;
    LinearLayout sideIndex;
    LinearLayout selectedTab;
    ListView searchList;
    /**
     * Each entry is {upper-cased section letter, row index of that section's header, row index of
     * its last item}. Every createList method rebuilds it, and updateList and displayListItem read
     * it.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Maps a section letter, upper-cased as in alphabet, to the row index of its header, the row
     * displayListItem scrolls to. Each createList method starts it afresh with alphabet.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    private int sideIndexHeight;
    /**
     * Static, so the position recorded by updateList's touch listener is the same value that
     * SideIndexGestureListener shifts during a scroll.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Number of alphabet entries at the last updateList. displayListItem uses it as the divisor of
     * the strip height, even when fewer labels were drawn.
     */
    private int indexListSize;
    Button allViewButton;
    private GestureDetector mGestureDetector;
    private AlphabetListAdapter adapter;
    private AlphabetListAdapterForTracks adapterTracks;
    private AlphabetListAdapterForAlbums adapterAlbums;
    int screenWidth;
    /**
     * Static reference to the hosting activity, set in onCreateView. startPlayer, checkClickAlbum
     * and checkClickArtist use it to start the player screen.
     */
    public static Context context;

    Map<String, Integer> tracks = new HashMap<>();
    /**
     * Parsed track_details objects in table row order. Only populateArtists refills it, and
     * startPlayer copies it as the play queue.
     */
    List<JSONObject> songsArray = new ArrayList<>();
    /** The Shuffle button: plays the offline tracks in random order, from a random one. */
    private final View.OnClickListener shuffleTracks = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            populateArtists();
            if (!songsArray.isEmpty()) {
                MusicService.isShuffle = true;
                startPlayer(songsArray.get(new Random().nextInt(songsArray.size())).optString("TrackTitle"));
                MusicService.isOffline = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu below to be called, which is where the search view
        // listeners are attached.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.offline_fragment, null);
        searchList = (ListView)view.findViewById(R.id.searchList);
        // Search result click: works out whether the label is a track, album or artist by scanning
        // the saved rows again.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the visible text is carried forward, and every comparison below ignores
                // case.
                String display = ((TextView)view.findViewById(R.id.textView1)).getText().toString();

                DBHandler dbHandler = new DBHandler(getActivity(),null,null,1);
                SQLiteDatabase db = dbHandler.getWritableDatabase();
                // Select All Query
                String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
                Cursor cursor = db.rawQuery(selectQuery, null);
                // looping through all rows and adding to list
                cursor.moveToFirst();
                // For each row the track title is tested first, then the album title, then the
                // artist, and the first row with any match decides. A row whose JSON lacks
                // TrackTitle, Album, Title or Artists throws inside the try, the empty catch skips
                // it, and the scan moves to the next row.
                while (cursor.isAfterLast() == false) {
                    if (cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                        try {
                            JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                            String trackTitle = jObj.getString("TrackTitle");
                            JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                            String albumTitle = albumDetailsJsnObj.getString("Title");
                            String artist  = albumDetailsJsnObj.getString("Artists");

                            if(display.equalsIgnoreCase(trackTitle)) {
                                startPlayer(display);
                                // break leaves the loop but still reaches db.close below.
                                break;
                            }else if(display.equalsIgnoreCase(albumTitle)){
                                checkClickAlbum(display);
                                break;
                            }else if(display.equalsIgnoreCase(artist)){
                                checkClickArtist(display);
                                break;
                            }

                        } catch (Exception e) {
                        }
                    }
                    cursor.moveToNext();
                }
                db.close();
            }
        });
        // Stays hidden until the search view gains focus (see onCreateOptionsMenu).
        searchList.setVisibility(View.INVISIBLE);

        // Must run after searchList is found above, because searchItems sets its adapter.
        searchItems();
        context = getActivity();

        allViewButton = (Button)view.findViewById(R.id.allViewButton);
        // Default binding until a tab click or the offlineTab branch below replaces it. Each press
        // installs the listener for the next step, so repeated presses walk albums and then
        // tracks.
        allViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(albumTab);
                sideIndex.removeAllViews();
                createListAlbum();
                allViewButton.setText("All Track >");
                allViewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(trackTab);
                        sideIndex.removeAllViews();
                        createListTracks();
                        allViewButton.setText("Shuffle");
                        allViewButton.setOnClickListener(shuffleTracks);
                    }
                });
            }
        });


        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        sideIndex =  (LinearLayout)view.findViewById(R.id.sideIndex);
        artistTab = (LinearLayout)view.findViewById(R.id.artistTab);
        // Artist tab: shows artists and makes the button step to albums, then to tracks.
        artistTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(artistTab);
                sideIndex.removeAllViews();
                createListArtist();
                allViewButton.setText("All Albums >");
                allViewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(albumTab);
                        sideIndex.removeAllViews();
                        createListAlbum();
                        allViewButton.setText("All Tracks >");
                        allViewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectTab(trackTab);
                                sideIndex.removeAllViews();
                                createListTracks();
                                allViewButton.setText("Shuffle");
                                allViewButton.setOnClickListener(shuffleTracks);
                            }
                        });
                    }
                });

            }
        });
        albumTab = (LinearLayout)view.findViewById(R.id.albumTab);
        // Album tab: shows albums and makes the button step to tracks.
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(albumTab);
                sideIndex.removeAllViews();
                createListAlbum();
                allViewButton.setText("All Tracks >");
                allViewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(trackTab);
                        sideIndex.removeAllViews();
                        createListTracks();
                        allViewButton.setText("Shuffle");
                        allViewButton.setOnClickListener(shuffleTracks);
                    }
                });
            }
        });
        trackTab = (LinearLayout)view.findViewById(R.id.trackTab);
        // Track tab: shows tracks, and the button shuffles them.
        trackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(trackTab);
                sideIndex.removeAllViews();
                createListTracks();
                allViewButton.setText("Shuffle");
                allViewButton.setOnClickListener(shuffleTracks);
            }
        });

        // One params object is shared by all three tabs, each getting a third of the screen width.
        // For example, 1080 px gives 360 px per tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 3), LinearLayout.LayoutParams.MATCH_PARENT);
        artistTab.setLayoutParams(params);
        albumTab.setLayoutParams(params);
        trackTab.setLayoutParams(params);

        // offlineTab picks the first list shown: 0 for artists, 1 for albums, 2 for tracks. The
        // button is then set to the step after that list.
        if(MainActivity.offlineTab == 0){
            selectTab(artistTab);
            sideIndex.removeAllViews();
            createListArtist();
            allViewButton.setText("All Albums >");
            allViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(albumTab);
                    sideIndex.removeAllViews();
                    createListAlbum();
                    allViewButton.setText("All Tracks >");
                    allViewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectTab(trackTab);
                            sideIndex.removeAllViews();
                            createListTracks();
                            allViewButton.setText("Shuffle");
                            allViewButton.setOnClickListener(shuffleTracks);
                        }
                    });
                }
            });
        }else if(MainActivity.offlineTab == 1){
            selectTab(albumTab);
            sideIndex.removeAllViews();
            createListAlbum();
            allViewButton.setText("All Tracks >");
            allViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(trackTab);
                    sideIndex.removeAllViews();
                    createListTracks();
                    allViewButton.setText("Shuffle");
                    allViewButton.setOnClickListener(shuffleTracks);
                }
            });
        }else if(MainActivity.offlineTab == 2){
            selectTab(trackTab);
            sideIndex.removeAllViews();
            createListTracks();
            allViewButton.setText("Shuffle");
            allViewButton.setOnClickListener(shuffleTracks);
        }
        // Registered after one of the createList methods has assigned listView. The branch taken
        // depends on selectedTab, which selectTab keeps in step with the list shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectedTab == trackTab) {
                    String display = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
                    startPlayer(display);
                    // Only a track-tab click sets isOffline here. The album and artist paths go
                    // through checkClickAlbum and checkClickArtist, which do not touch it.
                    MusicService.isOffline = true;
                }
                if (selectedTab == albumTab) {
                    String display = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
                    checkClickAlbum(display);
                }
                if(selectedTab == artistTab){
                    String display = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
                    checkClickArtist(display);
                }
            }
        });
        return view;
    }

    /**
     * Loads unique artist names and sorts them. It then emits a header row before each new first
     * character, records each section's row range in alphabet, hands the rows to the adapter and
     * redraws the side index.
     */
    private void createListArtist() {
        alphabet = new ArrayList<Object[]>();
        sections = new HashMap<String, Integer>();
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new AlphabetListAdapter();

        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        // Touch events on the whole fragment view go to the gesture detector. Returning its result
        // leaves unconsumed events to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    return false;
                }
            }

        });

        List<String> items = populateArtists();

        // Plain String order is case-sensitive, so every upper-case initial sorts before any
        // lower-case one. Names differing only in the case of the first letter land in separate
        // sections.
        Collections.sort(items);
        // group the sorted items into sections by first letter
        final int ALPHABET_LENGTH = 1;
        List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
        String section = null;
        int sectionStartPosition = 0;

        // A single digit as first character is grouped under "#".
        Pattern p = Pattern.compile("[0-9]");
        for (String entry : items) {
            // Takes the first character, so every name must be non-empty or substring throws.
            String firstLetter = entry.substring(0, ALPHABET_LENGTH);
            Matcher m = p.matcher(firstLetter);
            if (m.matches()) {
                firstLetter = "#";
            }
            // On a change of letter, the previous section is closed. Its end is the last row added
            // so far, and the next section starts one row later, where its header is about to go.
            // Example: "Abba", "Adele", "Beck" give rows A(0), Abba(1), Adele(2). At "Beck" the
            // entry {"A",0,2} is stored and the B header lands at row 3.
            if (section != null) {

                if (firstLetter.equals(section) == false) {
                    int sectionEndPosition = rows.size() - 1;
                    Object[] indexItem = new Object[3];
                    indexItem[0] = section.toUpperCase(Locale.UK);
                    indexItem[1] = sectionStartPosition;
                    indexItem[2] = sectionEndPosition;
                    alphabet.add(indexItem);
                    sectionStartPosition = sectionEndPosition + 1;

                }

            }
            if (firstLetter.equals(section) == false) {
                section = firstLetter;
                rows.add(new Section(firstLetter));
                // The value is the row index of the header just added, the position
                // listView.setSelection jumps to.
                sections.put(section.toUpperCase(Locale.UK), sectionStartPosition);

            }

            rows.add(new Item(entry));
        }
        // The loop only closes sections that are followed by another one, so the last section is
        // closed here. Continuing the example, this stores {"B",3,4}. With no items this is
        // skipped and alphabet stays empty.
        if (section != null) {
            Object[] indexItem = new Object[3];
            indexItem[0] = section.toUpperCase(Locale.UK);
            indexItem[1] = sectionStartPosition;
            indexItem[2] = rows.size() - 1;
            alphabet.add(indexItem);
        }

        adapter.setRows(rows);
        listView.setAdapter(adapter);

        // Redraws the side index from the alphabet just built.
        updateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Both entries use the pressed view's id as their item id and group 0, so only their
        // titles tell them apart.
        menu.setHeaderTitle("Item Operations");
        menu.add(0, v.getId(), 0, "Edit Item");
        menu.add(0, v.getId(), 0, "Delete Item");
    }

    /**
     * Same grouping as createListArtist, applied to the "title--thumb--name" strings from
     * populateAlbums. Sections therefore follow the first character of the album title, and the
     * rows go to the albums adapter.
     */
    private void createListAlbum() {
        alphabet = new ArrayList<Object[]>();
        sections = new HashMap<String, Integer>();
        listView = (ListView) view.findViewById(android.R.id.list);
        adapterAlbums = new AlphabetListAdapterForAlbums();
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        // A View holds a single touch listener, so the one updateList sets on sideIndex at the end
        // of this method replaces this one.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    return false;
                }
            }

        });

        List<String> items = populateAlbums();

        Collections.sort(items);
        // group the sorted items into sections by first letter
        final int ALPHABET_LENGTH = 1;
        List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
        String section = null;
        int sectionStartPosition = 0;

        Pattern p = Pattern.compile("[0-9]");
        for (String entry : items) {
            String firstLetter = entry.substring(0, ALPHABET_LENGTH);
            Matcher m = p.matcher(firstLetter);
            if (m.matches()) {
                firstLetter = "#";
            }
            if (section != null) {

                if (firstLetter.equals(section) == false) {
                    int sectionEndPosition = rows.size() - 1;
                    Object[] indexItem = new Object[3];
                    indexItem[0] = section.toUpperCase(Locale.UK);
                    indexItem[1] = sectionStartPosition;
                    indexItem[2] = sectionEndPosition;
                    alphabet.add(indexItem);
                    sectionStartPosition = sectionEndPosition + 1;

                }

            }
            if (firstLetter.equals(section) == false) {
                section = firstLetter;
                rows.add(new Section(firstLetter));
                sections.put(section.toUpperCase(Locale.UK), sectionStartPosition);

            }

            rows.add(new Item(entry));
        }
        if (section != null) {
            Object[] indexItem = new Object[3];
            indexItem[0] = section.toUpperCase(Locale.UK);
            indexItem[1] = sectionStartPosition;
            indexItem[2] = rows.size() - 1;
            alphabet.add(indexItem);
        }

        adapterAlbums.setRows(rows);

        listView.setAdapter(adapterAlbums);

        updateList();

    }

    /**
     * Same grouping as createListArtist, applied to populateTracks strings, which sort by track
     * title first. The rows go to the tracks adapter.
     */
    private void createListTracks() {
        alphabet = new ArrayList<Object[]>();
        sections = new HashMap<String, Integer>();
        listView = (ListView) view.findViewById(android.R.id.list);
        adapterTracks = new AlphabetListAdapterForTracks();
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    return false;
                }
            }

        });

        List<String> items = populateTracks();

        Collections.sort(items);
        // group the sorted items into sections by first letter
        final int ALPHABET_LENGTH = 1;
        List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
        String section = null;
        int sectionStartPosition = 0;

        Pattern p = Pattern.compile("[0-9]");
        for (String entry : items) {
            String firstLetter = entry.substring(0, ALPHABET_LENGTH);
            Matcher m = p.matcher(firstLetter);
            if (m.matches()) {
                firstLetter = "#";
            }
            if (section != null) {

                if (firstLetter.equals(section) == false) {
                    int sectionEndPosition = rows.size() - 1;
                    Object[] indexItem = new Object[3];
                    indexItem[0] = section.toUpperCase(Locale.UK);
                    indexItem[1] = sectionStartPosition;
                    indexItem[2] = sectionEndPosition;
                    alphabet.add(indexItem);
                    sectionStartPosition = sectionEndPosition + 1;

                }

            }
            if (firstLetter.equals(section) == false) {
                section = firstLetter;
                rows.add(new Section(firstLetter));
                sections.put(section.toUpperCase(Locale.UK), sectionStartPosition);

            }

            rows.add(new Item(entry));
        }
        if (section != null) {
            Object[] indexItem = new Object[3];
            indexItem[0] = section.toUpperCase(Locale.UK);
            indexItem[1] = sectionStartPosition;
            indexItem[2] = rows.size() - 1;
            alphabet.add(indexItem);
        }

        adapterTracks.setRows(rows);

        listView.setAdapter(adapterTracks);

        updateList();

    }

    public void updateList() {
        // Clears the strip and adds one label per shown section, thinning the labels when the
        // strip is too short. It then installs the touch listener that drives displayListItem.
        LinearLayout sideIndex = (LinearLayout) view
                .findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();

        indexListSize = alphabet.size();
        // With no sections the strip stays empty and no touch listener is added.
        if (indexListSize < 1) {
            return;
        }

        // Allows one label per 20 px of strip height. Before layout the height is 0, so the limit
        // is 0.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        // Halves until the count fits. For example, 26 sections and a 300 px strip give a limit of
        // 15, so 26 becomes 13.
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            // Integer division happens before widening, so delta is whole: 26 / 13 = 2 draws every
            // second letter (A, C, E ...). When the limit is 0, tmpIndexListSize halves down to 0
            // and delta 1 draws all letters.
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {
            // i starts at 1, so i - 1 is the zero-based alphabet entry.
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();

            tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setTextColor(Color.parseColor("#222222"));
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(13);
            // Weight 1 with WRAP_CONTENT spreads the labels evenly over the strip height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
        // Kept for displayListItem, which rereads the height itself anyway.
        sideIndexHeight = sideIndex.getHeight();

        // Stores the raw touch position in the static fields and jumps immediately. Returning
        // false leaves the event unconsumed.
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
     * Turns the stored touch height into an alphabet entry by giving each entry an equal slice of
     * the strip, counting every entry rather than just the drawn labels. It then scrolls the list
     * to that section's header.
     */
    public void displayListItem() {

        LinearLayout sideIndex = (LinearLayout) view
                .findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            // The entry's letter must be a key in sections, or unboxing the missing value throws.
            int subitemPosition = sections.get(indexItem[0]);

            listView.setSelection(subitemPosition);
        }

    }

    /**
     * Lets a drag along the strip keep moving the list. distanceX/Y are previous minus current
     * position, so subtracting them moves the stored point with the finger, and only non-negative
     * points trigger a jump.
     */
    class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);

        }

    }

    /**
     * Reads every saved row and collects Album.Artists, returning the unique names unsorted. As a
     * side effect it refills songsArray with every row whose JSON parses.
     */
    private List<String> populateArtists() {
        DBHandler dbHandler = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        List<String> items = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        // Cleared before refilling so rebuilding the artist list does not double the queue. A row
        // enters songsArray before Album is read, so a row missing Album or Artists is still
        // queued but contributes no name.
        songsArray.clear();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try{
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    songsArray.add(jObj);
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    items.add(albumDetailsJsnObj.getString("Artists"));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
        // for removing duplicates in items array
        Set<String> hs = new HashSet<>();
        // A HashSet drops exact duplicates and loses order, which is why callers sort afterwards.
        // Names that differ only in case stay separate.
        hs.addAll(items);
        items.clear();
        items.addAll(hs);

        return items;
    }

    /**
     * Builds one "albumTitle--thumb--name" string per row. The name is the DJ name when one is
     * present, otherwise the album's artists.
     */
    private List<String> populateAlbums() {
        DBHandler dbHandler = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        List<String> items = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    String albumTitle = albumDetailsJsnObj.getString("Title");
                    String thumbImg    = albumDetailsJsnObj.getString("ThumbImg");
                    String artists      = albumDetailsJsnObj.getString("Artists");
                    String djName = "";
                    try{
                        // A missing DjUser or DJName throws and is only logged, leaving djName as
                        // "" so the artists are used below.
                        JSONObject djUserJsnObj = albumDetailsJsnObj.getJSONObject("DjUser");
                        djName = djUserJsnObj.getString("DJName");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // "null" covers a JSON null, which getString returns as that text.
                    if(djName.trim().equals("") || djName.equals("null") )
                    {
                        items.add(albumTitle+"--"+thumbImg+"--"+artists);
                    }else{
                        items.add(albumTitle+"--"+thumbImg+"--"+djName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
        // for removing duplicates in items array
        Set<String> hs = new HashSet<>();
        // Duplicates are whole strings, so the same album saved with a different thumb or name
        // appears twice.
        hs.addAll(items);
        items.clear();
        items.addAll(hs);
        return items;
    }
    /**
     * Same as populateAlbums, except the first part is the track's own TrackTitle.
     */
    private List<String> populateTracks() {
        DBHandler dbHandler = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        List<String> items = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    String trackTitle = jObj.getString("TrackTitle");
                    String thumbImg    = albumDetailsJsnObj.getString("ThumbImg");
                    String artists      = albumDetailsJsnObj.getString("Artists");
                    String djName = "";
                    try{
                        JSONObject djUserJsnObj = albumDetailsJsnObj.getJSONObject("DjUser");
                        djName = djUserJsnObj.getString("DJName");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if(djName.trim().equals("") || djName.equals("null") )
                    {
                        items.add(trackTitle+"--"+thumbImg+"--"+artists);
                    }else{
                        items.add(trackTitle+"--"+thumbImg+"--"+djName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
        // for removing duplicates in items array
        Set<String> hs = new HashSet<>();
        hs.addAll(items);
        items.clear();
        items.addAll(hs);
        return items;
    }

    /**
     * Highlights the given tab and darkens the previous one. Selecting the tab already selected
     * does nothing. On the first call selectedTab is null, so the exception is caught and the
     * assignment still happens.
     */
    private void selectTab(LinearLayout currentTab){
        if(selectedTab != currentTab){
            currentTab.setBackgroundColor(Color.parseColor("#222222"));
            try {
                selectedTab.setBackgroundColor(Color.parseColor("#000000"));}catch (Exception e){selectedTab = currentTab;}
            selectedTab = currentTab;
        }
    }

    // Add items in search list//
    public void searchItems(){
        // Builds the search list in three blocks: artists, then albums, then tracks. Each block
        // opens with a header row, and every entry is de-duplicated from one pass over the saved
        // rows.
        ArrayList<OfflineSearchModel> listItems = new ArrayList<OfflineSearchModel>();
        List<String> artistsList = new ArrayList<String>();
        List<String> albumsList = new ArrayList<String>();
        List<String> tracksList = new ArrayList<String>();

        DBHandler dbHandler = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        List<String> items = new ArrayList<String>();

        // Select All Query
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    String trackTitle = jObj.getString("TrackTitle");
                    String thumbImg    = albumDetailsJsnObj.getString("ThumbImg");
                    String artists      = albumDetailsJsnObj.getString("Artists");
                    String albumTitle = albumDetailsJsnObj.getString("Title");
                    // Artists are collected for every parsed row, whatever the DJ name.
                    artistsList.add(artists);
                    String djName = "";
                    try{
                        JSONObject djUserJsnObj = albumDetailsJsnObj.getJSONObject("DjUser");
                        djName = djUserJsnObj.getString("DJName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(djName.trim().equals("") || djName.equals("null") )
                    {
                        tracksList.add(trackTitle+"--"+thumbImg+"--"+artists);
                        albumsList.add(albumTitle+"--"+thumbImg+"--"+artists);
                    }else{
                        tracksList.add(trackTitle+"--"+thumbImg+"--"+djName);
                        albumsList.add(albumTitle+"--"+thumbImg+"--"+djName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
        // for adding artists list items//

        Set<String> uniqueArtists = new HashSet<>();
        // HashSet iteration order is unspecified, so entries inside each search block are not
        // alphabetical, unlike the tab lists.
        uniqueArtists.addAll(artistsList);
        artistsList.clear();
        artistsList.addAll(uniqueArtists);

        // Type 0 marks a header row. Entries use 1 for artists, 2 for albums and 3 for tracks.
        listItems.add(new OfflineSearchModel(0,"Artists","",""));
        for (int i=0;i<artistsList.size();i++ ){
            listItems.add(new OfflineSearchModel(1,artistsList.get(i),"",""));
        }

        // for adding albums list items//

        Set<String> uniqueAlbums = new HashSet<>();
        uniqueAlbums.addAll(albumsList);
        albumsList.clear();
        albumsList.addAll(uniqueAlbums);

        listItems.add(new OfflineSearchModel(0,"Albums","",""));
        for (int i=0;i<albumsList.size();i++ ){
            // Parts are [title, thumb, name], passed to the model as title, name, thumb. A title
            // containing "--" shifts the parts.
            String[] splittedStr = albumsList.get(i).split("--", -1);
            listItems.add(new OfflineSearchModel(2,splittedStr[0],splittedStr[2],splittedStr[1]));
        }

        // for adding tracks list items//

        Set<String> uniqueTracks = new HashSet<>();
        uniqueTracks.addAll(tracksList);
        tracksList.clear();
        tracksList.addAll(uniqueTracks);

        listItems.add(new OfflineSearchModel(0,"Tracks","",""));
        for (int i=0;i<tracksList.size();i++ ){
            String[] splittedStr = tracksList.get(i).split("--", -1);
            listItems.add(new OfflineSearchModel(3,splittedStr[0],splittedStr[2],splittedStr[1]));
        }

        // Built once per onCreateView, and onQueryTextChange filters this instance.
        offlineSearchAdapter = new OfflineSearchAdapter(getActivity(), listItems);
        searchList.setAdapter(offlineSearchAdapter);

    }

    // Menu creation //
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu passed in must already contain action_search, with an appcompat SearchView as
        // its action view.
        MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View searchView, boolean focused) {
                // Focus shows the search results over the tab list, and losing it hides them
                // again.
                if (focused) {
                    searchList.setVisibility(View.VISIBLE);
                } else {
                    searchList.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {

                // Returning false leaves the submit to SearchView's default handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String text) {
                // Filters on every keystroke, so offlineSearchAdapter must already be built by
                // searchItems.
                offlineSearchAdapter.filter(text);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:

                // Consumes the search item so nothing further handles it.
                return true;
            default:
                return false;
        }
    }

    public void startPlayer(String display){

        // Stops the service and resets its static playback state before the new queue is set. The
        // player screen then starts at the clicked track within the whole artist-ordered queue.
        getActivity().stopService(new Intent(getActivity(), MusicService.class));
        MusicService.IS_PLAYING = false;
        MusicService.totalSongLength = 0;
        MusicService.queueIndex = 0;
        MusicService.backgroundSeekBar = null;
        // The empty catches let the reset continue when timer is null.
        try{MusicService.timer.purge();}catch (Exception e){}
        try{MusicService.timer.cancel();}catch (Exception e){}
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        // The queue is every saved track in table order, as populateArtists loads it into
        // songsArray (whichever tab is shown), the order checkClickPosition counts in.
        populateArtists();
        MusicService.songsQueue = new ArrayList<>(songsArray);
        MusicService.isRecent = false;
        // Position of the clicked title in table order, from checkClickPosition.
        MusicService.queueIndex = checkClickPosition(display);
        Log.d("positionArray",(Integer.toString(MusicService.queueIndex)+"--"+Integer.toString(MusicService.songsQueue.size())));
        context.startActivity(intent);
    }

    private int  checkClickPosition(String title){
        // Counts parsed rows until the first whose TrackTitle equals the title, ignoring case. For
        // example, rows "Intro" and "Song" with title "song" return 1. With no match it returns
        // the number of rows that parsed. Null or unparsable rows are not counted.
        int index = 0;
        DBHandler db = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase sqd = db.getWritableDatabase();
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = sqd.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null){
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    String trackTitle = jObj.getString("TrackTitle");

                    if(title.equalsIgnoreCase(trackTitle))
                    {
                        break;
                    }

                    index++;
                } catch (Exception e) {

                }
            }
            cursor.moveToNext();
        }
        sqd.close();
        return index;
    }


    private int  checkClickAlbum(String title){
        // Queues every row whose Album.Title equals the title, ignoring case and in table order,
        // and starts the player at the first of them. The returned count of parsed rows is ignored
        // by the callers shown.
        List<JSONObject> matchingTracks = new ArrayList<JSONObject>();
        int index = 0;
        DBHandler db = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase sqd = db.getWritableDatabase();
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = sqd.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null){
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    String albumTitle = albumDetailsJsnObj.getString("Title");
                    // The result is discarded, but a missing Id throws, so that row is skipped.
                    albumDetailsJsnObj.getString("Id");
                    try{
                        // A missing IsMixtape is only logged and does not skip the row.
                        albumDetailsJsnObj.getString("IsMixtape");
                    }catch (Exception e){e.printStackTrace();}

                    if(title.equalsIgnoreCase(albumTitle))
                    {
                        matchingTracks.add(jObj);
                    }

                    index++;
                } catch (Exception e) {

                }
            }
            cursor.moveToNext();
        }
        sqd.close();
        // Same service stop and state reset as startPlayer. The queue here is just the matching
        // rows, starting at index 0.
        getActivity().stopService(new Intent(getActivity(), MusicService.class));
        MusicService.IS_PLAYING = false;
        MusicService.totalSongLength = 0;
        MusicService.queueIndex = 0;
        MusicService.backgroundSeekBar = null;
        try{MusicService.timer.purge();}catch (Exception e){}
        try{MusicService.timer.cancel();}catch (Exception e){}
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        MusicService.songsQueue = new ArrayList<>(matchingTracks);
        MusicService.isRecent = false;
        MusicService.queueIndex = 0;
        Log.d("positionArray",(Integer.toString(MusicService.queueIndex)+"--"+Integer.toString(MusicService.songsQueue.size())));
        context.startActivity(intent);
        return index;
    }
    private int  checkClickArtist(String artist){
        // Same as checkClickAlbum, but matches Album.Artists against the given name. Rows must
        // also have Title and Id, or they are skipped.
        List<JSONObject> matchingTracks = new ArrayList<JSONObject>();
        int index = 0;
        DBHandler db = new DBHandler(getActivity(),null,null,1);
        SQLiteDatabase sqd = db.getWritableDatabase();
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = sqd.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if(cursor.getString(cursor.getColumnIndex("track_details")) != null){
                try {
                    JSONObject jObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    JSONObject albumDetailsJsnObj = jObj.getJSONObject("Album");
                    albumDetailsJsnObj.getString("Title");
                    albumDetailsJsnObj.getString("Id");
                    String artistName  = albumDetailsJsnObj.getString("Artists");
                    try{
                        albumDetailsJsnObj.getString("IsMixtape");
                    }catch (Exception e){e.printStackTrace();}

                    if(artist.equalsIgnoreCase(artistName))
                    {
                        matchingTracks.add(jObj);
                    }

                    index++;
                } catch (Exception e) {

                }
            }
            cursor.moveToNext();
        }
        sqd.close();
        // An artist with no matching rows still restarts the player, with an empty queue.
        getActivity().stopService(new Intent(getActivity(), MusicService.class));
        MusicService.IS_PLAYING = false;
        MusicService.totalSongLength = 0;
        MusicService.queueIndex = 0;
        MusicService.backgroundSeekBar = null;
        try{MusicService.timer.purge();}catch (Exception e){}
        try{MusicService.timer.cancel();}catch (Exception e){}
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        MusicService.songsQueue = new ArrayList<>(matchingTracks);
        MusicService.isRecent = false;
        MusicService.queueIndex = 0;
        Log.d("positionArray",(Integer.toString(MusicService.queueIndex)+"--"+Integer.toString(MusicService.songsQueue.size())));
        context.startActivity(intent);
        return index;
    }

}
