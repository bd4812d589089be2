package com.quadavel.print.dl.base;

import android.view.animation.Animation;

/**
 * Animation listener with empty methods, so a caller overrides only the callback it needs.
 */
public class AnimationListenerIMPL implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty, so a subclass that overrides it need not call super.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
