/*
 * Shows favourite videos with title, artist and image, narrows them by title as the user types,
 * and reports a tapped row's title to FavVideosFragments.click. The list passed in is the live
 * data read by getCount, getItem and getView. A copy made in the constructor is the full set that
 * filter refills the live list from, in place. filter also records the lowercased query, which
 * getView uses to tint the first matching part of each title, then redraws the list.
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
import com.ixlalia.mixtapes.fragments.FavVideosFragments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavVideoSearchAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    float scale;
    String searchedText = "";

    /**
     * The caller's own list, not a copy, so filtering changes what the caller holds.
     */
    private List<OfflineSearchModel> offlineSearchModel = null;
    /**
     * Snapshot of every item at construction, used as the source each time filter runs.
     */
    private ArrayList<OfflineSearchModel> arrayList;

    public FavVideoSearchAdapter() {
    }

    public FavVideoSearchAdapter(Context context, List<OfflineSearchModel> offlineSearchModel) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.offlineSearchModel = offlineSearchModel;
        arrayList = new ArrayList<>();
        this.arrayList.addAll(offlineSearchModel);
    }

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
        // A fresh row looks up its child views once, hides the more button and keeps the holder in
        // its tag; recycled rows take the holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.fav_video_adapter, null);
            holder.title = (TextView) view.findViewById(R.id.trackTitle);
            holder.artistView = (TextView) view.findViewById(R.id.artistView);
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
        Picasso.with(view.getContext()).load(offlineSearchModel.get(position).getImageUrl()).placeholder(R.drawable.place_holder).into(holder.albumImage);
        String text = offlineSearchModel.get(position).getTitle().toLowerCase(Locale.getDefault());

        // The listener is set again on every bind, so a recycled row does not keep an earlier
        // row's handler. The title sent to FavVideosFragments.click is looked up by position in
        // the live list when tapped.
        holder.baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            FavVideosFragments.click(offlineSearchModel.get(position).getTitle());
            }
        });

        // Tints the first match using indices from the lowercased title, applied to the
        // original-case title. For example, title "Night Drive" with query "dri" gives startPos 6
        // and endPos 9, colouring "Dri". An empty query yields a zero-length span at 0.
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
        // Lowercasing both the query and the titles with the default locale makes the match
        // case-insensitive.
        searchedText = charText.toLowerCase(Locale.getDefault());
        charText = charText.toLowerCase(Locale.getDefault());
        Log.d("charText", charText);
        offlineSearchModel.clear();
        // An empty query puts back every snapshot item; otherwise only titles containing the query
        // are added, keeping snapshot order.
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
