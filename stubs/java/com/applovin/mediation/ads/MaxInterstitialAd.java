/*
 * Stand-in for com.applovin.mediation.ads.MaxInterstitialAd from the AppLovin MAX SDK (an ad
 * service). It is not the SDK: it never has an ad to show.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * A full-screen ad for one ad unit. It is never ready: every loadAd() ends in the listener's
 * onAdLoadFailed, posted to the main looper, and showAd() shows nothing.
 */
public class MaxInterstitialAd {

    private static final String TAG = "MaxInterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Asks for an ad; none is ever available, so onAdLoadFailed follows on the main looper.
     */
    public void loadAd() {
        Log.d(TAG, "no ad for " + adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No ad available"));
                }
            }
        });
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Does nothing but log, as there is no ad to show.
     */
    public void showAd() {
        Log.w(TAG, "showAd() called for " + adUnitId + ", but no ad is loaded");
    }
}
