/*
 * Stand-in for com.github.pedrovgs.DraggableListener from DraggablePanel (the served 1.9 has no
 * onStartTouch). It is not the library: only the callbacks the app implements are here.
 */
package com.github.pedrovgs;

/**
 * Told when a DraggablePanel changes state or the user touches its top view.
 */
public interface DraggableListener {

    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

    /** A touch started on the top view. */
    void onStartTouch();
}
