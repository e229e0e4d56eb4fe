/*
 * Stand-in for com.applovin.mediation.MaxAdListener from the AppLovin MAX SDK (an ad service). It
 * is not the SDK: only the callbacks the app implements are here.
 */
package com.applovin.mediation;

/**
 * Told about the life of a full-screen or banner ad, on the main thread.
 */
public interface MaxAdListener {

    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
