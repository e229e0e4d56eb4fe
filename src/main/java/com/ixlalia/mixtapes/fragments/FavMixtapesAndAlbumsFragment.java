/*
 * Lists the user's favourite mixtapes and albums. onCreateView binds the views inherited from
 * FavouritesListFragment, then checks a flag in MyPrefsFile to decide between downloading the
 * favourites and reading the local table straight away. The download replaces the table's rows and
 * sets the flag, and it ends in showFavourites even on failure. showFavourites rebuilds the shared
 * favourites list, gives separate copies of it to the main list and the search list, and redraws
 * the side index. The row adapter adds the remove menu, and filter passes search text to the
 * search adapter.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;


import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.Adapters.MixtapesSearchAdapter;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favourite mixtapes and albums, A-Z with a side index and an action-bar search. While
 * "flagToServerRequest" is empty or "0" the list is fetched (GetFavoriteMixtapesForUser) into
 * favourite_albums; afterwards only that table is read. A tap opens the detail page, the row menu
 * removes the favourite (both through MainActivity).
 */
public class FavMixtapesAndAlbumsFragment extends FavouritesListFragment {

    /**
     * Set in showFavourites; filter ignores text typed before that.
     */
    MixtapesSearchAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fav_mixtapes_albums, null);
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        listView = (ListView) view.findViewById(android.R.id.list);
        searchList = (ListView) view.findViewById(R.id.searchList);
        searchList.setVisibility(View.INVISIBLE);
        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);

        String flagToServerRequest = pref.getString("flagToServerRequest", "");
        // Only an empty or "0" flag triggers the download; the success path writes "1", so later
        // openings read favourite_albums without a network call.
        if (flagToServerRequest.equals("0") || flagToServerRequest.equals("")) {
            getDataFromServer();
        } else {
            showFavourites();
        }
        return view;
    }

    private void getDataFromServer() {
        final ProgressDialog progress = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        progress.setMessage("Loading data...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        String userId = pref.getString("UserId", "");
        String url = Common.getUrl() + "/Services/MixtapeService.svc/GetFavoriteMixtapesForUser" + Common.ACCESS_KEY + "&userId=" + userId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                // The dialog is dismissed first, then the reply is dropped if the fragment has
                // left its activity, since the database and views need it.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject d = response.getJSONObject("d");
                    String success = d.getString("Response");
                    // getString throws when Reason is absent, so such a reply falls into the catch
                    // and nothing is stored.
                    d.getString("Reason");
                    if (success.equalsIgnoreCase("success")) {
                        JSONArray items = d.getJSONArray("ResponseObject");
                        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
                        // The table is emptied before the loop, so it ends up holding exactly the
                        // server list; an exception partway leaves only the rows added so far with
                        // the flag unset, so the next opening downloads again.
                        dbHandler.deleteAllProducts();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject album = items.getJSONObject(i);
                            dbHandler.addData(new DBModel(album.toString(), album.getString("Id")));
                        }
                        pref.edit().putString("flagToServerRequest", "1").commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whatever the outcome, so an unsuccessful reply still shows the rows already
                // stored.
                showFavourites();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                error.printStackTrace();
                if (getActivity() != null) {
                    // On a network error the stored rows are shown, but only while the fragment is
                    // still attached.
                    showFavourites();
                }
            }
        });
        RequestQueue queue = Volley.newRequestQueue(getActivity(), null);
        queue.add(request);
    }

    /**
     * Reads favourite_albums into rows sorted by title (case-insensitive); a mixtape shows its
     * DJ, an album its artists.
     */
    private void showFavourites() {
        favourites.clear();
        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Each row's favourite column holds one album JSON as stored by getDataFromServer.
        Cursor cursor = db.rawQuery("SELECT * FROM favourite_albums WHERE 1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex("favourite"));
            if (data != null) {
                try {
                    JSONObject album = new JSONObject(data);
                    // A row without Title throws and is skipped; the other rows still load.
                    String title = album.getString("Title");
                    String artist = album.optString("Artists", "");
                    JSONObject djUser = album.optJSONObject("DjUser");
                    // The DJ name replaces Artists only for mixtapes with a non-blank DJName that
                    // is not the text "null"; e.g. IsMixtape "true", Artists "X", DJName "Y" shows
                    // "Y".
                    if (album.optString("IsMixtape").equalsIgnoreCase("true") && djUser != null) {
                        String djName = djUser.optString("DJName", "");
                        if (!djName.trim().equals("") && !djName.equals("null")) {
                            artist = djName;
                        }
                    }
                    String image = album.optString("ThumbImg", "");
                    // An empty or "null" ThumbImg falls back to CoverImageName.
                    if (image.equals("") || image.equals("null")) {
                        image = album.optString("CoverImageName", "");
                    }
                    favourites.add(new OfflineSearchModel(artist, image, title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        // Sorting must happen before showSideIndex, which only skips a letter equal to the
        // previous row's, so sorted titles group by first letter.
        Collections.sort(favourites, new Comparator<OfflineSearchModel>() {
            @Override
            public int compare(OfflineSearchModel a, OfflineSearchModel b) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });

        // Each adapter gets its own ArrayList copy, so neither shares a list object with
        // favourites or with the other adapter.
        listView.setAdapter(new FavouritesAdapter(new ArrayList<OfflineSearchModel>(favourites)));
        searchAdapter = new MixtapesSearchAdapter(getActivity(), new ArrayList<OfflineSearchModel>(favourites));
        searchList.setAdapter(searchAdapter);
        showSideIndex();
    }

    /**
     * MixtapesSearchAdapter rows (tap opens the detail page) with the more button shown, whose
     * menu removes the favourite.
     */
    class FavouritesAdapter extends MixtapesSearchAdapter {
        FavouritesAdapter(List<OfflineSearchModel> models) {
            super(getActivity(), models);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // Captured per row because MainActivity.deleteFavMixtapesAndAlbums is given only the
            // title.
            final String title = ((OfflineSearchModel) getItem(position)).getTitle();
            final ImageView moreButton = (ImageView) row.findViewById(R.id.moreButton);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.popupMenuStyle), moreButton);
                    popup.inflate(R.menu.offline_activity_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.delete_track) {
                                MainActivity.deleteFavMixtapesAndAlbums(title);
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            return row;
        }
    }

    @Override
    void filter(String text) {
        // Null until showFavourites has run, e.g. while the download is still pending.
        if (searchAdapter != null) {
            searchAdapter.filter(text);
        }
    }
}
