/*
 * Shows the now-playing screen for the current track list and mirrors a playback service that it
 * binds to, starting the service first if it is not running. When the binder arrives,
 * onServiceConnected stores the PlaybackInterface, starts the mUpdateTimeTask polling loop and
 * registers mReceiver for the service's UI broadcasts. It then hands mApp.broadcastUpdateUICommand
 * the keys that mReceiver checks, among them InitPager, which builds the pager of
 * PlaylistPagerFragment pages. Buttons, page drags and seek-bar drags become service calls, with
 * track changes running in AsyncTasks. Two Handler loops repost themselves every 100 ms, one
 * moving the seek bar and one keeping the pager on the service's track. The static tracks snapshot
 * and currentSongIndex are shared by the tasks, the menu and the network reports.
 */
package com.ixlalia.mixtapes.nowplaying;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import com.ixlalia.mixtapes.DownloadActivty;
import com.ixlalia.mixtapes.Helpers.TypefaceHelper;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.IMediaPlayerServiceClient;
import com.ixlalia.mixtapes.InAppBillingActivity;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.LivePlayer;
import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.Mixtape;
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

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener and IMediaPlayerServiceClient; most gesture callbacks return
 * false or do nothing, and the player-initialisation callbacks drive mProgressDialog.
 */
@SuppressLint({ "InlinedApi", "NewApi" }) public class NowPlayingAlbumsActivity extends AppCompatActivity
		implements View.OnClickListener,
		MediaPlayer.OnCompletionListener,
		GestureDetector.OnDoubleTapListener,
		IMediaPlayerServiceClient,
		GestureDetector.OnGestureListener {
	// Set to the newest instance in onCreate and returned by getInstance; null until the first
	// onCreate runs.
	private static NowPlayingAlbumsActivity activity;
	private static final String TAG = "LivePlayerUI"; // For Logcat debug.
	private Context mContext;
	// True from onServiceConnected until unbindService runs in shutdownActivity or onDestroy; it
	// gates re-registering mReceiver in onStart and keeps the two unbind paths from unbinding
	// twice.
	private boolean mBound;
	private ProgressBar mStreamingProgressBar;
	// Created with the activity on the main thread, so every runnable posted to it (both polling
	// loops and the indicator fade) runs on the UI thread and may touch views.
	private Handler mHandler = new Handler();
	private LiveService lService;
	private Intent lm_Intent;
	private ProgressDialog mProgressDialog;
	// Local LivePlayer that gets this activity as its completion listener; the click handlers
	// check it for null before calling the service through mpInterface.
	private LivePlayer mp;
	FrameLayout iBanner;
	private Utilities utils;
	private int seekForwardTime = 5000;
	private int seekBackwardTime = 5000;
	// Zero-based index into tracks and the pager. Several paths write it: onCreate from
	// SongHelper, the previous and next buttons, page drags, the play tasks, setTitle from the
	// service and onActivityResult. Because it is static, getTrackNumber and other classes see
	// whichever write came last.
	public static int currentSongIndex;
	private Timer presenceTimer;
	private boolean isShuffle = false;
	private boolean isRepeat = false;	
	private Common mApp;
	ActionBar actionBar;	
	SharedPreferences pref;	
	private LinearLayout myFirstView;
	private RelativeLayout mySecondView;
	private ListView trackListView;
	private ArrayAdapter trackAdapter;
	private ViewSwitcher viewSwitcher;
	private ImageView albumArt;
	private EditText message;
	// True from onStart until onDestroy; onStop leaves it set.
	public static boolean active;
	String adSpace = "CMTZ-Android-Top";
	String interSpace = "INTERSTITIAL_MAIN_VIEW";
	// Equal to Animation.INFINITE, so the strobe keeps blinking until stopSeekbarStrobeEffect
	// replaces it.
	private static final int SEEKBAR_STROBE_ANIM_REPEAT = -1;
    private static ProgressDialog myDialog;
	// Counts finished next and page-jump tasks and wraps on reaching 4 (0, 1, 2, 3, then 4 becomes
	// 0); mUpdateTimeTask also overwrites it with the service's play count.
	int nextPlays = 0;

	// Same 0 to 3 cycle as nextPlays, advanced only by PlayPrevTrack.
	int prevPlays = 0;

	private String id;

	private TextView songCurrentDurationLabel;

	private TextView songTotalDurationLabel;

	// Static track data shared with other screens. tracks is rebuilt from SongHelper's list in
	// onCreate and in the next/previous tasks.
	public static String[] url;

	public static Tracks[] tracks;

	public static String artwork;

	public static boolean isMixtape;

	private DrawerLayout mDrawerLayout;

	private FrameLayout mDrawerParentLayout;

	private RelativeLayout mSeekbarIndicatorLayout;

	private TextView mSeekbarIndicatorText;

	private ImageButton mPreviousButton;

	private ImageButton mShuffleButton;

	private ImageButton mRepeatButton;

	private RelativeLayout mCurrentQueueLayout;

	private VelocityViewPager mViewPager;

	static String Album;

	static String Dj;

	private AlphaAnimation mSeekbarStrobeAnim;

	private RelativeLayout mSeekbarIndicatorLayoutParent;

	// Counts 100 ms ticks of mUpdateTimeTask while the service is playing. Reaching 20, about two
	// seconds of play, reports the track's play, and a track change resets it to 0.
	int limit = 0;

	// Last track number mUpdateTimeTask saw; a mismatch with the service marks a new track.
	int trackNumberchange;

	private GestureDetectorCompat gestureDetector;

	// Set while a finger drag is in progress or settling. onPageScrolled starts a track only when
	// it is set, so pages changed from code do not restart playback.
	private boolean USER_SCROLL = false;

	// False while the pager is being dragged or settling; mUpdateTimeTask moves the pager to the
	// service's track only when this is true, so it does not fight the user's finger.
	private boolean SCROLL_IDLE = true;

	private PlaybackInterface mpInterface;

	private PlaylistPagerAdapter mViewPagerAdapter;

	private static String[] artworkList;

	private RelativeLayout mControlsLayoutHeader;

	private RelativeLayout mControlsLayoutHeaderParent;

	private RelativeLayout mPlayPauseButtonBackground;

	private ImageButton mNextButton;

	private ImageButton mPlayPauseButton;

	private SeekBar mSeekbar;

	boolean PremUser = false;

	// When true, the next mUpdateTimeTask tick opens InAppBillingActivity once and clears the
	// flag.
	boolean showPopup = false;

	private VelocityViewPager.OnPageChangeListener mPageChangeListener =
			new VelocityViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// An offset of 0 means the page has come fully to rest. Example: a drag from page 2 to
			// page 3 reports nonzero offsets, then position 3 with offset 0; with currentSongIndex
			// still 2 and USER_SCROLL set, GoToTrack(3) runs.
			if(positionOffset == 0.0f) {
				if(position != currentSongIndex) {
					if(USER_SCROLL == true) {
						// Stops seek-bar polling and animates the bar to 0 while the new track
						// loads; GoToTrack's onPostExecute restarts the polling.
						mHandler.removeCallbacks(seekbarUpdateRunnable);
						smoothScrollSeekbar(0);
						// Updated before the task starts, so further offset-0 callbacks for the
						// same page do not launch it again.
						currentSongIndex = position;
						new GoToTrack().execute(position);						
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 1 = dragging, 0 = idle
			if(state == 1) {
				// USER_SCROLL is set here and in scrollViewPager. A drag sets it, and it is cleared
				// once the pager comes to rest, so later page changes made in code start no track.
				USER_SCROLL = true;
				SCROLL_IDLE = false;
			} else if (state == 0) {
				SCROLL_IDLE = true;
				USER_SCROLL = false;
			} else {
				// Any other state, such as settling after a release, leaves USER_SCROLL as the
				// drag set it but keeps SCROLL_IDLE false.
				SCROLL_IDLE = false;
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	Mixtape mixtape = null;

	@Override
	public void onStart() {
		super.onStart();
		// active is static, so this writes the class-wide flag through the instance.
		this.active = true;
		// Back after onStop, still bound: receive the service's UI updates again (the first time,
		// onServiceConnected registers).
		if (mBound) {
			// On the first start the bind has not completed yet, so mBound is still false here.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
					new IntentFilter("com.ixlalia.ctmz.NEW_SONG_UPDATE_UI"));
		}
	}


	@Override
	public void onStop() {
		// Pairs with the registration in onStart and onServiceConnected; while stopped, the
		// activity gets no service UI broadcasts.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		super.onStop();
	}	

	// Sends a plain-text ACTION_SEND intent with the track's title and URL to any app that accepts
	// text; no chooser is built.
	public void share(Tracks track)
	{        
	    Intent send = new Intent(Intent.ACTION_SEND);
	    send.setType("text/plain");
	    // The message carries the shared track's own URL.
	    send.putExtra(Intent.EXTRA_TEXT, "#NowPlaying " + track.titleText + " " + track.url + " #ExampleBeats via @ExampleBeats @ExampleBeatsHQ");
	    NowPlayingAlbumsActivity.this.startActivity(send);
	}

	// Returns whichever instance last ran onCreate, or null before any has.
	public static NowPlayingAlbumsActivity getInstance() {
		return activity;
	}	

	// Reads the static index held here, not the service's track number, so it can lag until
	// setTitle or a task refreshes it.
	public int getTrackNumber() {
		return NowPlayingAlbumsActivity.currentSongIndex;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.album_player_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This title check runs before the switch and does not return, so a Login item also goes
		// through the switch and ends in default.
		if(item.getTitle().equals("Login"))
		{
		    Intent intent = new Intent(NowPlayingAlbumsActivity.this, NowPlayingActivity.class);
		    startActivity(intent);	
		}

		switch(item.getItemId()){
		case R.id.close:		    
			// Acts only if LiveService is among the running services; otherwise the item is
			// consumed and the screen stays open.
			if (MediaPlayerServiceRunning ())
			{
				try {
					// Playback is stopped through the binder before the service itself is stopped
					// and the screen closed.
					mpInterface.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				stopService(new Intent(getApplicationContext(), LiveService.class));
				finish();
			}			
			return true;
		case R.id.down:
			// Uses tracks[currentSongIndex], so the index must lie within the snapshot.
			Common.DownloadTracks(tracks[currentSongIndex], mixtape, this);
			return true;
		case R.id.playlist:
			// An empty UserId in MyPrefsFile means no one is signed in; the playlist, favourite
			// and comment items all branch on it.
			pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			
			userId = pref.getString("UserId", "");
	        if (userId.equals("")) {
	            Intent intent = new Intent(NowPlayingAlbumsActivity.this, DownloadActivty.class);
	            intent.putExtra("TrackId", tracks[currentSongIndex].id);
	            LogInDialog loginDialog = new LogInDialog();		            
	            loginDialog.getActivity("addtrackasfav");	  
	            loginDialog.show(getSupportFragmentManager(),"");					            
	         }
	        // userId does not change between the two tests, so exactly one branch runs.
	        if (!userId.equals("")) {
	        	Intent intent = new Intent(NowPlayingAlbumsActivity.this, AddToPlaylist.class);		            
				// The track id is handed to AddToPlaylist through a static call before that
				// activity starts, and this screen then finishes.
				AddToPlaylist.TracksInfo(tracks[currentSongIndex].id);
				startActivity(intent);
				finish();
	        }
			return true;			
		case R.id.shar:
			share(tracks[currentSongIndex]);
			return true;
		case R.id.fav:
			pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			
			userId = pref.getString("UserId", "");
	        if (userId.equals("")) {
	            Intent intent = new Intent(NowPlayingAlbumsActivity.this, DownloadActivty.class);
	            intent.putExtra("TrackId", tracks[currentSongIndex].id);
	            LogInDialog loginDialog = new LogInDialog();		            
	            loginDialog.getActivity("addtrackasfav");	            
	            loginDialog.show(getSupportFragmentManager(),"");					            
	         }
	         if (!userId.equals("")) {
	        	// The signed-in user id goes in as params[0]; the track is whichever one is
	        	// current when the task's background step runs.
	        	new FavoriteTrackOperation(NowPlayingAlbumsActivity.this).execute(userId);
	         }
			 return true;
		case R.id.liked:
			MyToast.show(this, "Liked", false);
			new LikeMixtapeOperation(NowPlayingAlbumsActivity.this).execute("");
			return true;
		case R.id.comment:
			pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			userId = pref.getString("UserId", "");
			if (userId.equals("")) {
			    LogInDialog loginDialog = new LogInDialog(); 	            
	            loginDialog.getActivity("comment");	
	            loginDialog.show(getSupportFragmentManager(),"");					            
	         }
	         if (!userId.equals("")) {
		        Intent intent = getIntent();
		        // The mixtape this screen was opened for (TrackBrowser passes it as "mixtapeId").
		        String mixtapeId=intent.getStringExtra("mixtapeId");
	        	LogInDialog commentDialog = new LogInDialog();
            	// The comment dialog gets the mixtape id before onCommentDialog builds the dialog
            	// that is shown.
            	commentDialog.getAlbumId(mixtapeId);
            	commentDialog.onCommentDialog(NowPlayingAlbumsActivity.this).show();
	         }
			return true;
		default:
			// Every item, handled or not, is reported as consumed.
			return true;
		}    
	}	

	String userId;

	// Views are found and styled first, then the tracks snapshot is taken, then the bind is
	// requested. bindService delivers onServiceConnected on the main thread only after onCreate
	// returns, so currentSongIndex and mp, set below, are ready before the first service callback.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_playing);
		mContext = getApplicationContext();
		mApp = (Common) mContext.getApplicationContext();
		mixtape = SongHelper.getMixtape();
		activity = this;
		mViewPager = (VelocityViewPager) findViewById(R.id.nowPlayingPlaylistPager);
		mSeekbarIndicatorLayoutParent = (RelativeLayout) findViewById(R.id.seekbarIndicatorParent);
		mSeekbarIndicatorLayout = (RelativeLayout) findViewById(R.id.seekbarIndicator);
		mSeekbarIndicatorText = (TextView) findViewById(R.id.seekbarIndicatorText);
		// The drag indicator stays hidden until onStartTrackingTouch shows it.
		mSeekbarIndicatorLayoutParent.setVisibility(View.GONE);
		mSeekbarIndicatorLayout.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));
		mSeekbarIndicatorText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
		mSeekbarIndicatorText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
		mControlsLayoutHeaderParent = (RelativeLayout) findViewById(R.id.now_playing_controls_header_parent);
		mControlsLayoutHeader = (RelativeLayout) findViewById(R.id.now_playing_controls_header);
		mPlayPauseButtonBackground = (RelativeLayout) findViewById(R.id.playPauseButtonBackground);
		mPlayPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
		mNextButton = (ImageButton) findViewById(R.id.nextButton);
		mPreviousButton = (ImageButton) findViewById(R.id.previousButton);
		mShuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
		mShuffleButton.setVisibility(View.GONE);
		mRepeatButton = (ImageButton) findViewById(R.id.repeatButton);
		mRepeatButton.setVisibility(View.GONE);
		mSeekbar = (SeekBar) findViewById(R.id.nowPlayingSeekBar);
		mStreamingProgressBar = (ProgressBar) findViewById(R.id.startingStreamProgressBar);
		mStreamingProgressBar.setVisibility(View.GONE);
		// Copies SongHelper's current list into the static array; later changes to the list are
		// not seen until a next or previous task copies it again.
		tracks = new Tracks[SongHelper.getTracksList().size()];
		SongHelper.getTracksList().toArray(tracks);

		   try {
		        // A transparent drawable hides the seek thumb; any failure is only logged and the
		        // default thumb stays.
		        mSeekbar.setThumb(getResources().getDrawable(R.drawable.transparent_drawable));
		    }  catch (Exception e) {
		        e.printStackTrace();
		    }

		mPlayPauseButtonBackground.setBackgroundResource(
				UIElementsHelper.getShadowedCircle(mContext));
		// Only the icon is set here. The tag that the play/pause animations test is first set in
		// onServiceConnected, so until then both animations return at once.
		mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
		mNextButton.setImageResource(UIElementsHelper.getIcon(mContext, "btn_playback_next"));
		mPreviousButton.setImageResource(UIElementsHelper.getIcon(mContext, "btn_playback_previous"));

		// Theme 0 draws the skip buttons at full opacity; other themes keep the alpha from the
		// layout.
		if(mApp.getCurrentTheme() == 0) {
			mNextButton.setAlpha(1f);
			mPreviousButton.setAlpha(1f);
		}
		mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
		mNextButton.setOnClickListener(mOnClickNextListener);
		mPreviousButton.setOnClickListener(mOnClickPreviousListener);
		// The background keeps playPauseClickListener. The button's listener set here is replaced
		// by the inline one at the end of onCreate, and both follow the same three-way logic.
		mPlayPauseButton.setOnClickListener(playPauseClickListener);
		mPlayPauseButtonBackground.setOnClickListener(playPauseClickListener);
		SharedPreferences prefs = getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
		boolean thePrem = prefs.getBoolean("EXPIRE", true);

		isMixtape = false;
		// This activity is both the gesture listener and the double-tap listener.
		this.gestureDetector = new GestureDetectorCompat(this,this);
		gestureDetector.setOnDoubleTapListener(this);
		bindToService();
		// Taken after the bind request but before any service callback, so initViewPager positions
		// the pager on SongHelper's index.
		currentSongIndex = SongHelper.getSongIndex();
		mp = new LivePlayer();
		utils = new Utilities();
		mp.setOnCompletionListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// There are three cases. If the service is playing, it is paused and the play
					// icon is shown. If it is not playing but the button shows the pause icon, it
					// is paused anyway and the play icon is shown. Otherwise it resumes and the
					// pause icon is shown. Drawables from the same resource share a constant
					// state, so the equals test asks which icon is on screen. The tag is kept
					// equal to the shown drawable each time.
					if (mpInterface != null && mpInterface.isPlaying()) {

						if(mp != null){
							mpInterface.pause();
							mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
							mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
						}
					} else if (mPlayPauseButton.getDrawable().getConstantState().equals(
							ContextCompat.getDrawable(NowPlayingAlbumsActivity.this,
									R.drawable.btn_playback_pause_light).getConstantState())) {

						if(mp != null){
							mpInterface.pause();
						}
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);

					} else if (mp != null) {
						mpInterface.resume();
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Builds a fresh adapter each time InitPager or NewQueueOrder arrives, jumps to
	// currentSongIndex while the pager is hidden, then fades it in over 600 ms.
	private void initViewPager() throws RemoteException {
		try {
			mViewPager.setVisibility(View.INVISIBLE);	

			mViewPagerAdapter = new PlaylistPagerAdapter(getSupportFragmentManager());
			mViewPagerAdapter.getItem(currentSongIndex);
			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setOnPageChangeListener(mPageChangeListener);
			// A jump without animation involves no user drag, so USER_SCROLL stays false and no
			// GoToTrack starts.
			mViewPager.setCurrentItem(currentSongIndex, false);
			FadeAnimation fadeAnim = new FadeAnimation(mViewPager, 600, 0, 1, new DecelerateInterpolator(2));
			fadeAnim.animate();
		} catch (IllegalStateException e) {
			// Do nothing and avoid potential crash
		}

		// Runs one second later whether or not the setup above threw, keeping up to ten pages on
		// each side of the current one once the first pages are built.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setOffscreenPageLimit(10);
			}
		}, 1000);
	}

	private void animateInControlsBar() {
		// Slides the controls header in 300 ms from twice its own height below its place up to its
		// place; it is made visible when the slide starts.
		TranslateAnimation controlSlideIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 2f,
				Animation.RELATIVE_TO_SELF, 0);
		
		controlSlideIn.setDuration(300);
		controlSlideIn.setInterpolator(new DecelerateInterpolator(2));
		controlSlideIn.setAnimationListener(new TranslateAnimation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mControlsLayoutHeaderParent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		mControlsLayoutHeaderParent.startAnimation(controlSlideIn);	
	}

	// Sets USER_SCROLL to match isUserScroll before scrolling. A scroll requested from code passes
	// false, so onPageScrolled starts no track, while true makes the landing page play.
	private void scrollViewPager(int position, boolean smoothScroll, int velocity,
			boolean isUserScroll) {

		if(isUserScroll == true) {
			USER_SCROLL = true;
		} else {
			USER_SCROLL = false;
		}
		
		mViewPager.scrollToItem(position, smoothScroll, velocity, isUserScroll);
	}

	private void setControlButtonsBackground() {
		mControlsLayoutHeader.setBackgroundResource(
				UIElementsHelper.getGridViewCardBackground(mContext));
		
	}

	@android.annotation.TargetApi(19)
	private void setKitKatTranslucentBars() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;
		
		int statusBarHeight = Common.getStatusBarHeight(mContext);
		int navigationBarHeight = Common.getNavigationBarHeight(mContext);
		
		if(mDrawerParentLayout != null) {
			mDrawerParentLayout.setClipToPadding(false);
			mDrawerParentLayout.setPadding(0, 0, 0, 0);
		}
		
		if(mControlsLayoutHeaderParent != null) {
			int bottomPadding = mControlsLayoutHeaderParent.getPaddingBottom();

			mControlsLayoutHeaderParent.setClipToPadding(false);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
					mControlsLayoutHeaderParent.getLayoutParams();

			// With a navigation bar, the margin becomes exactly the bar's height; without one
			// (height 0), the layout's margin is kept. Example: margin 16 and bar 48 gives 48;
			// margin 16 and bar 0 gives 16.
			if(navigationBarHeight > 0) {
				lp.bottomMargin = 0;
			}

			lp.bottomMargin = lp.bottomMargin + navigationBarHeight;

			mControlsLayoutHeaderParent.setLayoutParams(lp);
		}
	}
	
	// Sets the bar's max and progress straight from the service's duration and position in
	// milliseconds. seekbarUpdateRunnable, posted 100 ms later, rescales both to seconds: duration
	// 180000 and position 5000 become max 180 and progress 5 on its first run.
	private void setSeekbarDuration(int duration) throws RemoteException {
		mSeekbar.setMax(duration);
		mSeekbar.setProgress(mpInterface.position());

		mHandler.postDelayed(seekbarUpdateRunnable, 100);
	}
	
	private void setPlayPauseButton() throws RemoteException {
		// Does nothing unless Common reports the service running. If it is playing, the pause icon
		// is shown and the strobe stops; if paused, the play icon is shown and the bar blinks.
		if(Common.isServiceRunning()) {
			if(mpInterface.isPlaying()) {
				animatePlayToPause();
				stopSeekbarStrobeEffect();
			} else {			
				animatePauseToPlay();
				initSeekbarStrobeEffect();
			}
		}

	}

	// The button's tag is the play/pause state marker, the drawable id it shows, as the click
	// handlers set it; each animation sets it when it ends. The guard lets the animation run only
	// from the matching state, so repeated calls do nothing.
	private void animatePlayToPause() {
		// The tag tells what state the play/pause button is in
		if (!Integer.valueOf(R.drawable.btn_playback_play_light).equals(mPlayPauseButton.getTag())) {
			return;
		}
		
		// Shrinks the icon to nothing around its centre in 150 ms, swaps in the pause drawable,
		// then grows it back in 150 ms. The pivot is the button's centre in pixels as measured at
		// this call.
		ScaleAnimation pauseIconFadeOut = new ScaleAnimation(
				1, 0, 1, 0,
				mPlayPauseButton.getWidth()/2, mPlayPauseButton.getHeight()/2);
		pauseIconFadeOut.setDuration(150);
		pauseIconFadeOut.setInterpolator(new AccelerateInterpolator());

		final ScaleAnimation pauseIconFadeIn = new ScaleAnimation(
				0, 1, 0, 1,
				mPlayPauseButton.getWidth()/2, mPlayPauseButton.getHeight()/2);
		pauseIconFadeIn.setDuration(150);
		pauseIconFadeIn.setInterpolator(new DecelerateInterpolator());

		pauseIconFadeOut.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
				// The pause icon uses no padding; animatePauseToPlay gives the play icon a right
				// padding of -5.
				mPlayPauseButton.setPadding(0, 0, 0, 0);
				mPlayPauseButton.startAnimation(pauseIconFadeIn);
			}
		});

		pauseIconFadeIn.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The tag changes only when the grow finishes, so the new state is recorded after
				// the full 300 ms swap; the view's scale properties are reset to 1 along with it.
				mPlayPauseButton.setScaleX(1);
				mPlayPauseButton.setScaleY(1);
				mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);
			}
		});

		// Start the animation
		mPlayPauseButton.startAnimation(pauseIconFadeOut);
	}

	private void animatePauseToPlay() {
		// The tag tells what state the play/pause button is in
		if (!Integer.valueOf(R.drawable.btn_playback_pause_light).equals(mPlayPauseButton.getTag())) {
			return;
		}

		// Mirrors animatePlayToPause: shrink, swap to the play drawable with a -5 right padding,
		// grow back, then record the play tag.
		ScaleAnimation playIconFadeOut = new ScaleAnimation(
				1, 0, 1, 0,
				mPlayPauseButton.getWidth()/2, mPlayPauseButton.getHeight()/2);
		playIconFadeOut.setDuration(150);
		playIconFadeOut.setInterpolator(new AccelerateInterpolator());

		final ScaleAnimation playIconFadeIn = new ScaleAnimation(
				0, 1, 0, 1,
				mPlayPauseButton.getWidth()/2, mPlayPauseButton.getHeight()/2);
		playIconFadeIn.setDuration(150);
		playIconFadeIn.setInterpolator(new DecelerateInterpolator());

		playIconFadeOut.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
				mPlayPauseButton.setPadding(0, 0, -5, 0);
				mPlayPauseButton.startAnimation(playIconFadeIn);
			}
		});

		playIconFadeIn.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayPauseButton.setScaleX(1);
				mPlayPauseButton.setScaleY(1);
				mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
			}
		});

		// Start the animation
		mPlayPauseButton.startAnimation(playIconFadeOut);
	}
	
	private void smoothScrollSeekbar(int progress) {
		// Animates the bar's progress property to the target over 200 ms through setProgress, so
		// each 100 ms poll glides rather than jumps.
		ObjectAnimator seekbarPositionAnim = ObjectAnimator.ofInt(mSeekbar, "progress", progress);
		seekbarPositionAnim.setDuration(200);
		seekbarPositionAnim.setInterpolator(new DecelerateInterpolator());
		seekbarPositionAnim.start();
	}
	
	private void initSeekbarStrobeEffect() {
		// Fades the bar from opaque to clear in 700 ms and back in reverse, repeating forever: one
		// blink every 1.4 s while paused.
		mSeekbarStrobeAnim = new AlphaAnimation(1, 0);
		mSeekbarStrobeAnim.setRepeatCount(SEEKBAR_STROBE_ANIM_REPEAT);
		mSeekbarStrobeAnim.setDuration(700);
		mSeekbarStrobeAnim.setRepeatMode(Animation.REVERSE);
		mSeekbar.startAnimation(mSeekbarStrobeAnim);
	}
	
	private void stopSeekbarStrobeEffect() {
		// startAnimation replaces the running strobe with a single 700 ms fade from the view's
		// alpha property up to 1, which ends the blinking.
		mSeekbarStrobeAnim = new AlphaAnimation(mSeekbar.getAlpha(), 1);
		mSeekbarStrobeAnim.setDuration(700);
		mSeekbar.startAnimation(mSeekbarStrobeAnim);		
	}

	// Used by the button background; same logic as the button's own handler in onCreate.
	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (mpInterface != null && mpInterface.isPlaying()) {

					if(mp != null){
						mpInterface.pause();
						mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
						mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);
					}
				} else if (mPlayPauseButton.getDrawable().getConstantState().equals(
						ContextCompat.getDrawable(NowPlayingAlbumsActivity.this,
								R.drawable.btn_playback_pause_light).getConstantState())) {

					if(mp != null){
						mpInterface.pause();
					}
					mPlayPauseButton.setImageResource(R.drawable.btn_playback_play_light);
					mPlayPauseButton.setTag(R.drawable.btn_playback_play_light);

				} else if (mp != null) {
					mpInterface.resume();
					mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
					mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener mOnClickPreviousListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Polling stops until the task's onPostExecute posts it again. The index is the
			// service's track minus 1. If the service call throws, even with no binder yet,
			// currentSongIndex keeps its old value undecremented, so that same track is requested
			// again. Example: with the service on track 0 the index becomes -1, which
			// PlayPrevTrack wraps to the last track.
			mHandler.removeCallbacks(seekbarUpdateRunnable);
			try {
				currentSongIndex = mpInterface.getTrackNumber(); 
				currentSongIndex = currentSongIndex - 1; 

			} catch (Exception e) {
				Log.e("ERROR", "Could not get Track from Service");
			}
			new PlayPrevTrack().execute(currentSongIndex);			
		}
	};

	private View.OnClickListener mOnClickNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same as the previous button but plus 1. With 10 tracks and the service on track 9,
			// index 10 reaches PlayNextTrack, which plays track 0 instead.
			mHandler.removeCallbacks(seekbarUpdateRunnable);
			try {
				currentSongIndex = mpInterface.getTrackNumber(); 
				currentSongIndex = currentSongIndex + 1; 

			} catch (Exception e) {
				Log.e("ERROR", "Could not get Track from Service");
			}
			new PlayNextTrack().execute(currentSongIndex);		
		}
	};

	// Scans the running services for LiveService's fully qualified class name; the literal has to
	// match if that class moves or is renamed.
	public boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ixlalia.mixtapes.LiveService".equals(service.service.getClassName())) {
				return true;	    
			}
		}
		return false;
	}	


	// Overrides Activity.setTitle(int) without calling super, so calls through this signature set
	// no window title. The index comes from the service rather than from songIndex; errors keep
	// the old value, and -1 skips looking up the title strings in SongHelper's list.
	@Override
	public void setTitle(int songIndex) {
		String SongTitle = "";
		String mixtapeTitle = "";
		try{
			currentSongIndex = mpInterface.getTrackNumber();
		} catch(Exception ex){
		}
		if(currentSongIndex != -1){
			SongTitle = ((Tracks) SongHelper.getTracksList().get(currentSongIndex)).titleText;
			mixtapeTitle = ((Tracks) SongHelper.getTracksList().get(currentSongIndex)).mixtapeTitle;
		}
	}

	// Shows the pause icon, meaning the playing state, and sets the matching tag so
	// animatePauseToPlay can run next.
	public void setPause() {
		mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
		mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);
	}	

	// Order: unbind and clear mBound, stop playback through the binder, stop the service, then
	// close. If stop() throws, stopService and finish do not run.
	public void shutdownActivity() throws RemoteException {
		// Unbind the service first
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		mpInterface.stop();
		stopService(new Intent(this, LiveService.class));
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries the chosen songIndex; only the static index changes here, and
		// nothing is played.
		if (resultCode == 100) {
			Bundle extras = data.getExtras();			
			currentSongIndex = extras.getInt("songIndex");
			// switching to a new track
		}
	}

	public void bindToService() {		
		Intent intent = new Intent(getApplicationContext(), LiveService.class);

		// A running service is only bound, after its notification is cancelled. Otherwise it is
		// started first and then bound, and a started service outlives the unbind in onDestroy
		// unless it is stopped.
		if (MediaPlayerServiceRunning ())
		{	 		    	
			final NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(LiveService.mNotificationId);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);  
		}
		else
		{
			final PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			startService(intent);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}	

	// Posts accessKey, userId and trackId as JSON to the AddTrackAsFavorite endpoint under
	// Common.getUrl(), then reads d.ResponseObject and d.Response from the reply. It is called
	// from FavoriteTrackOperation's worker thread because it does network work. JSON errors are
	// only logged, and it returns false whenever it returns.
	public boolean favoriteTrack(int currentSongIndex, String userId) {
		JSONParser jsonParser = new JSONParser();

		// This reads the current track's id directly. It throws if the index is outside tracks.
		String id = tracks[currentSongIndex].id;

		String post_url = Common.getUrl() + "/Services/MixtapeService.svc/AddTrackAsFavorite";

		if (id == null) {
			Intent intent = new Intent();
			id = intent.getStringExtra("TrackId");
		} 

		try {
			JSONObject json_data = new JSONObject();
			json_data.put("accessKey", "YOUR_ACCESS_KEY");
			json_data.put("userId", userId);
			json_data.put("trackId", id);

			JSONObject jObj = jsonParser.getJSONPost(post_url, json_data);
			jObj = jObj.getJSONObject("d");
			jObj.getJSONArray("ResponseObject");
			String Response = jObj.getString("Response");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Acts only while playing: it posts mUpdateUITask, which calls updateProgressBar, so
	// mUpdateTimeTask runs about 200 ms later.
	public void updateUI() throws RemoteException {
		if (mpInterface.isPlaying()) {
			mHandler.postDelayed(mUpdateUITask, 100);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isMixtape = false;
		this.active = false;
		// Both polling loops are removed so they stop reposting once the screen is gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.removeCallbacks(seekbarUpdateRunnable);
		// Unbinds unless shutdownActivity already did.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Receives UI update broadcasts from the playback service.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each extra is checked separately in this order, so one broadcast can carry several
			// commands, like the one prepared in onServiceConnected. Numeric values arrive as
			// strings and are parsed with Integer.parseInt.
			Bundle extras = intent.getExtras();

			if(intent.hasExtra("InitPager") || intent.hasExtra("NewQueueOrder")) {
				try {
					initViewPager();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			if(intent.hasExtra("UpdatePagerPosition")) {																				
				int currentPagerItem = mViewPager.getCurrentItem();
				// Example: a pager on page 2 and a value of "5" differ, so seekbarUpdateRunnable
				// is posted; the pager itself is moved by mUpdateTimeTask once idle. A non-numeric
				// value throws NumberFormatException here.
				int pagerUpdatePosition = Integer.parseInt(extras.getString("UpdatePagerPosition"));
				if(currentPagerItem != pagerUpdatePosition) {
					if(pagerUpdatePosition > 0) {
						int distance = 0;
						distance = Math.abs(pagerUpdatePosition - currentPagerItem);
					}
					mHandler.post(seekbarUpdateRunnable);
				}
			}

			if(intent.hasExtra("UpdatePlabackControls")) {
				try {
					setPlayPauseButton();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			try {
				// The duration is applied only while the service reports playing; otherwise the
				// extra has no effect.
				if(intent.hasExtra("UpdateSeekbarDuration")) {
					try {
						if(mpInterface.isPlaying()) {
							try {
								setSeekbarDuration(mpInterface.duration());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(intent.hasExtra("ShowStreamingBar")) {
				// The spinner takes the bar's place and polling stops; HideStreamingBar below
				// reverses both and restarts polling after 100 ms.
				mSeekbar.setVisibility(View.INVISIBLE);
				mStreamingProgressBar.setVisibility(View.VISIBLE);										
				mHandler.removeCallbacks(seekbarUpdateRunnable);
			}

			if(intent.hasExtra("HideStreamingBar")) {
				mSeekbar.setVisibility(View.VISIBLE);
				mStreamingProgressBar.setVisibility(View.INVISIBLE);
				mHandler.postDelayed(seekbarUpdateRunnable, 100);
			}

			if(intent.hasExtra("UpdateBufferingProgress")) {
				// The value is set as-is against the bar's current max, which is in seconds once
				// seekbarUpdateRunnable has run.
				mSeekbar.setSecondaryProgress(Integer.parseInt(extras.getString("UpdateBufferingProgress")));
			}

			if(intent.hasExtra("ServiceStopping")) {
				// Polling stops before finish so no tick runs after the service announces it is
				// stopping.
				mHandler.removeCallbacks(seekbarUpdateRunnable);
				finish();
			}					
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Polling stops so the runnable does not move the thumb under the finger, and a
			// pending indicator fade is cancelled so a quick second drag keeps the indicator
			// visible.
			mHandler.removeCallbacks(seekbarUpdateRunnable);
			mHandler.removeCallbacks(fadeOutSeekbarIndicator);
			mSeekbarIndicatorLayoutParent.setVisibility(View.VISIBLE);
			mSeekbarIndicatorLayout.setAlpha(0.8f);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Example: releasing at progress 75 seeks to 75000.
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
			// The indicator fades one second after release; onStartTrackingTouch cancels this if a
			// new drag begins first.
			mHandler.postDelayed(fadeOutSeekbarIndicator, 1000);
		}
	};

	private Runnable fadeOutSeekbarIndicator = new Runnable() {
		@Override
		public void run() {
			// Fades the indicator from 0.9 to fully clear over 300 ms.
			FadeAnimation mSeekbarIndicatorFadeOut = new FadeAnimation(
					mSeekbarIndicatorLayoutParent, 300, 0.9f, 0.0f, null);
			mSeekbarIndicatorFadeOut.animate();
		}
	};

	// Shows a loading dialog, then on a worker thread re-copies SongHelper's list into tracks and
	// asks the service to play the index, wrapping past the end to 0. onPostExecute closes the
	// dialog, moves the pager with animation to currentSongIndex and restarts polling. That pager
	// move starts no GoToTrack, because USER_SCROLL is false outside a drag.
	public class PlayNextTrack extends AsyncTask<Integer, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				NowPlayingAlbumsActivity.this);
		private Activity activity;
		@Override
		protected String doInBackground(Integer... params) {
			tracks = new Tracks[SongHelper.getTracksList().size()];
			SongHelper.getTracksList().toArray(tracks);
			try            
			{	
				
				int SongIndex = params[0];
				Log.e("RLS_CMTZ","SongIndex - " + currentSongIndex);
				if(SongIndex < tracks.length){
					mpInterface.playFile(SongIndex);
				}else{
					mpInterface.playFile(0);
					currentSongIndex = 0;
				}
			}
			catch(RemoteException ex)
			{
				ex.printStackTrace();
			}	
			return "true";
		}
		@Override
		protected void onPostExecute(String success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (artworkList != null){
				// When an artwork list exists and its current entry differs from artwork, the
				// index is refreshed from the service before the artwork is picked.
				if (artwork != artworkList[currentSongIndex]){
					try {
						currentSongIndex = mpInterface.getTrackNumber();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					artwork = artworkList[currentSongIndex];
				}
			}
			nextPlays = nextPlays + 1;
			if (nextPlays == 4){
				nextPlays = 0;
				
			}
			mViewPager.setCurrentItem(currentSongIndex, true);

			mHandler.postDelayed(seekbarUpdateRunnable, 100);
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("loading data...");
			this.dialog.show();

			super.onPreExecute();
		}
	}	

	// Started from a page drag. Plays the index on a worker thread when it lies inside the
	// existing tracks snapshot, without re-copying the list, and does nothing for a larger index.
	// onPostExecute restarts the polling that onPageScrolled stopped; no dialog is shown.
	public class GoToTrack extends AsyncTask<Integer, Void, String> {

		private Activity activity;

		@Override
		protected String doInBackground(Integer... params) {
			try            
			{	
				currentSongIndex  = params[0];
				if(currentSongIndex < tracks.length){
					mpInterface.playFile(currentSongIndex);
				}
			}
			catch(RemoteException ex)
			{
				ex.printStackTrace();
			}	
			return "true";
		}
		@Override
		protected void onPostExecute(String success) {	
			nextPlays = nextPlays + 1;
			if (nextPlays == 4){
				nextPlays = 0;
				
			}
			mHandler.postDelayed(seekbarUpdateRunnable, 100);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}	

	@Override
	public void onClick(View v) {
		v.getId();
	}

	public Runnable seekbarUpdateRunnable = new Runnable() {
		public void run() { 
			try {
				if (mpInterface.isPlaying()){
					// Integer division gives whole seconds. Example: position 65400 and duration
					// 215000 give progress 65 out of max 215.
					int currentPosition = (int) mpInterface.position() /1000;
					smoothScrollSeekbar(currentPosition);

					int totalDuration = mpInterface.duration();
					mSeekbar.setMax(totalDuration / 1000);
					mSeekbar.setProgress(currentPosition);
				
					// Only the icon is set here, not the tag, so the animations' tag guard is
					// unaffected.
					mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
				} 
				// Reposts every 100 ms while paused too. An exception, such as a null mpInterface,
				// skips this repost and ends the loop until something posts it again.
				mHandler.postDelayed(seekbarUpdateRunnable, 100);	
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};

	// Reports a play for tracks[currentSongIndex] as it stands when the background step runs;
	// mUpdateTimeTask starts it after 20 playing ticks.
	public class UpdateTracks extends AsyncTask<String, Void, String> {

		private Activity activity;

		public UpdateTracks(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			updateTrackPlays(tracks[currentSongIndex].id);
			return "true";

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String success) {

		}
	}

	public class PlayPrevTrack extends AsyncTask<Integer, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(
				NowPlayingAlbumsActivity.this);
		private Activity activity;

		@Override
		protected String doInBackground(Integer... params) {
			// Re-copies the list like PlayNextTrack. With an empty list, the wrap below gives -1,
			// which goes to playFile as is.
			tracks = new Tracks[SongHelper.getTracksList().size()];
			SongHelper.getTracksList().toArray(tracks);
			try            
			{	
				int SongIndex = params[0];
				// Going back from the first track wraps to the last.
				if (SongIndex < 0) {
					SongIndex = tracks.length - 1;
					currentSongIndex = SongIndex;
				}
				mpInterface.playFile(SongIndex);
			}
			catch(RemoteException ex)
			{
				ex.printStackTrace();
			}	

			return "true";

		}

		@Override
		protected void onPostExecute(String success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			prevPlays = prevPlays + 1;
			if (prevPlays == 4){
				prevPlays = 0;
			}			
			// Moves the pager with animation to the index, which was set by the click handler or
			// by the wrap.
			mViewPager.setCurrentItem(currentSongIndex, true);			
			mHandler.postDelayed(seekbarUpdateRunnable, 100);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("loading data...");
			this.dialog.show();

			super.onPreExecute();
		}
	}	

	// Shows a loading dialog while bindToService runs on a worker thread; the connection callbacks
	// still arrive on the main thread.
	public class LoadUIOperation extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(
				NowPlayingAlbumsActivity.this);

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("loading data...");
			this.dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			bindToService();
			return null;
		}
	}	

	// Each page is a new PlaylistPagerFragment told its index through the POSITION argument. As a
	// state adapter, it drops fragments outside the offscreen limit and keeps only their saved
	// state.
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
			Fragment fragment = new PlaylistPagerFragment();
			Bundle args = new Bundle();
			args.putInt("POSITION", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			try {
				// The count follows SongHelper's live list, not the tracks snapshot. An error means
				// 0 pages.
				return SongHelper.getTracksList().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Stores the AIDL proxy for the binder; the binder calls in this screen go through it.
			mpInterface = PlaybackInterface.Stub.asInterface(service);
			mBound = true;
			// The icon and tag start in the playing state, so a paused service is corrected by
			// animatePauseToPlay when UpdatePlabackControls arrives.
			mPlayPauseButton.setImageResource(R.drawable.btn_playback_pause_light);
			mPlayPauseButton.setTag(R.drawable.btn_playback_pause_light);			

			// Starts the mUpdateTimeTask loop 100 ms from now.
			updateProgressBar();
			
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
					new IntentFilter("com.ixlalia.ctmz.NEW_SONG_UPDATE_UI"));

			// These keys are handed to mApp.broadcastUpdateUICommand, and mReceiver has a branch
			// for each except UpdateEQFragment. Pager position and duration are sent as "0" and
			// the rest as empty strings.
			String[] keys = {"UpdatePagerPosition", "UpdateSeekbarDuration", "HideStreamingBar",
					"InitPager", "UpdatePlabackControls", "UpdateEQFragment"};
			String[] values = {"0", "0", "", "", "", ""};
			mApp.broadcastUpdateUICommand(keys, values);
		}

		public void onServiceDisconnected(ComponentName className) {
			// mBound stays true, and mUpdateTimeTask waits for a new binder while mpInterface is
			// null.
			mpInterface = null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private Runnable mUpdateUITask = new Runnable() {
		public void run() {

			updateProgressBar();
		}
	};

	// Each call schedules one more run of mUpdateTimeTask, which then reposts itself every 100 ms.
	public void updateProgressBar() {			
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Periodically counts play time, reports plays and keeps the pager in sync with the service.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Disconnected from the service: wait until it is bound again
			if (mpInterface == null) {
				mHandler.postDelayed(this, 100);
				return;
			}
			try {
				// limitPopup is called on every tick, playing or not.
				mpInterface.limitPopup();
				if(mpInterface.isPlaying()){
					// Example: with the service on track 3 and trackNumberchange at 0 on the first
					// playing tick, limit becomes 1, then the mismatch below resets it to 0 and
					// records 3. After 20 more playing ticks, about two seconds, the play count is
					// read and UpdateTracks reports once. limit then keeps climbing past 20, so
					// the next report waits for a track change.
					limit = limit +1;
					if (limit == 20){
						nextPlays = mpInterface.getPlays();
						
						new UpdateTracks(NowPlayingAlbumsActivity.this).execute("");
						trackNumberchange = mpInterface.getTrackNumber();
					}

					if (trackNumberchange != mpInterface.getTrackNumber()){
						limit = 0;
						trackNumberchange = mpInterface.getTrackNumber();
					}
				}
				if(showPopup){
                    Intent i = new Intent(NowPlayingAlbumsActivity.this, InAppBillingActivity.class);
                    startActivity(i);
					showPopup = false;
				}

				if(mViewPager != null) {
					if(mpInterface.getTrackNumber() != mViewPager.getCurrentItem()) {
						// Only when the pager is idle, and without animation; USER_SCROLL is false
						// at idle, so this jump starts no GoToTrack.
						if(SCROLL_IDLE == true) {
							mViewPager.setCurrentItem(mpInterface.getTrackNumber(), false);
						}					
					}
				} 
				// Keeps currentSongIndex equal to the service's track. A RemoteException skips the
				// repost below and ends the loop.
				setTitle(mpInterface.getTrackNumber());
				// Running this thread after 100 milliseconds
				mHandler.postDelayed(this, 100);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};	

	// Posts accessKey and trackId as JSON to the UpdateTrackPlays endpoint and reads d.Response.
	// It runs on UpdateTracks' worker thread, logs JSON errors and returns false whenever it
	// returns.
	public boolean updateTrackPlays(String trackId) {
		JSONParser jsonParser = new JSONParser();
		String post_url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateTrackPlays";
		try {
			JSONObject json_data = new JSONObject();
			json_data.put("accessKey", "YOUR_ACCESS_KEY");
			json_data.put("trackId", trackId);

			JSONObject jObj = jsonParser.getJSONPost(post_url, json_data);
			jObj = jObj.getJSONObject("d");
			String Response = jObj.getString("Response");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}	

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		MyToast.show(this, "Liked", false);
		return true;
	}

	// GestureDetector calls this for the down, moves and up of the second tap. One double tap can
	// therefore show several toasts and start several LikeMixtapeOperation tasks, on top of
	// onDoubleTap's toast.
	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		MyToast.show(this, "Liked", false);
		new LikeMixtapeOperation(NowPlayingAlbumsActivity.this).execute("");
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) { 
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
	public void onError() {
		// Cancels the dialog made by onInitializePlayerStart, so that call must have come first.
		mProgressDialog.cancel();		
	}

	@Override
	public void onInitializePlayerStart(String progressMessage) {
		// Each call makes a new indeterminate dialog and replaces the field, and onError and
		// onInitializePlayerSuccess close only the latest one. setCancelable lets the back key
		// cancel it.
		mProgressDialog = ProgressDialog.show(this, "", progressMessage, true);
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
		mProgressDialog.dismiss();		
	}

	public class LikeMixtapeOperation extends AsyncTask<String, Void, String> {

		private Activity activity;

		public LikeMixtapeOperation(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return "true";
		}

		@Override
		protected void onPostExecute(String success) {

		}
	}

	public class FavoriteTrackOperation extends AsyncTask<String, Void, String> {

		private final ProgressDialog dialog = new ProgressDialog(
				NowPlayingAlbumsActivity.this);
		private Activity activity;

		public FavoriteTrackOperation(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads currentSongIndex when the worker runs, so a track change after the tap
			// favourites the new track. The dialog stays up until the request returns.
			favoriteTrack(currentSongIndex, params[0]);
			return "true";

		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("loading data...");
			this.dialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
