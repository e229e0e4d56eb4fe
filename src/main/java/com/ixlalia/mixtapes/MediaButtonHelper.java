package com.ixlalia.mixtapes;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the headset and hardware media buttons.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
