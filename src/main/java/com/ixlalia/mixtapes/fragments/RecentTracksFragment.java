/*
 * Lists the rows of a local SQLite table of recent tracks, highest _id first, and reloads them
 * each time the fragment resumes. showData reads each row's JSON text into the tracks list, sets a
 * new adapter and installs a click handler. A tap stops MusicService, resets its static playback
 * fields, makes a copy of the shown list the play queue and opens MusicPlayerActivity at the
 * tapped position. As in the album list, a static context saved in onCreateView backs the static
 * helpers that start the detail activities.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Adapters.RecentTracksAdapter;
import com.ixlalia.mixtapes.AlbumDetailPageActivity;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Services.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentTracksFragment extends Fragment {
	View view;
	ListView listView;

	/**
	 * Static and overwritten by each onCreateView, so it refers to the activity of the most
	 * recently created instance.
	 */
	static Context context;

	List<JSONObject> tracks;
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


		
		tracks = new ArrayList<JSONObject>();
		createdDate = new ArrayList<String>();

		listView = (ListView) view.findViewById(R.id.listView);

		return view;
	}
	
	public void showData() {
		// Cleared because showData runs on every resume; without this the list would grow by the
		// whole table each time.
		tracks.clear();
		createdDate.clear();

		DBHandler db = new DBHandler(getActivity(), null, null, 1);


		SQLiteDatabase database = db.getWritableDatabase();

		String query = "SELECT * FROM recent_tracks_table WHERE 1 ORDER BY _id DESC;";

		Cursor recentTracks = database.rawQuery(query, null);
		recentTracks.moveToFirst();
		while (!recentTracks.isAfterLast()) {
			// Rows with a null data column add nothing. A row whose text fails to parse adds null,
			// which keeps list positions matched to displayed rows.
			if (recentTracks.getString(recentTracks.getColumnIndex("recent_tracks_data")) != null) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(recentTracks.getString(recentTracks.getColumnIndex("recent_tracks_data")));
				} catch (Exception e) {
				}

				tracks.add(jsonData);

			}

			recentTracks.moveToNext();
		}
		database.close();
		
		RecentTracksAdapter tracksAdapter = new RecentTracksAdapter(getActivity(), tracks);
		listView.setAdapter(tracksAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The service is stopped before its static fields are reset, so the old playback
				// cannot keep using the values being changed.
				getActivity().stopService(new Intent(getActivity(), MusicService.class));
				// These static fields are shared with MusicService, so they are reset here to
				// start the new queue from zero.
				MusicService.IS_PLAYING = false;
				MusicService.totalSongLength = 0;
				MusicService.queueIndex = 0;
				MusicService.backgroundSeekBar = null;


				// The timer is purged and then cancelled. Any exception, such as one from a null
				// timer, is ignored so the tap still opens the player.
				try {
					MusicService.timer.purge();
					MusicService.timer.cancel();
				} catch (Exception e) {

				}
				Intent musicPlayerIntent = new Intent(context, MusicPlayerActivity.class);
				// Copied so later clears of tracks on resume do not empty the playing queue.
				MusicService.songsQueue = new ArrayList<JSONObject>(tracks);
				MusicService.isRecent = false;
				// List rows and queue entries come from the same tracks list in the same order, so
				// a tap on the third row plays songsQueue index 2.
				MusicService.queueIndex = position;
				Log.d("positionArray",Integer.toString(MusicService.queueIndex)+"--"+Integer.toString(MusicService.songsQueue.size()));
				context.startActivity(musicPlayerIntent);
			}
		});
	}

	/**
	 * Needs onCreateView to have run so the static context is set.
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
		// Reloads before the rest of the resume work, so tracks played while the fragment was away
		// appear at the top.
		showData();
		super.onResume();
	}
}
