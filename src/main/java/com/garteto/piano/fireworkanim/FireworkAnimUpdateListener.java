/*
 * Moves a view along the PointF values of a ValueAnimator and fades it out as the animation runs.
 */
package com.garteto.piano.fireworkanim;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

public class FireworkAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private View mFireworkItemView;
    public FireworkAnimUpdateListener(View fireworkItemView) {
        mFireworkItemView = fireworkItemView;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce PointF values, or this cast fails.
        PointF p = (PointF) animation.getAnimatedValue();
        mFireworkItemView.setX(p.x);
        mFireworkItemView.setY(p.y);
        // Alpha falls from 1 to 0 as the animated fraction goes from 0 to 1.
        float t = animation.getAnimatedFraction();
        mFireworkItemView.setAlpha(1 - t);
    }
}
