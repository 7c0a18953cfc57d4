package com.zalrovan.seabattle

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Follows the visible part of the activity's window, which the soft keyboard shrinks:
 * visibleBottom is the bottom of the visible display frame, in pixels.
 */
open class ViewLayoutListener(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Starts at 0, so the first layout with a nonzero bottom always calls onLayoutChanged.
     */
    var visibleBottom = 0
        private set

    open fun onLayoutChanged() {
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        // Global layout fires often; the hook runs only when the bottom edge really moves.
        if (frame.bottom != visibleBottom) {
            visibleBottom = frame.bottom
            onLayoutChanged()
        }
    }
}
