/*
 * Shows album search results as cards, one Result per position, on top of BaseRecyclerAdapter,
 * which supplies the data list and layoutInflater used here.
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
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.gson.Result;

import java.util.List;

public class ResultsAdapter extends BaseRecyclerAdapter<Result, ResultsAdapter.MixtapeViewHolder> {

    public ResultsAdapter(Context context, List<Result> data) {
        super(context, data);
    }


    @Override
    public MixtapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.album_card, parent, false);
        return new MixtapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MixtapeViewHolder holder, int position) {
        // The base class bind runs first, then the card fields are filled from the Result at the
        // same position.
        super.onBindViewHolder(holder, position);
        holder.bindData(data.get(position));
    }

    public Result getItem(int position){
        return data.get(position);
    }
    public boolean isEmpty(){
        // data is checked for null first, so an unset list reports empty instead of throwing.
        return data == null || data.isEmpty() || data.size() <= 0;
    }

    public static class MixtapeViewHolder extends RecyclerView.ViewHolder{
        private View view;
        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageButton overflowIcon;

        public MixtapeViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        public void bindData(Result result) {
            // Picasso shows the cmtz drawable until the cover loads; fit() waits for the
            // ImageView's measured size and centerCrop() fills it, cutting off the overflow.
            Picasso.with(view.getContext()).load(result.CoverImageName).placeholder(R.drawable.cmtz)
                    .centerCrop().fit().into(image);

            // The card's title line shows the artists and the description line the album title.
            title.setText(result.Artists);
            description.setText(result.Title);
        }
    }
}
