package com.ixlalia.mixtapes.Adapters;

import android.content.Context;

import com.ixlalia.mixtapes.gson.Items;

import java.util.List;

/**
 * Album cards for the albums tab. An album item is shown exactly like a mixtape card (cover,
 * artists, title on album_card), so this is MixtapeAdapter under the name the albums tab uses.
 */
public class AlbumAdapter extends MixtapeAdapter {

    public AlbumAdapter(Context context, List<Items> data) {
        super(context, data);
    }
}
