/*
 * Lists the current user's playlists and adds a track to the one that is tapped. The track id must
 * be set beforehand through the static TracksInfo, because AddTrack reads the static trackId.
 * LoadOperation fetches the playlists off the main thread through loadJSON, which fills the
 * parallel title and id lists and their array copies. A tap stores its row index in playPosition.
 * AddTrackOp uses that index to pick the matching id, sends the add, then closes this screen and
 * opens NowPlayingActivity.
 */
package com.ixlalia.mixtapes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class AddToPlaylist extends Activity {

	// Row index of the last tapped playlist; it is shared by all instances and read by AddTrackOp
	// on its worker thread.
	private static int playPosition;
	// Set through TracksInfo and sent as trackId by AddTrack; it holds whatever value was stored
	// last, or null if TracksInfo was never called.
	private static String trackId;
	private ListView list;
	private ArrayAdapter adapter;
	String[] titleArray;
	// playlistArray[i] holds the Id of the playlist whose title is titleArray[i], which is row i
	// of the list.
	String[] playlistArray;
	List<String> title;
	List<String> mImage;
	List<String> albumID;
	List<String> playlist;
	private static final String TAG_REPLY = "d";
	List<String> artistName;

	public static void TracksInfo(String trackToPlaylist){
		trackId = trackToPlaylist;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Close on devices below API 11
		if (Build.VERSION.SDK_INT < 11) {
			this.finish();
		}

		setContentView(R.layout.list_actionbar);

		title = new ArrayList();
		playlist = new ArrayList();
		mImage = new ArrayList();
		albumID = new ArrayList();
		artistName = new ArrayList();

		list = (ListView) findViewById(R.id.list);

		// Call the 'LoadOperation' declared below to load the list
		new LoadOperation().execute("");

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				SharedPreferences pref = getSharedPreferences("MyPrefsFile",
						MODE_PRIVATE);
				String userId=pref.getString("UserId","");
				// The row index equals the index into playlistArray because the adapter is built
				// from titleArray in the same order.
				playPosition = position;
				new AddTrackOp(AddToPlaylist.this).execute(userId);

			}
		};

		list.setOnItemClickListener(listener);

	}	

	// Home/up is consumed without navigating; every other item falls through to the default
	// handling.
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Return true to consume the click event.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Builds the JSON body from the given playlist and user ids plus the static trackId, posts it
	// through JSONParser.getJSONPost and reads Response from the returned d object. getJSONPost
	// returns its parsed result directly, and this method is called from
	// AddTrackOp.doInBackground. A JSONException is only logged.
	public boolean AddTrack(String playlistId, String userId) {
		JSONParser jsonParser = new JSONParser();
		String url = Common.getUrl()+"/Services/MixtapeService.svc/AddPlaylistTrack";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
			jsonObject.put("userId", userId);
			jsonObject.put("userPlaylistId", playlistId);
			jsonObject.put("trackId", trackId);
			JSONObject finalObject = jsonParser
					.getJSONPost(url, jsonObject);

			finalObject = finalObject.getJSONObject("d");
			finalObject.getString("Response").equals("success");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	// Class with extends AsyncTask class
	public class LoadOperation extends AsyncTask<String, Void, ArrayAdapter> {

		// Required initialization
		private final ProgressDialog dialog = new ProgressDialog(
				AddToPlaylist.this);

		/**
		 * Runs on a worker thread; loadJSON also sets the adapter field, titleArray and
		 * playlistArray there, and onPostExecute binds the adapter on the main thread afterwards.
		 */
		@Override
		protected ArrayAdapter doInBackground(String... params) {
			// Call the function declared below
			adapter = loadJSON();
			// Return the ArrayAdapter returned
			return adapter;
		}

		protected void onPostExecute(ArrayAdapter adapter) {

			// After the the data is returned from the called from
			// 'loadJSON()' below,
			// dismiss the progress dialog and load the list adapter returned
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Load the adapter
			list.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {

			// Show a ProgressDialog before starting the operation
			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

	}

	// Appends to title and playlist without clearing them; they start empty in onCreate and are
	// filled once. A missing d or ResponseObject, or a bad entry, ends the loop. The arrays and
	// adapter are still built from whatever was collected, which may be nothing.
	public ArrayAdapter loadJSON() {

		// Creating JSON Parser instance
		JSONParser jParser = new JSONParser();

		SharedPreferences pref = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		String userId=pref.getString("UserId","");

		// getting JSON string from URL
		JSONObject json = jParser.getJSONFromUrl(Common.getUrl()+"/Services/MixtapeService.svc/GetPlaylistsForUser?accesskey=YOUR_ACCESS_KEY&userId="+userId);


		try {
			JSONArray playlists = null;
			playlists = json.getJSONObject(TAG_REPLY).getJSONArray("ResponseObject");

			// looping through all playlists
			for (int i = 0; i < playlists.length(); i++) {
				JSONObject c = playlists.getJSONObject(i);

				// Storing each json item in variable
				String trackPlaylist = c.getString("PlaylistTitle");
				String playlistId = c.getString("Id");

				// add item to array list
				title.add(trackPlaylist);
				playlist.add(playlistId);

			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		// These String[] copies are what the adapter displays and what AddTrackOp indexes into.
		titleArray = new String[title.size()];
		playlistArray = new String[playlist.size()];
		// Convert the ArrayList to String Array
		title.toArray(titleArray);
		playlist.toArray(playlistArray);

		// Binding Array to ListAdapter
		ArrayAdapter adapter = new ArrayAdapter(AddToPlaylist.this,
				R.layout.list_item, titleArray);
		return adapter;
	}
	
	public class AddTrackOp extends AsyncTask<String, Void, String> {
		private Activity activity;

		// Required initialization
		private final ProgressDialog dialog = new ProgressDialog(
				AddToPlaylist.this);

		// required constructor
		public AddTrackOp(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] carries the user id passed from the click listener; the playlist id comes
			// from the row stored in playPosition.
			AddTrack(playlistArray[playPosition], params[0]);
			return "true";
		}
		protected void onPostExecute(String result) {

			// After the track is added, dismiss the progress dialog
			if (dialog.isShowing()) {
				dialog.dismiss();
				finish();
				// open the now playing screen
				Intent intent = new Intent(AddToPlaylist.this,
						NowPlayingActivity.class);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {

			// Show a ProgressDialog before starting the operation
			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}
	}
}
