/*
 * Stand-in for com.velocity.view.pager.library.VelocityViewPager, a ViewPager library that no
 * repository serves. It is not the library: it is an androidx ViewPager with the listener and
 * scrollToItem() the app calls.
 */
package com.velocity.view.pager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that takes its own page-change listener and can move to a page without telling
 * that listener the page was selected.
 */
public class VelocityViewPager extends ViewPager {

    /**
     * Receives the pager's scroll and selection events.
     */
    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * state is one of ViewPager.SCROLL_STATE_IDLE (0), SCROLL_STATE_DRAGGING (1) and
         * SCROLL_STATE_SETTLING (2).
         */
        void onPageScrollStateChanged(int state);
    }

    private OnPageChangeListener listener;
    private boolean selectionMuted;

    public VelocityViewPager(Context context) {
        this(context, null);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null && !selectionMuted) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Sets the one listener for this pager's events; null removes it.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to item, animated when smooth is true. The selection of the new page reaches the
     * listener only when dispatchSelected is true; scroll events always do. The androidx pager has
     * no public way to pass a fling speed, so velocity does not change the settle speed.
     */
    public void scrollToItem(int item, boolean smooth, int velocity, boolean dispatchSelected) {
        selectionMuted = !dispatchSelected;
        try {
            setCurrentItem(item, smooth);
        } finally {
            selectionMuted = false;
        }
    }
}
