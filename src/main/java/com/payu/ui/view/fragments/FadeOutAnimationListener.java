/*
 * Completes a fade-out on a PaymentFragment: when the animation ends, it clears the fragment's
 * fading flag and hides the faded view; the start and repeat callbacks are empty.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for hiding the faded out view once the animation ends
 */
@SuppressWarnings("SameReturnValue")
public final class FadeOutAnimationListener
        implements Animation.AnimationListener {

    public final PaymentFragment fragment;

    public FadeOutAnimationListener(PaymentFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The flag is cleared before the null check, so it resets even when the fragment holds no
        // fade-out view.
        fragment.isFadingOut = false;
        View fadeOutView = fragment.fadeOutView;

        if (fadeOutView == null) {
            return;
        }

        // GONE rather than INVISIBLE, so the hidden view also stops taking layout space.
        fadeOutView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
