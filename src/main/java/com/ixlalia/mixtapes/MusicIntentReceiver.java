package com.ixlalia.mixtapes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixlalia.mixtapes.notification.PlayPauseBroadcastReceiver;
import com.ixlalia.mixtapes.util.Common;

/**
 * Routes headset-unplug, headset-plug and media-button broadcasts to playback actions: a pause of
 * LiveService's playing track, a broadcast to PlayPauseBroadcastReceiver or an action that starts
 * LiveService.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // This check is a separate if, not part of the chain below, so a noisy event is handled
        // here and then runs through the remaining checks without matching them.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, "Headphones disconnected.",
                    Toast.LENGTH_SHORT).show();
            // Pauses the playing track (a toggle would start a paused one on the speaker)
            LiveService live = ((Common) ctx.getApplicationContext()).getService();
            if (live != null && live.getMediaPlayer().isPlaying()) {
                live.pauseSong();
            }
        }

        // ACTION_HEADSET_PLUG arrives on both plug and unplug (extra "state" 0 is an unplug);
        // only an unplug shows the toast and toggles playback.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            if (intent.getIntExtra("state", 0) == 0) {
                Toast.makeText(ctx, "Headphones disconnected.",
                        Toast.LENGTH_SHORT).show();
                ctx.sendBroadcast(new Intent(ctx, PlayPauseBroadcastReceiver.class));
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Media-button broadcasts carry the pressed key as a KeyEvent under EXTRA_KEY_EVENT.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A single press delivers both ACTION_DOWN and ACTION_UP. Acting only on the down
            // event keeps one press from toggling twice.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Key codes not listed below are ignored.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    ctx.sendBroadcast(new Intent(ctx, PlayPauseBroadcastReceiver.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // PAUSE, PLAY, STOP, SKIP and REWIND start LiveService with the action, which
                    // its onStartCommand handles.
                    final Intent pauseIntent = new Intent(ctx, LiveService.class);
                    pauseIntent.setAction("com.ixlalia.mixtapes.action.PAUSE");
                    ctx.startService(pauseIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    final Intent playIntent = new Intent(ctx, LiveService.class);
                    playIntent.setAction("com.ixlalia.mixtapes.action.PLAY");
                    ctx.startService(playIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    ctx.sendBroadcast(new Intent(ctx, PlayPauseBroadcastReceiver.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    final Intent stopIntent = new Intent(ctx, LiveService.class);
                    stopIntent.setAction("com.ixlalia.mixtapes.action.STOP");
                    ctx.startService(stopIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    final Intent skipIntent = new Intent(ctx, LiveService.class);
                    skipIntent.setAction("com.ixlalia.mixtapes.action.SKIP");
                    ctx.startService(skipIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    final Intent previousIntent = new Intent(ctx, LiveService.class);
                    previousIntent.setAction("com.ixlalia.mixtapes.action.REWIND");
                    ctx.startService(previousIntent);
                    break;
            }
        }
    }
}
