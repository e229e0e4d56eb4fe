/*
 * Lists recently opened mixtapes and albums, where each entry is a server reply with its data
 * under "d" and its date at the same index in createdDate. getView shows the date and clears the
 * rest of the row. When Response is "success", it binds the first item of ResponseObject: title,
 * artist, cover and a click that opens the mixtape or album detail through
 * RecentMixtapesAndAlbumsFragment. A JSON field missing along the way stops the binding there.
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
import com.ixlalia.mixtapes.fragments.RecentMixtapesAndAlbumsFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentMixtapesAndAlbumsAdapter extends BaseAdapter {

    Context mContext;
    List<JSONObject> albums;
    List<String> createdDate;

    /**
     * createdDate is read at the same index as albums, so it must hold at least as many entries.
     */
    public RecentMixtapesAndAlbumsAdapter(Context context, List<JSONObject> response, List<String> createdDate) {

        this.albums = response;
        mContext = context;
        this.createdDate = createdDate;
        inflater = LayoutInflater.from(mContext);

    }


    @Override
    public int getCount() {
        return albums.size();

    }


    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }


    @Override
    public long getItemId(final int i) {
        return i;
    }

    //method to fill a row of the list view
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its views in the tag; recycled rows reuse
        // that holder.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.recent_mixtape_and_album_adapter, null);
            viewHolder.artistView = (TextView) view.findViewById(R.id.artistView);
            viewHolder.albumName = (TextView) view.findViewById(R.id.titleView);
            viewHolder.created_date = (TextView) view.findViewById(R.id.created_date);
            viewHolder.baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
            viewHolder.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();

        }


        viewHolder.created_date.setText(createdDate.get(i));
        // Cleared first, so a reused row shows nothing of the item it held before
        viewHolder.albumName.setText("");
        viewHolder.artistView.setText("");
        viewHolder.baseLayout.setOnClickListener(null);
        // Loading a null path cancels any request still bound to this image and shows the
        // placeholder.
        Picasso.with(mContext).load((String) null).placeholder(R.drawable.place_holder).into(viewHolder.albumImage);
        try {
            JSONObject response_d = albums.get(i).getJSONObject("d");
            String response = response_d.getString("Response");
            // The Reason value is not used, but if it is missing getString throws and the row
            // stays blank apart from its date.
            response_d.getString("Reason");


            // Rows whose response is not "success" stay blank.
            if (response.equalsIgnoreCase("success")) {
                JSONArray responseObject = response_d.getJSONArray("ResponseObject");
                // Only the first element of ResponseObject is shown; an empty array throws and
                // leaves the row blank.
                JSONObject item = (JSONObject) responseObject.get(0);
                String Artists = item.getString("Artists");
                final String albumId = item.getString("Id");
                final String title = item.getString("Title");
                final String ThumbImage = item.getString("ThumbImg");

                // A missing IsMixtape flag leaves "", so the entry is treated as an album.
                String IsMixtape = "";
                try {
                    IsMixtape = item.getString("IsMixtape");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Each listener captures this row's albumId, so a recycled row opens the item it
                // now shows.
                if(IsMixtape.equalsIgnoreCase("true")){
                    viewHolder.baseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecentMixtapesAndAlbumsFragment.intentToMixtapeDetail(albumId);
                        }
                    });
                }else{
                    viewHolder.baseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecentMixtapesAndAlbumsFragment.intentToAlbumDetail(albumId);
                        }
                    });
                }

                String DJName = "";
                if(IsMixtape.equals("true")){
                    // For a mixtape, a missing DjUser or DJName throws here, after the click
                    // listener is set, so the row still opens the detail but shows no title,
                    // artist or cover.
                    JSONObject DJuser = item.getJSONObject("DjUser");
                    DJName = DJuser.getString("DJName");

                }


                if(IsMixtape.equals("true")){
                    // A blank DJ name or the text "null" falls back to Artists; albums always show
                    // Artists.
                    if (DJName.trim().equals("") || DJName.equals("null")) {
                        viewHolder.artistView.setText(Artists);
                    } else {
                        viewHolder.artistView.setText(DJName);
                    }
                }else{
                    viewHolder.artistView.setText(Artists);
                }
                viewHolder.albumName.setText(title);
                Picasso.with(mContext)
                        .load(ThumbImage)
                        .placeholder(R.drawable.place_holder)
                        .into(viewHolder.albumImage);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    LayoutInflater inflater;

    public class ViewHolder {

        TextView artistView;
        TextView albumName;
        ImageView albumImage;
        TextView created_date;
        RelativeLayout baseLayout;

    }
}
