package com.ixlalia.mixtapes.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView laid out as a vertical list unless a layout manager is set, which tells an
 * OnScrollPositionListener when a scroll reaches the top or the bottom.
 */
public class LinearRecyclerView extends RecyclerView {

    public interface OnScrollPositionListener {
        void onScrollToTop();

        void onScrollToBottom();
    }

    private OnScrollPositionListener mOnScrollPositionListener;

    public LinearRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        mOnScrollPositionListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mOnScrollPositionListener == null) {
            return;
        }
        if (dy < 0 && !canScrollVertically(-1)) {
            mOnScrollPositionListener.onScrollToTop();
        } else if (dy > 0 && !canScrollVertically(1)) {
            mOnScrollPositionListener.onScrollToBottom();
        }
    }
}
