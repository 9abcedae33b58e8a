package se.ixdazo.android.adapter;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, for subclasses that need only some of the callbacks.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
