/*
 * List adapter that shows each Picture as a row with an image loaded by Picasso and a caption,
 * inflating the given layout only when no recycled row view is available.
 */
package com.ixlalia.mixtapes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends BaseAdapter {


    public static class ViewHolder {

        public ImageView imageView;

        public int position;

        public TextView textView;

    }


    private final int mLayoutResourceId;

    /**
     * Held by reference, not copied; the list is read on every getCount and getView call.
     */
    private List<Picture> mPictures;


    public ProductsAdapter(int layoutResourceId, List<Picture> pictures) {

        mLayoutResourceId = layoutResourceId;

        mPictures = pictures;

    }


    @Override

    public int getCount() {

        // One row per picture.
        return mPictures.size();

    }


    @Override

    public Object getItem(int position) {

        return mPictures.get(position);

    }


    @Override

    public long getItemId(int position) {

        // The row index serves as the id.
        return position;

    }


    @Override

    public boolean hasStableIds() {

        return true;

    }


    private View getView(Context context, View convertView,

                         ViewGroup parent) {

        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(mLayoutResourceId, parent,

                    false);

        }


        return convertView;

    }


    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        convertView = getView(context, convertView, parent);


        Picture picture = (Picture) getItem(position);


        // A new holder is made on every call and stored as the view's tag; it is not read back
        // here.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.imageView = (ImageView) convertView

                .findViewById(R.id.list_item_picture_image_view);


        // Clears the recycled image so the previous row's picture is not shown while the new one
        // loads.
        viewHolder.imageView.setImageBitmap(null);

        Picasso.with(context).load(picture.mUrl).into(viewHolder.imageView);


        viewHolder.position = position;


        viewHolder.textView = (TextView) convertView

                .findViewById(R.id.list_item_picture_text_view);

        viewHolder.textView.setText(picture.mCaption);


        convertView.setTag(viewHolder);


        return convertView;

    }

}
