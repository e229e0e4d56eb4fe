/*
 * Stand-in for com.applovin.mediation.MaxAdViewAdListener from the AppLovin MAX SDK (an ad
 * service). It is not the SDK: only the callbacks the app implements are here.
 */
package com.applovin.mediation;

/**
 * A MaxAdListener for banner views, which can also be expanded and collapsed.
 */
public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
