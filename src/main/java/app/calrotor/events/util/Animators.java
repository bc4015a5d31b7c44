/*
 * Builds ready-to-start animators that scale a view to or from zero, fade it, animate its layout
 * height, or reveal and conceal it with a circle centred on a button near the bottom-right corner.
 * Every method only configures and returns an animator, and callers must start it themselves. The
 * scale and alpha builders fall back to a linear interpolator when none is given, while the reveal
 * pair keep the platform default. revealFromFab and concealIntoFab use the same geometry, so a
 * view expands from and collapses into the same point and radius.
 */
package app.calrotor.events.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import app.calrotor.events.R;
import app.calrotor.events.util.common.Res;
import app.calrotor.events.util.common.Utils;

public final class Animators {

    private Animators() {
    }

    /**
     * Showing scales from 0 to 1 with an overshoot, so the view briefly grows past full size
     * before it settles. Hiding scales from 1 to 0 with acceleration. The delay is set on the
     * returned set, so both axes wait for it together.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static AnimatorSet animateFab(@NonNull View view, long delay, long duration, boolean show, @Nullable Animator.AnimatorListener listener) {
        Interpolator interpolator;
        if (show) {
            interpolator = new OvershootInterpolator();
        } else {
            interpolator = new AccelerateInterpolator();
        }
        AnimatorSet set = Animators.scale(view, show ? 0f : 1f, show ? 1f : 0f, duration, interpolator, listener);
        set.setStartDelay(delay);
        return set;
    }

    /**
     * X and Y animate inside one AnimatorSet, and the set's duration and interpolator are pushed
     * to both children so they stay in step. A null interpolator is replaced with linear rather
     * than the platform's accelerate-decelerate default.
     */
    public static AnimatorSet scale(@NonNull View view, float scaleFrom, float scaleTo, long duration, @Nullable Interpolator interpolator, @Nullable Animator.AnimatorListener listener) {
        Animator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleFrom, scaleTo);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleFrom, scaleTo);
        AnimatorSet scaleAnimators = new AnimatorSet();
        if (interpolator != null) {
            scaleAnimators.setInterpolator(interpolator);
        } else {
            scaleAnimators.setInterpolator(new LinearInterpolator());
        }
        if (listener != null) {
            scaleAnimators.addListener(listener);
        }
        scaleAnimators.setDuration(duration);
        scaleAnimators.playTogether(scaleXAnimator, scaleYAnimator);
        return scaleAnimators;
    }

    /**
     * Uses the same interpolator fallback as scale, and the listener is attached to this single
     * animator.
     */
    public static Animator alpha(@NonNull View view, float fromAlpha, float toAlpha, long duration, @Nullable Interpolator interpolator, @Nullable Animator.AnimatorListener listener) {
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(duration);
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Animator height(@NonNull final View view, int from, int to, long duration, long delay, @Nullable Animator.AnimatorListener listener) {
        // ofInt produces boxed Integer values, which is why the update callback below casts the
        // animated value.
        final ValueAnimator animator = TimeAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Each frame writes into the view's existing layout params, so the view must
                // already have layout params when the animation runs.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // Reassigning the params triggers a new layout pass. Changing the height field
                // alone would not resize the view on screen.
                view.setLayoutParams(layoutParams);
            }
        });

        animator.setDuration(duration);
        animator.setStartDelay(delay);
        // fast_out_slow_in ships only with API 21 and later, so older devices fall back to
        // accelerate-decelerate.
        if (Utils.hasLollipop()) {
            animator.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), android.R.interpolator.fast_out_slow_in));
        } else {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }


    /**
     * The circle is centred on the button's centre, which sits fabOffset (half the button plus its
     * margin) in from the right and bottom edges of the area below the status bar and action bar.
     * The end radius is that area's diagonal minus the centre's distance from the bottom-right
     * corner. Example: a 1080x1920 screen, a 72 px status bar, a 168 px action bar, a 168 px
     * button and a 48 px margin give fabOffset 132 and centre (948, 1548). The diagonal is
     * sqrt(1080²+1680²)≈1997.2, minus 132·√2≈186.7, so endRadius is 1810.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Animator revealFromFab(@NonNull ContextThemeWrapper context, @NonNull View view, long duration, @Nullable TimeInterpolator interpolator, @Nullable Animator.AnimatorListener listener) {
        Point screen = Utils.getScreenDimensions();
        int actionBarSize = Utils.getActionBarSize(context);
        int statusBarSize = Utils.getStatusBarHeight();
        int fabMargin = Res.getDimensionPixelSize(R.dimen.fab_margin);
        int fabSize = Res.getDimensionPixelSize(R.dimen.fab_size_normal);
        int fabOffset = fabSize / 2 + fabMargin;
        double screenDiagonalLength = Math.sqrt(Math.pow(screen.x, 2) + Math.pow(screen.y - actionBarSize - statusBarSize, 2));
        double fabPositionHypotenuse = Math.sqrt(Math.pow(fabOffset, 2) + Math.pow(fabOffset, 2));

        int centerX = screen.x - fabOffset;
        int centerY = screen.y - fabOffset - actionBarSize - statusBarSize;
        int endRadius = (int) (screenDiagonalLength - fabPositionHypotenuse);

        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, endRadius);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Uses the same centre and radius as revealFromFab but shrinks the circle from that radius to
     * 0, so a view revealed by one collapses back into the same point with the other.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Animator concealIntoFab(@NonNull ContextThemeWrapper context, @NonNull View view, long duration, @Nullable TimeInterpolator interpolator, @Nullable Animator.AnimatorListener listener) {
        Point screen = Utils.getScreenDimensions();
        int actionBarSize = Utils.getActionBarSize(context);
        int statusBarSize = Utils.getStatusBarHeight();
        int fabMargin = Res.getDimensionPixelSize(R.dimen.fab_margin);
        int fabSize = Res.getDimensionPixelSize(R.dimen.fab_size_normal);
        int fabOffset = fabSize / 2 + fabMargin;
        double screenDiagonalLength = Math.sqrt(Math.pow(screen.x, 2) + Math.pow(screen.y - actionBarSize - statusBarSize, 2));
        double fabPositionHypotenuse = Math.sqrt(Math.pow(fabOffset, 2) + Math.pow(fabOffset, 2));

        int centerX = screen.x - fabOffset;
        int centerY = screen.y - fabOffset - actionBarSize - statusBarSize;
        int startRadius = (int) (screenDiagonalLength - fabPositionHypotenuse);

        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, 0);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}
