/*
 * Receives progress and failure messages from the download service and updates the shared download
 * UI and state held in Common. Each progress message sets the progress bar mapped to the track's
 * index. At 100 it swaps the row's checkbox for a grey title label, unchecks the box, and stores
 * the track in the downloads table unless a row with the same track id already exists.
 * Common.WAITING_QUEUE counts outstanding tracks: failures and newly stored tracks decrement it.
 * When it drops below 1 the batch state is reset, and the track lists are also cleared if the
 * downloads screen is not visible.
 */
package com.ixlalia.mixtapes.Services;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.DownloadsActivity;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReceiver extends ResultReceiver {

    /**
     * Rebuilt on every progress message; only the title label created at 100 uses it, to center
     * that label vertically in the row.
     */
    RelativeLayout.LayoutParams cbParams;

    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // A failed track leaves the waiting queue; the batch ends when nothing else is waiting.
        if (resultCode == DownloadService.DOWNLOAD_FAILED) {
            Toast.makeText(Common.context, "Download failed", Toast.LENGTH_SHORT).show();
            Common.WAITING_QUEUE--;
            if (Common.WAITING_QUEUE < 1) {
                Common.IS_DOWNLOADING = false;
            }
        }
        if (resultCode == DownloadService.UPDATE_PROGRESS) {

            cbParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // While IS_DOWNLOADING is false, Common.allTracks is pointed at the detail page's
            // list; otherwise the list already in Common is used for the index lookups below.
            if (!Common.IS_DOWNLOADING)
                Common.allTracks = MixtapesDetailPageActivity.allTracks;

            int progress = resultData.getInt("progress");
            int index = resultData.getInt("index");
            // pbIndex maps a track index to its position in pbList, e.g. if pbIndex[7] is 2, track
            // 7's progress goes to pbList.get(2).
            Common.pbList.get(Common.pbIndex[index]).setProgress(progress);
            // Exactly 100 marks the file as complete; the service reaches it only when all bytes
            // arrived or, for an unknown length, in one final message.
            if (progress == 100) {

                try {
                    final TextView trackTitle = new TextView(Common.context);
                    trackTitle.setText(Common.allTracks.get(index).getString("TrackTitle"));
                    trackTitle.setGravity(Gravity.CENTER_VERTICAL);
                    trackTitle.setTextColor(Color.parseColor("#868686"));
                    trackTitle.setLayoutParams(cbParams);
                    Common.layoutsList.get(index).removeAllViews();
                    Common.layoutsList.get(index).addView(trackTitle);
                    // Done: a later Start must not download it again
                    Common.checkBoxList.get(index).setChecked(false);

                    String downloadedTrackId = Common.allTracks.get(index).getString("Id");
                    JSONObject trackAlbum = Common.allTracks.get(index).getJSONObject("Album");
                    String albumId = trackAlbum.getString("Id");
                    String artists = trackAlbum.getString("Artists");
                    String albumTitle = trackAlbum.getString("Title");
                    // DjUser may be missing or not an object; the exception is logged and djName
                    // stays empty.
                    String djName = "";
                    try {
                        JSONObject jsonObject = trackAlbum.getJSONObject("DjUser");
                        djName = jsonObject.getString("DJName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String albumArtist = "";
                    // The literal string null is treated like an empty DJ name, leaving
                    // albumArtist empty.
                    if (!djName.trim().equals("") && !djName.equals("null")) {
                        albumArtist = trackAlbum.getString("Artists");
                    }
                    String thumbImg = trackAlbum.getString("ThumbImg");
                    String keyWords = trackAlbum.getString("KeyWords");
                    // Looks for an existing row with this track id; any match sets savedTrack so
                    // the same track is not inserted twice.
                    boolean savedTrack = false;
                    Common.db = Common.dbHandler.getWritableDatabase();
                    String query = "SELECT * FROM saved_tracks WHERE downloaded_track_id = ?;";
                    Cursor c = Common.db.rawQuery(query, new String[]{downloadedTrackId});
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        if (c.getString(c.getColumnIndex("downloaded_track_id")) != null) {
                            if (c.getString(c.getColumnIndex("downloaded_track_id")).equals(downloadedTrackId))
                                savedTrack = true;
                        }
                        c.moveToNext();
                    }
                    Common.db.close();
                    if (!savedTrack) {
                        DBModel downloadModel = new DBModel(Common.allTracks.get(index).toString(), downloadedTrackId);
                        DBHandler dbHandler = new DBHandler(Common.context, null, null, 1);
                        dbHandler.addDataDownloadTrack(downloadModel);
                        // Only a newly stored track counts off the waiting queue here.
                        Common.WAITING_QUEUE--;
                        if (Common.WAITING_QUEUE < 1) {
                            Common.IS_DOWNLOADING = false;
                            Common.pbList.clear();
                            // A fresh array, so track indexes must stay below 500.
                            Common.pbIndex = new int[500];
                            Common.downloadProcess.clear();
                            Common.albumId = "";
                            Common.checkBoxList.get(index).setChecked(false);

                            // When the downloads screen is showing, the track, layout and checkbox
                            // lists are left as they are; otherwise they are emptied and the
                            // fragment and intent marker are reset.
                            if (!DownloadsActivity.isVisible) {
                                MixtapesDetailPageActivity.allTracks.clear();
                                Common.allTracks.clear();
                                Common.downloadFragment = null;
                                Common.layoutsList.clear();
                                Common.checkBoxList.clear();
                                Common.checkIntent = "";
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
