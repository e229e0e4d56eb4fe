package com.ixlalia.mixtapes.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Wraps the platform alpha animation so a view can be faded in or out: the view is made visible
 * before the fade starts and is left invisible when it fades to 0.
 */
public class FadeAnimation extends AlphaAnimation {
    private long mDuration;
    private View mView;
    private Interpolator mInterpolator;
    private float mToAlpha;

    public FadeAnimation(View v, long duration, float fromAlpha, float toAlpha, Interpolator interpolator) {
        super(fromAlpha, toAlpha);
        mView = v;
        mDuration = duration;
        mToAlpha = toAlpha;
        mInterpolator = interpolator;
    }

    private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A view faded out completely stays hidden once the animation no longer applies.
            mView.setVisibility(mToAlpha == 0.0f ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Attaches the listener, duration and interpolator (a null interpolator means linear), then
     * starts this animation on the stored view.
     */
    public void animate() {
        if (mView == null) {
            return;
        }

        // An invisible view is not drawn, so the animation would never run on it.
        mView.setVisibility(View.VISIBLE);
        setAnimationListener(fadeListener);
        setDuration(mDuration);
        if (mInterpolator != null) {
            setInterpolator(mInterpolator);
        }
        mView.startAnimation(this);
    }
}
