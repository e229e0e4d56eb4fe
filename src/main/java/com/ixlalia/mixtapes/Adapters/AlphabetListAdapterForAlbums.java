package com.ixlalia.mixtapes.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.R;

/**
 * Alphabet list of the downloaded albums. Item text is "title--thumbUrl--artistOrDj"; the row
 * shows the title in textView1 (read back by the album tab on a tap), the artist and the thumb,
 * and its menu deletes the album's downloads. Section rows come from AlphabetListAdapter.
 */
public class AlphabetListAdapterForAlbums extends AlphabetListAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) != 0) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_downloaded_albums, parent, false);
        }
        String[] parts = ((Item) getItem(position)).text.split("--");

        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        textView.setText(parts[0]);
        ImageView albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
        if (parts.length > 1) {
            Picasso.with(convertView.getContext()).load(parts[1]).placeholder(R.drawable.place_holder).into(albumImage);
        } else {
            albumImage.setImageResource(R.drawable.place_holder);
        }
        TextView artistView = (TextView) convertView.findViewById(R.id.artistView);
        artistView.setText(parts.length > 2 ? parts[2] : "");
        createPopUp((ImageView) convertView.findViewById(R.id.moreButton), parts[0]);
        return convertView;
    }

    /**
     * Deletes every downloaded track of the album.
     */
    @Override
    protected void delete(String title) {
        MainActivity.deleteDownloadedAlbums(title);
    }
}
