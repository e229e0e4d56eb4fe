/*
 * Toggles MusicService's static player from a broadcast. IS_PLAYING decides whether mPlayer pauses
 * or starts, and the flag is then flipped to match, so it must track the player's real state.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.Services.MusicService;

public class PlayPauseReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive (Context context, Intent intent) {
 
    	if(MusicService.IS_PLAYING) {
    		MusicService.mPlayer.pause();
    		MusicService.IS_PLAYING = false;
    	} else {
    		MusicService.mPlayer.start();
    		MusicService.IS_PLAYING = true;
    	}
    }
}
