/*
 * Pages a list of ready-made LinearLayouts through a ViewPager, one layout per page.
 * instantiateItem places each layout inside an inflated payment_slider_adapter wrapper and adds
 * that wrapper to the pager, and destroyItem removes it. getItemPosition reports every page as
 * changed, so notifyDataSetChanged rebuilds them all.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlalia.mixtapes.R;

import java.util.List;

public class PaymentSliderAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int[] image = new int[5];

    public String [] placeId;
    public String [] st;
    public String[] url;



    List<LinearLayout> layouts;
    String bname;

    public void JSONTask(Context context) {
        this.mContext = context;
    }

    private Context mContext;

    public PaymentSliderAdapter(Context context , List<LinearLayout> layouts,String bname) {
        this.context = context;
        this.layouts = layouts;
        this.bname = bname;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when the view is the very object that instantiateItem returned for it.
        return view == ((LinearLayout)object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {



        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the wrapper is added to the container by hand below.
        View view = inflater.inflate(R.layout.payment_slider_adapter, container, false);




        RelativeLayout baseRelative = view.findViewById(R.id.baseRelative);


        // detach the page layout from any previous parent before re-adding it
        if(layouts.get(position).getParent() !=null){
            ((ViewGroup)layouts.get(position).getParent()).removeView(layouts.get(position));


        }

        // A view can have only one parent, which is why the layout is detached first; the same
        // LinearLayout is reused each time its page is rebuilt.
        baseRelative.addView(layouts.get(position));

        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }


}
