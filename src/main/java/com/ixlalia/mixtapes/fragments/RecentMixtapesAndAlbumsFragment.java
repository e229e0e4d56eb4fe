/*
 * Shows the rows of a local SQLite table of recent mixtapes and albums, highest _id first, and
 * rebuilds the list each time the fragment resumes. onCreateView inflates the layout and creates
 * two parallel lists. showData, called from onResume, refills those lists from the database and
 * sets a new adapter. The static context saved in onCreateView lets the static intent helpers open
 * a detail screen without a fragment instance, so they work only after a view has been created.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Adapters.RecentMixtapesAndAlbumsAdapter;
import com.ixlalia.mixtapes.AlbumDetailPageActivity;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentMixtapesAndAlbumsFragment extends Fragment{
	View view;
	ListView listView;
	/**
	 * Static, so it is shared by every instance and holds the activity of whichever instance last
	 * ran onCreateView.
	 */
	static Context context;




	/**
	 * albums and createdDate are parallel: index i in each comes from the same table row.
	 */
	List<JSONObject> albums;
	List<String> createdDate;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_mixtapes_and_albums, null);

		context = getActivity();


		
		albums = new ArrayList<JSONObject>();
		createdDate = new ArrayList<String>();

		listView = (ListView) view.findViewById(R.id.listView);

		return view;
	}
	
	public void showData() {
		// showData runs on every resume, so without these clears each return to the screen would
		// append the same rows again.
		albums.clear();
		createdDate.clear();

		DBHandler db = new DBHandler(getActivity(), null, null, 1);


		SQLiteDatabase database = db.getWritableDatabase();

		// WHERE 1 matches every row, and the descending _id order puts the highest _id at position
		// 0.
		String query = "SELECT * FROM recent_mixtapes_album_table WHERE 1 ORDER BY _id DESC;";

		Cursor recentMixtapesAndAlbums = database.rawQuery(query, null);
		recentMixtapesAndAlbums.moveToFirst();
		while (!recentMixtapesAndAlbums.isAfterLast()) {
			// A row with a null data column is skipped completely, so neither list gets an entry
			// and their indexes stay aligned.
			if (recentMixtapesAndAlbums.getString(recentMixtapesAndAlbums.getColumnIndex("recent_mixtapes_album_data")) != null) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(recentMixtapesAndAlbums.getString(recentMixtapesAndAlbums.getColumnIndex("recent_mixtapes_album_data")));
				} catch (Exception e) {
				}
				// If the text does not parse, the exception is swallowed and null is added, so a
				// row with unreadable text still keeps both lists the same length.
				albums.add(jsonData);
				createdDate.add(recentMixtapesAndAlbums.getString(recentMixtapesAndAlbums.getColumnIndex("created_date")));
			}

			recentMixtapesAndAlbums.moveToNext();
		}
		database.close();
		
		// A fresh adapter is made on each call, holding the lists that were just refilled.
		RecentMixtapesAndAlbumsAdapter albumsAdapter = new RecentMixtapesAndAlbumsAdapter(getActivity(), albums, createdDate);
		listView.setAdapter(albumsAdapter);
	}


	/**
	 * Uses the static context, so it needs onCreateView to have run at least once.
	 */
	public static void intentToMixtapeDetail(String albumId) {
		Intent i = new Intent(context,MixtapesDetailPageActivity.class);
		i.putExtra("albumId", albumId);
		context.startActivity(i);

	}

	public static void intentToAlbumDetail(String albumId) {
		Intent i = new Intent(context,AlbumDetailPageActivity.class);
		i.putExtra("albumId", albumId);
		context.startActivity(i);
	}
	
	@Override
	public void onResume() {
		// Reloads from the database before the rest of the resume work, so rows written while the
		// fragment was away appear.
		showData();
		super.onResume();
	}
}
