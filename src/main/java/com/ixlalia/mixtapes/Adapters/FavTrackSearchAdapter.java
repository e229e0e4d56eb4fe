/*
 * Lists favourite tracks and narrows them by title as the user types, tinting the matched part of
 * each title. The caller's list is the live data that getCount, getItem and getView read. A copy
 * taken in the constructor is the full set that filter rebuilds the live list from, by clearing
 * and refilling the caller's list in place. filter also stores the lowercased query that getView
 * uses for the highlight, then tells the list to redraw.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavTrackSearchAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    float scale;
    String searchedText = "";

    /**
     * Shared with the caller rather than copied, so filter changes the list the caller holds.
     */
    private List<OfflineSearchModel> offlineSearchModel = null;
    /**
     * Snapshot of all items at construction; filter rebuilds the live list from this copy only.
     */
    private ArrayList<OfflineSearchModel> arrayList;

    public FavTrackSearchAdapter() {
    }

    public FavTrackSearchAdapter(Context context, List<OfflineSearchModel> offlineSearchModel) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.offlineSearchModel = offlineSearchModel;
        arrayList = new ArrayList<>();
        this.arrayList.addAll(offlineSearchModel);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView title;
        TextView artistView;
        TextView albumName;
        ImageView moreButton;
        RelativeLayout baseLayout;
        ImageView albumImage;
    }

    @Override
    public int getCount() {
        return offlineSearchModel.size();
    }

    @Override
    public Object getItem(int position) {
        return offlineSearchModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        scale = mContext.getResources().getDisplayMetrics().density;
        // Only a fresh inflation looks up the child views and hides the more button; recycled rows
        // reuse the holder from their tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.fav_tracks_adapter_layout, null);
            holder.title = (TextView) view.findViewById(R.id.trackTitle);
            holder.artistView = (TextView) view.findViewById(R.id.artistView);
            holder.albumName = (TextView) view.findViewById(R.id.titleView);
            holder.moreButton = (ImageView) view.findViewById(R.id.moreButton);
            holder.baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
            holder.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            holder.moreButton.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.title.setText(offlineSearchModel.get(position).getTitle());
        holder.artistView.setText(offlineSearchModel.get(position).getArtist());
        holder.albumName.setText(offlineSearchModel.get(position).getAlbumTitle());
        Picasso.with(view.getContext()).load(offlineSearchModel.get(position).getImageUrl()).placeholder(R.drawable.place_holder).into(holder.albumImage);
        String text = offlineSearchModel.get(position).getTitle().toLowerCase(Locale.getDefault());
        // Highlights the first match. Indices found in the lowercased text are applied to the
        // original-case title: for title "Hello World" and query "wor", startPos is 6 and endPos
        // 9, so "Wor" is coloured. An empty query matches at 0 with a zero-length span, so nothing
        // visible is tinted.
        if (text.contains(searchedText)) {
            int startPos = text.indexOf(searchedText);
            int endPos = startPos + searchedText.length();

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.title.getText()); // highlight on the original-case title
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#00c8ff")), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spanText, TextView.BufferType.SPANNABLE);
        }
        return view;
    }

    // Filter by title
    public void filter(String charText) {
        // The query is lowercased with the default locale, the same as the titles, so matching
        // ignores case.
        searchedText = charText.toLowerCase(Locale.getDefault());
        charText = charText.toLowerCase(Locale.getDefault());
        Log.d("charText", charText);
        offlineSearchModel.clear();
        // An empty query restores every item from the snapshot; otherwise only titles containing
        // the query are kept, in snapshot order.
        if (charText.length() == 0) {
            offlineSearchModel.addAll(arrayList);
        } else {
            for (OfflineSearchModel wp : arrayList) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    offlineSearchModel.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
