package com.ixlalia.mixtapes;

/**
 * Callbacks from LiveService to the screen showing playback (set with LiveService.setClient)
 * while a stream is being prepared.
 */
public interface IMediaPlayerServiceClient {

    /**
     * Preparing has started; the message is shown while it runs.
     */
    void onInitializePlayerStart(String message);

    void onInitializePlayerSuccess();

    void onError();
}
