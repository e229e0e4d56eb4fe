/*
 * Binds a list of Items to album card rows in a RecyclerView, building on BaseRecyclerAdapter,
 * whose inherited layoutInflater and data fields supply the inflater and the items. Each created
 * holder looks up its views once. Each bind then hands the item at that position to the holder,
 * which loads its cover and texts.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.gson.Items;

import java.util.List;

public class MixtapeAdapter extends BaseRecyclerAdapter<Items, MixtapeAdapter.MixtapeViewHolder> {

    public MixtapeAdapter(Context context, List<Items> data) {
        super(context, data);
    }
    @Override
    public MixtapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = layoutInflater.inflate(R.layout.album_card, viewGroup, false);
        return new MixtapeViewHolder(v);
    }
    public static class MixtapeViewHolder extends RecyclerView.ViewHolder {
        private ImageButton overflowIcon;
        private ImageView image;
        private TextView title;
        private TextView description;
        private View view;
        public MixtapeViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.view = itemView;
        }
        public void bindData(Items items) {
            // centerCrop together with fit scales the cover to the ImageView's laid-out size and
            // crops the overflow; cmtz is shown until the image arrives.
            Picasso.with(view.getContext())
                    .load(items.CoverImageName)
                    .placeholder(R.drawable.cmtz)
                    .centerCrop()
                    .fit()
                    .into(image);
            this.title.setText(items.Artists);
            this.description.setText(items.Title);
        }
    }

    @Override
    public void onBindViewHolder(MixtapeViewHolder holder, int position) {
        // The base class binding runs first, then the holder fills in this item's data.
        super.onBindViewHolder(holder, position);
        holder.bindData(data.get(position));
    }
    public Items getItem(int position) {
        return data.get(position);
    }
    /**
     * Returns true for a null list as well as an empty one, so a null list counts as having no
     * items.
     */
    public boolean isEmpty() {
        if (data == null || data.isEmpty() || data.size() <=0)
            return true;

        return false;
    }
}
