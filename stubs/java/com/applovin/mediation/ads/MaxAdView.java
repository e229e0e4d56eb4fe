/*
 * Stand-in for com.applovin.mediation.ads.MaxAdView from the AppLovin MAX SDK (an ad service). It
 * is not the SDK: it is an empty view that never receives an ad.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * A banner ad view, made in code or from a layout. Every loadAd() ends in the listener's
 * onAdLoadFailed, posted to the main looper, so the listener set just after loadAd() still hears
 * of it. The ad unit id is read from an "adUnitId" attribute of the layout, if there is one.
 */
public class MaxAdView extends FrameLayout {

    private static final String TAG = "MaxAdView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxAdView(Context context) {
        this(context, null);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("adUnitId".equals(attrs.getAttributeName(i))) {
                    adUnitId = attrs.getAttributeValue(i);
                }
            }
        }
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Asks for an ad; none is ever available, so onAdLoadFailed follows on the main looper
     * unless the view is destroyed first.
     */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        Log.d(TAG, "no ad for " + adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No ad available"));
                }
            }
        });
    }

    /**
     * Drops the listeners and any pending callback; later loadAd() calls do nothing.
     */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
    }
}
