/*
 * Plays a video from a URL passed in the fragment arguments, sized to fill the display, inside a
 * container that also hosts the activity's shared progress view. onCreateView moves
 * VideoPlayerActivity.progress into videoBase and shows it, then starts playback, and the prepared
 * listener hides it once the player is ready. The video view, controller and container are stored
 * in static fields, so each new instance overwrites them.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Helpers.CustomMediaController;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.VideoPlayerActivity;

public class TopFragment extends Fragment {
    public static VideoView videoView;
    public static CustomMediaController mediaController;
    public static RelativeLayout videoBase;
    ProgressDialog progDailog;


    public TopFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View V = inflater.inflate(R.layout.top_fragment, container, false);
        // The arguments must hold a "videoUrl" string, set before the view is created.
        final String url = getArguments().getString("videoUrl");

        videoBase = (RelativeLayout) V.findViewById(R.id.videoBase);

        // A View can have only one parent, so the shared progress view is detached from its last
        // container first; addView on a view that still has a parent throws IllegalStateException.
        if (VideoPlayerActivity.progress.getParent() != null) {
            ((ViewGroup) VideoPlayerActivity.progress.getParent()).removeView(VideoPlayerActivity.progress);
        }

        videoBase.addView(VideoPlayerActivity.progress);
        VideoPlayerActivity.progress.setVisibility(View.VISIBLE);


        videoView = (VideoView)  V.findViewById(R.id.iv_fan_art);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoPlayerActivity.progress.setVisibility(View.GONE);
            }
        });

        Uri video = Uri.parse(url);
        videoView.setVideoURI(video);
        mediaController = new CustomMediaController(getActivity());
        videoView.setMediaController(mediaController);
        // Calling start before preparation finishes is allowed; VideoView begins playback once the
        // media is prepared.
        videoView.start();
        // Setting any click listener makes the root clickable, so taps on it are consumed here.
        V.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
// make videoview fill the screen
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The video view gets the display's full pixel size, for example 1080 by 1920 on such a
        // screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        lp.width = metrics.widthPixels;
        lp.height = metrics.heightPixels;
        lp.leftMargin = 0;

        videoView.setLayoutParams(lp);

        return V;

    }


}
