/*
 * Reuses the paging, pull to refresh and ad logic of VideosActivity and only swaps the pieces that
 * class calls: the title, the track adapter, the page URL, the row tag and the failure text.
 */
package com.ixlalia.mixtapes;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalia.mixtapes.Adapters.RecyclerViewAdapterTracks;
import com.ixlalia.mixtapes.util.Common;

/**
 * Trending singles (GetPagedSingles trackSort=4, range=1, singleType=3, as on the home row), one
 * per row with paging and pull to refresh as on VideosActivity; a tap plays the loaded list through
 * RecyclerViewAdapterTracks.
 */
public class TrendingSinglesActivity extends VideosActivity {

    {
        // Runs after the VideosActivity constructor but before onCreate, so the first request
        // already asks for 20 items per page.
        itemPerPage = 20;
    }

    @Override
    String getTitleText() {
        return "Trending Singles";
    }

    @Override
    RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        RecyclerViewAdapterTracks tracks = new RecyclerViewAdapterTracks(this, array, getWindowManager().getDefaultDisplay().getWidth(), type, false);
        tracks.setLoadMoreListener(new RecyclerViewAdapterTracks.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        return tracks;
    }

    /**
     * adapter is the object createAdapter returned, so this cast and the one below hold.
     */
    @Override
    void setMoreDataAvailable(boolean moreDataAvailable) {
        ((RecyclerViewAdapterTracks) adapter).setMoreDataAvailable(moreDataAvailable);
    }

    @Override
    void notifyDataChanged() {
        ((RecyclerViewAdapterTracks) adapter).notifyDataChanged();
    }

    @Override
    String getPageUrl(int page) {
        return Common.getUrl() + "/Services/MixtapeService.svc/GetPagedSingles"
                + Common.ACCESS_KEY + "&trackSort=4&range=1&itemsPerPage=" + itemPerPage + "&singleType=3&currentPage=" + page;
    }

    @Override
    String getItemType() {
        // Every row of a page is tagged "track" in type for RecyclerViewAdapterTracks.
        return "track";
    }

    @Override
    String getFailureText() {
        return "Failed to load singles";
    }
}
