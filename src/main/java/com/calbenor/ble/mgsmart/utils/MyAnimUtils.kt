/*
 * Builds AnimatorSet objects that show and hide views through scale, rotation and alpha. Every
 * public method first writes the shared DURATION field and then calls createAnimatorSet, which
 * reads it, so each returned set gets the duration its method chose: 300 ms for the zoom and
 * child-list methods, 500 ms for the AI layout methods. The sets come back unstarted, so callers
 * start them or attach listeners first.
 */
package com.calbenor.ble.mgsmart.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * animator对象动画帮助类
 */
class MyAnimUtils {

    companion object {
        /**
         * Shared across all methods and overwritten on each call, so the value must be set before
         * createAnimatorSet runs.
         */
        private var DURATION = 500L
        private fun createAnimatorSet(): AnimatorSet {
            val animatorSet = AnimatorSet()
            // The duration applies to every child animator added later through playTogether.
            animatorSet.duration = DURATION
            return animatorSet
        }

        /**
         * 缩放动画show
         */
        fun showAnimZoom(view: View): AnimatorSet {
            DURATION = 300
            val animatorSet: AnimatorSet = createAnimatorSet()

            // 缩放
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.2f, 1.0f)
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.2f, 1.0f)
            // 旋转
            val rotationAnim
                    : ObjectAnimator = ObjectAnimator.ofFloat(view, "rotation", 180f, 360f)
            animatorSet.playTogether(scaleXAnim, scaleYAnim, rotationAnim)
            return animatorSet
        }

        /**
         * 缩放动画hint
         */
        fun hintAnimZoom(view: View): AnimatorSet {
            DURATION = 300
            val animatorSet: AnimatorSet = createAnimatorSet()
            // Fades and shrinks together, so the view ends invisible at zero scale; the caller
            // must restore the properties before showing the view again.
            val alphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f)
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.0f)
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.0f)
            animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)
            return animatorSet
        }

        /**
         * 切换二级list动画show
         */
        fun showChildListAnim(view: View): AnimatorSet {
            DURATION = 300
            val animatorSet: AnimatorSet = createAnimatorSet()
            // Same overshoot scaling as showAnimZoom, but only the two scale animators are passed
            // to playTogether.
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.2f, 1.0f)
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.2f, 1.0f)
            val rotationAnim
                    : ObjectAnimator = ObjectAnimator.ofFloat(view, "rotation", 180f, 360f)
            animatorSet.playTogether(scaleXAnim, scaleYAnim)
            return animatorSet
        }

        /**
         * 切换二级list动画hint
         */
        fun hintChildListAnim(view: View): AnimatorSet {
            DURATION = 300
            val animatorSet: AnimatorSet = createAnimatorSet()
            val alphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f)
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.0f)
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.0f)
            // Only the scale animators are played here, so alpha stays at its current value.
            animatorSet.playTogether(scaleXAnim, scaleYAnim)
            return animatorSet
        }

        /**
         * ai控制演示的uiShow
         */
        fun showAIUILayout(view: View): AnimatorSet {
            DURATION = 500
            val animatorSet: AnimatorSet = createAnimatorSet()
            // Starts at 0.1 rather than 0, so the view never fully vanishes at the start.
            val alphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1.0f)
            animatorSet.playTogether(alphaAnim)
            return animatorSet
        }

        /**
         * ai控制演示的uiHint
         */
        fun hintAIUILayout(view: View): AnimatorSet {
            DURATION = 500
            val animatorSet: AnimatorSet = createAnimatorSet()
            // Fades to fully transparent over 500 ms.
            val alphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            animatorSet.playTogether(alphaAnim)
            return animatorSet
        }
    }
}
