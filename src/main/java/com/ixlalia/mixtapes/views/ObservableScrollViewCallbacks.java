package com.ixlalia.mixtapes.views;

/**
 * Receives the scroll offset and touch events of an ObservableListView.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY    pixels scrolled from the top of the list
     * @param firstScroll true for the first change after the finger went down
     * @param dragging   true while the finger is on the list
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
