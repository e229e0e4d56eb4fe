/*
 * Plays a video inside a draggable panel and lists related videos beneath it. The launching intent
 * supplies three extras: the video URL, that video's JSON and a related-videos JSON response.
 * onCreate hands the first two to TopFragment and BottomFragment through initializeDraggablePanel,
 * and it turns the third into one tappable row per item. Tapping a row calls playVideo, which
 * reports a view to the server, loads the file into TopFragment's video view and refreshes
 * BottomFragment. fullScreen, smallView and onConfigurationChanged move that single video view
 * between the fullScreen container and TopFragment.videoBase, resuming at the saved position.
 * These methods read static fields that onCreate sets, so onCreate must run first.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.mopub.volley.Request.Method;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Helpers.CustomMediaController;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.BottomFragment;
import com.ixlalia.mixtapes.fragments.TopFragment;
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

public class VideoPlayerActivity extends DrawerClass {
	/**
	 * Static so that the static fullScreen() and smallView() can reach it. Shares these static
	 * fields with metrics, window, progress and draggablePanel, all assigned in onCreate.
	 */
	static RelativeLayout fullScreen;
	static DraggablePanel draggablePanel;
	String videoUrl, videoResponseString;
	LinearLayout relatedVideosInnerLayout;
	static DisplayMetrics metrics;
	String responseString;
	static Window window;
	/**
	 * Set to true when the video view sits in the fullScreen container and false when it is back
	 * in the panel.
	 */
	public static boolean isFullScreen;
	static Context context;
	/**
	 * A single spinner that is moved between containers. It is shown while the video prepares and
	 * hidden in each onPrepared callback.
	 */
	public static ProgressBar progress;
	ProgressDialog progDailog;
	CustomMediaController mediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		// Pauses music from MusicService before the video starts, so the two do not play at once.
		// The flag is cleared so that the service's state matches the paused player.
		if (MusicService.IS_PLAYING) {
			MusicService.mPlayer.pause();
			MusicService.IS_PLAYING = false;
		}
		context = this;
		isFullScreen = false;
		progress = new ProgressBar(this);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress.setLayoutParams(progressParams);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		window = getWindow();
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Video Player");
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#000000")));
		// Precondition: the launching intent must carry extras. A missing bundle makes the next
		// line throw.
		Bundle bundle = getIntent().getExtras();
		videoUrl = bundle.getString("videoUrl");
		videoResponseString = bundle.getString("videoResponse");
		responseString = bundle.getString("response");
		// The fullScreen container starts hidden and stays hidden until fullScreen() or a
		// landscape configuration change fills it with the video view.
		draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
		fullScreen = (RelativeLayout) findViewById(R.id.fullScreen);
		fullScreen.setOnClickListener(null);
		fullScreen.setVisibility(View.GONE);
		// The density factor converts dp values to pixels for the rows built below. For example,
		// at density 2.0 the 65dp row is 130 px tall and its 10dp top margin is 20 px.
		float scale = getResources().getDisplayMetrics().density;
		relatedVideosInnerLayout = (LinearLayout) findViewById(R.id.relatedVideosInnerLayout);
		// Any parse error leaves the loop at that point. Rows added before the error stay on
		// screen, and the panel is still initialized after the catch.
		try {

			JSONObject object = new JSONObject(responseString);
			JSONObject dObject = object.getJSONObject("d");
			final String response = dObject.getString("Response");
			final String reason = dObject.getString("Reason");
			if (response.equalsIgnoreCase("success")) {
				JSONArray responseObject = dObject
						.getJSONArray("ResponseObject");
				// Only the first page of ResponseObject is read. An empty array or a non-success
				// Response adds no rows.
				if (responseObject.length() > 0) {
					JSONObject page = (JSONObject) responseObject.get(0);
					JSONArray Items = page.getJSONArray("Items");

					for (int i = 0; i < Items.length(); i++) {
						JSONObject single = (JSONObject) Items.get(i);
						String coverUrl = single.getString("VideoCover");
						Log.d("urlss", coverUrl);
						final String Title = single.getString("Title");
						final String Artists = single.getString("Artist");
						final String FilePath = single.getString("FilePath");
						String NewDate = "";
						String modifiedOn = single.getString("ModifiedOn");
						Calendar calendar = Calendar
								.getInstance(Locale.ENGLISH);
						// Takes 13 characters starting at index 6 as epoch milliseconds. For
						// "/Date(1500000000000)/" the slice is "1500000000000". If slicing or
						// parsing fails, the calendar keeps the current time, so the row reads as
						// just modified.
						try {
							calendar.setTimeInMillis(Long.parseLong(modifiedOn
									.substring(6, 19)));
						} catch (Exception ex) {
						}

						// Formats the calendar and parses the text back into a Date. Both steps
						// use the default time zone, so the result is the same instant with
						// milliseconds dropped.
						NewDate = DateFormat.format("yyyy-MM-dd HH:mm:ss",
								calendar).toString();

						String dateInString = NewDate;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = null;
						try {
							date = formatter.parse(dateInString);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						long epochTime = date.getTime();

						// PrettyTime renders the instant as relative text in the device locale,
						// such as "3 days ago", for the artist line.
						PrettyTime pt = new PrettyTime(Locale.getDefault());
						String dateAgo = pt.format(new Date(epochTime));

						final RelativeLayout mainRelative = new RelativeLayout(
								getApplicationContext());
						// The listener captures this item's JSON object. A tap plays that item and
						// passes its whole JSON to the bottom fragment.
						mainRelative.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								playVideo(FilePath, single.toString(), Artists);

							}
						});
						LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, (int) (65 * scale));
						relativeLayoutParams.topMargin = (int) (10 * scale);
						mainRelative.setLayoutParams(relativeLayoutParams);
						mainRelative.setBackgroundColor(Color
								.parseColor("#000000"));

						ImageView imageView = new ImageView(
								getApplicationContext());
						RelativeLayout.LayoutParams imageviewParams = new RelativeLayout.LayoutParams(
								(int) (65 * scale), (int) (65 * scale));
						imageviewParams.leftMargin = (int) (10 * scale);
						imageView.setLayoutParams(imageviewParams);
						// String.replace removes every "tn_" in the cover URL before loading. The
						// placeholder shows until the image arrives.
						Picasso.with(getApplicationContext())
								.load(coverUrl.replace("tn_", ""))
								.placeholder(R.drawable.place_holder)
								.into(imageView);
						mainRelative.addView(imageView);

						ImageView playIcon = new ImageView(
								getApplicationContext());
						// The id only needs to be unique inside this row, so that the
						// RelativeLayout rules below can refer to it. The title sits right of this
						// view, and the artist line sits right of it and below the title id.
						playIcon.setId(6);
						playIcon.setPadding((int) (15 * scale),
								(int) (15 * scale), (int) (15 * scale),
								(int) (15 * scale));
						playIcon.setImageResource(R.drawable.play_video_icon);
						// Reuses the cover's LayoutParams, so the icon overlays the cover at the
						// same size and position. The 15dp padding shrinks the drawn icon inside
						// it.
						playIcon.setLayoutParams(imageviewParams);
						mainRelative.addView(playIcon);

						TextView textView = new TextView(
								getApplicationContext());
						textView.setTextColor(Color.parseColor("#FFFFFF"));
						textView.setTextSize(13.5F);
						RelativeLayout.LayoutParams textviewParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						textviewParams.addRule(RelativeLayout.RIGHT_OF,
								playIcon.getId());
						textviewParams.topMargin = (int) (4 * scale);
						textviewParams.leftMargin = (int) (10 * scale);
						textView.setLayoutParams(textviewParams);
						textView.setMaxLines(2);
						textView.setEllipsize(TruncateAt.END);
						textView.setText(Title);
						textView.setId(88);
						mainRelative.addView(textView);

						TextView artistText = new TextView(
								getApplicationContext());
						artistText.setTextColor(Color.parseColor("#868686"));
						artistText.setTextSize(13.5F);
						RelativeLayout.LayoutParams artistParam = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						artistParam.addRule(RelativeLayout.RIGHT_OF,
								playIcon.getId());
						artistParam.addRule(RelativeLayout.BELOW,
								textView.getId());
						artistParam.topMargin = (int) (4 * scale);
						artistParam.leftMargin = (int) (10 * scale);
						artistText.setLayoutParams(artistParam);
						artistText.setMaxLines(1);
						artistText.setEllipsize(TruncateAt.MIDDLE);
						artistText.setText("By " + Artists + " - " + dateAgo);
						artistText.setId(22);
						mainRelative.addView(artistText);

						relatedVideosInnerLayout.addView(mainRelative);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Minimizing the panel hides the media controller so it does not float over the small
		// view. Swiping the panel closed in either direction pauses the video rather than
		// releasing it.
		draggablePanel.setDraggableListener(new DraggableListener() {
			@Override
			public void onMaximized() {

			}

			@Override
			public void onMinimized() {
				TopFragment.mediaController.hide();
			}

			@Override
			public void onClosedToLeft() {
				TopFragment.videoView.pause();
			}

			@Override
			public void onClosedToRight() {
				TopFragment.videoView.pause();

			}

			@Override
			public void onStartTouch() {
			}
		});
		initializeDraggablePanel(videoUrl, videoResponseString);

	}

	/**
	 * Posts the video id and an access key to the UpdateVideoViews endpoint. The response is only
	 * parsed and logged, and errors are printed, so playback never depends on this call. A new
	 * Volley request queue is created on every call.
	 */
	public void updateMixtapeView(String id) {
		String url = Common.getUrl()
				+ "/Services/MixtapeService.svc/UpdateVideoViews";

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
			jsonBody.put("videoId", id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JsonObjectRequest jobReq = new JsonObjectRequest(Method.POST, url, jsonBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("responseForLogin", response.toString());
							JSONObject object = response.getJSONObject("d");
							final String responseString = object
									.getString("Response");
							final String reason = object.getString("Reason");
							if (responseString.equalsIgnoreCase("success")) {

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
					}
				});

		RequestQueue requestQueue = Volley.newRequestQueue(
				getApplicationContext(), null);
		requestQueue.add(jobReq);
	}

	/**
	 * Runs when a related row is tapped. It maximizes the panel, reports the view, then shows the
	 * spinner over TopFragment.videoBase until the player reports prepared.
	 */
	private void playVideo(String FilePath, String jsonItem, String artists) {
		draggablePanel.maximize();
		try {
			JSONObject video = new JSONObject(jsonItem);
			String videoId = video.getString("Id");
			updateMixtapeView(videoId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A View can have only one parent, and adding one that is already attached throws. The
		// spinner is therefore detached from wherever it was before being added here.
		if (progress.getParent() != null)
			((ViewGroup) progress.getParent()).removeView(progress);
		TopFragment.videoBase.addView(progress);
		progress.setVisibility(View.VISIBLE);
		// Only spaces are percent-encoded before the path is parsed as a URI. Other characters
		// pass through unchanged.
		FilePath = FilePath.replace(" ", "%20");
		Uri uri = Uri.parse(FilePath);
		TopFragment.videoView.setVideoURI(uri);
		// A new controller is created for each video and stored in TopFragment, where the panel
		// listener's onMinimized later hides it.
		TopFragment.mediaController = new CustomMediaController(context);
		TopFragment.videoView.setMediaController(TopFragment.mediaController);
		TopFragment.videoView.start();
		TopFragment.videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						progress.setVisibility(View.GONE);
					}
				});

		// Refreshes the lower panel with the tapped item's details and asks it for videos by the
		// same artist.
		BottomFragment.showDetails(jsonItem);
		BottomFragment.getRelatedVideos(artists);
	}

	/**
	 * Passes the video URL to the top fragment and the video JSON to the bottom fragment as
	 * arguments. The fragment manager and both fragments must be set before initializeView is
	 * called.
	 */
	private void initializeDraggablePanel(String videoUrl,
			String videoResponseString) {
		Bundle bundle = new Bundle();
		bundle.putString("videoUrl", videoUrl);
		TopFragment topFragment = new TopFragment();
		topFragment.setArguments(bundle);

		draggablePanel.setFragmentManager(getSupportFragmentManager());
		draggablePanel.setTopFragment(topFragment);

		Bundle bundle1 = new Bundle();
		bundle1.putString("videoResponse", videoResponseString);
		BottomFragment bottomFragment = new BottomFragment();
		bottomFragment.setArguments(bundle1);
		draggablePanel.setBottomFragment(bottomFragment);

		draggablePanel.setClickToMaximizeEnabled(true);
		draggablePanel.initializeView();
	}

	/**
	 * Saves the playback position before the video view is detached, then reattaches it to the
	 * fullScreen container sized to the display metrics captured in onCreate. After that it seeks
	 * back and restarts. Hiding the panel and showing the container leaves only the video visible.
	 */
	public static void fullScreen() {
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.d("CurrentPosition", Integer.toString(TopFragment.videoView
				.getCurrentPosition()));
		final int lastPosition = TopFragment.videoView.getCurrentPosition();
		if (TopFragment.videoView.getParent() != null)
			((ViewGroup) TopFragment.videoView.getParent())
					.removeView(TopFragment.videoView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				metrics.widthPixels, metrics.heightPixels);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;
		params.leftMargin = 0;
		TopFragment.videoView.setLayoutParams(params);
		fullScreen.addView(TopFragment.videoView);
		if (progress.getParent() != null)
			((ViewGroup) progress.getParent()).removeView(progress);
		fullScreen.addView(progress);
		progress.setVisibility(View.VISIBLE);
		TopFragment.videoView.seekTo(lastPosition);
		TopFragment.videoView.start();
		TopFragment.videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.d("CurrentPosition", Integer
								.toString(lastPosition / 1000));
						progress.setVisibility(View.GONE);
					}
				});
		draggablePanel.setVisibility(View.GONE);
		fullScreen.setVisibility(View.VISIBLE);
		isFullScreen = true;
	}

	/**
	 * The reverse of fullScreen(). It returns the video view and spinner to TopFragment.videoBase
	 * at the same position, shows the panel again and hides the fullScreen container.
	 */
	public static void smallView() {
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final int lastPosition = TopFragment.videoView.getCurrentPosition();
		if (TopFragment.videoView.getParent() != null)
			((ViewGroup) TopFragment.videoView.getParent())
					.removeView(TopFragment.videoView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				metrics.widthPixels, metrics.heightPixels);
		params.leftMargin = 0;
		TopFragment.videoView.setLayoutParams(params);
		TopFragment.videoBase.addView(TopFragment.videoView);
		if (progress.getParent() != null)
			((ViewGroup) progress.getParent()).removeView(progress);
		TopFragment.videoBase.addView(progress);
		progress.setVisibility(View.VISIBLE);
		TopFragment.videoView.seekTo(lastPosition);
		TopFragment.videoView.start();
		TopFragment.videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.d("CurrentPosition", Integer
								.toString(lastPosition / 1000));
						progress.setVisibility(View.GONE);
					}
				});
		draggablePanel.setVisibility(View.VISIBLE);
		isFullScreen = false;
		fullScreen.setVisibility(View.GONE);
	}

	/**
	 * Applies when the activity receives configuration changes instead of being recreated.
	 * Landscape performs the fullScreen() steps, and any other orientation performs the
	 * smallView() steps. Unlike those static methods, it measures the display again, so the sizes
	 * match the new orientation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Log.d("CurrentPosition", Integer.toString(TopFragment.videoView
					.getCurrentPosition()));
			final int lastPosition = TopFragment.videoView.getCurrentPosition();
			if (TopFragment.videoView.getParent() != null)
				((ViewGroup) TopFragment.videoView.getParent())
						.removeView(TopFragment.videoView);
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					metrics.widthPixels, metrics.heightPixels);
			params.width = metrics.widthPixels;
			params.height = metrics.heightPixels;
			params.leftMargin = 0;
			TopFragment.videoView.setLayoutParams(params);
			fullScreen.addView(TopFragment.videoView);
			if (progress.getParent() != null)
				((ViewGroup) progress.getParent()).removeView(progress);
			fullScreen.addView(progress);
			progress.setVisibility(View.VISIBLE);
			TopFragment.videoView.seekTo(lastPosition);
			TopFragment.videoView.start();
			TopFragment.videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							Log.d("CurrentPosition", Integer
									.toString(lastPosition / 1000));
							progress.setVisibility(View.GONE);
						}
					});
			draggablePanel.setVisibility(View.GONE);
			isFullScreen = true;
			fullScreen.setVisibility(View.VISIBLE);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			final int lastPosition = TopFragment.videoView.getCurrentPosition();
			if (TopFragment.videoView.getParent() != null)
				((ViewGroup) TopFragment.videoView.getParent())
						.removeView(TopFragment.videoView);
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					metrics.widthPixels, metrics.heightPixels);
			params.leftMargin = 0;
			TopFragment.videoView.setLayoutParams(params);
			TopFragment.videoBase.addView(TopFragment.videoView);
			if (progress.getParent() != null)
				((ViewGroup) progress.getParent()).removeView(progress);
			TopFragment.videoBase.addView(progress);
			progress.setVisibility(View.VISIBLE);
			TopFragment.videoView.seekTo(lastPosition);
			TopFragment.videoView.start();
			TopFragment.videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							Log.d("CurrentPosition", Integer
									.toString(lastPosition / 1000));
							progress.setVisibility(View.GONE);
						}
					});
			draggablePanel.setVisibility(View.VISIBLE);
			isFullScreen = false;
			fullScreen.setVisibility(View.GONE);
		}
	}

	/**
	 * Back first shrinks a maximized panel. Only when the panel is not maximized does it leave the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (draggablePanel.isMaximized()) {
			draggablePanel.minimize();
		} else
			super.onBackPressed();
	}
}
