/*
 * Shows Tracks as album-style cards through BaseRecyclerAdapter, with each holder able to build a
 * one-item delete context menu.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.types.Tracks;

import java.util.List;

public class SongAdapter extends BaseRecyclerAdapter<Tracks, SongAdapter.MixtapeViewHolder> {

    public SongAdapter(Context context, List<Tracks> tracks) {
        super(context, tracks);
    }

    @Override
    public MixtapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.album_card, parent, false);
        return new MixtapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MixtapeViewHolder holder, int position) {
        // The base bind runs before the card is filled from the track at this position.
        super.onBindViewHolder(holder, position);
        holder.bindData(data.get(position));
    }

    public Tracks getItem(int position){
        return data.get(position);
    }

    public boolean isEmpty(){
        // Null is tested before isEmpty(), so an unset track list counts as empty.
        return data == null || data.isEmpty() || data.size() <= 0;
    }

    public static class MixtapeViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        private View view;
        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageButton overflowIcon;

        public MixtapeViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        public void bindData(Tracks tracks) {
            // The cover shows the cmtz drawable while loading; fit() sizes the request to the
            // ImageView once it is measured, and centerCrop() fills it.
            Picasso.with(view.getContext()).load(tracks.trackCover).placeholder(R.drawable.cmtz)
                    .centerCrop().fit().into(image);
            // Track title goes in the title line, the mixtape's title underneath.
            title.setText(tracks.titleText);
            description.setText(tracks.mixtapeTitle);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Do you want to Delete?");
            menu.add(0, v.getId(), 0, "Delete");
        }
    }
}
