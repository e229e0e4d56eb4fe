package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalia.mixtapes.AlbumDetailPageActivity;

import java.util.List;

/**
 * Track list of an album page from three parallel lists (titles, orders, sizes). The rows are
 * those of MixtapeDetailListViewAdapter; only the more button differs and opens the album page's
 * track dialog.
 */
public class AlbumDetailListViewAdapter extends MixtapeDetailListViewAdapter {

    public AlbumDetailListViewAdapter(Context context, List<String> titleList, List<String> orderList, List<String> sizeList) {
        super(context, titleList, orderList, sizeList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = super.getView(position, view, viewGroup);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Replaces the mixtape page's listener on every bind, so a recycled row reports its
        // current title and order.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumDetailPageActivity.dialogBoxCall(holder.title.getText().toString(), holder.order.getText().toString());
            }
        });
        return view;
    }
}
