/*
 * Binds a list of Items to grid cells that show a cover image, the artist text and the title. Each
 * recycled cell's child views are reached through a ViewHolder kept in the view's tag.
 */
package com.ixlalia.mixtapes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.gson.Items;

import java.util.List;

@SuppressWarnings("unused")
public class AlbumAdapter extends ArrayAdapter<Items> {

    Activity activity;
    int resource;
    List<Items> datas;
 
    public AlbumAdapter(Activity activity, int resource, List<Items> datas){
        super(activity, resource, datas);
        this.activity=activity;
        this.resource=resource;
        this.datas=datas;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder = null;
        View view = convertView;
 
        // A cell is inflated only when no recycled view is supplied; the holder keeps the three
        // lookups so reused cells skip findViewById.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
             
            holder.image = (DynamicHeightImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.description = (TextView) view.findViewById(R.id.description);
            view.setTag(holder);

        } 
        else {
            holder = (ViewHolder) view.getTag();
        }   
        
        if(datas != null) {
        	
            Items item = datas.get(position);
               
        	// A null item leaves the recycled cell showing whatever it displayed before.
        	if (item != null){
             
        		// Picasso shows the placeholder until CoverImageName loads, then crops it to fill
        		// the image view's measured size. Loading into the same target cancels that cell's
        		// previous pending request.
        		Picasso.with(getContext()).load(item.CoverImageName)
        				.placeholder(R.drawable.cmtz)
        				.centerCrop().fit().into(holder.image);
            
        		// A height ratio of 1 makes every cover square, whatever the column width.
        		holder.image.setHeightRatio(1);
             
        		// The title view receives Artists and the description view receives Title.
        		holder.title.setText(item.Artists);
        		holder.description.setText(item.Title);
            }
        }
        return view;
    }
 
    static class ViewHolder {
        DynamicHeightImageView image;
        TextView description;
        TextView title;
        
    }
}
