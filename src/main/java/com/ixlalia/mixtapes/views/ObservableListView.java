/*
 * Turns a ListView's row positions into a pixel scroll offset and forwards it, with the touch
 * state, to ObservableScrollViewCallbacks. The list listens to its own scroll events. The touch
 * overrides set mFirstScroll and mDragging, and onScrollChanged reads them, so the callback learns
 * whether a change is the first one of a drag.
 */
package com.ixlalia.mixtapes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scroll offset in pixels to ObservableScrollViewCallbacks. The offset is
 * the height of the rows above the first visible one (heights remembered from when they were
 * shown; a row never seen counts as tall as the current first row) plus how far that row is
 * scrolled out.
 */
public class ObservableListView extends ListView {

    private ObservableScrollViewCallbacks mCallbacks;
    /**
     * Maps each position to its last measured height; entries stay after a row scrolls out, which
     * is how heights above the first visible row are known.
     */
    private final SparseIntArray mChildrenHeights = new SparseIntArray();
    private int mScrollY;
    private int mPrevScrollY = -1; // none yet, so the first position measured is reported
    private ScrollState mScrollState = ScrollState.STOP;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super; a later setOnScrollListener call on this list would replace
        // this listener and stop the reports.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollChanged();
            }
        });
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN passes through here even when a row ends up handling the touch, so the start
        // of every drag is seen.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = true;
            mDragging = true;
            if (mCallbacks != null) {
                mCallbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mFirstScroll = false;
                mDragging = false;
                if (mCallbacks != null) {
                    // Reports the direction of the last change, not of the whole gesture; STOP
                    // only if nothing has scrolled since the view was created.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onScrollChanged() {
        if (getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            mChildrenHeights.put(firstPosition + i, getChildAt(i).getHeight());
        }

        View firstChild = getChildAt(0);
        int heightAbove = 0;
        for (int position = 0; position < firstPosition; position++) {
            // Example: first visible position 2, rows 0 and 1 remembered as 100 and 120 px,
            // divider 1, first child top -30, padding 0: heightAbove is 101 + 121 = 222, so
            // mScrollY is 222 + 30 = 252.
            heightAbove += mChildrenHeights.get(position, firstChild.getHeight()) + getDividerHeight();
        }
        mScrollY = heightAbove - firstChild.getTop() + getPaddingTop();

        if (mScrollY == mPrevScrollY) {
            return;
        }
        // Because mPrevScrollY starts at -1, the first measured offset, even 0, is reported, and
        // it is reported as UP.
        mScrollState = mScrollY > mPrevScrollY ? ScrollState.UP : ScrollState.DOWN;
        mPrevScrollY = mScrollY;
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        // Cleared here so only the first change after ACTION_DOWN carries firstScroll as true.
        mFirstScroll = false;
    }
}
