/*
 * Stand-in for com.andraskindler.quickscroll.Scrollable (QuickScroll 0.9.8, whose served jar is
 * empty). It is not the library: only the interface the app's adapters implement is here.
 */
package com.andraskindler.quickscroll;

/**
 * Implemented by list adapters that feed a fast-scroll indicator: the text shown for a position
 * and the position the list jumps to.
 */
public interface Scrollable {

    /**
     * Returns the label shown in the scroll indicator for the given position.
     */
    String getIndicatorForPosition(int childposition, int groupposition);

    /**
     * Returns the list position to scroll to for the given indicator position.
     */
    int getScrollPosition(int childposition, int groupposition);
}
