/*
 * Pages caller-built LinearLayouts in a ViewPager, wrapping each in a freshly inflated
 * trending_single_container page. The same layout objects are reused whenever pages are rebuilt,
 * so each one is detached from its old parent before being added again.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlalia.mixtapes.R;

import java.util.List;

public class SwipeAdaptorForTrendingSingles extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    String[] imageUrls;
    public String[] url;
    List<LinearLayout>layouts;


    public SwipeAdaptorForTrendingSingles(Context context,List<LinearLayout> linearLayouts) {
        this.context=context;
        this.layouts=linearLayouts;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.trending_single_container, container, false);
        LinearLayout base=(LinearLayout)itemView.findViewById(R.id.base);
        // Clears whatever the inflated container already holds, so base ends up with just the one
        // supplied layout.
        base.removeAllViews();

        // A View may have only one parent, so addView would throw IllegalStateException if the
        // layout still sat in an earlier page.
        if (layouts.get(position).getParent() != null) {
            ((ViewGroup) layouts.get(position).getParent()).removeView(layouts.get(position));
        }
        base.addView(layouts.get(position));


        container.addView(itemView);
        return itemView;

    }
}
