/*
 * Wraps the platform translate animation together with the view it moves, its duration and
 * interpolator, a visibility to apply when it ends and, optionally, an image to show afterwards.
 * Callers build it with the usual from/to type and value pairs and then call animate(), which
 * attaches the end listener, applies the stored duration and interpolator and starts the animation
 * on the view. When the animation ends, the listener sets the final visibility and then swaps the
 * image resource only if one was supplied and the view is an ImageView.
 */
package com.ixlalia.mixtapes.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class TranslateAnimation extends  android.view.animation.TranslateAnimation {
    private long mDuration;
    private View mView;
    private Interpolator mInterpolator;
    private int mFinalVisibility;
    /**
     * Only the constructor that takes an image resource id sets this to true; with the other
     * constructor the image is left alone when the animation ends.
     */
    private boolean mChangeImageResource = false;
    private int mNewImageResourceId;

    /**
     * Variant that also swaps the view's image when the animation ends; the delta arguments go
     * straight to the platform constructor.
     */
    public TranslateAnimation(View v,
                              long duration,
                              int newImageResourceId,
                              Interpolator interpolator,
                              int finalVisibility,
                              int fromXType,
                              float fromXValue,
                              int toXType,
                              float toXValue,
                              int fromYType,
                              float fromYValue,
                              int toYType,
                              float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue);
        mChangeImageResource = true;
        mView = v;
        mDuration = duration;
        mFinalVisibility = finalVisibility;
        mNewImageResourceId = newImageResourceId;
        mInterpolator = interpolator;
    }

    /**
     * Variant that only moves the view and applies the final visibility, leaving
     * mChangeImageResource false.
     */
    public TranslateAnimation(View v, long duration, Interpolator interpolator, int finalVisibility,
                              int fromXType,
                              float fromXValue,
                              int toXType,
                              float toXValue,
                              int fromYType,
                              float fromYValue,
                              int toYType,
                              float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue);
        mView = v;
        mDuration = duration;
        mFinalVisibility = finalVisibility;
        mInterpolator = interpolator;
    }

    /**
     * Visibility is set first, then the image is replaced; a view that is not an ImageView
     * silently keeps its image even when a resource id was given.
     */
    private Animation.AnimationListener translateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setVisibility(mFinalVisibility);
            if(mChangeImageResource) {
                if (mView instanceof ImageView) {
                    ((ImageView) (mView)).setImageResource(mNewImageResourceId);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Returns without starting anything when there is no view or the duration is 0, so in those
     * cases the final visibility and image swap are never applied either.
     */
    public void animate() {
        if(mView == null) {
            return;
        }

        if(mDuration == 0) {
            return;
        }

        // The listener, duration and interpolator are set right before each start, so values
        // passed to the constructor take effect only through this method.
        setAnimationListener(translateListener);
        setDuration(mDuration);
        setInterpolator(mInterpolator);
        mView.startAnimation(this);
    }
}
