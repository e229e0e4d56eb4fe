/*
 * Shows playlists as RecyclerView cards, each with its title and a grid of up to four cover
 * images. The base adapter supplies the data list and layoutInflater. onCreateViewHolder inflates
 * a card, and onBindViewHolder passes the playlist at that position to the holder's bindData.
 * bindData clears all four tiles, then loads covers in a fixed tile order.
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
import com.ixlalia.mixtapes.ImageLoader;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.types.Playlist;

import java.util.List;

public class PlaylistAdapter extends BaseRecyclerAdapter<Playlist, PlaylistAdapter.PlaylistViewHolder> {

    /**
     * Each adapter keeps its own, so nothing outlives the screen that made it.
     */
    private ImageLoader imageLoader;
    private Context context;

    public PlaylistAdapter(Context context, List<Playlist> data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
        this.context = context;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the card itself.
        View playlistView = layoutInflater.inflate(R.layout.playlist_card, parent, false);

        return new PlaylistViewHolder(playlistView);
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, final int position) {
        // The base class's onBindViewHolder runs first, then the card is filled from data.
        super.onBindViewHolder(holder, position);
        holder.bindData(data.get(position));
    }

    public Playlist getItem(int position) {
        return data.get(position);
    }

    /**
     * True for a null or empty list; e.g. zero playlists gives true and one gives false.
     */
    public boolean isEmpty() {
        return (data == null ||
                data.isEmpty() ||
                data.size() <= 0);
    }

    /**
     * Static, so it holds no reference to the adapter; views are looked up once per card.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView iv_top_left;
        private ImageView iv_bottom_left;
        private ImageView iv_top_right;
        private ImageView iv_bottom_right;
        private ImageButton overflowIcon;
        private View view;

        public PlaylistViewHolder(View playlistView) {
            super(playlistView);
            title = (TextView) playlistView.findViewById(R.id.title);
            iv_top_left = (ImageView) playlistView.findViewById(R.id.iv_top_left);
            iv_bottom_left = (ImageView) playlistView.findViewById(R.id.iv_bottom_left);
            iv_top_right = (ImageView) playlistView.findViewById(R.id.iv_top_right);
            iv_bottom_right = (ImageView) playlistView.findViewById(R.id.iv_bottom_right);

            // Kept so bindData can get a Context for Picasso.
            view=playlistView;
        }

        // fills up to four cover tiles depending on how many covers the playlist has
        public void bindData(Playlist playlist){

            // A reused card first drops the covers of the playlist it showed before
            for (ImageView tile : new ImageView[]{iv_top_left, iv_top_right, iv_bottom_left, iv_bottom_right}) {
                // Cancelling stops a load still running for the old playlist from landing on this
                // tile after the new covers are set.
                Picasso.with(view.getContext()).cancelRequest(tile);
                tile.setImageDrawable(null);
            }
            // Covers fill tiles in the order top-left, top-right, bottom-left, bottom-right. Only
            // the first four covers are used when there are four or more.
            if (playlist.coverList.size() >= 4) {
                // Each load shows the cmtz placeholder, then resizes the cover to the tile with
                // fit and fills it with centerCrop.
                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(0))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_left);

                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(1))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_right);


                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(2))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_bottom_left);

                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(3))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_bottom_right);
            }else if (playlist.coverList.size() == 3) {
                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(0))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_left);

                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(1))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_right);


                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(2))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_bottom_left);
            } else if (playlist.coverList.size() == 2) {
                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(0))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_left);

                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(1))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_right);
            } else if (playlist.coverList.size() == 1) {
                // A coverList size of 0 loads no tiles.
                Picasso.with(view.getContext())
                        .load(playlist.coverList.get(0))
                        .placeholder(R.drawable.cmtz)
                        .centerCrop()
                        .fit()
                        .into(iv_top_left);
            }
            // The title is set whatever the cover count.
            title.setText(playlist.playlistTitle);
        }
    }

}
