package com.ixlalia.mixtapes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixlalia.mixtapes.notification.PlayPauseBroadcastReceiver;

/**
 * Routes headset-unplug, headset-plug and media-button broadcasts to playback actions, either as a
 * broadcast to PlayPauseBroadcastReceiver or as an action sent to LiveService.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // This check is a separate if, not part of the chain below, so a noisy event is handled
        // here and then runs through the remaining checks without matching them.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, "Headphones disconnected.",
                    Toast.LENGTH_SHORT).show();
            ctx.startService(new Intent(ctx, PlayPauseBroadcastReceiver.class));
        }

        // ACTION_HEADSET_PLUG arrives on both plug and unplug, and this branch shows the same
        // toast and toggles playback either way.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            Toast.makeText(ctx, "Headphones disconnected.",
                    Toast.LENGTH_SHORT).show();
            ctx.sendBroadcast(new Intent(ctx, PlayPauseBroadcastReceiver.class));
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
                    // PAUSE, STOP and SKIP are sent as broadcasts, while PLAY and REWIND start the
                    // service. Keep each delivery path matched to how LiveService receives that
                    // action.
                    final Intent pauseIntent = new Intent(ctx, LiveService.class);
                    pauseIntent.setAction("com.ixlalia.mixtapes.action.PAUSE");
                    ctx.sendBroadcast(pauseIntent);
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
                    ctx.sendBroadcast(stopIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    final Intent skipIntent = new Intent(ctx, LiveService.class);
                    skipIntent.setAction("com.ixlalia.mixtapes.action.SKIP");
                    ctx.sendBroadcast(skipIntent);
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
