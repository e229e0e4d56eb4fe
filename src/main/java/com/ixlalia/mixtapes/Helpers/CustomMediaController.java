package com.ixlalia.mixtapes.Helpers;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * Video controller whose Back key goes to the activity (which first shrinks the video panel)
 * instead of only hiding the controller.
 */
public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getContext() instanceof Activity) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ((Activity) getContext()).onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
