package com.ixlalia.mixtapes;

/**
 * Told by AudioFocusHelper when the app gains or loses the audio focus.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    /**
     * canDuck is true when playback may go on at a lower volume.
     */
    void onLostAudioFocus(boolean canDuck);
}
