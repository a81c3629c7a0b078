package com.calbenor.ble.mgsmart.utils.view

import android.view.View

/**
 * Shows or hides [view] with a short slide-and-fade: showing makes it visible and slides it up
 * into place, hiding slides it down out of place and then sets it GONE. A new call replaces an
 * animation that is still running on the same view.
 */
class HideAnimationUtils(isShow: Boolean, view: View) {

    companion object {
        private const val DURATION = 250L
    }

    init {
        view.animate().cancel()
        val distance = (if (view.height > 0) view.height else view.resources.displayMetrics.density * 48).toFloat()
        if (isShow) {
            if (view.visibility != View.VISIBLE) {
                view.translationY = distance
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            view.animate().translationY(0f).alpha(1f).setDuration(DURATION).start()
        } else if (view.visibility == View.VISIBLE) {
            view.animate().translationY(distance).alpha(0f).setDuration(DURATION)
                .withEndAction {
                    view.visibility = View.GONE
                    view.translationY = 0f
                    view.alpha = 1f
                }
                .start()
        }
    }
}
