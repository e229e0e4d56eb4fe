/*
 * Wraps an existing RecyclerView adapter in AppLovin MAX's ad-placing adapter. It passes the
 * placer settings, the wrapped adapter and the activity straight to the library constructor and
 * adds no behaviour of its own.
 */
package com.ixlalia.mixtapes.Adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;

public class MaxRecyclerViewAdapter extends MaxRecyclerAdapter {
    public MaxRecyclerViewAdapter(MaxAdPlacerSettings settings, RecyclerView.Adapter originalAdapter, Activity activity) {
        super(settings, originalAdapter, activity);

    }

}
