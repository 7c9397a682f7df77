/*
 * Each call adds eight square views to the source view's parent. For each one it animates a point
 * from the view's centre outward along its own curve, one direction per 45 degrees, over 600 ms,
 * and hands the points to the update listener. Each view removes itself when its animator ends,
 * and calls may overlap.
 */
package com.garteto.piano.fireworkanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * A short burst of small particles from a view along quadratic Bezier curves, coloured by the key
 * type, removed when done.
 */
public class BezierFireworkAnim {
    private static final int PARTICLES = 8;
    private static final int DURATION = 600;
    private final Context context;
    private final Random random = new Random();

    public BezierFireworkAnim(Context context) {
        this.context = context;
    }

    public void startAnim(View view, boolean white) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        // A view with no parent has nowhere to host particles, so nothing happens.
        if (parent == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 a particle is 12 px and travels 160 px.
        int size = Math.round(6 * density);
        float radius = 80 * density;
        // getX and getY are in the parent's coordinates, the same coordinates the particles use as
        // children of that parent.
        PointF start = new PointF(view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
        for (int i = 0; i < PARTICLES; i++) {
            final View particle = new View(context);
            particle.setBackgroundColor(white ? Color.rgb(255, 87, 34) : Color.rgb(33, 150, 243));
            parent.addView(particle, new ViewGroup.LayoutParams(size, size));
            // For i = 2 the angle is π/2, so the end lies straight below the centre, since y grows
            // downward. The control point's x lies a random part of the way toward the end, and
            // its y up to radius above the start, so paths first bend upward.
            double angle = 2 * Math.PI * i / PARTICLES;
            PointF end = new PointF(start.x + (float) Math.cos(angle) * radius, start.y + (float) Math.sin(angle) * radius);
            PointF control = new PointF(start.x + (end.x - start.x) * random.nextFloat(), start.y - radius * random.nextFloat());
            // Each animator gets its own evaluator, since the control point differs per particle.
            ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control), start, end);
            animator.setDuration(DURATION);
            animator.addUpdateListener(new FireworkAnimUpdateListener(particle));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs after a cancel, because onAnimationEnd follows onAnimationCancel,
                    // so the particle is always removed.
                    parent.removeView(particle);
                }
            });
            animator.start();
        }
    }

    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private final PointF control;

        BezierEvaluator(PointF control) {
            this.control = control;
        }

        @Override
        public PointF evaluate(float t, PointF start, PointF end) {
            // Quadratic Bezier B(t) = u²·start + 2tu·control + t²·end with u = 1 - t. At t = 0.5
            // the weights are 0.25, 0.5 and 0.25.
            float u = 1 - t;
            return new PointF(u * u * start.x + 2 * t * u * control.x + t * t * end.x,
                    u * u * start.y + 2 * t * u * control.y + t * t * end.y);
        }
    }
}
