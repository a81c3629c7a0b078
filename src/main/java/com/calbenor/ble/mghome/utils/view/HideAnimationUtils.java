package com.calbenor.ble.mghome.utils.view;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * 底部按钮的显示/隐藏动画：creating one slides the view up into place (show) or down out of its
 * parent (hide). The view stays VISIBLE; callers set GONE themselves where they want it.
 */
public class HideAnimationUtils {

    private static final long DURATION = 300;

    public HideAnimationUtils(boolean show, View view) {
        view.animate().cancel();
        if (show) {
            view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(DURATION)
                    .start();
        } else {
            view.animate()
                    .translationY(hideDistance(view))
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(DURATION)
                    .start();
        }
    }

    /**
     * From the view's top to its parent's bottom, so it ends just below the parent; its own height
     * when not laid out in a parent yet.
     */
    private static float hideDistance(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && ((View) parent).getHeight() > 0) {
            return ((View) parent).getHeight() - view.getTop();
        }
        return view.getHeight();
    }
}
