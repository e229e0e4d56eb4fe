/*
 * Stand-in for com.github.pedrovgs.DraggablePanel (the served 1.9 takes support-library
 * fragments). It is not the library: a small androidx panel with the calls the app makes and no
 * drag physics.
 */
package com.github.pedrovgs;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a top fragment (200dp high) over a bottom fragment. Maximized, both are shown; minimized,
 * the bottom one is hidden and the top one shrinks to half size in the lower right corner. While
 * minimized, a horizontal swipe on the top view closes the panel to that side, and a tap maximizes
 * it if click-to-maximize is enabled. Any touch that starts on the top view is reported through
 * onStartTouch. The two fragment containers have fixed ids so that fragments restored by the
 * FragmentManager find them again, so there can be one panel per activity.
 */
public class DraggablePanel extends FrameLayout {

    private static final int TOP_CONTAINER_ID = 0x0da90001;
    private static final int BOTTOM_CONTAINER_ID = 0x0da90002;
    private static final int TOP_VIEW_HEIGHT_DP = 200;
    private static final int MARGIN_DP = 8;
    private static final float MINIMIZED_SCALE = 0.5f;
    private static final long ANIMATION_MILLIS = 200;

    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    private boolean clickToMaximizeEnabled;
    private DraggableListener listener;

    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private boolean maximized = true;

    private final int touchSlop;
    private boolean touchOnTop;
    private float downX;
    private float downY;

    public DraggablePanel(Context context) {
        this(context, null);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setClickToMaximizeEnabled(boolean clickToMaximizeEnabled) {
        this.clickToMaximizeEnabled = clickToMaximizeEnabled;
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the two containers (once) and puts the top and bottom fragments into them. The
     * fragment manager and both fragments must be set first. The panel starts maximized.
     */
    public void initializeView() {
        if (fragmentManager == null || topFragment == null || bottomFragment == null) {
            throw new IllegalStateException(
                    "set the fragment manager and both fragments before initializeView()");
        }
        if (topContainer == null) {
            int topHeight = dp(TOP_VIEW_HEIGHT_DP);
            bottomContainer = new FrameLayout(getContext());
            bottomContainer.setId(BOTTOM_CONTAINER_ID);
            LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            bottomParams.topMargin = topHeight;
            addView(bottomContainer, bottomParams);

            topContainer = new FrameLayout(getContext());
            topContainer.setId(TOP_CONTAINER_ID);
            addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, topHeight,
                    Gravity.TOP));
        }
        fragmentManager.beginTransaction()
                .replace(TOP_CONTAINER_ID, topFragment)
                .replace(BOTTOM_CONTAINER_ID, bottomFragment)
                .commit();
        maximized = true;
        showMaximized(false);
    }

    public boolean isMaximized() {
        return maximized;
    }

    /**
     * Shows the top view full width with the bottom view under it (also after a close).
     */
    public void maximize() {
        if (topContainer == null) {
            return;
        }
        boolean changed = !maximized;
        maximized = true;
        showMaximized(true);
        if (changed && listener != null) {
            listener.onMaximized();
        }
    }

    /**
     * Hides the bottom view and shrinks the top view into the lower right corner.
     */
    public void minimize() {
        if (topContainer == null) {
            return;
        }
        boolean changed = maximized;
        maximized = false;
        bottomContainer.setVisibility(View.INVISIBLE);
        int margin = dp(MARGIN_DP);
        topContainer.setVisibility(View.VISIBLE);
        topContainer.setPivotX(topContainer.getWidth());
        topContainer.setPivotY(topContainer.getHeight());
        topContainer.animate().cancel();
        topContainer.animate()
                .scaleX(MINIMIZED_SCALE)
                .scaleY(MINIMIZED_SCALE)
                .translationX(-margin)
                .translationY(getHeight() - topContainer.getHeight() - margin)
                .alpha(1f)
                .setDuration(ANIMATION_MILLIS);
        if (changed && listener != null) {
            listener.onMinimized();
        }
    }

    private void showMaximized(boolean animate) {
        bottomContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        topContainer.animate().cancel();
        if (animate) {
            topContainer.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(ANIMATION_MILLIS);
        } else {
            topContainer.setScaleX(1f);
            topContainer.setScaleY(1f);
            topContainer.setTranslationX(0f);
            topContainer.setTranslationY(0f);
            topContainer.setAlpha(1f);
        }
    }

    private void closeTo(final boolean left) {
        float distance = getWidth();
        topContainer.animate().cancel();
        topContainer.animate()
                .translationX(left ? -distance : distance)
                .alpha(0f)
                .setDuration(ANIMATION_MILLIS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!maximized) {
                            topContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        if (listener != null) {
            if (left) {
                listener.onClosedToLeft();
            } else {
                listener.onClosedToRight();
            }
        }
    }

    /**
     * Watches touches on the top view before its children get them: reports the start, and
     * while minimized turns a horizontal swipe into a close and a tap into a maximize (the
     * children then get a cancel instead of the release).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (topContainer == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Rect hit = new Rect();
                topContainer.getHitRect(hit);
                touchOnTop = topContainer.getVisibility() == View.VISIBLE
                        && hit.contains((int) ev.getX(), (int) ev.getY());
                if (touchOnTop) {
                    downX = ev.getX();
                    downY = ev.getY();
                    if (listener != null) {
                        listener.onStartTouch();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean wasOnTop = touchOnTop;
                touchOnTop = false;
                if (wasOnTop && !maximized) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    boolean swipe = Math.abs(dx) > topContainer.getWidth() * MINIMIZED_SCALE / 2
                            && Math.abs(dx) > Math.abs(dy);
                    boolean tap = Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop;
                    if (swipe) {
                        cancelChildren(ev);
                        closeTo(dx < 0);
                        return true;
                    }
                    if (tap && clickToMaximizeEnabled) {
                        cancelChildren(ev);
                        maximize();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchOnTop = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
