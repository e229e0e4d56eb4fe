/*
 * Runs the full-screen player that drives the playback service purely through its static fields,
 * such as the song and recent queues, the queue index, the media player and the flags for playing,
 * recent mode, repeat and shuffle. A track is changed by stopping the service, rewriting those
 * fields and starting it again. A one-second SongTimer polls the same fields to refresh the title,
 * cover art, favourite state and timings. Favourites are looked up in the local fav_tracks table
 * and toggled through a JSON POST that then updates that table. Side panels for the track lists,
 * the options sheet and the playlist picker are hidden and shown by translation animations.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.PlayListFragment;
import com.ixlalia.mixtapes.util.Common;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both ad views, so onAdLoaded fires for either of them.
 */
public class MusicPlayerActivity extends AppCompatActivity implements MaxAdViewAdListener {

    /**
     * adView is the banner that starts GONE and becomes visible once any ad loads. mediumAdView is
     * the larger ad that the closeAd button slides off screen.
     */
    private MaxAdView adView, mediumAdView;
    ImageView homeButton;
    /**
     * Only SongTimer and the play-button handler set this icon. The timer rewrites it from
     * MusicService.IS_PLAYING every second, so a stale icon lasts at most one tick.
     */
    public static ImageView play_button;
    TextView trackTitle, artistName;
    ImageView albumImage;
    RelativeLayout optionsLayout;
    ImageView moreOptionButton;
    TextView cancelText;
    TextView currentTiming;
    TextView totalTiming;
    /**
     * Progress is measured in seconds, because the change listener multiplies it by 1000 before it
     * calls seekTo.
     */
    public static SeekBar songSeekBar;
    ImageView previousButton;
    ImageView nextButton;
    SeekBar volumeSeekbar;
    public static Context context;
    /**
     * Per-instance timer that runs one SongTimer every second from onCreate onward. onDestroy
     * cancels it.
     */
    Timer timer = new Timer();
    ImageView repeatButton;
    /**
     * Static lists holding one title TextView per queue entry, built by createPlayingList and
     * fetchRecentList. Row i in the list panel is taken from position i here, and tapping that row
     * plays queue index i.
     */
    public static List<TextView> playingTracksList = new ArrayList<>();
    public static List<TextView> recentTracksList = new ArrayList<>();
    TextView playingTrackView;
    TextView recentTrackText;
    /**
     * Container of the visible track rows. It is static, so it still holds whatever the last
     * screen assigned until onCreate reassigns it.
     */
    static LinearLayout trackListing;
    /**
     * Tab header currently chosen in the list panel. It stays null until onCreate assigns the
     * playing tab, after fetchRecentList has already run.
     */
    TextView selectedTextView;
    RelativeLayout trackListLayout;
    ImageView shuffleButton;
    ImageView closeAd;
    RelativeLayout baseSwipe;
    /**
     * Display density, used to turn dp sizes into pixels. With density 2.0, a 60dp row becomes 120
     * px and the 10dp left padding becomes 20 px. It must be set before createPlayingList or
     * fetchRecentList builds views.
     */
    static float scale;
    int screenWidth;
    int screenHeight;
    /**
     * Holds "UserId". An empty string, which is also the default, counts as logged out in every
     * check here.
     */
    static SharedPreferences pref;
    ImageView trackList;

    ImageView like_image;

    TextView favText;
    ImageView infoImage;
    TextView infoTitle;
    LinearLayout addToPlayListLayout;
    LinearLayout fragmentLayout;
    Button addPlaylistDoneButton;
    LinearLayout playlistLayout;
    static FragmentManager fragmentManager;
    LinearLayout shareLayout, commentLayout;
    /**
     * Read once in onCreate from the Album object of the track at the current index. The comment
     * and share actions use these values, and SongTimer does not refresh them when the track
     * changes.
     */
    String album, albumId, RefId;
    LinearLayout favLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        like_image = findViewById(R.id.like_image);
        // Assigned before any handler or requestTrackFav reads "UserId" from it.
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        baseSwipe = (RelativeLayout) findViewById(R.id.playerLayout);
        closeAd = findViewById(R.id.closeAd);
        // Slides the medium ad and its close button down by a full screen height, which moves both
        // out of view. No code here brings them back.
        closeAd.setOnClickListener(v -> {

            mediumAdView.animate().translationY(screenHeight);
            closeAd.animate().translationY(screenHeight);

        });
        fragmentManager = getSupportFragmentManager();
        // The screen size is used as the off-screen offset for every hidden panel: the options
        // sheet down, the track list right and the playlist picker up.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        scale = getResources().getDisplayMetrics().density;
        songSeekBar = (SeekBar) findViewById(R.id.songSeekBar);
        // Tints both bars' track and thumb with the same accent colour used to highlight the
        // selected tab and the current track.
        songSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#00c8ff"), PorterDuff.Mode.SRC_IN);
        songSeekBar.getThumb().setColorFilter(Color.parseColor("#00c8ff"), PorterDuff.Mode.SRC_IN);
        volumeSeekbar = (SeekBar) findViewById(R.id.volumeSeekbar);
        volumeSeekbar.getProgressDrawable().setColorFilter(Color.parseColor("#00c8ff"), PorterDuff.Mode.SRC_IN);
        volumeSeekbar.getThumb().setColorFilter(Color.parseColor("#00c8ff"), PorterDuff.Mode.SRC_IN);
        // The list-building methods create their TextViews with MusicService.musicContext, so it
        // is set here, before fetchRecentList and createPlayingList run.
        MusicService.musicContext = getApplicationContext();
        initVolumeSeekBar();
        homeButton = (ImageView) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(v -> {
            finish();
        });
        trackTitle = (TextView) findViewById(R.id.trackTitle);
        artistName = (TextView) findViewById(R.id.artistName);
        artistName.setSelected(true);
        albumImage = (ImageView) findViewById(R.id.albumImage);
        SharedPreferences sharedPrefs = getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);

        // When no value is stored, EXPIRE defaults to true and the ads are loaded. Only an
        // explicit false skips loading.
        boolean isExpire = sharedPrefs.getBoolean("EXPIRE", true);
        if (isExpire) {
            adView = findViewById(R.id.adView);
            // The banner is hidden right after its load starts. It becomes visible only in
            // onAdLoaded.
            adView.loadAd();
            adView.setVisibility(View.GONE);
            adView.setListener(this);
            adView.setRevenueListener(Common.adRevenueListener);
            mediumAdView = findViewById(R.id.adViewNative);
            mediumAdView.setListener(this);
            mediumAdView.setRevenueListener(Common.adRevenueListener);
            mediumAdView.loadAd();
        } else {
            // In this branch adView is still looked up, because onDestroy calls destroy on it
            // whenever it is non-null.
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            // Loads nothing, but the close-ad button still slides it away
            mediumAdView = findViewById(R.id.adViewNative);
        }

        // recentTrackText must be found before fetchRecentList, because that method attaches the
        // click listener for the recent tab to it.
        playingTrackView = (TextView) findViewById(R.id.playingTrackView);
        recentTrackText = (TextView) findViewById(R.id.recentTrackText);
        fetchRecentList();
        playingTrackView.setTextColor(Color.parseColor("#00c8ff"));
        // Marks the playing tab as chosen. fetchRecentList has already run, so its immediate
        // recent-tab rebuild was skipped.
        selectedTextView = playingTrackView;
        // Switches the list panel to the playing queue. It recolours both headers and rebuilds one
        // 60dp bordered row around each stored TextView.
        playingTrackView.setOnClickListener(v -> {
            selectedTextView = playingTrackView;
            playingTrackView.setTextColor(Color.parseColor("#00c8ff"));
            recentTrackText.setTextColor(Color.parseColor("#ffffff"));
            trackListing.removeAllViews();
            for (int i = 0; i < playingTracksList.size(); i++) {
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * scale));
                LinearLayout layout_border = new LinearLayout(getApplicationContext());
                int finalI = i;
                // Tapping a row restarts playback at that queue index in playing-queue mode.
                layout_border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sequence stops the service, clears its seek bar link, resets the
                        // local bar, stores the new index, cancels the service timer and clears
                        // recent mode. It then stops and starts the service and marks it as
                        // playing.
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = false;
                        MusicService.backgroundSeekBar = null;
                        songSeekBar.setProgress(0);
                        songSeekBar.setSecondaryProgress(0);
                        MusicService.queueIndex = finalI;
                        try {
                            // The service timer may be null or already cancelled. Any exception is
                            // swallowed so that the restart still goes ahead.
                            MusicService.timer.purge();
                            MusicService.timer.cancel();
                        } catch (Exception es) {

                        }
                        MusicService.isRecent = false;
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = true;
                    }
                });
                layout_border.setLayoutParams(lp_textview_track);
                layout_border.setBackgroundResource(R.drawable.track_cell_bg);
                // An Android View can have only one parent, and addView throws
                // IllegalStateException for a view that already has one. The stored TextView is
                // therefore detached from its previous row first.
                if (playingTracksList.get(i).getParent() != null) {
                    ((ViewGroup) playingTracksList.get(i).getParent()).removeView(playingTracksList.get(i));
                }
                layout_border.addView(playingTracksList.get(i));
                trackListing.addView(layout_border);
            }
        });
        infoTitle = findViewById(R.id.infoTitleAlbum);
        infoImage = findViewById(R.id.infoImageAlbum);
        // This always reads songsQueue, even in recent mode. If anything fails, such as a null
        // queue, an index out of range or a missing key, the views keep their layout defaults and
        // album, albumId and RefId stay null.
        try {
            JSONObject trackJson = MusicService.songsQueue.get(MusicService.queueIndex);
            String currentPlayingTrackTitle = trackJson.getString("TrackTitle");
            JSONObject albumJson = trackJson.getJSONObject("Album");
            album = albumJson.getString("Title");
            albumId = albumJson.getString("Id");
            RefId = albumJson.getString("RefId");
            String currentPlayingTrackImage = albumJson.getString("CoverImageName");
            trackTitle.setText(currentPlayingTrackTitle);
            artistName.setText(album);
            // The same cover URL is loaded into both the main art and the info image, with a
            // placeholder shown while each loads.
            Picasso.with(getApplicationContext()).load(currentPlayingTrackImage).placeholder(R.drawable.place_holder).into(albumImage);
            Picasso.with(getApplicationContext()).load(currentPlayingTrackImage).placeholder(R.drawable.place_holder).into(infoImage);

            infoTitle.setText(currentPlayingTrackTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTiming = (TextView) findViewById(R.id.currentTiming);
        totalTiming = (TextView) findViewById(R.id.totalTiming);


        optionsLayout = (RelativeLayout) findViewById(R.id.optionsLayout);
        // Swallows taps so they don't reach the views behind the options sheet
        optionsLayout.setOnClickListener(v -> {
        });

        // The options sheet starts pushed down by a full screen height. The more-options button
        // brings it back to 0 and Cancel pushes it down again.
        optionsLayout.animate().translationY(screenHeight);
        moreOptionButton = (ImageView) findViewById(R.id.moreOptionButton);
        moreOptionButton.setOnClickListener(v -> {
            optionsLayout.animate().translationY(0);
        });
        cancelText = (TextView) findViewById(R.id.cancelText);
        cancelText.setOnClickListener(v -> {
            optionsLayout.animate().translationY(screenHeight);
        });
        // Only user drags seek the player. Programmatic setProgress calls, such as the resets to 0
        // before a restart, do not feed back into seekTo.
        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MusicService.mPlayer != null && fromUser) {
                    // Converts seconds to milliseconds. Progress 90 becomes seekTo(90000).
                    MusicService.mPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        play_button = (ImageView) findViewById(R.id.play_button);
        // If the service is not playing when the screen opens, it is started and the pause icon is
        // shown. The first SongTimer tick runs with no delay and sets the icon from IS_PLAYING in
        // either case.
        if (!MusicService.IS_PLAYING) {
            startService(new Intent(getApplicationContext(), MusicService.class));
            MusicService.IS_PLAYING = true;
            play_button.setImageResource(R.drawable.pause_track);
        } else {
            play_button.setImageResource(R.drawable.play_track);
        }
        // Pauses or resumes the service's player directly and flips IS_PLAYING, without restarting
        // the service. This relies on mPlayer being non-null.
        play_button.setOnClickListener(v -> {
            if (!MusicService.IS_PLAYING) {
                MusicService.mPlayer.start();
                MusicService.IS_PLAYING = true;
                play_button.setImageResource(R.drawable.pause_track);
            } else {
                MusicService.mPlayer.pause();
                MusicService.IS_PLAYING = false;
                play_button.setImageResource(R.drawable.play_track);

            }
        });
        // Zero delay and a 1000 ms period. Each run posts its UI work to the main thread through
        // runOnUiThread.
        timer.scheduleAtFixedRate(new SongTimer(), 0, 1000);

        previousButton = (ImageView) findViewById(R.id.previousButton);
        previousButton.setOnClickListener(v -> {
            // At the first track, the button does nothing and does not wrap around.
            if (MusicService.queueIndex == 0) {
                return;
            }
            // Same restart sequence as a row tap, with the index moved back by one. isRecent is
            // left unchanged, so the step stays within the current queue.
            stopService(new Intent(getApplicationContext(), MusicService.class));
            MusicService.IS_PLAYING = false;
            MusicService.backgroundSeekBar = null;
            songSeekBar.setProgress(0);
            songSeekBar.setSecondaryProgress(0);
            MusicService.queueIndex--;
            try {
                MusicService.timer.purge();
                MusicService.timer.cancel();
            } catch (Exception es) {

            }
            stopService(new Intent(getApplicationContext(), MusicService.class));
            startService(new Intent(getApplicationContext(), MusicService.class));
            MusicService.IS_PLAYING = true;
        });

        nextButton = (ImageView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {
            // Uses the size of whichever queue is active. With 5 tracks, index 4 is the last one
            // and the button returns without doing anything.
            int current_size = !MusicService.isRecent ? MusicService.songsQueue.size() : MusicService.recentSongsQueue.size();
            if (MusicService.queueIndex == (current_size - 1)) {
                return;
            }
            stopService(new Intent(getApplicationContext(), MusicService.class));
            MusicService.IS_PLAYING = false;
            MusicService.backgroundSeekBar = null;
            songSeekBar.setProgress(0);
            songSeekBar.setSecondaryProgress(0);
            MusicService.queueIndex++;
            try {
                MusicService.timer.purge();
                MusicService.timer.cancel();
            } catch (Exception es) {

            }
            stopService(new Intent(getApplicationContext(), MusicService.class));
            // The old player is released before the service is started again. Unlike the previous
            // button, this relies on mPlayer being non-null here.
            MusicService.mPlayer.release();
            startService(new Intent(getApplicationContext(), MusicService.class));
            MusicService.IS_PLAYING = true;

        });
        repeatButton = (ImageView) findViewById(R.id.repeatButton);
        // repeatStatus: 0 = off, 1 = repeat one, 2 = repeat all
        if (MusicService.repeatStatus == 0) {
            repeatButton.setImageResource(R.drawable.repeat_off);
        } else if (MusicService.repeatStatus == 1) {
            repeatButton.setImageResource(R.drawable.repeat_one);
        } else if (MusicService.repeatStatus == 2) {
            repeatButton.setImageResource(R.drawable.repeat_on);
        }
        // Each tap advances the mode in a cycle, 0 to 1 to 2 and back to 0, and updates the icon
        // to match.
        repeatButton.setOnClickListener(v -> {
            if (MusicService.repeatStatus == 0) {
                MusicService.repeatStatus = 1;
                repeatButton.setImageResource(R.drawable.repeat_one);
            } else if (MusicService.repeatStatus == 1) {
                MusicService.repeatStatus = 2;
                repeatButton.setImageResource(R.drawable.repeat_on);
            } else if (MusicService.repeatStatus == 2) {
                MusicService.repeatStatus = 0;
                repeatButton.setImageResource(R.drawable.repeat_off);
            }
        });

        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentLayout.setOnClickListener(v -> {
            // A logged-in user opens the comment screen for the album read in onCreate. Anyone
            // else is sent to login with the same "likeButton" tag that the favourite and playlist
            // actions use.
            if (!pref.getString("UserId", "").equals("")) {
                Intent intent = new Intent(getApplicationContext(), AddMixtapeComment.class);
                intent.putExtra("albumId", albumId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("intentCheck", "likeButton");
                startActivity(intent);
            }
        });

        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        // Builds a plain-text share message from the album title and RefId captured in onCreate,
        // and offers it through the system chooser.
        shareLayout.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout '" + album + "' \n https://www.tracks-portal.example/Main/Details?refId=" + RefId + " \n @ \nhttps://play.google.com/store/apps/details?id=com.ixlalia.mixtapes&hl=en");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            startActivity(Intent.createChooser(sendIntent, "Share using"));
        });

        // Takes the Id of the current track from whichever queue is active. It stays null if the
        // Id is missing.
        String trackId = null;
        try {
            if (MusicService.isRecent) {
                trackId = MusicService.recentSongsQueue.get(MusicService.queueIndex).getString("Id");
            } else {
                trackId = MusicService.songsQueue.get(MusicService.queueIndex).getString("Id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DBHandler db = new DBHandler(getApplicationContext(), null,
                null, 1);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // String.valueOf of a null id gives the string "null", so a missing id looks up that
        // literal value and usually finds nothing.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM fav_tracks WHERE track_id = ?;", new String[]{String.valueOf(trackId)});
        cursor.moveToFirst();
        int isFav = 0;
        // Any returned row whose track_id equals the id marks the track as a favourite. Duplicate
        // rows leave isFav at 1.
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("track_id")) != null) {
                if (cursor.getString(cursor.getColumnIndex("track_id")).equals(trackId)) {
                    isFav = 1;
                }
            }
            cursor.moveToNext();
        }

        sqLiteDatabase.close();

        favText = findViewById(R.id.favText);
        // Sets the label and heart icon from the local table. requestTrackFav and SongTimer update
        // them later.
        if (isFav == 1) {
            favText.setText("Remove From Favotite");
            like_image.setImageResource(R.drawable.button_like_selected);
        } else {
            favText.setText("Add to Favotite");
            like_image.setImageResource(R.drawable.button_like_unselected);
        }
        favLayout = findViewById(R.id.favLayout);
        favLayout.setOnClickListener(v -> {
            requestTrackFav();
        });

        // Assigned only now, after fetchRecentList. That method reaches trackListing in onCreate
        // only through its recent-tab branch, which was skipped.
        trackListing = (LinearLayout) findViewById(R.id.trackListing);
        // Builds both title lists from the service queues, now that scale and musicContext are
        // set.
        createPlayingList();
        trackListLayout = (RelativeLayout) findViewById(R.id.trackListLayout);
        // The list panel starts pushed right by one screen width. trackListShown records which of
        // the two positions it is in.
        trackListLayout.animate().translationX(screenWidth);
        trackList = findViewById(R.id.trackList);
        trackList.setOnClickListener(v -> {
            if (trackListShown) {
                trackListLayout.animate().translationX(screenWidth);
                trackListShown = false;
            } else {
                // Each time the panel opens, the rows are rebuilt for the mode that is actually
                // playing, whichever tab was last chosen.
                trackListing.removeAllViews();
                updateTracksView();
                trackListLayout.animate().translationX(0);
                trackListShown = true;
            }
        });

        addToPlayListLayout = findViewById(R.id.addToPlayListLayout);
        // The playlist picker starts pushed up by one screen height. It slides to 0 on open and
        // back up on Done.
        addToPlayListLayout.animate().translationY(-screenHeight);
        fragmentLayout = findViewById(R.id.fragmentLayout);

        playlistLayout = findViewById(R.id.playlistLayout);
        playlistLayout.setOnClickListener(v -> {
            // A logged-out user is sent to login. Otherwise a new PlayListFragment replaces the
            // panel contents, with checkIntent "player" and the current track's Id.
            if (pref.getString("UserId", "").equalsIgnoreCase("")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("intentCheck", "likeButton");
                startActivity(intent);
            } else {
                addToPlayListLayout.animate().translationY(0);
                Fragment fragment = new PlayListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("checkIntent", "player");

                // If the Id cannot be read, the bundle has no "trackId" entry and the fragment
                // receives only checkIntent.
                if (MusicService.isRecent) {
                    try {
                        bundle.putString("trackId", MusicService.recentSongsQueue.get(MusicService.queueIndex).getString("Id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        bundle.putString("trackId", MusicService.songsQueue.get(MusicService.queueIndex).getString("Id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                fragment.setArguments(bundle);

                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragmentLayout, fragment)
                        .commit();

            }
        });
        addPlaylistDoneButton = findViewById(R.id.addPlaylistDoneButton);
        addPlaylistDoneButton.setOnClickListener(v -> {
            addToPlayListLayout.animate().translationY(-screenHeight);
        });


        shuffleButton = findViewById(R.id.shuffleButton);
        shuffleButton.setOnClickListener(v -> {
            // Only flips the shared flag and the icon. Playback is not restarted.
            if (MusicService.isShuffle) {
                MusicService.isShuffle = false;
                shuffleButton.setImageResource(R.drawable.shuffle_off);
            } else {
                shuffleButton.setImageResource(R.drawable.shuffle_on);
                MusicService.isShuffle = true;
            }
        });
    }

    /**
     * Toggles the current track's favourite state. It checks fav_tracks locally to choose add or
     * remove, POSTs to the remote service and, on success, mirrors the change in fav_tracks and
     * the UI. A logged-out user is sent to login instead, with no request.
     */
    public void requestTrackFav() {
        String trackId = null;
        try {
            if (MusicService.isRecent) {
                trackId = MusicService.recentSongsQueue.get(MusicService.queueIndex).getString("Id");
            } else {
                trackId = MusicService.songsQueue.get(MusicService.queueIndex).getString("Id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DBHandler db = new DBHandler(getApplicationContext(), null,
                null, 1);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Same local lookup as in onCreate. Its result alone decides which remote method is
        // called.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM fav_tracks WHERE track_id = ?;", new String[]{String.valueOf(trackId)});
        cursor.moveToFirst();
        int isFav = 0;
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("track_id")) != null) {
                if (cursor.getString(cursor.getColumnIndex("track_id")).equals(trackId)) {
                    isFav = 1;
                }
            }
            cursor.moveToNext();
        }
        sqLiteDatabase.close();
        // Toggle: remove if already a favourite, otherwise add
        String methodName;
        if (isFav == 1) {
            methodName = "RemoveTrackAsFavorite";
        } else {
            methodName = "AddTrackAsFavorite";
        }
        String userId = pref.getString("UserId", "");
        // The dialog is created on every call but shown only in the logged-in branch. Both the
        // response and the error callback dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);

        if (!userId.equals("")) {
            progressDialog.show();

            // The method name becomes the last path segment of the endpoint, so the add and remove
            // calls differ only in the URL.
            String url = Common.getUrl() + "/Services/MixtapeService.svc/" + methodName;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                jsonObject.put("trackId", trackId);
                jsonObject.put("userId", userId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // trackId is reassigned inside the try block, so it is not effectively final. The
            // callbacks therefore capture this final copy instead.
            String finalTrackId = trackId;
            JsonObjectRequest favouriteRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        Log.e("responseForFavourite", response.toString());
                        // Expects the result wrapped under "d", with "Response" and "Reason"
                        // strings. A missing key throws and is caught below, and then neither the
                        // table nor the UI changes.
                        JSONObject result = response.getJSONObject("d");
                        String responce = result.getString("Response");
                        String reason = result.getString("Reason");

                        // Only a "success" response, in any case, changes state. The branch
                        // follows the method chosen before the request, so the local row is added
                        // or deleted to match it.
                        if (responce.equalsIgnoreCase("success")) {
                            if (methodName.equalsIgnoreCase("AddTrackAsFavorite")) {
                                DBModel dbModel = null;
                                if (MusicService.isRecent) {
                                    // The stored record is the full JSON of the queue entry at the
                                    // current index, with the track id as its key column.
                                    dbModel = new DBModel(MusicService.recentSongsQueue.get(MusicService.queueIndex).toString(), finalTrackId);
                                } else {
                                    dbModel = new DBModel(MusicService.songsQueue.get(MusicService.queueIndex).toString(), finalTrackId);
                                }
                                DBHandler dbHandler = new DBHandler(getApplicationContext(), null,
                                        null, 1);
                                dbHandler.addDataFavTrack(dbModel);

                                favText.setText("Remove From Favotites");
                                like_image.setImageResource(R.drawable.button_like_selected);
                            } else {
                                DBHandler dbHandler = new DBHandler(getApplicationContext(), null,
                                        null, 1);
                                dbHandler.deleteFavTracks(finalTrackId);
                                favText.setText("Add to Favotites");
                                like_image.setImageResource(R.drawable.button_like_unselected);
                            }
                        }
                        // Server already has it as a favourite: sync the local table
                        if (reason.contains("already added")) {
                            // This runs whatever the value of Response. A Reason such as "Track
                            // already added" stores the current entry locally even though the
                            // label and icon are left as they were.
                            DBModel dbModel = MusicService.isRecent
                                    ? new DBModel(MusicService.recentSongsQueue.get(MusicService.queueIndex).toString(), finalTrackId)
                                    : new DBModel(MusicService.songsQueue.get(MusicService.queueIndex).toString(), finalTrackId);
                            DBHandler dbHandler = new DBHandler(getApplicationContext(), null,
                                    null, 1);
                            dbHandler.addDataFavTrack(dbModel);
                        }

                    } catch (Exception e) {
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
            // A new request queue is created on every call, and the request is added to it.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext(), null);
            requestQueue.add(favouriteRequest);
        } else {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("intentCheck", "likeButton");
            startActivity(intent);
        }
    }

    /**
     * Reloads the recent queue from the local table into a fresh list, rebuilds its title
     * TextViews and wires the recent tab. If the recent tab is currently chosen, it also rebuilds
     * the visible rows.
     */
    public void fetchRecentList() {
        MusicService.recentSongsQueue = new ArrayList<>();
        recentTracksList.clear();

        DBHandler db = new DBHandler(this, null,
                null, 1);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Returns the 20 rows with the highest _id first, so recent index 0 is the newest entry.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM recent_tracks_table order by _id desc LIMIT 20;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows with null data or data that is not valid JSON are skipped, so the queue can
            // hold fewer than the rows returned.
            if (cursor.getString(cursor.getColumnIndex("recent_tracks_data")) != null) {
                try {
                    MusicService.recentSongsQueue.add(new JSONObject(cursor.getString(cursor.getColumnIndex("recent_tracks_data"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        sqLiteDatabase.close();
        for (int i = 0; i < MusicService.recentSongsQueue.size(); i++) {
            try {
                String title = MusicService.recentSongsQueue.get(i).getString("TrackTitle");
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                TextView textView = new TextView(MusicService.musicContext);
                textView.setPadding((int) (10 * MusicPlayerActivity.scale), 0, 0, 0);
                textView.setTextSize(14);
                textView.setLayoutParams(lp_textview_track);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The entry is highlighted only when recent mode is active and its index is the
                // one playing. In the playing-queue mode every recent title is drawn black.
                if (MusicService.queueIndex == i && MusicService.isRecent) {
                    textView.setTextColor(Color.parseColor("#00c8ff"));
                } else {
                    textView.setTextColor(Color.parseColor("#000000"));
                }
                textView.setText(title);
                MusicPlayerActivity.recentTracksList.add(textView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Mirrors the playing-tab listener, but each row tap restarts the service in recent mode
        // at that recent index.
        recentTrackText.setOnClickListener(v -> {
            selectedTextView = recentTrackText;
            recentTrackText.setTextColor(Color.parseColor("#00c8ff"));
            playingTrackView.setTextColor(Color.parseColor("#ffffff"));
            trackListing.removeAllViews();
            for (int i = 0; i < recentTracksList.size(); i++) {
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * MusicPlayerActivity.scale));
                LinearLayout layout_border = new LinearLayout(getApplicationContext());
                int finalI = i;
                layout_border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = false;
                        MusicService.backgroundSeekBar = null;
                        songSeekBar.setProgress(0);
                        songSeekBar.setSecondaryProgress(0);
                        MusicService.queueIndex = finalI;
                        try {
                            MusicService.timer.purge();
                            MusicService.timer.cancel();
                        } catch (Exception es) {

                        }
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = true;
                        MusicService.isRecent = true;

                    }
                });
                layout_border.setLayoutParams(lp_textview_track);
                layout_border.setBackgroundResource(R.drawable.track_cell_bg);
                if (recentTracksList.get(i).getParent() != null) {
                    ((ViewGroup) recentTracksList.get(i).getParent()).removeView(recentTracksList.get(i));
                }
                layout_border.addView(recentTracksList.get(i));
                trackListing.addView(layout_border);
            }
        });
        // In onCreate this is false, because selectedTextView is still null. After that, a reload
        // while the recent tab is chosen immediately shows the new rows.
        if (selectedTextView == recentTrackText) {
            trackListing.removeAllViews();
            for (int i = 0; i < recentTracksList.size(); i++) {
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * MusicPlayerActivity.scale));
                LinearLayout layout_border = new LinearLayout(getApplicationContext());
                int finalI = i;
                layout_border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = false;
                        MusicService.backgroundSeekBar = null;
                        songSeekBar.setProgress(0);
                        songSeekBar.setSecondaryProgress(0);
                        MusicService.queueIndex = finalI;
                        try {
                            MusicService.timer.purge();
                            MusicService.timer.cancel();
                        } catch (Exception es) {

                        }
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.isRecent = true;
                        MusicService.IS_PLAYING = true;
                    }
                });
                layout_border.setLayoutParams(lp_textview_track);
                layout_border.setBackgroundResource(R.drawable.track_cell_bg);
                if (recentTracksList.get(i).getParent() != null) {
                    ((ViewGroup) recentTracksList.get(i).getParent()).removeView(recentTracksList.get(i));
                }
                layout_border.addView(recentTracksList.get(i));
                trackListing.addView(layout_border);
            }
        }
    }


    /**
     * Rebuilds both static title lists from MusicService's queues. A null queue gives an empty
     * list, and an entry without TrackTitle is skipped silently. It is static, so it depends on
     * scale and musicContext having been set earlier.
     */
    public static void createPlayingList() {
        List<JSONObject> playingQueue = MusicService.songsQueue;
        playingTracksList.clear();
        if (playingQueue != null) {
            for (int i = 0; i < playingQueue.size(); i++) {
                try {
                    String title = playingQueue.get(i).getString("TrackTitle");
                    LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    TextView textView = new TextView(MusicService.musicContext);
                    textView.setPadding((int) (10 * MusicPlayerActivity.scale), 0, 0, 0);
                    textView.setTextSize(14);
                    textView.setLayoutParams(lp_textview_track);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // The current track is highlighted in the playing list only when not in recent
                    // mode. In the recent loop below, the condition is the opposite.
                    if (MusicService.queueIndex == i && !MusicService.isRecent) {
                        textView.setTextColor(Color.parseColor("#00c8ff"));
                    } else {
                        textView.setTextColor(Color.parseColor("#000000"));
                    }
                    textView.setText(title);
                    MusicPlayerActivity.playingTracksList.add(textView);

                } catch (Exception e) {
                }
            }
        }
        List<JSONObject> recentQueue = MusicService.recentSongsQueue;
        recentTracksList.clear();
        if (recentQueue != null) {
            for (int i = 0; i < recentQueue.size(); i++) {
                try {
                    String title = recentQueue.get(i).getString("TrackTitle");
                    LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    TextView textView = new TextView(MusicService.musicContext);
                    textView.setPadding((int) (10 * MusicPlayerActivity.scale), 0, 0, 0);
                    textView.setTextSize(14);
                    textView.setLayoutParams(lp_textview_track);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    if (MusicService.queueIndex == i && MusicService.isRecent) {
                        textView.setTextColor(Color.parseColor("#00c8ff"));
                    } else {
                        textView.setTextColor(Color.parseColor("#000000"));
                    }
                    textView.setText(title);
                    MusicPlayerActivity.recentTracksList.add(textView);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows the list that matches the active playback mode and recolours the headers. It does not
     * change selectedTextView. It reuses the existing TextViews, so highlight colours stay as
     * createPlayingList or fetchRecentList last set them.
     */
    public void updateTracksView() {
        trackListing.removeAllViews();
        if (!MusicService.isRecent) {
            playingTrackView.setTextColor(Color.parseColor("#00c8ff"));
            recentTrackText.setTextColor(Color.parseColor("#ffffff"));
            for (int i = 0; i < playingTracksList.size(); i++) {
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * scale));
                // Playing-queue rows are created with the service context. Recent rows below use
                // the application context.
                LinearLayout layout_border = new LinearLayout(MusicService.musicContext);
                int finalI = i;
                layout_border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = false;
                        MusicService.backgroundSeekBar = null;
                        songSeekBar.setProgress(0);
                        songSeekBar.setSecondaryProgress(0);
                        MusicService.queueIndex = finalI;
                        try {
                            MusicService.timer.purge();
                            MusicService.timer.cancel();
                        } catch (Exception es) {

                        }
                        // Clears recent mode before the restart, so the tapped index is read
                        // against songsQueue.
                        MusicService.isRecent = false;

                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = true;
                    }
                });
                layout_border.setLayoutParams(lp_textview_track);
                layout_border.setBackgroundResource(R.drawable.track_cell_bg);
                if (playingTracksList.get(i).getParent() != null) {
                    ((ViewGroup) playingTracksList.get(i).getParent()).removeView(playingTracksList.get(i));
                }
                layout_border.addView(playingTracksList.get(i));
                trackListing.addView(layout_border);
            }
        } else {
            recentTrackText.setTextColor(Color.parseColor("#00c8ff"));
            playingTrackView.setTextColor(Color.parseColor("#ffffff"));
            for (int i = 0; i < recentTracksList.size(); i++) {
                LinearLayout.LayoutParams lp_textview_track = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * scale));
                LinearLayout layout_border = new LinearLayout(getApplicationContext());
                int finalI = i;
                layout_border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = false;
                        MusicService.backgroundSeekBar = null;
                        songSeekBar.setProgress(0);
                        songSeekBar.setSecondaryProgress(0);
                        MusicService.queueIndex = finalI;
                        try {
                            MusicService.timer.purge();
                            MusicService.timer.cancel();
                        } catch (Exception es) {

                        }
                        // Sets recent mode before the restart, so the tapped index is read against
                        // recentSongsQueue.
                        MusicService.isRecent = true;
                        stopService(new Intent(getApplicationContext(), MusicService.class));
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        MusicService.IS_PLAYING = true;
                    }
                });
                layout_border.setLayoutParams(lp_textview_track);
                layout_border.setBackgroundResource(R.drawable.track_cell_bg);
                if (recentTracksList.get(i).getParent() != null) {
                    ((ViewGroup) recentTracksList.get(i).getParent()).removeView(recentTracksList.get(i));
                }
                layout_border.addView(recentTracksList.get(i));
                trackListing.addView(layout_border);
            }
        }
    }

    /**
     * Tracks whether the list panel is on screen. It starts false to match the off-screen
     * translation set in onCreate.
     */
    boolean trackListShown = false;

    /**
     * Set only by initVolumeSeekBar. dispatchKeyEvent uses it for volume keys, so it stays null if
     * the lookup there failed.
     */
    private AudioManager audioManager = null;

    /**
     * Matches the slider's range and position to the music stream's volume. Every change,
     * including the setProgress calls from the key handler, is written back to the stream with no
     * flags.
     */
    private void initVolumeSeekBar() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // With a maximum of 15 and a current volume of 7, the bar gets max 15 and progress 7,
            // so each slider step is one volume step.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Refreshes the player UI (track info, favourite state, timings) once per second
    public class SongTimer extends TimerTask {
        @Override
        public void run() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When playing, shows the pause icon and refreshes track details. When
                        // paused or stopped, only the play icon and the timings are updated.
                        if (MusicService.IS_PLAYING) {
                            play_button.setImageResource(R.drawable.pause_track);

                            try {
                                JSONObject trackJson;

                                // Reads the entry at the shared index from whichever queue is
                                // active, so it follows changes the service makes on its own.
                                if (MusicService.isRecent) {
                                    trackJson = MusicService.recentSongsQueue.get(MusicService.queueIndex);
                                } else {
                                    trackJson = MusicService.songsQueue.get(MusicService.queueIndex);
                                }

                                String currentPlayingTrackTitle = trackJson.getString("TrackTitle");


                                // Only refresh when the service has moved to another track
                                if (!trackTitle.getText().toString().equalsIgnoreCase(currentPlayingTrackTitle.trim())) {
                                    // Every field shown for the track is replaced together.
                                    // updateTracksView then redraws the list for the current mode.
                                    Log.d("chedckString", currentPlayingTrackTitle + "--" + trackTitle.getText().toString());

                                    JSONObject albumJson = trackJson.getJSONObject("Album");
                                    String trackId = trackJson.getString("Id");
                                    String currentPlayingTrackAlbum = albumJson.getString("Title");
                                    String currentPlayingTrackImage = albumJson.getString("CoverImageName");

                                    infoTitle.setText(currentPlayingTrackTitle);
                                    trackTitle.setText(currentPlayingTrackTitle);
                                    artistName.setText(currentPlayingTrackAlbum);
                                    Picasso.with(getApplicationContext()).load(currentPlayingTrackImage).placeholder(R.drawable.place_holder).into(albumImage);
                                    Picasso.with(getApplicationContext()).load(currentPlayingTrackImage).placeholder(R.drawable.place_holder).into(infoImage);
                                    updateTracksView();

                                    DBHandler db = new DBHandler(getApplicationContext(), null,
                                            null, 1);
                                    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                                    // Repeats the favourite lookup for the new track, so the heart
                                    // reflects fav_tracks after automatic track changes too.
                                    Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM fav_tracks WHERE track_id = ?;", new String[]{trackId});
                                    cursor.moveToFirst();
                                    int isFav = 0;
                                    while (!cursor.isAfterLast()) {
                                        if (cursor.getString(cursor.getColumnIndex("track_id")) != null) {
                                            if (cursor.getString(cursor.getColumnIndex("track_id")).equals(trackId)) {
                                                isFav = 1;
                                            }
                                        }
                                        cursor.moveToNext();
                                    }
                                    sqLiteDatabase.close();

                                    if (isFav == 1) {
                                        favText.setText("Remove From Favotite");
                                        like_image.setImageResource(R.drawable.button_like_selected);
                                    } else {
                                        favText.setText("Add to Favotite");
                                        like_image.setImageResource(R.drawable.button_like_unselected);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            play_button.setImageResource(R.drawable.play_track);
                        }
                        // totalSongLength is in milliseconds. For example, 215000 gives 215
                        // seconds, which is 3 minutes and 35 seconds, shown as "03:35".
                        int total_min = (MusicService.totalSongLength / 1000) / 60;
                        int total_sec = (MusicService.totalSongLength / 1000) % 60;
                        // The "00" pattern pads single digits, so 5 becomes "05". Minutes above 99
                        // print with three digits.
                        DecimalFormat format = new DecimalFormat("00");
                        String total_min_text = format.format(total_min);
                        String total_sec_text = format.format(total_sec);
                        totalTiming.setText(total_min_text + ":" + total_sec_text);
                        int elapsed_min = 0;
                        int elapsed_sec = 0;
                        try {
                            // The position in minutes and seconds, e.g. position 125400 → "02:05".
                            // If the player is absent or throws, both stay 0 and show "00:00".
                            elapsed_min = (MusicService.mPlayer.getCurrentPosition() / 1000) / 60;
                            elapsed_sec = (MusicService.mPlayer.getCurrentPosition() / 1000) % 60;
                        } catch (Exception ex) {
                        }
                        String current_min = format.format(elapsed_min);
                        String current_sec = format.format(elapsed_sec);
                        currentTiming.setText(current_min + ":" + current_sec);
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad views are destroyed and the screen's timer stopped, so no tick updates a closed
        // screen.
        if (adView != null) {
            adView.destroy();
        }
        if (mediumAdView != null) {
            mediumAdView.destroy();
        }
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // Whichever ad view finished loading, this reveals the banner.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {

    }

    @Override
    public void onAdExpanded(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(@NonNull MaxAd ad) {

    }

    // Hardware volume keys drive the music stream and keep the on-screen slider in sync
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only the key-down event changes the volume, by one step. Both down and up are
                // consumed with true, so the system does not apply its own change as well. With a
                // volume of 7, one press of volume up sets 8 and moves the slider to 8.
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
                    volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
                    volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            default:
                // All other keys take the default handling.
                return super.dispatchKeyEvent(event);
        }
    }
}
