package com.ixlalia.mixtapes.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.fragments.FavVideosFragments;

/**
 * Alphabet list of the favourite videos. Item text is "title--videoCover--By artist - date"; a
 * tap on the row plays the video through FavVideosFragments.click and its menu removes the video
 * from the favourites. Section rows come from AlphabetListAdapter.
 */
public class AlphabetFavVideosAdapter extends AlphabetListAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) != 0) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_video_adapter, parent, false);
        }
        String[] parts = ((Item) getItem(position)).text.split("--");
        final String title = parts[0];

        TextView titleView = (TextView) convertView.findViewById(R.id.trackTitle);
        titleView.setText(title);
        TextView artistView = (TextView) convertView.findViewById(R.id.artistView);
        artistView.setText(parts.length > 2 ? parts[2] : "");
        ImageView albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
        if (parts.length > 1) {
            Picasso.with(convertView.getContext()).load(parts[1]).placeholder(R.drawable.place_holder).into(albumImage);
        } else {
            albumImage.setImageResource(R.drawable.place_holder);
        }
        // Set again on every bind so a recycled row opens its current video.
        convertView.findViewById(R.id.baseLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavVideosFragments.click(title);
            }
        });
        createPopUp((ImageView) convertView.findViewById(R.id.moreButton), title);
        return convertView;
    }

    /**
     * Removes the video from the user's favourites.
     */
    @Override
    protected void delete(String title) {
        MainActivity.deleteFavVideo(title);
    }
}
