/*
 * Runs the now-playing screen for a mixtape: it binds to the playback service, drives it through
 * the PlaybackInterface binder, and mirrors the service's state in a track pager, a seekbar, the
 * play/pause button and the action bar titles. onCreate copies the track list from SongHelper into
 * the static tracks array and binds. onServiceConnected then stores the interface, starts the 100
 * ms time loop (mUpdateTimeTask) and registers mReceiver for local "NEW_SONG_UPDATE_UI" broadcasts
 * that carry UI commands as extras. Track changes, favourites, likes and play counts run in
 * AsyncTasks so service calls and JSON posts stay off the UI thread. The static currentSongIndex
 * links the pager, the buttons, the menu and the tasks; onStop unregisters the receiver and
 * onDestroy stops both handler loops and unbinds.
 */
package com.ixlalia.mixtapes.nowplaying;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlalia.mixtapes.AddToPlaylist;
import com.ixlalia.mixtapes.Helpers.TypefaceHelper;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.IMediaPlayerServiceClient;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.LivePlayer;
import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.MyToast;
import com.ixlalia.mixtapes.PlaybackInterface;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Utilities;
import com.ixlalia.mixtapes.animations.FadeAnimation;
import com.ixlalia.mixtapes.fragments.LogInDialog;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;
import com.velocity.view.pager.library.VelocityViewPager;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		GestureDetector.OnDoubleTapListener,  IMediaPlayerServiceClient,GestureDetector.OnGestureListener {

	/**
	 * Counts finished forward track changes (PlayNextTrack and GoToTrack); it wraps back to 0 when
	 * it reaches 4, so it only ever holds 0 to 3.
	 */
	int nextPlays = 0;
	/**
	 * Counts finished backward track changes in PlayPrevTrack and wraps the same way as nextPlays.
	 */
	int prevPlays = 0;
	/**
	 * Counts ticks of the 100 ms time loop while playback is on; at 20 ticks, about two seconds of
	 * play, a play-count update is sent.
	 */
	int limit = 0;

	/**
	 * Filled only when the loading dialog is cancelled, from the application object, and used
	 * there to reset the service's player.
	 */
	private LiveService lService;
	/**
	 * Set in onServiceConnected and cleared after unbindService, so onStart knows whether to
	 * register the receiver again and shutdownActivity and onDestroy unbind only once.
	 */
	private boolean mBound;

	private ImageButton mPlayPauseButton;
	private ImageButton mNextButton;
	private ImageButton mPreviousButton;
	private ImageButton mShuffleButton;
	private ImageButton mRepeatButton;
	private VelocityViewPager mViewPager;
	private RelativeLayout mControlsLayoutHeader;
	private RelativeLayout mControlsLayoutHeaderParent;
	private RelativeLayout mPlayPauseButtonBackground;
	private RelativeLayout mSeekbarIndicatorLayout;
	private RelativeLayout mSeekbarIndicatorLayoutParent;
	private RelativeLayout mCurrentQueueLayout;

	private FrameLayout mDrawerParentLayout;
	private DrawerLayout mDrawerLayout;

	private TextView mSeekbarIndicatorText;

	private SeekBar mSeekbar;
	private ProgressBar mStreamingProgressBar;
	
	FrameLayout iBanner;
	

	/**
	 * -1 is Animation.INFINITE, so the strobe keeps pulsing until stopSeekbarStrobeEffect starts a
	 * new animation on the seekbar.
	 */
	private static final int SEEKBAR_STROBE_ANIM_REPEAT = -1;

	private ProgressDialog mProgressDialog;
	private static ProgressDialog myDialog;
	private static final String TAG = "LivePlayerUI";
	private PlaylistPagerAdapter mViewPagerAdapter;
	/**
	 * Array copy of SongHelper's track list, rebuilt in onCreate and at the start of each
	 * track-change task; the menu handlers, favoriteTrack and UpdateTracks index it with
	 * currentSongIndex.
	 */
	public static Tracks tracks[];


	private GestureDetectorCompat gestureDetector;

	/**
	 * True from onCreate until onDestroy of this screen.
	 */
	public static boolean isMixtape = false;


	/**
	 * Set in onStart and cleared only in onDestroy, so it stays true while a stopped instance is
	 * still alive.
	 */
	public static boolean active = false;

	public static String [] url;

	String adSpace = "CMTZ-Android-Top";
	String interSpace = "INTERSTITIAL_MAIN_VIEW";



	private Context mContext;

	ActionBar actionBar;
	String userId;

	SharedPreferences pref;
	static String Dj;
	private Intent lm_Intent;
	/**
	 * Read only by PlayPrevTrack, which skips the artwork update while this is null.
	 */
	private static String[] artworkList;
	public static String artwork;

	private static String[] ids;

	private String id;

	private Timer presenceTimer;

	private int seekForwardTime = 5000;
	private int seekBackwardTime = 5000;

	private boolean isShuffle = false;
	private boolean isRepeat = false;

	private LivePlayer mp;
	private Utilities utils;
	/**
	 * Created when the activity is built on the main thread, so every runnable posted to it,
	 * including the self-reposting loops, runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The application object, used to send UI commands, read the theme and reach the service when
	 * loading is cancelled.
	 */
	private Common mApp;


	/** current song position in the song list */
	public static int currentSongIndex = 0;


	/**
	 * Replaced on each strobe start or stop; the last one started is the one running on the
	 * seekbar.
	 */
	private AlphaAnimation mSeekbarStrobeAnim;

	/**
	 * Fades out the seekbar indicator
	 */
	private Runnable fadeOutSeekbarIndicator = new Runnable() {
		@Override
		public void run() {
			// Fades the indicator's parent from 0.9 to fully transparent over 300 ms; it is posted
			// one second after the user lets go of the seekbar.
			FadeAnimation anim = new FadeAnimation(mSeekbarIndicatorLayoutParent, 300, 0.9f, 0.0f, null);
			anim.animate();
		}
	};


	static String Album;

	private EditText message;
	private LinearLayout myFirstView;
	private RelativeLayout mySecondView;
	private ListView trackListView;
	private ViewSwitcher viewSwitcher;
	private ArrayAdapter trackAdapter;
	/**
	 * Points at the most recent instance; onCreate sets it and nothing in this class clears it.
	 */
	private static NowPlayingActivity activity;
	private ImageView albumArt;
	private TextView songTotalDurationLabel;
	private TextView songCurrentDurationLabel;



	/**
	 * Returns the instance stored by the last onCreate, or null if none has run in this process.
	 */
	public static  NowPlayingActivity getInstance()
	{
		return activity ;
	}
	


	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the listener set at the
	 * end of onCreate checks it before any call.
	 */
	private PlaybackInterface mpInterface;

	/**
	 * Connection callbacks run on the main thread after bindService; the first connect is what
	 * starts the loops and the UI refresh.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Bound to the playback service, get its interface

			mpInterface = PlaybackInterface.Stub.asInterface(binder);
			// Marks that a binding exists, so it must be released with unbindService later.
			mBound = true;

			// The button shows pause as soon as the service connects; the tag mirrors the drawable
			// id so the icon in use can be read back.
			mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
			mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);

			// Starts the 100 ms loop that keeps the pager page and action bar titles in step with
			// the service's track.
			updateProgressBar();

			// Register to receive command to update the UI
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(
					"com.ixlalia.ctmz.NEW_SONG_UPDATE_UI"));

			// Ask for a full UI refresh
			String[] mCommands = { "UpdatePagerPosition", "UpdateSeekbarDuration",
					"HideStreamingBar", "InitPager",
					"UpdatePlabackControls", "UpdateEQFragment" };
			// Matched by position with mCommands; mReceiver tests each command with hasExtra and
			// parses the UpdatePagerPosition value with Integer.parseInt, so that value must stay
			// numeric.
			String[] mCommandValues = { "0", "0", "", "", "", "" };
			mApp.broadcastUpdateUICommand(mCommands, mCommandValues);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mBound stays true here, because the binding itself lasts until unbindService;
			// onDestroy still releases it.
			mpInterface = null;

		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Picks up the index SongHelper holds, which may have changed while the screen was
		// stopped.
		currentSongIndex = SongHelper.getSongIndex();
		active = true;
		// Back after onStop, still bound: receive the UI commands again (the first time,
		// onServiceConnected registers).
		if (mBound) {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(
					"com.ixlalia.ctmz.NEW_SONG_UPDATE_UI"));
		}
	}

	@Override
	public void onStop() {
		// Stops UI commands while the screen is not visible; onStart registers again if the
		// service is still bound.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		super.onStop();
	}

	/**
	 * Returns the static index as this screen last saw it, not a fresh value from the service.
	 */
	public int getTrackNumber()
	{
		return currentSongIndex;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
			getMenuInflater().inflate(R.menu.mediamenu,menu);
		
		   
		   return true;
		}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title text before the switch; a "Login" item opens this same activity again
		// and the switch below still runs.
		if (item.getTitle().equals("Login")) {
			startActivity(new Intent(this, NowPlayingActivity.class));}

		 // Handle item selection
	    switch (item.getItemId())
	    {
	    	case R.id.close:
	    		// Close does nothing unless the service is in the running list; then it stops the
	    		// player, stops the service and finishes the screen.
	    		if (MediaPlayerServiceRunning()) {
					try {
						// The player is stopped through the binder first, so playback ends even
						// while this screen still holds a binding.
						mpInterface.stop();
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
				
				this.stopService(new Intent(getApplicationContext(), LiveService.class));
				finish();
			}
	        
	    	return true;
	    	case R.id.comment:
	    		// Check if Logged In
	    		 pref = getSharedPreferences("MyPrefsFile", 0);
	    		 userId = pref.getString("UserId", "");
				// An empty UserId, stored or not, means no user is signed in.
				if (userId.equals("")) {
            			LogInDialog lid=new LogInDialog();
            		      // Tells the login dialog which action started it, through a static call,
            		      // before the dialog is shown.
            		      LogInDialog.getActivity("comment");
		               lid.show(getSupportFragmentManager(), "");}
				
				

				// If Logged In proceed
				if (!userId.equals("")) {
					

					Intent act = getIntent();
					// The album id comes from the extras of the intent that opened this screen; it
					// is null when that extra is absent.
					String mixtapeId = act.getStringExtra("mixtapeId");
					LogInDialog lid=new LogInDialog();
            		      LogInDialog.getAlbumId(mixtapeId);
            		      lid.onCommentDialog(this).show();
				}
	    		return true;
	    
	    	case R.id.fav:
	    		// Favouriting needs a signed-in user: without one the login dialog opens for the
	    		// "addtrackasfav" action, otherwise the request is sent.
	    		pref = getSharedPreferences("MyPrefsFile", 0);
	    		 userId = pref.getString("UserId", "");
				
				if (userId.equals("")) {
					
					Intent intent = new Intent(this, AddToPlaylist.class);
					intent.putExtra("TrackId", tracks[currentSongIndex].id);
            			LogInDialog lid=new LogInDialog();
            		      LogInDialog.getActivity("addtrackasfav");
		               lid.show(getSupportFragmentManager(), "");
				}
		    		 

				if (!userId.equals("")) {
					// Sends the favourite request on a background thread; the user id travels as
					// the task's first argument.
					new FavoriteTrackOperation(this).execute(userId);

				}
	         
	    		return true;
	    		
	    		
	    	case R.id.down:
	    		// Indexes tracks with currentSongIndex, so tracks must already cover that index.
	    		Common.DownloadTracks(tracks[currentSongIndex], SongHelper.getMixtape(), this);
	    		
	    				return true;
	    	case R.id.playlist: 	
	    		 // Adding to a playlist also needs a signed-in user; the track id is handed to
	    		 // AddToPlaylist through a static call before it starts.
	    		 pref = getSharedPreferences("MyPrefsFile", 0);
		    	   userId = pref.getString("UserId", "");
					if (userId.equals("")) {
						Intent intent = new Intent(this, AddToPlaylist.class);
						intent.putExtra("TrackId", tracks[currentSongIndex].id);
	            			LogInDialog lid=new LogInDialog();
	            		      LogInDialog.getActivity("addtrackasfav");
			               lid.show(getSupportFragmentManager(), "");}
					if(!userId.equals(""))
					{
	    Intent trackinfo = new Intent(this, AddToPlaylist.class);
	    AddToPlaylist.TracksInfo(tracks[currentSongIndex].id);
		startActivity(trackinfo);
		// Leaves this screen; the service was started as well as bound, so playback keeps going
		// after onDestroy unbinds.
		finish();
	    	
	    		
	    	}
					return true;

	    		
	    	case R.id.shar:
				
				// Throws if tracks is null or shorter than currentSongIndex + 1, like the other
				// handlers that index tracks.
				share(tracks[currentSongIndex]);
				
	    		
	    		
	    				return true;		
	    	case R.id.liked:
	    		// The toast appears before the request is sent; the request's outcome is not
	    		// reported to the user.
	    		MyToast.show(this, "Liked", false);
	    		new LikeMixtapeOperation(this).execute("");
	    		
	    		return true;
	    
	    	}
 // Items not matched above are also reported as handled.
 return true;
}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_playing);
		// Stored for getInstance before any other setup, so it is set even if a later step throws.
		activity = this;

		// The application context is used for helpers and LocalBroadcastManager so they do not
		// hold this activity.
		mContext = getApplicationContext();
		mApp = (Common) mContext.getApplicationContext();

		// Get reference to the view pager
		mViewPager = (VelocityViewPager) findViewById(R.id.nowPlayingPlaylistPager);

		// Get definitions of the seekbar indicator
		mSeekbarIndicatorLayoutParent = (RelativeLayout) findViewById(R.id.seekbarIndicatorParent);
		mSeekbarIndicatorLayout = (RelativeLayout) findViewById(R.id.seekbarIndicator);
		mSeekbarIndicatorText = (TextView) findViewById(R.id.seekbarIndicatorText);
		// Hidden until the user starts dragging the seekbar.
		mSeekbarIndicatorLayoutParent.setVisibility(View.GONE);
		mSeekbarIndicatorLayout.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));
		mSeekbarIndicatorText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
		mSeekbarIndicatorText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));

		// Get the playback controls and set their resources
		mControlsLayoutHeaderParent = (RelativeLayout) findViewById(R.id.now_playing_controls_header_parent);
		mControlsLayoutHeader = (RelativeLayout) findViewById(R.id.now_playing_controls_header);
		mPlayPauseButtonBackground = (RelativeLayout) findViewById(R.id.playPauseButtonBackground);
		mPlayPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
		mNextButton = (ImageButton) findViewById(R.id.nextButton);
		mPreviousButton = (ImageButton) findViewById(R.id.previousButton);
		mShuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
		// Shuffle and repeat are hidden, and no listener is attached to either of them here.
		mShuffleButton.setVisibility(View.GONE);
		mRepeatButton = (ImageButton) findViewById(R.id.repeatButton);
		mRepeatButton.setVisibility(View.GONE);
		
		// Get a list of the tracks stored in the shared helper class
		List<Tracks> trackList = SongHelper.getTracksList();
		// With no track list, tracks keeps whatever a previous instance left in it.
		if (trackList != null) {
			// Sized to the list so toArray fills this array in list order instead of allocating a
			// new one.
			tracks = new Tracks[trackList.size()];
			SongHelper.getTracksList().toArray(tracks);
		}

		// Get the seekbar to update how much time has passed in the media player
		mSeekbar = (SeekBar) findViewById(R.id.nowPlayingSeekBar);
		
		// Get the view which indicates the live stream is starting
		mStreamingProgressBar = (ProgressBar) findViewById(R.id.startingStreamProgressBar);
		mStreamingProgressBar.setVisibility(View.GONE);
		
		// Remove the ball like seekbar thumb
		try {
			// A failure to load the transparent thumb is only printed, and the default thumb
			// stays.
			Drawable transparentSeekbar = getResources().getDrawable(R.drawable.transparent_drawable);
			mSeekbar.setThumb(transparentSeekbar);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		// Update the resources
		mPlayPauseButtonBackground.setBackgroundResource(UIElementsHelper.getShadowedCircle(mContext));
		mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
		mNextButton.setImageResource(UIElementsHelper.getIcon(mContext, "btn_playback_next"));
		mPreviousButton.setImageResource(UIElementsHelper.getIcon(mContext, "btn_playback_previous"));
		
		// Theme 0 sets the next and previous icons fully opaque.
		if (mApp.getCurrentTheme() == 0) {
			mNextButton.setAlpha(1.0f);
			mPreviousButton.setAlpha(1.0f);
		}
			
		
		// Add the seek bar click listener
		mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);

		// Add click listeners to the playback FABs
		mNextButton.setOnClickListener(mOnClickNextListener);
		mPreviousButton.setOnClickListener(mOnClickPreviousListener);
		mPlayPauseButton.setOnClickListener(playPauseClickListener);
		// The button's listener is replaced at the end of onCreate; the background keeps
		// playPauseClickListener.
		mPlayPauseButtonBackground.setOnClickListener(playPauseClickListener);
		
		actionBar = getSupportActionBar();

		 SharedPreferences subscriptions = NowPlayingActivity.this.getSharedPreferences("Subscriptions", MODE_PRIVATE);
	   	 boolean isExpired=	subscriptions.getBoolean("EXPIRE", true);
		
		// Marks a mixtape as being played for as long as this screen lives; onDestroy clears it.
		isMixtape = true;

		// Handle gestures
		gestureDetector = new GestureDetectorCompat(this, this);
		// This activity takes both the plain and the double-tap callbacks, so a double tap sends a
		// like.
		gestureDetector.setOnDoubleTapListener(this);
				

		// Get a reference to the service
		bindToService();


		int songIndex = SongHelper.getSongIndex();
		currentSongIndex = songIndex;
		// The pager has no adapter yet; initViewPager sets the page again from currentSongIndex
		// once the InitPager command arrives.
		mViewPager.setCurrentItem(songIndex, false);
		// Only tested against null by the play/pause handlers before they call the service.
		mp = new LivePlayer();
		utils = new Utilities();
	
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to play or pause before the service is bound
				if (mpInterface == null) {
					return;
				}
				
				try {
					// Playing means pause; otherwise the icon decides, so a pause icon shown while
					// not playing, for example during loading, still sends pause, and a play icon
					// sends resume.
					if (mpInterface != null && mpInterface.isPlaying()) {

						if (mp != null) {
										mpInterface.pause();
								// Changing button image to play button
								mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
								mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
							}
						} else {

							// Two drawables from the same resource share a ConstantState, so this
							// tests whether the pause icon is the one on screen.
							if (mPlayPauseButton.getDrawable().getConstantState()
									.equals(ContextCompat.getDrawable(NowPlayingActivity.this,
											R.drawable.btn_playback_pause_light).getConstantState())) {
							
								if (mp != null) {
									mpInterface.pause();
								}
								// Changing button image to play button
								mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
								mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
							} else {
								if (mp != null) {
									mpInterface.resume();

								}
								mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
								mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);
							}
						
					}
				}

				catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		});

	}
	public void share(Tracks track)
	{
		
		// Builds the shared text from the track's title and URL.
		String	message = "#NowPlaying " + track.titleText +" "+ track.url+ " #SampleMusicApp via @SampleMusicApp @SampleMusicHQ";
				
			
		 // ACTION_SEND with text/plain lets the user choose which app receives the text.
		 Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
		    		message);
		    startActivity(shareIntent); 
	
		
	}
	/**
	 * Update more UI components based on information from our now playing list
	 */
	private void initViewPager() throws RemoteException {
		try {

			// Hidden while the new adapter is installed, then faded in over 600 ms.
			mViewPager.setVisibility(View.INVISIBLE);

			// ViewPager setup and shared elements
			mViewPagerAdapter = new PlaylistPagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mViewPagerAdapter);
			// Starts with the smallest offscreen limit so the first page loads alone; the runnable
			// below raises it to 10 pages after one second.
			mViewPager.setOffscreenPageLimit(0);

			mViewPager.setOnPageChangeListener(mPageChangeListener);

			mViewPager.setCurrentItem(currentSongIndex, false);

			// Fade in view pager
			FadeAnimation anim = new FadeAnimation(mViewPager, 600, 0.0f, 1.0f,
					new DecelerateInterpolator(2.0f));
			// An IllegalStateException during setup is caught and ignored; the delayed change to
			// the offscreen limit still runs.
			anim.animate();

		} catch (IllegalStateException e) {

		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mViewPager.setOffscreenPageLimit(10);
			}
		}, 1000);
	}

	/**
	 * Supplies one PlaylistPagerFragment per track, passing its position in the "POSITION"
	 * argument; fragments away from the current page can be destroyed and rebuilt by the state
	 * adapter.
	 */
	public class PlaylistPagerAdapter extends FragmentStatePagerAdapter {
		public PlaylistPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Create a new fragment for the track at this position
			Fragment fragment = new PlaylistPagerFragment();
			Bundle args = new Bundle();
			args.putInt("POSITION", position);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {
			try {
				// Reads the live SongHelper list each time; any exception, such as from a null
				// list, is printed and yields 0 pages.
				return SongHelper.getTracksList().size();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

		}

	}

	/**
	 * Steps back from the service's own track number: on track 0 it asks for -1, which
	 * PlayPrevTrack turns into the last track.
	 */
	private View.OnClickListener mOnClickPreviousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The seekbar loop is removed so it does not poll while the track changes; the task
			// posts it again when done.
			mHandler.removeCallbacks(seekbarUpdateRunnable);

			try {
				currentSongIndex = mpInterface.getTrackNumber();
				currentSongIndex--;
			} catch (Exception e) {
				// If the service call fails, the index is neither refreshed nor decremented, so
				// the task gets the current value.
				Log.e("ERROR", "Could not get Track from Service");
			}
			new PlayPrevTrack().execute(currentSongIndex);

		}

	};

	/**
	 * Steps forward from the service's track number: on the last of 5 tracks it asks for 5, which
	 * PlayNextTrack turns into track 0.
	 */
	private View.OnClickListener mOnClickNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.removeCallbacks(seekbarUpdateRunnable);

			try {
				currentSongIndex = mpInterface.getTrackNumber();
				currentSongIndex++;
			} catch (Exception e) {
				Log.e("ERROR", "Could not get Track from Service");
			}
			new PlayNextTrack().execute(currentSongIndex);

		}
	};

	private void animateInControlsBar() {
		// Slides the controls up from twice their own height below into place over 300 ms, with
		// the view made visible as the slide begins.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new DecelerateInterpolator(2.0f));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mControlsLayoutHeaderParent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		mControlsLayoutHeaderParent.startAnimation(anim);
	}

	/**
	 * A wrapper to scroll the viewpager alittle
	 * 
	 * @param position
	 * @param animated
	 * @param duration
	 * @param USER_REQUEST
	 */
	private void scrollViewPager(int position, boolean animated, int duration, boolean USER_REQUEST) {
		// Records whether the scroll counts as a user request before moving, so the page listener
		// can react to where the pager settles.
		USER_SCROLL = USER_REQUEST;
		mViewPager.scrollToItem(position, animated, duration, USER_REQUEST);
	}

	private void setControlButtonsBackground() {
		mControlsLayoutHeader.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));
	}

	private void setKitKatTranslucentBars() {
		// Applies only from API 19; the drawer parent loses its padding and the controls are
		// lifted above the navigation bar.
		if (Build.VERSION.SDK_INT >= 19) {
			int statusBarHeight = Common.getStatusBarHeight(mContext);
			int navbarHeight = Common.getNavigationBarHeight(mContext);

			if (mDrawerParentLayout != null) {
				mDrawerParentLayout.setClipToPadding(false);
				mDrawerParentLayout.setPadding(0, 0, 0, 0);
			}

			if (mControlsLayoutHeaderParent != null) {
				int origPadding = mControlsLayoutHeaderParent.getPaddingBottom();
				mControlsLayoutHeaderParent.setClipToPadding(false);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mControlsLayoutHeaderParent
						.getLayoutParams();

				// With a navigation bar, the old margin is replaced: for example, a margin of 16
				// and a bar of 48 become 48; with no bar, the margin is left as it was.
				if (0 < navbarHeight) {
					params.bottomMargin = 0;
				}
				params.bottomMargin += navbarHeight;
				mControlsLayoutHeaderParent.setLayoutParams(params);
			}
		}

	}

	/**
	 * Set the max duration for our seekbar
	 */
	private void setSeekbarDuration(int duration) throws RemoteException {
		// Set the maximum progress based on the duration of the song
		mSeekbar.setMax(duration);

		// Update the seekbar
		mSeekbar.setProgress((int) mpInterface.position());

		// Keep updating the seekbar
		mHandler.postDelayed(seekbarUpdateRunnable, 100);

	}

	/**
	 * Does nothing unless Common reports the service running; then playing shows the pause icon
	 * with a steady seekbar, and paused shows play with a pulsing seekbar.
	 */
	private void setPlayPauseButton() throws RemoteException {
		if (Common.isServiceRunning()) {
			if (mpInterface.isPlaying()) {
				animatePlayToPause();
				stopSeekbarStrobeEffect();
			} else {
				animatePauseToPlay();
				initSeekbarStrobeEffect();
			}
		}
	}

	/**
	 * Animates the play button back to the pause button
	 */
	private void animatePlayToPause() {
		if (mPlayPauseButton.getId() != R.drawable.btn_playback_play_light)
			return;

		ScaleAnimation outAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, mPlayPauseButton.getWidth() / 2,
				mPlayPauseButton.getHeight() / 2);
		outAnim.setDuration(150);
		outAnim.setInterpolator(new AccelerateInterpolator());
		final ScaleAnimation inAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mPlayPauseButton.getWidth() / 2,
				mPlayPauseButton.getHeight() / 2);
		inAnim.setDuration(150);
		inAnim.setInterpolator(new DecelerateInterpolator());
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation1) {
				mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
				mPlayPauseButton.setPadding(0, 0, 0, 0);
				mPlayPauseButton.startAnimation(inAnim);
			}
		});
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayPauseButton.setScaleX(1.0f);
				mPlayPauseButton.setScaleY(1.0f);
				mPlayPauseButton.setId(View.generateViewId());
			}
		});
		mPlayPauseButton.startAnimation(outAnim);
	}

	/**
	 * Animates the pause button back to the play button
	 */
	private void animatePauseToPlay() {
		if (mPlayPauseButton.getId() != R.drawable.btn_playback_pause_light)
			return;

		ScaleAnimation outAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, mPlayPauseButton.getWidth() / 2,
				mPlayPauseButton.getHeight() / 2);
		outAnim.setDuration(150);
		outAnim.setInterpolator(new AccelerateInterpolator());
		final ScaleAnimation inAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mPlayPauseButton.getWidth() / 2,
				mPlayPauseButton.getHeight() / 2);
		inAnim.setDuration(150);
		inAnim.setInterpolator(new DecelerateInterpolator());
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation1) {
				mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
				mPlayPauseButton.setPadding(0, 0, -5, 0);
				mPlayPauseButton.startAnimation(inAnim);
			}
		});
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayPauseButton.setScaleX(1.0f);
				mPlayPauseButton.setScaleY(1.0f);

				// Once this finishes, update the id
				mPlayPauseButton.setId(View.generateViewId());
			}
		});
		mPlayPauseButton.startAnimation(outAnim);
	}

	/**
	 * Animates the seekbar's "progress" property to the target over 200 ms instead of jumping
	 * there.
	 */
	private void smoothScrollSeekbar(int progress) {
		ObjectAnimator anim = ObjectAnimator.ofInt(mSeekbar, "progress", progress);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}

	/**
	 * Fades the seekbar from opaque to transparent in 700 ms and back again in reverse mode, one
	 * full pulse every 1.4 seconds, with no end.
	 */
	private void initSeekbarStrobeEffect() {
		mSeekbarStrobeAnim = new AlphaAnimation(1f, 0f);
		mSeekbarStrobeAnim.setRepeatCount(SEEKBAR_STROBE_ANIM_REPEAT);
		mSeekbarStrobeAnim.setDuration(700);
		mSeekbarStrobeAnim.setRepeatMode(Animation.REVERSE);

		mSeekbar.startAnimation(mSeekbarStrobeAnim);
	}

	private void stopSeekbarStrobeEffect() {
		// Starting this animation replaces the endless strobe on the seekbar and returns it to
		// full opacity over 700 ms.
		mSeekbarStrobeAnim = new AlphaAnimation(mSeekbar.getAlpha(), 1f);
		mSeekbarStrobeAnim.setDuration(700);

		mSeekbar.startAnimation(mSeekbarStrobeAnim);
	}

	

	/**
	 * Starts the service before binding when it is not running, so it survives this screen
	 * unbinding; a service that is already running loses its notification and is then bound again.
	 */
	public void bindToService() {
		Intent serviceIntent = new Intent(this.getApplicationContext(), LiveService.class);
		if (MediaPlayerServiceRunning() == false) {
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
			// A started service keeps running after all clients unbind, which lets playback go on
			// when this screen finishes.
			this.startService(serviceIntent);

			bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		} else {

			// remove any ongoing notifications
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(LiveService.mNotificationId);

			// re-bind to the service
			try {
				// A failure to read the track number is printed and the binding still goes ahead.
				currentSongIndex = mpInterface.getTrackNumber();
			} catch (Exception e) {
				e.printStackTrace();
			}

			bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
			
		}
		
	}
	
	/**
	 * Scans the running services for a fully qualified class name match; with no match it returns
	 * false.
	 */
	public boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ixlalia.mixtapes.LiveService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores its argument: it reads the service's track number and falls back to the static index
	 * if that fails, then shows the mixtape title and the track title as subtitle.
	 */
	@Override
	public void setTitle(int track) {

		try {
			currentSongIndex = mpInterface.getTrackNumber();
		} catch (Exception e) {

		}
		List<Tracks> trackList = SongHelper.getTracksList();

		if (trackList != null) {
			// The index must lie inside the list; with no list at all, the titles are left
			// unchanged.
			Tracks currentTrack = trackList.get(currentSongIndex);
			String titleText = currentTrack.titleText;

			String albumTitle = currentTrack.mixtapeTitle;

			if (actionBar != null) {
				actionBar.setSubtitle(titleText);
				actionBar.setTitle(albumTitle);
			}
		}
	}

	/**
	 * Puts the pause icon, the playing state, on the button without asking the service.
	 */
	public void setPause() {
		mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
		mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);

	}

	/**
	 * Unbinds first, then stops the player and the service before finishing the screen.
	 */
	public void shutdownActivity() throws RemoteException {
		if (mBound == true) {
			unbindService(mConnection);
			mBound = false;
		}
		mpInterface.stop();
		this.stopService(new Intent(this, LiveService.class));
		
		finish();
	}

	// Fetch results from search activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 carries the chosen track in a "songIndex" extra; only the index changes,
		// playback is not started here.
		if (resultCode == 100) {
			currentSongIndex = data.getExtras().getInt("songIndex");
		}
	}

	/**
	 * Runs on a background thread from FavoriteTrackOperation; it posts the user id and the id of
	 * the track at currentSongIndex as a JSON body, ignoring itemid.
	 */
	public boolean favoriteTrack(int itemid, String userId) {
		JSONParser jsonparser = new JSONParser();
		String trackId = tracks[currentSongIndex].id;
		JSONObject json = null;
		
		
		String url = Common.getUrl() + "/Services/MixtapeService.svc/AddTrackAsFavorite";
		
		if(trackId == null)
		{
			Intent intent = new Intent();
			trackId = intent.getStringExtra("TrackId");
		}
		
		try {

			JSONObject params = new JSONObject();
			params.put("accessKey", "YOUR_ACCESS_KEY");
			params.put("userId", userId);
			params.put("trackId", trackId);

			// getJSONPost sends the request; the reply is read from its "d" object, and a missing
			// key raises a JSONException that is printed.
			json = jsonparser.getJSONPost(url, params);

			JSONObject jsonResponse = json.getJSONObject("d");
			jsonResponse.getJSONArray("ResponseObject");
			String status = jsonResponse.getString("Response");
			status.equals("success");
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;

	}

	/**
	 * Posts the album id taken from the launching intent's "mixtapeId" extra to raise the
	 * mixtape's score; it runs from LikeMixtapeOperation.
	 */
	public boolean LikeMixtape() {
		JSONParser jsonparser = new JSONParser();

		JSONObject json = null;
		Intent intent = getIntent();
		String mixtapeId = intent.getStringExtra("mixtapeId");

		String url = Common.getUrl() + "/Services/MixtapeService.svc/IncreaseMixtapeScore";

		try {
			// Setting params

			JSONObject params = new JSONObject();
			params.put("accessKey", "YOUR_ACCESS_KEY");
			params.put("albumId", mixtapeId);

			json = jsonparser.getJSONPost(url, params);

			JSONObject jsonResponse = json.getJSONObject("d");
			jsonResponse.getJSONArray("ResponseObject");
			String status = jsonResponse.getString("Response");
			status.equals("success");
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;

	}
	public class FavoriteTrackOperation extends AsyncTask<String, Void, String> {

		private Activity activity;
		/**
		 * The dialog is built with this activity when the task object is created, so the task must
		 * be created while the activity is alive.
		 */
		private final ProgressDialog dialog = new ProgressDialog(NowPlayingActivity.this);

		public FavoriteTrackOperation(Activity activity) {
			this.activity = activity;

		}

		@Override
		protected String doInBackground(String... ids) {
			// Expects at least one argument, the signed-in user id passed by the favourite menu
			// item.
			String userId = ids[0];

			NowPlayingActivity.this.favoriteTrack(currentSongIndex, userId);

			// The result is always "true"; onPostExecute only closes the dialog.
			return "true";
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String success) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Sends the like request in the background with no dialog and no result handling.
	 */
	public class LikeMixtapeOperation extends AsyncTask<String, Void, String> {

		private Activity activity;


		public LikeMixtapeOperation(Activity activity) {
			this.activity = activity;

		}

		@Override
		protected String doInBackground(String... ids) {
			
			NowPlayingActivity.this.LikeMixtape();

			return "true";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String success) {

		}

	}

	/**
	 * Receives commands to update the UI.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();

			if (intent.hasExtra("InitPager")
					|| intent.hasExtra("NewQueueOrder")) {
				try {
					// The pager is rebuilt both for the first init and whenever the queue order
					// changes.
					initViewPager();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

			}

			if (intent.hasExtra("UpdatePagerPosition")) {
				int currentViewPagerPosition = mViewPager.getCurrentItem();
				// The new position arrives as a decimal string.
				int newViewPagerPosition = Integer.parseInt(extras.getString("UpdatePagerPosition"));

				if (!(currentViewPagerPosition == newViewPagerPosition)) {
					int delta = 0;
					if (newViewPagerPosition > 0) {
						delta = Math.abs(newViewPagerPosition - currentViewPagerPosition);
					}
					// Only when the page differs is another seekbar refresh posted; the pager is
					// moved by the time loop.
					mHandler.post(seekbarUpdateRunnable);

				}

			}
			// Update for UI changes for player buttons based on the state of
			// the player
			if (intent.hasExtra("UpdatePlabackControls")) {
				try {
					// Brings the icon and the seekbar strobe in line with the service's playing
					// state.
					setPlayPauseButton();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			try {
				if (intent.hasExtra("UpdateSeekbarDuration")) {
					// The duration is applied only while playing; any exception here, including
					// one from a null interface, is printed and the remaining commands still run.
					if (mpInterface.isPlaying()) {
						try {
							setSeekbarDuration((int) mpInterface.duration());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (intent.hasExtra("ShowStreamingBar")) {
				// While a stream starts, the progress spinner replaces the seekbar and seekbar
				// polling stops.
				mSeekbar.setVisibility(View.INVISIBLE);
				mStreamingProgressBar.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(seekbarUpdateRunnable);
			}

			if (intent.hasExtra("HideStreamingBar")) {
				mSeekbar.setVisibility(View.VISIBLE);
				mStreamingProgressBar.setVisibility(View.INVISIBLE);
				// Polling resumes 100 ms after the seekbar comes back.
				mHandler.postDelayed(seekbarUpdateRunnable, 100);
			}
			
			if (intent.hasExtra("UpdateBufferingProgress")) {
				String progressStr = extras.getString("UpdateBufferingProgress");
				// The value is applied as secondary progress in whatever scale the seekbar
				// currently has.
				int progress = Integer.parseInt(progressStr);
				
				mSeekbar.setSecondaryProgress(progress);
			}

			// The service announcing that it stops closes this screen; onDestroy then unbinds.
			if (intent.hasExtra("ServiceStopping")) {
				// Remove and messages from the handler
				mHandler.removeCallbacks(seekbarUpdateRunnable);

				// Finish the activity automatically
				NowPlayingActivity.this.finish();
			}
		}
	};

	/**
	 * Becomes true on the first drag and stays true unless scrollViewPager sets it again.
	 */
	private boolean USER_SCROLL = false;
	/**
	 * True only while the pager is idle; the time loop moves the pager only then, so it never
	 * fights a drag.
	 */
	private boolean SCROLL_IDLE = true;
	private VelocityViewPager.OnPageChangeListener mPageChangeListener = new VelocityViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// An offset of 0 means the pager rests exactly on a page.
			if (positionOffset == 0.0f) {

				// Check the scroll position every time the user scrolls, to
				// see if we have identfied a new track yet.
				if ((position != currentSongIndex) && USER_SCROLL) {

					// For example, on track 2 a swipe that settles on page 3 resets the bar to 0,
					// sets the index to 3 and plays it through GoToTrack.
					if (USER_SCROLL) {
						mHandler.removeCallbacks(seekbarUpdateRunnable);
						smoothScrollSeekbar(0);
						currentSongIndex = position;
						new GoToTrack().execute(position);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 1 = dragging, 0 = idle
			if (state == 1) {
				USER_SCROLL = true;
				SCROLL_IDLE = false;
			} else if (state == 0) {
				SCROLL_IDLE = true;
			} else {
				// Any other state keeps SCROLL_IDLE false, so the time loop waits until the pager
				// has stopped.
				SCROLL_IDLE = false;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			// Polling and any pending fade are stopped so neither moves or hides the bar while the
			// thumb is held.
			mHandler.removeCallbacks(seekbarUpdateRunnable);
			mHandler.removeCallbacks(fadeOutSeekbarIndicator);
			mSeekbarIndicatorLayoutParent.setVisibility(View.VISIBLE);
			mSeekbarIndicatorLayout.setAlpha(0.8f);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// For example, a bar left at 75 seeks to 75000 ms.
			int currentPosition = seekBar.getProgress();
			// forward or backward to certain seconds
			try {
				// The bar counts seconds (seekbarUpdateRunnable); the player seeks in milliseconds.
				mpInterface.seek(currentPosition * 1000);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// update timer progress again
			mHandler.post(seekbarUpdateRunnable);
			// The indicator fades one second after release unless a new drag cancels the fade.
			mHandler.postDelayed(fadeOutSeekbarIndicator, 1000);

		}
	};
	
	/**
	 * Serves the button background; it makes the same decision as the button's own listener.
	 */
	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (mpInterface != null && mpInterface.isPlaying()) {

					if (mp != null) {
						mpInterface.pause();
						// Changing button image to play button
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
					}
				} else {

					if (mPlayPauseButton.getDrawable().getConstantState()
							.equals(ContextCompat.getDrawable(NowPlayingActivity.this, R.drawable.btn_playback_pause_light)
									.getConstantState())) {
						if (mp != null) {
							mpInterface.pause();
						}
						// Changing button image to play button
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
					} else {
						if (mp != null) {
							mpInterface.resume();

						}
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);

					}

				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	};


	/**
	 * Every 100 ms while playing, it converts the service position to whole seconds and sets the
	 * bar to it, for example 95400 ms to 95, with the max set from the duration the same way; it
	 * also forces the pause icon.
	 */
	public Runnable seekbarUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mpInterface.isPlaying()) {
					long currentDuration = mpInterface.position();
					
					// Calculate progress in seconds
					currentDuration = currentDuration / 1000;

					smoothScrollSeekbar((int) currentDuration);

					int totalDuration = mpInterface.duration();

					// Updating progress bar
					mSeekbar.setMax(totalDuration / 1000);
					mSeekbar.setProgress((int) currentDuration);

					mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
				}
				// Running this thread every 100 milliseconds
				mHandler.postDelayed(seekbarUpdateRunnable, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Posts the track id to record a play; runs from UpdateTracks on a background thread.
	 */
	public boolean updateTrackPlays(String trackId) {
		JSONParser jsonparser = new JSONParser();

		JSONObject json = null;


		String url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateTrackPlays";

		try {
			// Setting params

			JSONObject params = new JSONObject();
			params.put("accessKey", "YOUR_ACCESS_KEY");
			params.put("trackId", trackId);

			json = jsonparser.getJSONPost(url, params);

			JSONObject jsonResponse = json.getJSONObject("d");
			String status = jsonResponse.getString("Response");
			status.equals("success");
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;

	}
	public void updateUI() throws RemoteException {

		// Only while playing: after 100 ms mUpdateUITask calls updateProgressBar, which schedules
		// the time loop 100 ms later again.
		if (mpInterface.isPlaying()) {
			mHandler.postDelayed(mUpdateUITask, 100);
		}

	}
	

	public void updateProgressBar() {
		// Schedules the time loop, which reposts itself every 100 ms from then on.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Plays the page the user swiped to; currentSongIndex was set to that position just before the
	 * task started, and that index is what it plays.
	 */
	public class GoToTrack extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... songnums) {
			// Refreshes the static array from SongHelper before playing, in case the list has
			// changed.
			tracks = new Tracks[SongHelper.getTracksList().size()];

			SongHelper.getTracksList().toArray(tracks);
			try {
				mpInterface.playFile(currentSongIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "true";
		}

		@Override
		protected void onPostExecute(final String success) {
			
			nextPlays++;
			if (nextPlays == 4) {
				nextPlays = 0;
			}
			// Restarts seekbar polling, which the swipe handler removed.
			mHandler.postDelayed(seekbarUpdateRunnable, 100);

		}

	}

	/**
	 * Plays the given index. Going back from the first track wraps to the last.
	 */
	public class PlayPrevTrack extends AsyncTask<Integer, Void, String> {

		private Activity activity;
		private final ProgressDialog dialog = new ProgressDialog(NowPlayingActivity.this);

		@Override
		protected String doInBackground(Integer... songnums) {
			tracks = new Tracks[SongHelper.getTracksList().size()];

			SongHelper.getTracksList().toArray(tracks);
			try {

				// For example, with 5 tracks a request for -1 becomes 4, and currentSongIndex
				// follows it so the pager and artwork use 4.
				int songnum = songnums[0];
				if (songnum < 0) {
					songnum = tracks.length - 1;
					currentSongIndex = songnum;
				}
				mpInterface.playFile(songnum);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "true";
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The artwork follows the index only when an artwork list is set.
			if (artworkList != null) {
				if (artwork != artworkList[currentSongIndex])
					artwork = artworkList[currentSongIndex];
			}
			prevPlays++;

			if (prevPlays == 4) {
				prevPlays = 0;

			}
			// The index already matches the page the pager lands on, so the swipe handler does not
			// start another track.
			mViewPager.setCurrentItem(currentSongIndex, true);
			mHandler.postDelayed(seekbarUpdateRunnable, 100);
		}
			
		}


	

	public class PlayNextTrack extends AsyncTask<Integer, Void, String> {

		private Activity activity;
		private final ProgressDialog dialog = new ProgressDialog(NowPlayingActivity.this);

		@Override
		protected String doInBackground(Integer... songnums) {
			tracks = new Tracks[SongHelper.getTracksList().size()];

			SongHelper.getTracksList().toArray(tracks);
			try {

				int songnum = songnums[0];
				Log.e("RLS_CMTZ", "SongIndex - " + currentSongIndex);

				// With 5 tracks, songnum 0..4 plays as given, and 5 (past the last) plays track 0
				// and resets currentSongIndex.
				if (songnum < tracks.length) {
					// Any index below the track count is played as given.
					mpInterface.playFile(songnum);

				} else
				{
					// Wrap around to the first track
					mpInterface.playFile(0);
				currentSongIndex = 0;
	
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "true";
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			nextPlays++;

			if (nextPlays == 4) {
				nextPlays = 0;

			}
			
			// A 1 ms scroll marked as a user request; the pager lands on currentSongIndex, so the
			// swipe handler starts no new track.
			scrollViewPager(currentSongIndex, true, 1, true);
			mHandler.postDelayed(seekbarUpdateRunnable, 100);
		}

	}
	
	
	/**
	 * Records a play for the track at currentSongIndex as it stands when the background work runs.
	 */
	public class UpdateTracks extends AsyncTask<String, Void, String> {

		private Activity activity;

		public UpdateTracks(Activity activity) {
			this.activity = activity;

		}

		@Override
		protected String doInBackground(String... ids) {
			NowPlayingActivity.this.updateTrackPlays(tracks[currentSongIndex].id);

			return "true";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String success) {

		}
	}

	/**
	 * Shows the loading dialog, does no background work and closes the dialog when done.
	 */
	public class LoadUIOperation extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(NowPlayingActivity.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

	}

	@Override
	public void onDestroy() {
		// Removes both loops, the time loop and the seekbar loop, so neither polls the service
		// for a closed screen.
		super.onDestroy();

		// Cleared here, so isMixtape is true only while an instance of this screen exists.
		isMixtape = false;
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.removeCallbacks(seekbarUpdateRunnable);

		// Unbinds unless shutdownActivity already did.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

		// active is cleared only here, not in onStop.
		active = false;
	}

	/**
	 * Every 100 ms it counts playing ticks, moves the pager to the service's track when the pager
	 * is idle, and refreshes the titles; a RemoteException skips the repost and ends the loop.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (mpInterface.isPlaying()) {
					// Count the ticks of this 100 ms loop
					limit++;
					// limit only grows, so the play-count update is sent once per screen, on the
					// 20th playing tick, about two seconds in.
					if (limit == 20) {
						// Skipped when no track array has been built yet.
						if (tracks != null) {
							 new UpdateTracks(NowPlayingActivity.this).execute("");
							
						}
					}
				}
				
				// Scroll the viewpager if the song has updated and we are not
				// scrolling already (to avoid a loop)
				if (mViewPager != null) {
					int viewPagerItem = mViewPager.getCurrentItem();
					int mixtapeCurrentItem = mpInterface.getTrackNumber();

					if (!(viewPagerItem == mixtapeCurrentItem) && SCROLL_IDLE) {
						// Jumps without animation, so the user sees the pager follow the service's
						// track changes at once.
						mViewPager.setCurrentItem(mixtapeCurrentItem, false);
					}
				}

				setTitle(mpInterface.getTrackNumber());
				mHandler.postDelayed(this, 100);

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	/**
	 * Used only by updateUI, to start the time loop after a delay.
	 */
	private Runnable mUpdateUITask = new Runnable() {
		@Override
		public void run() {
			updateProgressBar();
		}
	};

	@Override
	public void onInitializePlayerStart(String message) {
		// Indeterminate and cancelable; cancelling resets the player of the service the
		// application holds, if any.
		mProgressDialog = ProgressDialog.show(this, "", message, true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog resets the player of the running service.
				lService = mApp.getService();
				if (lService != null) {
					lService.resetMediaPlayer();
				}
			}
		});
	}

	@Override
	public void onInitializePlayerSuccess() {
		// Expects onInitializePlayerStart to have run first, since that is where the dialog is
		// created.
		mProgressDialog.dismiss();
	}

	@Override
	public void onError() {
		// cancel, unlike dismiss, runs the cancel listener, so an error also resets the service's
		// player.
		mProgressDialog.cancel();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		

		}
	}


	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event so the rest of the gesture, including a double tap,
		// can be recognised.
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Only the toast; the like request is sent from onDoubleTapEvent.
		MyToast.show(this, "Liked", false);
		
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		MyToast.show(this, "Liked", false);
		// Called for each event inside a double tap (down, moves, up); the like is sent once, on
		// the up.
		if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			// Checking for ACTION_UP keeps it to one request per double tap even though this
			// callback fires several times.
			new LikeMixtapeOperation(this).execute("");
		}
		
		
		return true;
	}
}
