/*
 * Both methods pass the RemoteControlClient wrapped by RemoteControlClientCompat to the
 * AudioManager, so unregistering with the same wrapper removes the client that registering added.
 */
package com.ixlalia.mixtapes;

import android.media.AudioManager;

/**
 * Registers and unregisters the lock-screen remote control client with the AudioManager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
