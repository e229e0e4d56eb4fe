/*
 * Pages banner images in a ViewPager; tapping a page opens MixtapesDetailPageActivity for that
 * page's album. Each page is inflated fresh in instantiateItem and removed in destroyItem, and
 * getItemPosition forces every page to be rebuilt whenever the adapter is notified.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.MixtapesDetailPageActivity;
import com.ixlalia.mixtapes.R;

/**
 * Pages a banner image per entry of slides; albumId must have at least as many entries, since its
 * index follows slides.
 */
public class SwipeAdaptor extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    public String[] slides;
    public String[] url;

    private String[] albumId;
    private Context mContext;


    public void JSONTask(Context context) {
        this.mContext = context;
    }

    public SwipeAdaptor(Context context, String[] slides, String[] albumId) {
        this.context = context;
        this.slides = slides;
        this.albumId = albumId;
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself, so an identity comparison is enough; the
        // cast needs the adaptor layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added to the container by hand below, as PagerAdapter
        // requires of instantiateItem.
        View itemView = inflater.inflate(R.layout.adaptor, container, false);
        ImageView myImage = (ImageView) itemView.findViewById(R.id.myImage);
        myImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imagePath = slides[position];

        Picasso.with(context).load(imagePath).placeholder(R.drawable.place_holder).into(myImage);
        myImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SwipeAdaptor.this.context, MixtapesDetailPageActivity.class);
                // position is captured final, so each page's listener sends the album id at its
                // own index.
                intent.putExtra("albumId", albumId[position]);

                context.startActivity(intent);

            }
        });
        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so
        // a swapped slides array shows up at once.
        return POSITION_NONE;
    }
}
