/*
 * Shows the details of the current video under the player, lets the user like or unlike it, and
 * lists videos by the same artist that can be tapped to play. onCreateView fills the static view
 * and context fields, then calls showDetails with the "videoResponse" argument and
 * getRelatedVideos with the artist that showDetails stored, so every static method depends on
 * onCreateView having run first. The favourite flag is read from the local favourites table in
 * showDetails, picks the add or remove endpoint in addFavRequest, and is flipped there when the
 * server reports success. Tapping a related row counts a view through the hosting activity, plays
 * the file on the player fragment's static views via playVideo, and reuses showDetails to redraw
 * the panel.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Helpers.CustomMediaController;
import com.ixlalia.mixtapes.LoginActivity;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.VideoPlayerActivity;
import com.ixlalia.mixtapes.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class BottomFragment extends Fragment {
    /**
     * Static view fields are overwritten each time onCreateView runs, so the static methods always
     * update the most recently created view.
     */
    static TextView videoTitle;
    TextView selectedTextView;
    static TextView artist;
    static TextView searchTag;
    static TextView totalViews;
    static TextView descView;
    LinearLayout relatedVideosLayout;
    static LinearLayout relatedVideosInnerLayout;
    /**
     * Display density from onCreateView, multiplied by dp sizes when building related rows; at
     * density 2.0 a 65dp row is 130 px tall.
     */
    static float scale;
    /**
     * Artist of the video last shown by showDetails; onCreateView passes it to getRelatedVideos.
     */
    static String Artist;
    /**
     * 1 when the shown video is in the local favourites table or was just liked, 0 otherwise;
     * addFavRequest reads it to pick the endpoint and flips it on success.
     */
    static int isFavourite;
    /**
     * Holds "UserId"; an empty or missing value sends the like button to the login screen instead
     * of the server.
     */
    static SharedPreferences pref;
    static ImageView likeImage;
    /**
     * Host activity, kept statically so the static methods can build views, open the database and
     * reach the application's request queue; the row click casts it to VideoPlayerActivity.
     */
    static Context context;
    TextView aboutTextView;
    TextView relatedTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment, container, false);
        // Must be set before showDetails and getRelatedVideos below, which both use the static
        // context.
        context = getActivity();
        pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        scale = getResources().getDisplayMetrics().density;
        videoTitle = (TextView) view.findViewById(R.id.videoTitle);
        artist = (TextView) view.findViewById(R.id.artist);
        searchTag = (TextView) view.findViewById(R.id.searchTag);
        totalViews = (TextView) view.findViewById(R.id.totalViews);
        descView = (TextView) view.findViewById(R.id.descView);
        aboutTextView = (TextView) view.findViewById(R.id.aboutTextView);
        aboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabsClicked(aboutTextView);
            }
        });

        relatedTextView = (TextView) view.findViewById(R.id.relatedTextView);
        relatedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabsClicked(relatedTextView);
            }
        });
        // The About tab starts selected with the related list hidden, matching the state
        // tabsClicked expects.
        selectedTextView = aboutTextView;
        relatedVideosLayout = (LinearLayout) view.findViewById(R.id.relatedVideosLayout);
        relatedVideosInnerLayout = (LinearLayout) view.findViewById(R.id.relatedVideosInnerLayout);
        relatedVideosLayout.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        // Arguments must carry the video JSON under "videoResponse"; showDetails reads Title,
        // KeyWords, TotalViews, Id, Artist, Description and ModifiedOn from it.
        String videoResponse = bundle.getString("videoResponse");
        likeImage = (ImageView) view.findViewById(R.id.likeImage);
        showDetails(videoResponse);
        // Runs after showDetails because it uses the Artist that showDetails just stored.
        getRelatedVideos(Artist);
        return view;
    }

    /**
     * Any missing key makes getString throw JSONException, caught at the end, so the remaining
     * steps and text updates are skipped; Artist is assigned before Description and ModifiedOn are
     * read, so it can change even when the views do not.
     */
    public static void showDetails(String response) {
        try {
            final JSONObject videoResponse = new JSONObject(response);
            String title = videoResponse.getString("Title");
            String keywords = videoResponse.getString("KeyWords");
            String viewCount = videoResponse.getString("TotalViews");
            final String Id = videoResponse.getString("Id");
            Artist = videoResponse.getString("Artist");
            String description = videoResponse.getString("Description");
            String modifiedOn = videoResponse.getString("ModifiedOn");

            Date videoDate = null;

            DBHandler dbHandler = new DBHandler(context, null, null, 1);

            SQLiteDatabase db = dbHandler.getWritableDatabase();
            // Reset before the lookup so a video absent from the table shows as not liked even if
            // the previous one was liked.
            isFavourite = 0;
            String selectQuery = "SELECT * FROM fav_videos_table WHERE fav_videos_id = ?;";

            // The id is bound as a query argument; each matching row sets the liked icon and the
            // flag, so duplicate rows just repeat the same result.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{Id});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("fav_videos_id")) != null &&
                        cursor.getString(cursor.getColumnIndex("fav_videos_id")).equals(Id)) {

                    Log.d("IDFAVVIDEO", cursor.getString(cursor.getColumnIndex("fav_videos_id")));
                    likeImage.setImageResource(R.drawable.button_like_selected);
                    isFavourite = 1;
                }
                cursor.moveToNext();
            }
            db.close();
            if (isFavourite == 0)
                likeImage.setImageResource(R.drawable.button_like_unselected);
            // A new listener replaces the old one on each call and captures this video's JSON and
            // id, so a tap always targets the video shown last.
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavRequest(videoResponse, Id);
                }
            });

            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            try {
                // Takes the 13 characters at positions 6 to 18 and reads them as epoch
                // milliseconds; if the string is too short or not numeric the exception is ignored
                // and the calendar keeps the current time, so the age reads as just now.
                cal.setTimeInMillis(Long.parseLong(modifiedOn.substring(6, 19)));
            } catch (Exception e) {
            }
            // Formatting to whole seconds and parsing back drops the milliseconds; both steps use
            // the default time zone, so the instant is otherwise unchanged.
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                videoDate = simpleDate.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long millis = videoDate.getTime();

            // PrettyTime turns the instant into a relative phrase in the device language, such as
            // "3 days ago", shown after the artist name.
            PrettyTime p = new PrettyTime(Locale.getDefault());
            String result = p.format(new Date(millis));

            videoTitle.setText(title);
            artist.setText("By " + Artist + " - " + result);
            searchTag.setText(keywords);
            totalViews.setText(viewCount + " Views");
            descView.setText(description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the tapped tab is already selected; otherwise it recolours both tabs and
     * shows the related list for any tab whose text is not "About", ignoring case.
     */
    private void tabsClicked(TextView textView) {
        if (selectedTextView != textView) {
            selectedTextView.setTextColor(Color.parseColor("#ffffff"));
            textView.setTextColor(Color.parseColor("#00c8ff"));
            if (textView.getText().toString().equalsIgnoreCase("About")) {
                relatedVideosLayout.setVisibility(View.GONE);
            } else {
                relatedVideosLayout.setVisibility(View.VISIBLE);
            }
            selectedTextView = textView;
        }
    }

    public static void getRelatedVideos(String artistName) {
        // Clearing first makes repeated calls replace the rows rather than append to them.
        relatedVideosInnerLayout.removeAllViews();
        // Asks for page 1 with 10 items, searching by the URI-encoded artist name; the other query
        // values are sent as they stand.
        String searchUrl = Common.getUrl() + "/Services/MixtapeService.svc/GetPagedVideos" + Common.ACCESS_KEY + "&sort=1&range=4&itemsPerPage=10&currentPage=1&searchOptionType=3&searchString=" + Uri.encode(artistName);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, searchUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("d");
                    String status = object.getString("Response");
                    object.getString("Reason");
                    // Only a case-insensitive "success" builds rows; any other status leaves the
                    // list empty, and only the first element of ResponseObject is read.
                    if (status.equalsIgnoreCase("success")) {
                        final JSONArray jsonArray = object.getJSONArray("ResponseObject");
                        if (jsonArray.length() > 0) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            JSONArray videoDetails = jsonObject.getJSONArray("Items");
                            // Each item becomes one tappable row; an exception on any item ends
                            // the loop through the outer catch, leaving rows already added in
                            // place.
                            for (int i = 0; i < videoDetails.length(); i++) {
                                final JSONObject single = (JSONObject) videoDetails.get(i);
                                String url = single.getString("VideoCover");
                                Log.d("urlss", url);
                                String Title = single.getString("Title");
                                // This local shadows the static Artist, so building rows never
                                // changes the artist that showDetails stored.
                                String Artist = single.getString("Artist");
                                final String FilePath = single.getString("FilePath");
                                String modifiedOn = single.getString("ModifiedOn");
                                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                try {
                                    cal.setTimeInMillis(Long.parseLong(modifiedOn.substring(6, 19)));
                                } catch (Exception e) {
                                }
                                String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
                                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                Date videoDate = null;

                                try {
                                    videoDate = simpleDate.parse(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                long millis = videoDate.getTime();
                                PrettyTime p = new PrettyTime(Locale.getDefault());
                                String result = p.format(new Date(millis));

                                RelativeLayout relatedLayout = new RelativeLayout(context);
                                relatedLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clicking a row counts a view of that video, plays it and
                                        // makes it the shown video, which also updates favourite
                                        // state and the like target.
                                        ((VideoPlayerActivity) context).updateMixtapeView(single.optString("Id"));
                                        playVideo(FilePath);
                                        // Requires the item to hold every key showDetails reads;
                                        // otherwise its JSONException leaves the panel showing the
                                        // previous video.
                                        showDetails(single.toString());
                                    }
                                });
                                // Row height and margins are dp values scaled to pixels, e.g. 65dp
                                // times density 2.0 gives 130 px.
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (65 * scale));
                                params1.topMargin = (int) (10 * scale);
                                relatedLayout.setLayoutParams(params1);
                                relatedLayout.setBackgroundColor(Color.parseColor("#000000"));
                                ImageView image = new ImageView(context);

                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (65 * scale), (int) (65 * scale));
                                params2.leftMargin = (int) (10 * scale);
                                image.setLayoutParams(params2);
                                // Removes every "tn_" from the cover URL before loading; the
                                // placeholder shows until Picasso finishes.
                                Picasso.with(context).load(url.replace("tn_", "")).placeholder(R.drawable.place_holder).into(image);
                                relatedLayout.addView(image);

                                ImageView playVideoImage = new ImageView(context);
                                // The generated id lets the title and artist lines be placed
                                // RIGHT_OF this icon.
                                playVideoImage.setId(View.generateViewId());
                                playVideoImage.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));
                                playVideoImage.setImageResource(R.drawable.play_video_icon);
                                // Sharing params2 with the thumbnail puts the play icon at the
                                // same spot, drawn over it, with the 15dp padding shrinking the
                                // icon inside the 65dp box.
                                playVideoImage.setLayoutParams(params2);
                                relatedLayout.addView(playVideoImage);
                                final TextView videoTitle = new TextView(context);
                                videoTitle.setTextColor(Color.parseColor("#FFFFFF"));
                                videoTitle.setTextSize(13.5f);
                                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                params3.addRule(RelativeLayout.RIGHT_OF,playVideoImage.getId());
                                params3.topMargin = (int) (4 * scale);
                                params3.leftMargin =(int) (10 * scale);
                                videoTitle.setLayoutParams(params3);
                                videoTitle.setMaxLines(2);
                                videoTitle.setEllipsize(TextUtils.TruncateAt.END);
                                videoTitle.setText(Title);
                                // Needed so the artist line below can be placed BELOW the title.
                                videoTitle.setId(View.generateViewId());
                                relatedLayout.addView(videoTitle);

                                final TextView artistName = new TextView(context);
                                artistName.setTextColor(Color.parseColor("#868686"));
                                artistName.setTextSize(13.5f);
                                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                params4.addRule(RelativeLayout.RIGHT_OF,playVideoImage.getId());
                                params4.addRule(RelativeLayout.BELOW,videoTitle.getId());
                                params4.topMargin = (int) (4 * scale);
                                params4.leftMargin = (int) (10 * scale);
                                params4.rightMargin = (int) (5 * scale);
                                artistName.setLayoutParams(params4);
                                artistName.setMaxLines(1);
                                // Middle ellipsis keeps both the start of the artist name and the
                                // relative age visible when the line is too long.
                                artistName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                artistName.setText("By " + Artist + " - " + result);
                                artistName.setId(View.generateViewId());
                                relatedLayout.addView(artistName);

                                relatedVideosInnerLayout.addView(relatedLayout);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Requests go through the queue held by the application object, which must be a Common for
        // this cast to work.
        RequestQueue requestQueue = ((Common) context.getApplicationContext()).getRequestQueue();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Picks add or remove from isFavourite at the time of the tap; with no stored user id it opens
     * the login screen and sends nothing.
     */
    public static void addFavRequest(JSONObject videoResponse, String videoId) {
        final JSONObject videoObject = videoResponse;
        final String videoIdStr = videoId;
        String userId = pref.getString("UserId", "");
        // Created on every call but shown only when a request is sent, and dismissed in both the
        // success and error listeners.
        final ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait..");
        dialog.setCanceledOnTouchOutside(false);

        String addRemove = (isFavourite == 1) ? "RemoveVideoAsFavorite" : "AddVideoAsFavorite";

        if (!userId.equals("")) {
            dialog.show();
            String favUrl = Common.getUrl() + "/Services/MixtapeService.svc/" + addRemove;
            JSONObject params = new JSONObject();
            try {
                params.put("accessKey", "YOUR_ACCESS_KEY");
                params.put("videoId", videoId);
                params.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, favUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        Log.e("responseForFavourite", response.toString());
                        JSONObject docResponse = response.getJSONObject("d");
                        String status = docResponse.getString("Response");
                        String message = docResponse.getString("Reason");
                        // On success the flag, icon and local table change together: unliking
                        // deletes the row by id, liking stores the full video JSON with its id so
                        // later showDetails lookups find it.
                        if (status.equalsIgnoreCase("success")) {
                            if (isFavourite == 1) {
                                isFavourite = 0;
                                likeImage.setImageResource(R.drawable.button_like_unselected);
                                DBHandler dbHandler = new DBHandler(context, null, null, 1);
                                dbHandler.deleteFavVideo(videoIdStr);
                            } else {
                                isFavourite = 1;
                                likeImage.setImageResource(R.drawable.button_like_selected);
                                DBModel model = new DBModel(videoObject.toString(), videoIdStr);
                                DBHandler dbHandler = new DBHandler(context, null, null, 1);
                                dbHandler.addFavVideos(model);
                            }
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }

                        // Checked whether or not the status was success, so a reply saying the
                        // video is already liked marks it liked and stores it locally, bringing
                        // the local table in line with the server.
                        if (message.contains("already added")) {
                            isFavourite = 1;
                            likeImage.setImageResource(R.drawable.button_like_selected);
                            DBModel model = new DBModel(videoObject.toString(), videoIdStr);
                            DBHandler dbHandler = new DBHandler(context, null, null, 1);
                            dbHandler.addFavVideos(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error leaves the flag, icon and local table as they
                    // were.
                    dialog.dismiss();
                    error.printStackTrace();
                }
            });
            RequestQueue requestQueue = ((Common) context.getApplicationContext()).getRequestQueue();
            requestQueue.add(jsonObjectRequest);
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // Marks that the like button opened the login screen.
            loginIntent.putExtra("intentCheck", "likeButton");
            context.startActivity(loginIntent);
        }

    }

    public static void playVideo(String videoUrl) {

        // Only spaces are escaped; other characters in the path reach Uri.parse unchanged.
        videoUrl = videoUrl.replace(" ", "%20");
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // the shared progress view is detached from wherever it was before joining the player
        // container.
        if (VideoPlayerActivity.progress.getParent() != null) {
            ((ViewGroup) VideoPlayerActivity.progress.getParent()).removeView(VideoPlayerActivity.progress);
        }
        TopFragment.videoBase.addView(VideoPlayerActivity.progress);
        VideoPlayerActivity.progress.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(videoUrl);
        TopFragment.videoView.setVideoURI(uri);
        // A new controller is built for each video and attached before playback starts.
        TopFragment.mediaController = new CustomMediaController(context);
        TopFragment.videoView.setMediaController(TopFragment.mediaController);
        TopFragment.videoView.start();
        // Hide the progress indicator once the video is prepared.
        TopFragment.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoPlayerActivity.progress.setVisibility(View.GONE);
            }
        });
    }
}
