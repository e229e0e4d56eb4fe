package com.ixlalia.mixtapes;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MediaPlayer that remembers which state of the MediaPlayer state machine it is in, so the
 * service can tell a paused or stopped player from a playing one without calling into the
 * player.
 */
public class LivePlayer extends MediaPlayer {

    public enum MPStates {
        IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, END, ERROR
    }

    private MPStates mState = MPStates.IDLE;

    public MPStates getState() {
        return mState;
    }

    public boolean isPaused() {
        return mState == MPStates.PAUSED;
    }

    public boolean isStopped() {
        return mState == MPStates.STOPPED;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
        mState = MPStates.INITIALIZED;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        super.prepare();
        mState = MPStates.PREPARED;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        mState = MPStates.STARTED;
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        mState = MPStates.PAUSED;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        mState = MPStates.STOPPED;
    }

    @Override
    public void reset() {
        super.reset();
        mState = MPStates.IDLE;
    }

    @Override
    public void release() {
        super.release();
        mState = MPStates.END;
    }

    /**
     * The end of a track is reported through this listener, so the state is updated before the
     * caller's listener runs.
     */
    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mState = MPStates.PLAYBACK_COMPLETED;
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
    }

    /**
     * Same for errors: the player is in the error state before the caller's listener runs.
     */
    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mState = MPStates.ERROR;
                return listener != null && listener.onError(mp, what, extra);
            }
        });
    }
}
