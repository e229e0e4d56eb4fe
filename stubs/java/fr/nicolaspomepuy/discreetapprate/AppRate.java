/*
 * Stand-in for fr.nicolaspomepuy.discreetapprate.AppRate from DiscreetAppRate, which no
 * repository serves. It is not the library: it counts launches and stores the settings the app
 * passes, and has no way to show a prompt, since the app never asks for one.
 */
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

/**
 * Settings for the "rate this app" prompt. with() counts one launch in the "app_rate"
 * SharedPreferences (and stores the time of the first one); the other calls only store their
 * value and return this object so they can be chained.
 */
public class AppRate {

    /**
     * Told when the prompt is shown, dismissed or clicked.
     */
    public interface OnShowListener {

        void onRateAppShowing(AppRate appRate, View view);

        void onRateAppDismissed();

        void onRateAppClicked();
    }

    private static final String TAG = "AppRate";
    private static final String PREFS_NAME = "app_rate";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    private final int launchCount;
    private int initialLaunchCount;
    private String text;
    private RetryPolicy retryPolicy;
    private boolean debug;
    private int viewResId;
    private AppRateTheme theme;
    private long installedSince;
    private int delay;
    private OnShowListener listener;

    private AppRate(int launchCount) {
        this.launchCount = launchCount;
    }

    /**
     * Counts this call as one launch of the app and returns the settings object.
     */
    public static AppRate with(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCH_COUNT, count);
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
        return new AppRate(count);
    }

    /** Launches needed before the first prompt. */
    public AppRate initialLaunchCount(int initialLaunchCount) {
        this.initialLaunchCount = initialLaunchCount;
        return this;
    }

    /** The prompt's text. */
    public AppRate text(String text) {
        this.text = text;
        return this;
    }

    public AppRate retryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** When true, the stored settings and the launch count are logged. */
    public AppRate debug(boolean debug) {
        this.debug = debug;
        if (debug) {
            Log.d(TAG, "launch " + launchCount + " of " + initialLaunchCount
                    + " before the first prompt");
        }
        return this;
    }

    /** A layout resource for the prompt; 0 means the default one. */
    public AppRate view(int viewResId) {
        this.viewResId = viewResId;
        return this;
    }

    public AppRate theme(AppRateTheme theme) {
        this.theme = theme;
        return this;
    }

    /** The time since installation, in milliseconds, before the first prompt. */
    public AppRate installedSince(long installedSince) {
        this.installedSince = installedSince;
        return this;
    }

    /** The delay, in milliseconds, before the prompt appears. */
    public AppRate delay(int delay) {
        this.delay = delay;
        return this;
    }

    public AppRate listener(OnShowListener listener) {
        this.listener = listener;
        return this;
    }
}
