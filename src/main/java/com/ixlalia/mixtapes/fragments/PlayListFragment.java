/*
 * Lists the user's playlists, keeps a copy of each in local SQLite through DBHandler, and draws
 * one row per stored playlist. onCreateView reads the "flagToServerRequestPlayList" preference:
 * "0" or absent means fetch from the web service, anything else means draw straight from the local
 * table. A fetch stores every playlist and then calls showPlayList. Creating or deleting a
 * playlist posts to the service and, on success, wipes the local table and fetches again. With
 * checkIntent "player", tapping a row adds trackId to that playlist instead of opening it, and the
 * per-row menu button is hidden.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.PlayListSongsActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListFragment extends Fragment {
    View view;
    LinearLayout playListBase,addPlaylistLayout;
    float scale;
    /**
     * Defaults to "playlist". It is replaced from the fragment arguments, and only the value
     * "player" changes how rows behave.
     */
    String checkIntent = "playlist";
    String trackId = "";
    /**
     * Static, so all instances share it. It is assigned in onCreateView, and the request methods
     * read UserId from it afterwards.
     */
    static SharedPreferences pref;
    /**
     * Public and static, so it can be set from outside this instance. onResume consumes it and
     * clears it.
     */
    public static boolean isToReload;

    @Override
    public void onResume() {
        // The flag is cleared before the redraw, so one request produces exactly one redraw.
        if(isToReload){
            isToReload = false;
            showPlayList();
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This assignment has to run before getDataFromServer or deletePlaylistReq, because both
        // read the static pref.
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String flagToServerRequestPlayList = pref.getString("flagToServerRequestPlayList", "");

        Bundle bundle = getArguments();
        // With no arguments, getArguments() is null and the getString call throws
        // NullPointerException. The empty catch swallows it, so checkIntent stays "playlist" and
        // trackId stays "".
        try {
            checkIntent = bundle.getString("checkIntent");
            trackId = bundle.getString("trackId");
        }catch (Exception e){}
        view = inflater.inflate(R.layout.playlist_fragment, null);
        playListBase = (LinearLayout) view.findViewById(R.id.playListBase);
        addPlaylistLayout = (LinearLayout) view.findViewById(R.id.addPlaylistLayout);
        // Tapping the add row opens a dialog whose text field supplies the new playlist title.
        addPlaylistLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
                final EditText edittext = new EditText(getActivity());
                edittext.setTextColor(Color.parseColor("#000000"));
                alert.setMessage("New Playlist");
                alert.setView(edittext);
                alert.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.setCanceledOnTouchOutside(false);
                        final String name = edittext.getText().toString();
                        // Titles that are empty or only whitespace are rejected with a toast
                        // before any request is built.
                        if(name.trim().equals("")){
                            Toast.makeText(getActivity(),"Enter Playlist Title",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When no UserId is stored, "" is sent as the user id.
                        String userId = pref.getString("UserId", "");
                        String url = Common.getUrl() + "/Services/MixtapeService.svc/AddUserPlaylist";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                            jsonObject.put("userId", userId);
                            jsonObject.put("playlistTitle", name);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The service wraps its reply in "d", holding "Response" and "Reason". If
                        // either is missing, getString throws, and the catch below dismisses the
                        // dialog.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONObject d;
                                try {
                                    progressDialog.dismiss();
                                    d = response.getJSONObject("d");
                                    String responseStatus = d.getString("Response");

                                    String reason = d.getString("Reason");
                                    // On success the whole local table is deleted and fetched
                                    // again. The new playlist then appears in sorted position with
                                    // the Id the server gave it.
                                    if (responseStatus.equalsIgnoreCase("success")) {
                                        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                                        dbHandler.deleteAllPlayList();
                                        getDataFromServer();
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
                        // Each request builds a new Volley queue, here and in every other request
                        // method.
                        RequestQueue queue = Volley.newRequestQueue(getActivity(), null);
                        queue.add(request);

                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();



            }
        });
// Screen density converts dp sizes to pixels for the rows. For example, density 2.0 makes the 50dp
// row 100px high. It is set before showPlayList can run.
scale = getActivity().getResources().getDisplayMetrics().density;
        // A value of "0" or a missing preference leads to a server fetch. getDataFromServer sets
        // the value to "1" once a fetch succeeds.
        if(flagToServerRequestPlayList.equals("0") || flagToServerRequestPlayList.equals("")){
            getDataFromServer();
        }else{
            showPlayList();
        }


        return view;
    }

    /**
     * Fetches the user's playlists, sorts them by title and appends each one to the local table.
     * It does not clear the table first, so the create and delete paths call deleteAllPlayList
     * before calling it.
     */
    private void getDataFromServer() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String userId = pref.getString("UserId", "");
        // The URL puts Common.ACCESS_KEY straight after the path and before "&userId=", so that
        // constant has to open the query string.
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetPlaylistsForUser"+Common.ACCESS_KEY+"&userId="+userId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject d;
                progressDialog.dismiss();
                try {
                    d = response.getJSONObject("d");
                    String responseStatus = d.getString("Response");
                    String reason = d.getString("Reason");
                    // The flag is committed before the array is parsed. A later exception in this
                    // block still leaves "1" stored, so the next onCreateView draws from the local
                    // table.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("flagToServerRequestPlayList", "1");
                        editor.commit();
                        JSONArray ResponseObject = d.getJSONArray("ResponseObject");
                        List<JSONObject> objs = new ArrayList<JSONObject>();
                        for(int i = 0;i<ResponseObject.length();i++){
                            objs.add((JSONObject) ResponseObject.get(i));
                        }
                        // Sorts case-insensitively by PlaylistTitle. For example, "beats",
                        // "Anthems", "chill" become "Anthems", "beats", "chill". If a title is
                        // missing, the JSONException is caught and that entry compares as an empty
                        // string.
                        Collections.sort( objs, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();

                                try {
                                    valA = (String) a.get("PlaylistTitle");
                                    valB = (String) b.get("PlaylistTitle");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        } );
                        // Copies the sorted list back into a JSONArray, which the insert loop
                        // below walks.
                        JSONArray sortedJsonArray = new JSONArray();
                        for (int i = 0; i < objs.size(); i++) {
                            sortedJsonArray.put(objs.get(i));
                        }
                        // Each playlist's whole JSON text is stored with its Id, in sorted order.
                        // showPlayList reads the rows back with no ORDER BY clause.
                        for (int i = 0; i < sortedJsonArray.length(); i++) {
                            JSONObject playListItem = (JSONObject) sortedJsonArray.get(i);
                            String playListItemId = playListItem.getString("Id");
                            String playListTitle = playListItem.getString("PlaylistTitle");
                            Log.d("playListTitle",playListTitle);

                            DBModel dbModel = new DBModel(playListItem.toString(),playListItemId);
                            DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                            dbHandler.addPlaylist(dbModel);
                        }
                        // The list is redrawn only after every row has been inserted.
                        showPlayList();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The screen is not left blocked by the loading dialog
                progressDialog.dismiss();
                error.printStackTrace();
            }
        });
        RequestQueue queue = Volley.newRequestQueue(getActivity(), null);
        queue.add(request);

    }

    /**
     * Rebuilds the list from the local table alone, with no network call. removeAllViews comes
     * first, so repeat calls replace the rows rather than adding more.
     */
    public void showPlayList() {
        playListBase.removeAllViews();
        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM play_list_table WHERE 1;";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Rows with a null play_list_data column are skipped. A row whose JSON lacks
            // "PlaylistTitle" or "Id" is dropped by the JSONException catch.
            if (c.getString(c.getColumnIndex("play_list_data")) != null) {
                try {
                    JSONObject playListItem = new JSONObject(c.getString(c.getColumnIndex("play_list_data")));
                    final String PlaylistTitle = playListItem.getString("PlaylistTitle");
                    final String playListId = playListItem.getString("Id");

                    RelativeLayout playListCell = new RelativeLayout(getActivity());
                    playListCell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In player mode a tap posts trackId and this row's playlist id, both
                            // parsed as longs, to AddPlaylistTrack. Otherwise the tap opens the
                            // playlist's songs screen.
                            if(checkIntent.equalsIgnoreCase("player")) {
                                 final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                                progressDialog.setMessage("Please wait..");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                                    jsonObject.put("trackId",Long.parseLong(trackId));
                                    jsonObject.put("userPlaylistId",Long.parseLong(playListId));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String url = Common.getUrl() + "/Services/MixtapeService.svc/AddPlaylistTrack" ;
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        JSONObject d;
                                        try {
                                            progressDialog.dismiss();
                                            d = response.getJSONObject("d");
                                            String responseStatus = d.getString("Response");

                                            String reason = d.getString("Reason");
                                            // On success only the locally stored playlist songs
                                            // are cleared, and the playlist rows stay as drawn.
                                            if(responseStatus.equalsIgnoreCase("success")) {
                                                DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                                                dbHandler.deleteAllPlayListSongs();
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
                                RequestQueue queue = Volley.newRequestQueue(getActivity(),null);
                                queue.add(request);
                                }
                            else{
                                // The playlist title and Id go to PlayListSongsActivity as the
                                // "playlistName" and "Id" extras.
                                Intent intent = new Intent(getActivity(), PlayListSongsActivity.class);
                                intent.putExtra("playlistName", PlaylistTitle);
                                intent.putExtra("Id", playListId);
                                startActivity(intent);
                            }
                        }
                    });
                    // Each row is 50dp high and wraps its content in width. The same params object
                    // is reused for the title TextView below.
                    LinearLayout.LayoutParams playListLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(scale*50));
                    playListCell.setLayoutParams(playListLayoutParams);
                    playListCell.setBackgroundResource(R.drawable.track_cell_bg);

                    TextView playListTitle = new TextView(getActivity());
                    playListTitle.setPadding((int)(scale*10), 0, 0, 0);
                    playListTitle.setTextSize(16);
                    playListTitle.setLayoutParams(playListLayoutParams);
                    playListTitle.setGravity(Gravity.CENTER_VERTICAL);
                    playListTitle.setTextColor(Color.parseColor("#000000"));
                    playListTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    playListTitle.setText(PlaylistTitle);
                    playListCell.addView(playListTitle);

                    // The dots button opens a popup from offline_activity_menu. Only the
                    // delete_track item acts, by calling deletePlaylistReq with this row's id.
                    final ImageView moreButton = new ImageView(getActivity());
                    moreButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.popupMenuStyle);
                            PopupMenu popup = new PopupMenu(newContext, moreButton);
                            popup.inflate(R.menu.offline_activity_menu);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int id = item.getItemId();
                                    if (id == R.id.delete_track) {

                                        deletePlaylistReq(playListId);
                                    }
                                    // Returning false reports that the click was not consumed.
                                    return false;
                                }
                            });
                            // The drag-to-open listener is attached at the first click, so it only
                            // takes effect from later touches.
                            moreButton.setOnTouchListener(popup.getDragToOpenListener());
                            popup.show();
                        }
                    });
                    // The 15dp padding on each side of the 50dp square leaves a 20dp icon, aligned
                    // to the row's end.
                    moreButton.setPadding((int)(scale*15), (int)(scale*15), (int)(scale*15), (int)(scale*15));
                    RelativeLayout.LayoutParams moreButtonParams = new RelativeLayout.LayoutParams((int)(scale*50), (int)(scale*50));
                    moreButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setImageResource(R.drawable.more_info_dots);
                    playListCell.addView(moreButton);
                    // Hidden in player mode, where rows act only as targets for adding the track.
                    if(checkIntent.equalsIgnoreCase("player")){
                        moreButton.setVisibility(View.GONE);
                    }
                    playListBase.addView(playListCell);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            c.moveToNext();
        }
        // The database is closed only after every row has been built.
        db.close();
    }

    /**
     * Posts the user id and playlist id to RemoveUserPlaylist. On success it clears the local
     * table and fetches again, the same way the create handler does.
     */
    public void deletePlaylistReq(final String playlistId){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        String userId = pref.getString("UserId", "");
        String url = Common.getUrl() + "/Services/MixtapeService.svc/RemoveUserPlaylist";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("userId", userId);
            jsonObject.put("playlistId", playlistId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject d;
                try {
                    // The dialog is dismissed before parsing. The catch dismisses it again in case
                    // parsing throws.
                    progressDialog.dismiss();
                    d = response.getJSONObject("d");
                    String responseStatus = d.getString("Response");

                    String reason = d.getString("Reason");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                        dbHandler.deleteAllPlayList();
                        getDataFromServer();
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
        RequestQueue queue = Volley.newRequestQueue(getActivity(),null);
        queue.add(request);
    }
}
