/*
 * Shows offline search results as one list of section rows (type 0) and artist, album or track
 * rows (types 1 to 3), and narrows that list as the user types. The constructor keeps the given
 * list as the displayed rows and copies it into a master list. filter clears the displayed list
 * and refills it from the master with every section row and each matching row. It then rewrites
 * the three section titles with counts and calls notifyDataSetChanged. getView draws each row by
 * its type and colors the first match of the lowercased query that filter stored. Because the
 * displayed list is the caller's own list, filter changes that list too.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OfflineSearchAdapter  extends BaseAdapter {

    /**
     * Rows currently shown: the same list object the constructor received, which each filter call
     * empties and refills.
     */
    private List<OfflineSearchModel> offlineSearchModel = null;
    Context mContext;
    LayoutInflater inflater;

    public OfflineSearchAdapter() {
    }
    public OfflineSearchAdapter(Context context, List<OfflineSearchModel> offlineSearchModels) {
        this.offlineSearchModel = offlineSearchModels;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Master copy taken once at construction; every filter call starts from it, so rows one
        // query dropped come back for the next.
        this.arrayList = new ArrayList<OfflineSearchModel>();
        this.arrayList.addAll(offlineSearchModel);
    }

    @Override
    public int getCount()
    {
        return offlineSearchModel.size();
    }

    @Override
    public Object getItem(int i)
    {
        return offlineSearchModel.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 3 (section, item, album, track): getViewTypeCount must exceed every value
        // getType() can return, whatever the number of rows.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type picks its layout, and ListView only hands a row a recycled
        // convertView built for the same type.
        return offlineSearchModel.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new row inflates the layout for its type and caches its views in a ViewHolder stored
        // as the tag; types 1 to 3 also hide the more button.
        if(convertView == null)
        {
            viewHolder = new ViewHolder();
            if(getItemViewType(position)==0) {
                convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_section, null);
                viewHolder.title = convertView.findViewById(R.id.textView1);
                viewHolder.title.setText(offlineSearchModel.get(position).getTitle());
                convertView.setTag(viewHolder);
            }else
            if(getItemViewType(position)==1) {
                convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_item, null);
                viewHolder.title = convertView.findViewById(R.id.textView1);
                viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.moreButton);
                viewHolder.moreButton.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }else
            if(getItemViewType(position)==2) {
                convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_item_downloaded_albums, null);
                viewHolder.title = convertView.findViewById(R.id.textView1);
                viewHolder.artistView = (TextView) convertView.findViewById(R.id.artistView);
                viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.moreButton);
                viewHolder.albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
                viewHolder.moreButton.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }else
            if(getItemViewType(position)==3) {
                convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_item_downloaded_tracks, null);
                viewHolder.title = convertView.findViewById(R.id.textView1);
                viewHolder.artistView = (TextView) convertView.findViewById(R.id.artistView);
                viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.moreButton);
                viewHolder.moreButton.setVisibility(View.GONE);
                viewHolder.albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
                convertView.setTag(viewHolder);
            }
        }else
        {
            // A recycled row was built for this same type, so its cached holder has the fields
            // this type uses.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Album (2) and track (3) rows show title, artist and a Picasso-loaded cover with a
        // placeholder; section and plain rows get only the title.
        if(getItemViewType(position)==2) {

            viewHolder.title.setText(offlineSearchModel.get(position).getTitle());
            viewHolder.artistView.setText(offlineSearchModel.get(position).getArtist());
            Picasso.with(convertView.getContext())
                    .load(offlineSearchModel.get(position).getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .into(viewHolder.albumImage);
        }else
        if(getItemViewType(position)==3) {

            viewHolder.title.setText(offlineSearchModel.get(position).getTitle());
            viewHolder.artistView.setText(offlineSearchModel.get(position).getArtist());
            Picasso.with(convertView.getContext())
                    .load(offlineSearchModel.get(position).getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .into(viewHolder.albumImage);
        }else {
            viewHolder.title.setText(offlineSearchModel.get(position).getTitle());
        }

        // Matching runs on the lowercased title, and the positions found are then applied to the
        // title text as displayed.
        String body = offlineSearchModel.get(position).getTitle().toLowerCase(Locale.getDefault());

        // highlight the searched text inside non-section rows
        if(body.contains(searchedString)&&getItemViewType(position)!=0){
            // Example: title "Night Drive" with query "drive" gives startPos 6 and endPos 11,
            // coloring characters 6 to 10. With an empty query contains is true and the span
            // covers no characters.
            int startPos = body.indexOf(searchedString);
            int endPos = startPos + searchedString.length();

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(viewHolder.title.getText());
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#00c8ff")), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            viewHolder.title.setText(spanText, TextView.BufferType.SPANNABLE);
        }
        return convertView;
    }


    /**
     * Holds the views found once at inflation, so rebinding a recycled row needs no lookup; fields
     * that a type's layout lacks stay null.
     */
    public class ViewHolder {
        TextView title;
        TextView artistView;
        ImageView moreButton;
        ImageView albumImage;
    }

    private ArrayList<OfflineSearchModel> arrayList;
    /**
     * Lowercased query from the last filter call, read by getView for the highlight; empty until
     * filter runs.
     */
    String searchedString = "";

    /**
     * Rebuilds the displayed rows for a query. Header positions are worked out from counts, so
     * this relies on the master list starting with a section row and holding three sections in
     * artist, album, track order.
     */
    public void filter(String charText) {
        searchedString = charText.toLowerCase(Locale.getDefault());
        charText = charText.toLowerCase(Locale.getDefault());
        offlineSearchModel.clear();
        // An empty query keeps every row, so this branch only recomputes the section counts.
        if (charText.length() == 0) {
            int counterAlbum = 0;
            int counterArts = 0;
            int counter =0;
            int counterSize = 0;
            for(OfflineSearchModel model : arrayList){
                if(model.getType()==0) {
                    offlineSearchModel.add(model);
                    counter++;
                    // When the second section row arrives, the rows added since the first one are
                    // the artists: list size minus the two headers.
                    if (counter==2){
                        counterArts = offlineSearchModel.size()-2;
                        if (counterArts < 2){
                            // Counts below 2 get "Result", all others "Results".
                            offlineSearchModel.get(0).setTitle("Artists (" + Integer.toString(counterArts) + " Result)");
                        }else
                        offlineSearchModel.get(0).setTitle("Artists (" + Integer.toString(counterArts) + " Results)");
                    }else
                    if(counter==3){
                        // At the third section row, albums are the rows after the artists, minus
                        // three headers; the album header sits at index counterArts + 1.
                        counterAlbum = offlineSearchModel.size()- counterArts -3;
                        if (counterAlbum < 2){
                            offlineSearchModel.get(counterArts+1).setTitle("Albums (" + Integer.toString(counterAlbum) + " Result)");
                        }else
                            offlineSearchModel.get(counterArts+1).setTitle("Albums (" + Integer.toString(counterAlbum) + " Results)");
                    }
                }else {
                    offlineSearchModel.add(model);
                }
            }
            // Example: master [S, a1, a2, S, al1, S, t1, t2, t3] gives artists 4 - 2 = 2, albums 6
            // - 2 - 3 = 1 with the header at index 3, and tracks 9 - 2 - 1 - 3 = 3 with the header
            // at index 2 + 2 + 1 = 5.
            counterSize = offlineSearchModel.size()- counterArts -counterAlbum-3;
            if (counterSize < 2){
                offlineSearchModel.get(2 + counterArts + counterAlbum).setTitle("Tracks (" + Integer.toString(counterSize) + " Result)");
            }else
                offlineSearchModel.get(2 + counterArts + counterAlbum).setTitle("Tracks (" + Integer.toString(counterSize) + " Results)");

            Log.d("counterSize",Integer.toString(counterSize)+"--"+Integer.toString(2 + counterArts + counterAlbum));

        } else {
            int counterArts = 0;
            int counterAlbum = 0;
            int counter =0;
            for(OfflineSearchModel model : arrayList){
                // Section rows are kept whatever the query, so all three headers stay even when no
                // row beneath them matches.
                if(model.getType()==0) {
                    offlineSearchModel.add(model);
                    counter++;
                    if (counter==2){
                        counterArts = offlineSearchModel.size()-2;

                        if (counterArts < 2){
                            offlineSearchModel.get(0).setTitle("Artists (" + Integer.toString(counterArts) + " Result)");
                        }else
                            offlineSearchModel.get(0).setTitle("Artists (" + Integer.toString(counterArts) + " Results)");

                    }else
                    if(counter==3){
                        counterAlbum = offlineSearchModel.size()- counterArts -3;
                        if (counterAlbum < 2){
                            offlineSearchModel.get(counterArts+1).setTitle("Albums (" + Integer.toString(counterAlbum) + " Result)");
                        }else
                            offlineSearchModel.get(counterArts+1).setTitle("Albums (" + Integer.toString(counterAlbum) + " Results)");
                    }
                }else {
                    // A non-section row stays only if its lowercased title contains the query
                    // anywhere; for example "love" keeps both "Lovely Day" and "Glove".
                    if (model.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        offlineSearchModel.add(model);
                    }
                }
            }
            int counterSize = 0;
            // Example: master [S, a1, S, al1, S, t1, t2] with only t2 matching gives [S, S, S,
            // t2]: artists 0, albums 3 - 0 - 3 = 0, tracks 4 - 0 - 0 - 3 = 1 with the header at
            // index 2.
            counterSize = offlineSearchModel.size()- counterArts -counterAlbum-3;
            if (counterSize < 2){
                offlineSearchModel.get(2 + counterArts + counterAlbum).setTitle("Tracks (" + Integer.toString(counterSize) + " Result)");
            }else
                offlineSearchModel.get(2 + counterArts + counterAlbum).setTitle("Tracks (" + Integer.toString(counterSize) + " Results)");

            Log.d("counterSize",Integer.toString(counterSize)+"--"+Integer.toString(2 + counterArts + counterAlbum));
        }
        // Makes the ListView redraw from the rebuilt rows.
        notifyDataSetChanged();
    }
}
