/*
 * Robolectric tests that start the launcher activity and check how it wires the game. The fragment
 * container holds a GameFragment. The game is a SeaBattleGame2 that shares the Bluetooth singleton
 * and uses the activity as its platform. The ad, event and review helpers have the expected types.
 * The second test shows the review prompt and reads the log for the review request and its answer.
 */
package com.zalrovan.seabattle

import com.zalrovan.seabattle.bluetooth.AdManager
import com.zalrovan.seabattle.bluetooth.AnalyticsTracker
import com.zalrovan.seabattle.bluetooth.Bluetooth
import com.zalrovan.seabattle.bluetooth.NotificationHandler
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class AndroidLauncherTest {

    @Test
    fun startsTheGameInItsFragment() {
        val launcher = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()

        assertNotNull(launcher.findViewById(R.id.layout))
        val fragment = launcher.supportFragmentManager.findFragmentById(R.id.fragment_container_view)
        assertTrue(fragment is AndroidLauncher.GameFragment)
        assertTrue(launcher.getGame() is SeaBattleGame2)
        assertSame(Bluetooth.getInstance(), launcher.getGame().bluetoothManager)
        assertSame(launcher, launcher.getGame().platform)
        assertTrue(launcher.ads() is AdManager)
        assertTrue(launcher.eventHandler() is AnalyticsTracker)
        assertTrue(launcher.reviewPrompt is NotificationHandler)
    }

    @Test
    fun reviewPromptAsksPlayForTheReviewFlow() {
        val launcher = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()

        launcher.reviewPrompt!!.show()
        // Idling the main looper runs the queued tasks, so the answer is logged before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Play was asked for this app's review flow, and its answer reached the prompt (here: no Play Store)
        val logs = ShadowLog.getLogs()
        // Matching on the package name shows that the request was made for this app.
        assertTrue(logs.any { it.tag == "PlayCore" && it.msg.contains("requestInAppReview (com.zalrovan.seabattle)") })
        assertTrue(logs.any { it.tag == "NotificationHandler" && it.msg.startsWith("In-app review is not available") })
    }
}
