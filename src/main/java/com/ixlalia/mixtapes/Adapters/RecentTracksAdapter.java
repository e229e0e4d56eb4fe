/*
 * Shows recent tracks in a list, one row per track JSON object, for an Android adapter-backed
 * list. getView reuses a recycled row when one is given and reads its cached views from the row's
 * tag; otherwise it inflates a new row and tags it with a holder. Each row shows the album title,
 * the track title and the album thumbnail through Picasso. The artist line shows the DJ name when
 * the album is a mixtape, and the album's artists otherwise.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentTracksAdapter extends BaseAdapter{
    Context mContext;
    List<JSONObject> tracks;
    LayoutInflater inflater;
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder{
        TextView artistView,albumView,titleView,created_date;
        ImageView albumImage;
        RelativeLayout baseLayout;
    }
    public RecentTracksAdapter(Context c,List<JSONObject> tracks){
this.tracks= tracks;
mContext=c;
inflater= LayoutInflater.from(c);
    }
    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View rowView= view;
        // A null view means there is no row to recycle, so one is inflated and its holder stored
        // as the tag that the else branch reads back.
        if(rowView==null){
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.recent_track_layout,null);
            holder.artistView = (TextView) rowView.findViewById(R.id.artistView);
            holder.albumView = rowView.findViewById(R.id.albumView);
            holder.titleView = rowView.findViewById(R.id.titleView);
            holder.created_date = rowView.findViewById(R.id.created_date);
            holder.baseLayout = rowView.findViewById(R.id.baseLayout);
            holder.albumImage = rowView.findViewById(R.id.albumImage);
            rowView.setTag(holder);
        }
        else{
            holder = (ViewHolder) rowView.getTag();
        }
        // A missing required key throws JSONException after some views may already be set, so the
        // remaining views keep the text of the recycled row.
        try {
            JSONObject album = tracks.get(i).getJSONObject("Album");
            String artistName = album.getString("Artists");
            String albumName = album.getString("Title");
            String trackTitle = tracks.get(i).getString("TrackTitle");
            String imgUrl = album.getString("ThumbImg");
            String isMixtape = "";
            // IsMixtape is optional: when it is missing the value stays "" and the row is treated
            // as a plain album.
            try{
                isMixtape  = album.getString("IsMixtape");
            }catch (Exception e){
                e.printStackTrace();
            }
            String djName = "";
            if (isMixtape.equals("true")){
                djName = album.getJSONObject("DjUser").getString("DJName");
            }
            if (isMixtape.equals("true")){
                // For example, with IsMixtape "true" and DJName "  ", the trimmed name is empty,
                // so the artists are shown instead.
                if (!djName.trim().equals("") && !djName.equals("null")){
                    holder.artistView.setText(djName);
                }else {
                    holder.artistView.setText(artistName);
                }
            }else {
                holder.artistView.setText(artistName);
            }

            holder.albumView.setText(albumName);
            holder.titleView.setText(trackTitle);
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.place_holder).into(holder.albumImage);
        } catch (JSONException e) { e.printStackTrace(); }

        return rowView;
    }
    }
