/*
 * Stand-in for com.applovin.mediation.MaxAdRevenueListener from the AppLovin MAX SDK (an ad
 * service). It is not the SDK: the app only passes one to setRevenueListener().
 */
package com.applovin.mediation;

/**
 * Told when a shown ad earned revenue. The stand-in shows no ads, so it is never called.
 */
public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
