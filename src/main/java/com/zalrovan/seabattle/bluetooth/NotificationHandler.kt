/*
 * Runs Google Play's two-step review request: show() asks a ReviewManager for a review flow, and
 * only when that asynchronous request succeeds does it launch the flow on the same activity; a
 * failed request is just logged.
 */
package com.zalrovan.seabattle.bluetooth

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import com.zalrovan.seabattle.SeaBattleGame
import com.zalrovan.seabattle.bluetooth.review.ReviewPrompt
import timber.log.Timber

/**
 * Asks Google Play for its in-app review flow; Play decides whether the dialog is shown.
 */
class NotificationHandler(context: Any, game: SeaBattleGame) : ReviewPrompt(context, game) {

    override fun show() {
        // Precondition: the context handed to ReviewPrompt must be an Activity, or this cast
        // throws.
        val activity = context as Activity
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else {
                Timber.d("In-app review is not available: %s", request.exception)
            }
        }
    }
}
