/*
 * Shows mixtape or album cards in a grid built from parallel string lists, one entry per card.
 * getView inflates a fresh card for each position and fills its image, title, artist, likes and
 * view count from the lists at that index. It also sets a click listener that opens a detail
 * screen. The isAlbum flag chooses which detail activity opens, and addPlaylist is passed along as
 * an intent extra.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.AlbumDetailPageActivity;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    int screenWidth;

    /**
     * These are parallel lists, so index i in each describes the same card. getCount uses only the
     * title list's size, so every other list must hold at least as many entries or getView throws
     * IndexOutOfBoundsException.
     */
    List<String> title = new ArrayList<String>();
    List<String> imageList = new ArrayList<String>();
    List<String> totalViewList = new ArrayList<String>();
    List<String> likesArray = new ArrayList<String>();
    List<String> artistList = new ArrayList<String>();
    List<String> albumIdList = new ArrayList<String>();
    private String[] imageUrl;
    LayoutInflater inflater;
    boolean addPlaylist;
    /**
     * A value of 1 opens AlbumDetailPageActivity on click; any other value opens
     * MixtapesDetailPageActivity.
     */
    int isAlbum;



    public GridViewAdapter(Context context, int screenWidth, List<String> title, List<String> imageList, List<String> totalViewList, List<String> likesArray, List<String> artistList, int isAlbum, List<String> albumIdList, boolean addPlaylist) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.screenWidth = screenWidth;
        this.title = title;
        this.imageList = imageList;
        this.totalViewList = totalViewList;
        this.likesArray = likesArray;
        this.artistList = artistList;
        this.isAlbum = isAlbum;
        this.albumIdList = albumIdList;
        this.addPlaylist = addPlaylist;

    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int i) {
        return title.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        float density = context.getResources().getDisplayMetrics().density;
        // The recycled view argument is ignored, so every call inflates a new card layout.
        view = inflater.inflate(R.layout.gallery_adapter, viewGroup, false);
        // This local TextView shadows the title list field, which is why the list is reached as
        // this.title further down.
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView artist = (TextView) view.findViewById(R.id.artist);
        TextView likes = (TextView) view.findViewById(R.id.likes);
        TextView downloads = (TextView) view.findViewById(R.id.downloads);
        ImageView imageView = (ImageView) view.findViewById(R.id.albumImage);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.base);
        if (isAlbum != 1) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, MixtapesDetailPageActivity.class);
                    // position is final, so each listener keeps the index of its own card and
                    // sends that entry's album id.
                    intent.putExtra("albumId", albumIdList.get(position));
                    // The addPlaylist extra is added only when the flag is true; when it is false
                    // the key is absent from the intent.
                    if (addPlaylist) {
                        intent.putExtra("addPlaylist", true);
                    }
                    context.startActivity(intent);

                }
            });

        } else if (isAlbum == 1) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, AlbumDetailPageActivity.class);
                    intent.putExtra("albumId", albumIdList.get(position));
                    if (addPlaylist) {
                        intent.putExtra("addPlaylist", true);
                    }
                    context.startActivity(intent);

                }
            });

        }

        // Fixes the artwork height at 172 dp converted to pixels, so density 2.0 gives 344 px,
        // while the width fills the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (172 * density));
        imageView.setLayoutParams(layoutParams);
        // Picasso shows place_holder until the image at this position's URL has loaded.
        Picasso.with(context).load(imageList.get(position)).placeholder(R.drawable.place_holder).into(imageView);
        title.setText(this.title.get(position));
        artist.setText(artistList.get(position));
        likes.setText(likesArray.get(position));
        downloads.setText(totalViewList.get(position));
        return view;
    }
}
