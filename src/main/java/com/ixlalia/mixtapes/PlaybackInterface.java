package com.ixlalia.mixtapes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Playback controls that LiveService hands out from onBind, used by TrackBrowser and the
 * now-playing screens. The clients bind in the app's own process, so Stub.asInterface returns the
 * service's Stub itself and every call is a direct method call.
 */
public interface PlaybackInterface extends IInterface {

    void playFile(int index) throws RemoteException;

    void open(long[] list, int position) throws RemoteException;

    void skipBack() throws RemoteException;

    void addSongPlaylist(String songUrl) throws RemoteException;

    void clearPlaylist() throws RemoteException;

    void setPlays(int plays) throws RemoteException;

    int getPlays() throws RemoteException;

    boolean limitPopup() throws RemoteException;

    void resetLimit() throws RemoteException;

    void skipForward() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    int duration() throws RemoteException;

    int getTrackNumber() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int position() throws RemoteException;

    void seek(int pos) throws RemoteException;

    void shuffle() throws RemoteException;

    void repeat() throws RemoteException;

    void resume() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getAlbumUrl() throws RemoteException;

    boolean MediaPlayerReady() throws RemoteException;

    /**
     * Binder that the service implements; it registers itself as the local interface of the
     * binder.
     */
    public static abstract class Stub extends Binder implements PlaybackInterface {

        private static final String DESCRIPTOR = "com.ixlalia.mixtapes.PlaybackInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub behind a binder from the same process; null for a null binder or one
         * that is not a PlaybackInterface.
         */
        public static PlaybackInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PlaybackInterface) {
                return (PlaybackInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
