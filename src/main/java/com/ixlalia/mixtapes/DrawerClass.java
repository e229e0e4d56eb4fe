/*
 * Wraps every subclass screen in a shared navigation drawer that also holds a mini music player,
 * so subclasses call setContentView with their own layout and get the drawer around it.
 * setContentView inflates the drawer layout, wires each drawer entry to MainActivity (setting the
 * static MainActivity.checkTab first) or to another activity, and wires the player controls to
 * static state in MusicService. A Timer started there ticks every 100 ms and copies MusicService
 * and Common flags into the views on the UI thread. The ActionBarDrawerToggle built there is used
 * by the lifecycle and menu overrides below, and setDrawableToggle can swap it for one with a back
 * arrow.
 */
package com.ixlalia.mixtapes;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.util.Common;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DrawerClass extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * fullLayout is the inflated root; drawerLayout and mDrawerLayout are both looked up by the
     * same id, so they refer to the same view.
     */
    DrawerLayout fullLayout, drawerLayout;
    public  FrameLayout frameLayout;
    DrawerLayout mDrawerLayout;
    EditText searchViewEditText;
    LinearLayout homeLayout, playlistLayout, recentMixtapesLayout, favTrackLayout, favMixtapesLayout,
            followUsLayout, DCMALayout, settingAccLayout, offlineLayout, videoLayout,favVideosLayout;
    LinearLayout albumLayout;
    LinearLayout downloadingLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    SeekBar         drawerSeekBar;
    ScrollView      drawerScroll;
    RelativeLayout  playerLayout;
    ImageView       playButton, nextButton, albumImage;
    TextView        trackTitle, trackAlbum;
    /**
     * Rebuilt on every timer tick while the mini player is shown, to leave room for the player
     * below the drawer's scroll view.
     */
    RelativeLayout.LayoutParams scrollparams;
    /**
     * Screen density from the display metrics, used to turn dp into pixels for the scroll margin.
     */
    float scale;
    LinearLayout subscribeLayout;
    /** The drawer's polling timer, cancelled when the activity is destroyed. */
    private Timer drawerTimer;

    /**
     * Inflates the drawer layout and places the given content layout inside its frame.
     */
    @Override
    public void setContentView(int resId) {
        // The drawer design is inflated with no parent; the caller's layout is added into its
        // frame near the end of this method.
        fullLayout     = (DrawerLayout) getLayoutInflater().inflate(R.layout.drawer_design, null);

        drawerLayout   = (DrawerLayout) fullLayout.findViewById(R.id.drawer_layout);
        frameLayout    = (FrameLayout) fullLayout.findViewById(R.id.drawer_frame);

        mDrawerLayout = (DrawerLayout) fullLayout.findViewById(R.id.drawer_layout);

        searchViewEditText = (EditText) fullLayout.findViewById(R.id.searchViewEditText);
        drawerScroll = (ScrollView) fullLayout.findViewById(R.id.drawerScroll);

        playerLayout = (RelativeLayout) fullLayout.findViewById(R.id.playerLayout);
        // Hidden until a timer tick sees MusicService.drawerPlayerShow; nothing in this class
        // hides it again once shown.
        playerLayout.setVisibility(View.GONE);

        drawerSeekBar= (SeekBar) fullLayout.findViewById(R.id.drawerSeekBar);
        // mutate() gives this seek bar its own thumb drawable state, so setting alpha 0 hides only
        // this thumb and leaves the bar as a progress display.
        Drawable thumb=drawerSeekBar.getThumb().mutate();
        thumb.setAlpha(0);

        trackTitle= (TextView) fullLayout.findViewById(R.id.trackTitle);
        trackAlbum= (TextView) fullLayout.findViewById(R.id.trackAlbum);
        albumImage= (ImageView) fullLayout.findViewById(R.id.albumImage);

        nextButton= (ImageView) fullLayout.findViewById(R.id.nextButton);

        playButton= (ImageView) fullLayout.findViewById(R.id.playButton);

        // Toggles playback through the shared MusicService player and flag; the timer tick also
        // resets this icon from IS_PLAYING every 100 ms, so the two stay in step.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MusicService.IS_PLAYING){
                    MusicService.mPlayer.start();
                    MusicService.IS_PLAYING = true;
                    playButton.setImageResource(R.drawable.pause_track);
                }else{
                    MusicService.mPlayer.pause();
                    MusicService.IS_PLAYING = false;
                    playButton.setImageResource(R.drawable.play_track);
                }

            }
        });

        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplication(), MusicPlayerActivity.class));

            }
        });

        // Skips to the next track by tearing down and restarting MusicService with an advanced
        // queueIndex.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The queue is chosen by MusicService.isRecent, the same choice the timer tick
                // makes when showing the current track.
                int length = 0;
                if (!MusicService.isRecent) {
                    length = MusicService.songsQueue.size();
                }else {
                    length = MusicService.recentSongsQueue.size();
                }

                // At the last index nothing happens; for example, with 5 queued songs and
                // queueIndex 4, the tap returns early.
                if (MusicService.queueIndex==(length-1)){
                    return;
                }

                stopService(new Intent(getApplicationContext(), MusicService.class));

                MusicService.IS_PLAYING = false;
                // Clears the service's static seek bar reference and resets the drawer bar to 0
                // before the restart.
                MusicService.backgroundSeekBar = null;

                drawerSeekBar.setProgress(0);

                // The index is advanced before startService, so it already holds the next position
                // when the service starts again.
                MusicService.queueIndex++;
                // Any exception from purging or cancelling the service's timer, such as a timer
                // that was never created, is ignored so the skip carries on.
                try {
                    MusicService.timer.purge();
                    MusicService.timer.cancel();
                }catch (Exception e){

                }

                stopService(new Intent(getApplicationContext(), MusicService.class));

                // The old player is released before the service is started again.
                MusicService.mPlayer.release();

                startService(new Intent(getApplicationContext(), MusicService.class));

                MusicService.IS_PLAYING = true;

            }
        });

        scale = getResources().getDisplayMetrics().density;

        // Gaining focus sends the user to MainActivity's search tab; the drawers close on any
        // focus change, whether gained or lost.
        searchViewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MainActivity.checkTab="search";
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

                mDrawerLayout.closeDrawers();

            }
        });
        homeLayout = (LinearLayout) fullLayout.findViewById(R.id.homeLayout);
        // Like most entries below, this sets MainActivity.checkTab and then brings MainActivity
        // forward; MainActivity reads the tab name, so the string must match what it expects.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="home";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        albumLayout = (LinearLayout) fullLayout.findViewById(R.id.albumLayout);

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity is brought forward first and the new screen is started after it, so
                // the new screen opens on top of MainActivity.
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                startActivity(new Intent(getApplicationContext(), NewestAlbumsActivity.class));

            }
        });

        videoLayout = (LinearLayout) fullLayout.findViewById(R.id.videoLayout);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                startActivity(new Intent(getApplicationContext(),VideosActivity.class));

            }
        });

        offlineLayout = (LinearLayout) fullLayout.findViewById(R.id.offlineLayout);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="offline";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        downloadingLayout = (LinearLayout) fullLayout.findViewById(R.id.downloadingLayout);
        downloadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the downloads screen directly, without returning to MainActivity first.
                startActivity(new Intent(getApplicationContext(), DownloadsActivity.class));

            }
        });

        favMixtapesLayout = (LinearLayout) fullLayout.findViewById(R.id.favMixtapesLayout);
        favMixtapesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="favMixtapes";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        favTrackLayout = (LinearLayout) fullLayout.findViewById(R.id.favTrackLayout);
        favTrackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="favTracks";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        recentMixtapesLayout = (LinearLayout) fullLayout.findViewById(R.id.recentMixtapesLayout);
        recentMixtapesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="recentAlbums";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        playlistLayout = (LinearLayout) fullLayout.findViewById(R.id.playlistLayout);
        playlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="playlist";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        favVideosLayout = (LinearLayout) fullLayout.findViewById(R.id.favVideosLayout);
        favVideosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="FavVideos";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        DCMALayout = (LinearLayout) fullLayout.findViewById(R.id.DCMALayout);
        DCMALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="dmca";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        followUsLayout = (LinearLayout) fullLayout.findViewById(R.id.followUsLayout);
        followUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="followus";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        settingAccLayout = (LinearLayout) fullLayout.findViewById(R.id.settingAccLayout);
        settingAccLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.checkTab="settings";
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        subscribeLayout = (LinearLayout) fullLayout.findViewById(R.id.subscribeLayout);
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same order as the album and video entries: MainActivity first, then the billing
                // screen on top of it.
                Intent homeIntent = new Intent(getApplication(), MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);

                Intent intent = new Intent(getApplication(), InAppBillingActivity.class);
                startActivity(intent);

            }
        });

        // First tick runs at once, then every 100 ms on the Timer's own thread; onDestroy cancels
        // it.
        drawerTimer = new Timer();
        drawerTimer.schedule(new CheckIsDownloading(),0,100);

        // Sets the downloads entry's visibility straight away so it is right before the first tick
        // reaches the UI thread.
        if(Common.IS_DOWNLOADING) { downloadingLayout.setVisibility(View.VISIBLE); }
        else { downloadingLayout.setVisibility(View.GONE); }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Eight values give an x and y radius for each of the four corners, all 15 pixels here.
        gd.setCornerRadii(new float[] { 15, 15,15,15,15,15,15,15});
        gd.setColor(Color.parseColor("#FFFFFF"));

        // The colour is in ARGB form with alpha 00, so the 1-pixel stroke is fully transparent.
        gd.setStroke(1, Color.parseColor("#00000000"));

        searchViewEditText.setBackgroundDrawable(gd);

        // Uses back_button as the toggle icon; the overrides only call super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.back_button, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // The toggle must be registered as the drawer listener to follow open and close events.
        drawerLayout.setDrawerListener(mDrawerToggle);
        // The caller's layout is attached inside the drawer's frame, and the drawer layout itself
        // becomes the activity content.
        getLayoutInflater().inflate(resId, frameLayout, true);
        super.setContentView(drawerLayout);
    }

    @Override
    protected void onResume() {

        // Closing the drawer on every resume means a screen reached from the drawer, or returned
        // to, shows its content rather than an open drawer.
        drawerLayout.closeDrawer(Gravity.START);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // drawerTimer is only created in setContentView, so it is null if that was never called.
        if (drawerTimer != null) {
            drawerTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Timer task that mirrors MusicService and Common state into the drawer views; it posts all
     * view work to the UI thread because the Timer thread may not touch views.
     */
    private class CheckIsDownloading extends TimerTask {
        @Override
        public void run() {

            try {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (MusicService.IS_PLAYING){
                            playButton.setImageResource(R.drawable.pause_track);
                        }else{
                            playButton.setImageResource(R.drawable.play_track);
                        }

                        if(Common.IS_DOWNLOADING) { downloadingLayout.setVisibility(View.VISIBLE); }
                        else { downloadingLayout.setVisibility(View.GONE); }

                        if (MusicService.drawerPlayerShow){

                            playerLayout.setVisibility(View.VISIBLE);

                            scrollparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // Bottom margin of 100 dp in pixels; for example, at a density of 2.0
                            // it is 200 px, making room for the player layout.
                            scrollparams.setMargins(0, 0, 0, (int) (100 * scale));

                            drawerScroll.setLayoutParams(scrollparams);

                            // Both max and progress are divided by 1000 so they share one unit; a
                            // total length of 215000 gives a max of 215, and a position of 61500
                            // gives progress 61.
                            drawerSeekBar.setMax(MusicService.totalSongLength/1000);

                            // Any exception from reading the player position is ignored, so the
                            // seek bar keeps its last value for that tick.
                            try {

                                int progress = MusicService.mPlayer.getCurrentPosition()/1000;

                                drawerSeekBar.setProgress(progress);

                            } catch (Exception e){

                            }

                            try {

                                JSONObject songObj = null;

                                // Reads the current song from whichever queue isRecent selects, at
                                // queueIndex.
                                if (MusicService.isRecent) {
                                    songObj = MusicService.recentSongsQueue.get(MusicService.queueIndex);
                                }else songObj = MusicService.songsQueue.get(MusicService.queueIndex);

                                String trackName = songObj.getString("TrackTitle");

                                // Views and the cover image are only updated when the shown title
                                // differs from the queued one, ignoring case and outer spaces, so
                                // Picasso is not asked to load the cover ten times a second.
                                if (! (trackTitle.getText().toString().equalsIgnoreCase(trackName.trim())) ) {

                                    Log.d("chedckString",trackName+"--"+trackTitle.getText().toString());

                                    JSONObject albumObj = songObj.getJSONObject("Album");

                                    String albumName = albumObj.getString("Title");
                                    String coverImage = albumObj.getString("CoverImageName");

                                    trackTitle.setText(trackName);
                                    trackAlbum.setText(albumName);

                                    Picasso.with(getApplicationContext()).load(coverImage).placeholder(R.drawable.place_holder).into(albumImage);

                                }

                            } catch (Exception e) {
                                // A missing JSON key or an index outside the queue is printed and
                                // the player keeps its previous text and image.
                                e.printStackTrace();
                            }

                        }



                    }
                });

            } catch (Exception e){}
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the icon with the drawer state after onCreate; since this runs after onCreate, it
        // syncs whichever toggle is current, including one set by setDrawableToggle there.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the toggle so it can update its state.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When the toggle handles the item, the drawer is closed and the activity finishes, so the
        // home button acts as back on these screens.
        if (mDrawerToggle.onOptionsItemSelected(item)){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the drawer toggle with one that shows a back arrow icon.
     */
    public void setDrawableToggle(String title) {
        String.format(getResources().getString(R.string.title_toolbar), title);
        // The new toggle uses the back arrow icon and resets the action bar title to app_name
        // whenever the drawer opens or closes; getSupportActionBar() must return an action bar by
        // then.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.abc_ic_ab_back_material, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(R.string.app_name);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(R.string.app_name);
            }
        };
        // Re-registering is needed because the listener set in setContentView still points to the
        // old toggle object.
        drawerLayout.setDrawerListener(mDrawerToggle);
    }
}
