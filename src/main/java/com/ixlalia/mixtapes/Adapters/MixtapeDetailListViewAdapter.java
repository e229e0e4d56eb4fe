/*
 * Lists the tracks of one mixtape from three parallel string lists holding titles, order numbers
 * and sizes, one row per position. Rows are recycled through a ViewHolder kept in the view's tag.
 * Each row's more button sends that row's shown title and order to
 * MixtapesDetailPageActivity.dialogBoxCall.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;

public class MixtapeDetailListViewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    /**
     * These lists are read at the same index. getCount uses titleList, so sizeList and orderList
     * must be at least as long.
     */
    private List<String> titleList = null;
    private List<String> orderList = null;
    private List<String> sizeList = null;
    private ArrayList<String> arrayList;
    String searchedString = "";

    public MixtapeDetailListViewAdapter() {

    }

    public MixtapeDetailListViewAdapter(Context context, List<String> titleList, List<String> orderList, List<String> sizeList) {
        this.titleList = titleList;
        this.orderList = orderList;
        this.sizeList = sizeList;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.arrayList = new ArrayList<String>();

    }


    public class ViewHolder {
        ImageView moreButton;
        TextView title;
        TextView size;
        TextView order;

    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Object getItem(int i) {
        return titleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Only a new row looks up its views and sets fonts; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_mixtape_detail_list_view_adapter, null);

            holder.title = (TextView) view.findViewById(R.id.title);
            // regularFont loads the typeface from assets on each call, so every new row loads it
            // three times.
            holder.title.setTypeface(regularFont());
            holder.size = (TextView) view.findViewById(R.id.size);
            holder.size.setTypeface(regularFont());
            holder.order = (TextView) view.findViewById(R.id.order);
            holder.order.setTypeface(regularFont());
            holder.moreButton = (ImageView) view.findViewById(R.id.moreButton);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }
        holder.title.setText(titleList.get(position));
        holder.size.setText(sizeList.get(position));
        holder.order.setText(orderList.get(position));

        // The listener is set on every bind, not only on inflation, so a recycled row's button
        // acts for the row it now shows. It reads the texts back from the views set just above.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixtapesDetailPageActivity.dialogBoxCall(holder.title.getText().toString(),holder.order.getText().toString());
            }
        });


        return view;
    }

    public Typeface regularFont() {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/AvenirNextCondensed-Regular.ttf");
    }
}
