/*
 * Robolectric tests that drive the app through AppHost to check three things: the subscription
 * screen, the purchase-expiry check and which ad requests the app makes. The paid state is the
 * "EXPIRE" flag in the "Subscriptions" preferences, and these tests read it with a default of
 * true, so a missing key counts as unpaid. Ad requests are counted from ShadowLog entries carrying
 * the ad classes' tags. The browsing tests start the app and wait for it to load before they open
 * further screens and then count requests or read the flag.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The subscription screen, the subscription check and the ads it gates. The billing
 * client has no store here, so the app is unpaid unless a test sets the paid state itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Each call reads the same preferences file the app uses, so a value committed here before
     * startApp() is what the app sees.
     */
    private static SharedPreferences subscriptions() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
    }

    /** The ad stand-ins asked so far, in order: banners, list ads and interstitials. */
    private static List<String> adsAskedFor() {
        List<String> asked = new ArrayList<>();
        // Keeps only the log entries whose tag is one of the three ad class tags. Each such log
        // line becomes one entry, so the list order follows the order of the calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList("MaxAdView", "MaxRecyclerAdapter", "MaxInterstitialAd").contains(item.tag)) {
                asked.add(item.tag);
            }
        }
        return asked;
    }

    private static AlbumDetailPageActivity openHomeAlbum(MainActivity app) {
        ((ViewGroup) app.findViewById(R.id.albumsLayout)).getChildAt(0).performClick();
        // The click starts the album activity, and openStarted returns that started activity to
        // the caller.
        AlbumDetailPageActivity album = (AlbumDetailPageActivity) AppHost.openStarted(app);
        // The album's tracks land in the static allTracksTemp after loading, so waiting (up to
        // 30000 ms) for it to be non-empty means the album screen is filled before callers use it.
        assertTrue(AppHost.runUntil(() -> !AlbumDetailPageActivity.allTracksTemp.isEmpty(), 30000));
        return album;
    }

    /** Starts the app, opens New Releases and then an album from the home screen. */
    private static void browseWithAds() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        AppHost.click(app.getWindow().getDecorView(), "New Releases");
        // New Releases must finish loading before the album is opened, so its ad requests come
        // before the album's in the log.
        assertTrue(AppHost.runUntilLoaded(AppHost.openStarted(app)));
        openHomeAlbum(app);
    }

    /**
     * purchaseTime is daysAgo days before now, so daysAgo 40 gives now minus 3,456,000,000 ms. The
     * token includes daysAgo so records differ, and the signature is empty.
     */
    private static PurchaseHistoryRecord purchase(String sku, int daysAgo) throws Exception {
        return new PurchaseHistoryRecord("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token" + daysAgo
                + "\",\"purchaseTime\":" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)) + "}", "");
    }

    @Test
    public void subscribeRowShowsThePlansAndWithoutAStoreTheUserStaysUnpaid() throws Exception {
        MainActivity app = AppHost.startApp();
        AppHost.click(app.getWindow().getDecorView(), "Go Premium");
        Activity screen = AppHost.openStarted(app);
        TextView status = screen.findViewById(R.id.billingStatusText);
        // With no store, billing setup fails and the screen writes a status starting "Billing is
        // not available"; the test waits up to 5000 ms.
        assertTrue(AppHost.runUntil(() -> status.getText().toString().startsWith("Billing is not available"), 5000));
        ViewPager plans = screen.findViewById(R.id.paymentPager);
        String[] names = {"Weekly Access", "Monthly Access", "Yearly Access", "Free Trial"};
        assertEquals(names.length, plans.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            plans.setCurrentItem(i, false);
            // An always-true condition with a zero timeout just runs pending main-looper work, so
            // the selected page is laid out before its texts are read.
            AppHost.runUntil(() -> true, 0);
            assertTrue(AppHost.texts(screen).contains(names[i]));
        }
        AppHost.click(plans, "Subscribe");
        assertTrue(AppHost.runUntil(() -> status.getText().toString().startsWith("The subscription could not be bought"), 5000));
        // A failed purchase must leave the flag true or absent, never false.
        assertTrue(subscriptions().getBoolean("EXPIRE", true));
    }

    @Test
    public void navViewPremiumItemOpensTheSubscriptionScreen() throws Exception {
        MainActivity app = AppHost.startApp();
        NavigationView nav = app.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_prem, 0);
        assertTrue(AppHost.openStarted(app) instanceof InAppBillingActivity);
    }

    @Test
    public void withNoPurchaseTheAppAsksForBannersListAdsAndInterstitials() throws Exception {
        browseWithAds();
        assertTrue(subscriptions().getBoolean("EXPIRE", true));
        // The exact sequence is pinned: any extra, missing or reordered request fails the test.
        assertEquals(Arrays.asList("MaxAdView", "MaxAdView", "MaxRecyclerAdapter", "MaxAdView", "MaxInterstitialAd"),
                adsAskedFor());
    }

    @Test
    public void aPaidUserIsAskedForNoAd() throws Exception {
        // commit() writes synchronously, so the paid flag is in place before the app starts and
        // reads it.
        subscriptions().edit().putBoolean("EXPIRE", false).commit();
        browseWithAds();
        assertFalse(subscriptions().getBoolean("EXPIRE", true));
        assertEquals(new ArrayList<String>(), adsAskedFor());
    }

    @Test
    public void aRunningPurchaseCountsAsPaidAndALapsedOneAsUnpaid() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        AlbumDetailPageActivity album = openHomeAlbum(app);
        // Days old against the period in days: 10 days within 30 is running, 40 is lapsed; 300
        // within 365 is running, 400 is lapsed. Both activities carry their own isExpired, so each
        // is checked with the same figures.
        assertFalse(app.isExpired(purchase(MainActivity.ITEM_SKU1, 10), 30));
        assertTrue(app.isExpired(purchase(MainActivity.ITEM_SKU1, 40), 30));
        assertFalse(app.isExpired(purchase(MainActivity.ITEM_SKU2, 300), 365));
        assertTrue(app.isExpired(purchase(MainActivity.ITEM_SKU2, 400), 365));
        assertFalse(album.isExpired(purchase(MainActivity.ITEM_SKU3, 10), 30));
        assertTrue(album.isExpired(purchase(MainActivity.ITEM_SKU3, 40), 30));
        assertFalse(album.isExpired(purchase(MainActivity.ITEM_SKU2, 300), 365));
        assertTrue(album.isExpired(purchase(MainActivity.ITEM_SKU2, 400), 365));
    }

    @Test
    public void albumOfflineSwitchOfAnUnpaidUserOpensTheSubscriptionScreen() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        AlbumDetailPageActivity album = openHomeAlbum(app);
        // No paid flag was set, so the user is unpaid and the switch sends them to billing.
        album.findViewById(R.id.offlineSwitch).performClick();
        assertTrue(AppHost.openStarted(album) instanceof InAppBillingActivity);
    }
}
