/*
 * Shows the tracks passed in the launching intent as a multiple-choice list and downloads the
 * checked ones in one of two ways. The Download menu item hands each checked URL to the system
 * DownloadManager. A broadcast receiver, registered only between onResume and onPause, handles
 * each completion: on success it resolves the local file path, writes ID3 tags and records the
 * track through DownloadsDBQuery, and for any other status it shows a toast. The other way starts
 * in onActivityResult with a chosen folder and runs DownloadFileAsync, which streams each checked
 * track into that folder and reports progress in a dialog built by onCreateDialog.
 */
package com.ixlalia.mixtapes;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class DownloadActivty extends Activity {

	ListView list;
	SharedPreferences preferenceManager;
	/**
	 * Preference key for the id of the most recent enqueue; every enqueue overwrites it, so only
	 * the last id is kept.
	 */
	String Download_ID = "DOWNLOAD_ID";
	DownloadManager downloadManager;

	/**
	 * These arrays run in parallel: index i in titleArray, in urlArray and in the list rows all
	 * refer to the same track.
	 */
	String[] urlArray;
	String[] titleArray;
	String albumImage;
	String albumTitle;
	String djName;
	String mTitle;
	/**
	 * Destination folder taken from the RESULT_PATH extra in onActivityResult and read by
	 * DownloadFileAsync.
	 */
	String filePath;
	File cacheDir;
	boolean downloadComplete;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches this item by its title string, so the two literals must
		// stay identical.
		MenuItem download = menu.add("Download");
		download.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String menuTitle = item.getTitle().toString();
		if (menuTitle.equals("Download")) {
			// Positions the user never touched return false from get, so only rows that are really
			// checked are enqueued.
			SparseBooleanArray checked = list.getCheckedItemPositions();

			// Each checked row becomes its own request; with rows 0 and 2 checked, two downloads
			// are queued and the stored id ends up as the one for row 2.
			for (int i = 0; i < titleArray.length; i++) {

				if (checked.get(i)) {
					String currentTrack = urlArray[i];
					mTitle = titleArray[i];
					Uri trackUri = Uri.parse(currentTrack);

					DownloadManager.Request downloadRequest = new DownloadManager.Request(
							trackUri);
					downloadRequest
							.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
									| DownloadManager.Request.NETWORK_MOBILE);
					downloadRequest.setAllowedOverRoaming(false);
					downloadRequest.setTitle(mTitle);
					downloadRequest.setDescription(mTitle
							+ "- Certified Mixtapez");

					// commit writes synchronously for every track; the id stored for the previous
					// track is replaced.
					long downloadID = downloadManager.enqueue(downloadRequest);
					SharedPreferences.Editor editor = preferenceManager
							.edit();
					editor.putLong(Download_ID, downloadID);
					editor.commit();

				}
			}

		}
		// Returns true for every item, so each selection counts as handled.
		return true;
	}

	/**
	 * Looks up the finished download by the id carried in the broadcast, falling back to 0 when
	 * the extra is absent.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			Cursor c = downloadManager.query(query);

			// An empty cursor, for example for an id the manager no longer knows, skips all
			// handling.
			if (c.moveToFirst()) {

				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int columnReason = c
						.getColumnIndex(DownloadManager.COLUMN_REASON);

				int status = c.getInt(columnIndex);
				int reason = c.getInt(columnReason);

				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					// The completed download, which need not be the last one enqueued
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

					String downloadFilePath = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

					// COLUMN_LOCAL_URI is a URI, so it is resolved to a filesystem path through
					// the content resolver's DATA column.
					String absolutePath = getRealPathFromURI(context,
							Uri.parse(downloadFilePath));
					File mP3File = new File(absolutePath);
					// Strips the extension to get the name used for the tag and the database row,
					// so "Track1.mp3" becomes "Track1".
					String mFilename = mP3File.getName().replace(".mp3", "");
					try {

						downloadManager.openDownloadedFile(downloadId);
						Toast.makeText(DownloadActivty.this,
								"File Downloaded: " + absolutePath,
								Toast.LENGTH_LONG).show();
						// Tagging and the database insert run only after openDownloadedFile has
						// returned without throwing.
						setID3Tags(mFilename,absolutePath,djName,albumTitle);
						//saved in databases.
						onDownloadFavs(mFilename, albumImage,
								absolutePath, djName, albumTitle);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(DownloadActivty.this, e.toString(),
								Toast.LENGTH_LONG).show();
					}

					break;
				// The DownloadManager reason code is shown as a raw number.
				case DownloadManager.STATUS_FAILED:
					Toast.makeText(DownloadActivty.this,
							"FAILED!\nreason of " + reason, Toast.LENGTH_LONG)
							.show();
					break;
				case DownloadManager.STATUS_PAUSED:
					Toast.makeText(DownloadActivty.this,
							"PAUSED!\n" + "reason of " + reason,
							Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(DownloadActivty.this, "PENDING!",
							Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(DownloadActivty.this, "RUNNING!",
							Toast.LENGTH_LONG).show();
					break;
				}

			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Completions that arrive while the activity is paused produce no toast, no tags and no
		// database row.
		registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request codes 1 and 0 only change the log line; any RESULT_OK result starts the
		// download.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				System.out.println("Saving...");
			} else if (requestCode == 0) {
				System.out.println("Loading...");
			}

			filePath = data.getStringExtra("RESULT_PATH");
			new DownloadFileAsync().execute("");

		}
	}

	/**
	 * Streams each checked track on a background thread, posting a per-track percentage that
	 * onProgressUpdate feeds to the dialog.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);

		}

		@Override
		protected String doInBackground(String... aurl) {

			// Uses the same checked positions as the menu path, so one selection drives both
			// download routes.
			SparseBooleanArray checked = list.getCheckedItemPositions();
			downloadComplete = true;
			for (int i = 0; i < titleArray.length; i++) {

				if (checked.get(i)) {
					mTitle = titleArray[i];
					String currentTrack = urlArray[i];
					File trackFile = null;
					try {
						URL url = new URL(currentTrack);
						URLConnection conexion = url.openConnection();
						conexion.connect();

						// The length reported by the server is the denominator of the progress
						// percentage; -1 (not reported) or 0 publishes no progress.
						int lenghtOfFile = conexion.getContentLength();
						Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

						// The target is resolved before any stream is opened, so a rejected title
						// throws before a file is created.
						trackFile = resolveTrackFile(filePath, mTitle);
						InputStream input = new BufferedInputStream(
								url.openStream());
						OutputStream output = new FileOutputStream(trackFile);

						byte data[] = new byte[1024];

						long total = 0;

						int count;
						while ((count = input.read(data)) != -1) {
							total += count;
							// Progress restarts at 0 for each track; 512000 of 1024000 bytes
							// publishes "50".
							if (lenghtOfFile > 0) {
								publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							}
							output.write(data, 0, count);
						}
						output.flush();
						output.close();
						input.close();

					} catch (Exception e) {
						// the track failed: no partial file is left behind
						downloadComplete = false;
						if (trackFile != null) {
							trackFile.delete();
						}
					}
				}

			}

			return null;

		}

		/**
		 * Runs on the UI thread; mProgressDialog already exists because onPreExecute's showDialog
		 * called onCreateDialog.
		 */
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// Runs once every checked track has been tried.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (!downloadComplete) {
				Toast.makeText(DownloadActivty.this, "Download failed",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Builds folder/title.mp3 and throws IOException when the canonical path leaves the folder; a
	 * title of "../x" under "/sdcard/Music" is rejected, and the trailing separator keeps a
	 * sibling folder such as "/sdcard/Music2" from passing the prefix check.
	 */
	private File resolveTrackFile(String folder, String title) throws IOException {
		File base = new File(folder);
		File target = new File(base, title + ".mp3");
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid track title: " + title);
		}
		return target;
	}

	/**
	 * Writes five column/value pairs, each followed by addRow; the Image and Djs values come from
	 * the activity's fields, and destroy runs last with any failure only logged.
	 */
	public void onDownloadFavs(String title, String image, String file_Location,
			String dj_Id, String albumTitle) {
		DownloadsDBQuery mQuery = new DownloadsDBQuery(DownloadActivty.this);
		mQuery.appendData("Title", title);
		mQuery.addRow();

		mQuery.appendData("Image", albumImage);
		mQuery.addRow();

		mQuery.appendData("Album_Title", albumTitle);
		mQuery.addRow();

		mQuery.appendData("Djs", djName);
		mQuery.addRow();

		mQuery.appendData("File_Location", file_Location);
		mQuery.addRow();

		Toast.makeText(DownloadActivty.this,
				title + " Added to Favorite Mixtapes", Toast.LENGTH_SHORT)
				.show();

		try {
			mQuery.destroy();
		} catch (Throwable e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns without writing when the existing tags cannot be read; otherwise it writes title,
	 * album and artist, with the source and destination File objects pointing at the same path.
	 */
	public void setID3Tags(String mTitle, String filePath, String artist,
			String album) {
		File mP3File = new File(filePath);

		MyID3 id3 = new MyID3();
		MusicMetadataSet src_set = null;
		try {
			src_set = id3.read(mP3File);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (src_set == null) {
			return;
		}

		MusicMetadata oldMetadata = (MusicMetadata) src_set.merged;

		MusicMetadata metadata = MusicMetadata.createEmptyMetadata();
		try {
			File newMp3File = new File(filePath);

			// write the new tags back into the same mp3 file
			MusicMetadata meta = new MusicMetadata(mTitle);
			meta.setAlbum(album);
			meta.setArtist(artist);
			meta.setArtist(artist);
			MyID3 id3a = new MyID3();
			id3a.write(mP3File, newMp3File, src_set, meta);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ID3WriteException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row for the URI; the finally block closes the cursor even
	 * when the query or the column lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);

		Intent mTracksIntent = getIntent();
		// Both arrays must be present and of equal length; clone on a missing extra throws
		// NullPointerException, and cloning keeps copies the activity owns.
		String[] titles = mTracksIntent.getStringArrayExtra("Mixtape_Tracks");
		String[] urls = mTracksIntent.getStringArrayExtra("Mixtape_Urls");
		String image = mTracksIntent.getStringExtra("AlbumImage");
		String album = mTracksIntent.getStringExtra("Album Title");
		String dj = mTracksIntent.getStringExtra("Djs");

		titleArray = titles.clone();
		urlArray = urls.clone();
		albumImage = image;
		albumTitle = album;
		djName = dj;

		preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		list = (ListView) findViewById(R.id.list);

		// Binding the selected items in listView

		list.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, titleArray));
		// Rows must not take focus, so a tap on a row toggles its check box.
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long itemID) {
				int pos = list.getPositionForView(v);

			}
		});

	}

	/**
	 * Id shared by showDialog, dismissDialog and onCreateDialog; managed dialogs are created once
	 * per id and reused afterwards.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Downloading file..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	public static void setFieldExample(String mTitle) throws Exception {
	}

}
