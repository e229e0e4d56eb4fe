/*
 * Shows search results of OfflineSearchModel items as rows with a title, artist and cover, and
 * narrows them as the user types. filter keeps a full copy in arrayList and rebuilds the shown
 * list from it by title match. getView then colours the first occurrence of the search text in
 * each title. Tapping a row opens the mixtape detail screen through MainActivity, using the
 * displayed title.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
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
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MixtapesSearchAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    /**
     * This is the list the adapter shows. filter clears and refills this same object, so the list
     * passed in by the caller changes along with it.
     */
    private List<OfflineSearchModel> offlineSearchModel = null;
    private ArrayList<OfflineSearchModel> arrayList;
    float scale;
    String searchedText = "";
    public MixtapesSearchAdapter() {

    }

    public MixtapesSearchAdapter(Context context, List<OfflineSearchModel> offlineSearchModel) {
        this.arrayList = new ArrayList<OfflineSearchModel>();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.offlineSearchModel = offlineSearchModel;
        // arrayList gets its own copy of the starting items, which filter uses to restore or
        // narrow the shown list after clearing it.
        this.arrayList.addAll(offlineSearchModel);

    }


    public class ViewHolder {
        ImageView moreButton;
        TextView title;
        TextView artistView;
        ImageView albumImage;
        RelativeLayout baseLayout;

    }


    @Override
    public int getCount() {
        return offlineSearchModel.size();
    }

    @Override
    public Object getItem(int i) {
        return offlineSearchModel.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        scale = mContext.getResources().getDisplayMetrics().density;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_item_fav_mixtapes, null);
            holder.title = (TextView) view.findViewById(R.id.textView1);
            holder.artistView = (TextView) view.findViewById(R.id.artistView);
            holder.moreButton = (ImageView) view.findViewById(R.id.moreButton);
            holder.baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
            holder.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            // Search rows never show the more button.
            holder.moreButton.setVisibility(View.GONE);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }
        // Plain text is set on every bind, which also drops any highlight left over from the row's
        // earlier position.
        holder.title.setText(offlineSearchModel.get(position).getTitle());
        holder.artistView.setText(offlineSearchModel.get(position).getArtist());
        Picasso.with(view.getContext()).load(offlineSearchModel.get(position).getImageUrl()).placeholder(R.drawable.place_holder).into(holder.albumImage);

        String title = offlineSearchModel.get(position).getTitle().toLowerCase(Locale.getDefault());

        holder.baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shown title text, not the model, to open the detail page.
                MainActivity.intentToMixtapeDetail(holder.title.getText().toString());
            }
        });

        // For example, the title "Best Mix" lowers to "best mix", and searchedText "mix" starts at
        // 5 and ends at 8, so characters 5 to 7 take the #00c8ff colour. With the initial empty
        // search text, the span runs from 0 to 0 and nothing is coloured.
        if (title.contains(searchedText)) {
            int firstWordStartIndex = title.indexOf(searchedText);
            int firstWordEndIndex = firstWordStartIndex + searchedText.length();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(holder.title.getText());
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00c8ff")), firstWordStartIndex, firstWordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spannable, TextView.BufferType.SPANNABLE);
        }




        return view;
    }
    public void filter(String charText) {
        searchedText = charText;
        charText = charText.toLowerCase(Locale.getDefault());
        Log.d("charText", charText);
        offlineSearchModel.clear();
        // An empty query restores every item. Otherwise an item stays when its lower-cased title
        // contains the lower-cased query, so "Tape" keeps "Mixtape Vol 2".
        if (charText.length() == 0) {
            offlineSearchModel.addAll(arrayList);
        } else {
            for (OfflineSearchModel wp : arrayList) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText) ) {
                    offlineSearchModel.add(wp);
                }

            }
        }
        // Redraws the list so that getCount and getView see the rebuilt contents.
        notifyDataSetChanged();
    }

}
