/*
 * Stand-in for com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings from the AppLovin
 * MAX SDK (an ad service). It is not the SDK: it only stores what the app sets.
 */
package com.applovin.mediation.nativeAds.adPlacer;

/**
 * Where a MaxRecyclerAdapter would place native ads: the ad unit and every how many rows.
 */
public class MaxAdPlacerSettings {

    final String adUnitId;
    int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Sets the number of content rows between two ads.
     */
    public void setRepeatingInterval(int repeatingInterval) {
        this.repeatingInterval = repeatingInterval;
    }
}
