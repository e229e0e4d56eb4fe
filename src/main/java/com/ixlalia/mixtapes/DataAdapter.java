/*
 * Binds Result items to cells showing a square cover image, a title and a description. getView
 * inflates the given layout only when no recycled view is offered, keeping the three child views
 * in a ViewHolder stored as the view's tag, then fills them from the item at that position in
 * datas.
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
import com.ixlalia.mixtapes.gson.Result;

import java.util.List;

public class DataAdapter extends ArrayAdapter<Result> {
    Activity activity;
    int resource;
    List<Result> datas;

    public DataAdapter(Activity activity, int resource,List<Result> datas) {
        super(activity, resource,datas);
        this.activity = activity;
        this.resource = resource;
        this.datas = datas;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if(convertView == null){

            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.image = (DynamicHeightImageView) convertView.findViewById(com.ixlalia.mixtapes.R.id.image);
            holder.title = (TextView) convertView.findViewById(com.ixlalia.mixtapes.R.id.title);
            holder.description = (TextView) convertView.findViewById(com.ixlalia.mixtapes.R.id.description);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final Result data = datas.get(position);

        // Picasso loads CoverImageName into the image, showing the placeholder drawable until it
        // arrives and scaling it to fill the view with a center crop.
        Picasso.with(getContext())
                .load(data.CoverImageName)
                .placeholder(R.drawable.cmtz)
                .centerCrop()
                .fit()
                .into(holder.image);
        // A ratio of 1 makes the image as tall as it is wide.
        holder.image.setHeightRatio(1);

        // The title holds the DjUser's name, and is cleared on a reused row for an item without one.
        if(data.DjUser!=null ){
            holder.title.setText(data.DjUser.dj);
        } else {
            holder.title.setText("");
        }

        holder.description.setText(data.Title);


        return convertView;
    }

    static class ViewHolder {
        DynamicHeightImageView image;
        TextView title;
        TextView description;
    }

    @Override
    public Result getItem(int position) {
        // Reads from the list passed to the constructor, the same one the base ArrayAdapter was
        // given.
        return  datas.get(position);
    }
}
