package com.ixlalia.mixtapes.Helpers;

import android.content.Context;
import android.graphics.Color;

import com.ixlalia.mixtapes.R;

/**
 * Drawables and text colours of the app's (dark) theme for the grid cards, track lists and the
 * now playing controls.
 */
public class UIElementsHelper {

    /**
     * Drawable id of the icon with the given name, 0 for an unknown name.
     */
    public static int getIcon(Context context, String iconName) {
        switch (iconName) {
            case "ic_action_overflow":
                return R.drawable.ic_action_overflow;
            case "btn_playback_next":
                return R.drawable.btn_playback_next;
            case "btn_playback_previous":
                return R.drawable.btn_playback_previous;
            default:
                return 0;
        }
    }

    /**
     * Plain patch shown where cover art has not loaded yet.
     */
    public static int getEmptyColorPatch(Context context) {
        return R.drawable.empty_color_patch;
    }

    public static int getGridViewCardBackground(Context context) {
        return R.drawable.grid_view_card_background;
    }

    /**
     * Circle with a drop shadow behind the play/pause button.
     */
    public static int getShadowedCircle(Context context) {
        return R.drawable.shadowed_circle;
    }

    public static int getThemeBasedTextColor(Context context) {
        return Color.WHITE;
    }

    public static int getSmallTextColor(Context context) {
        return Color.parseColor("#B3FFFFFF");
    }
}
