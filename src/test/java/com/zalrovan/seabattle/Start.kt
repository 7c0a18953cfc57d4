package com.zalrovan.seabattle

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program (see the README): prints the screen, its dialogs and buttons whenever they change,
 * and taps, one after the other, the texts given in -Dtaps (comma-separated; "BACK" sends the back key,
 * "RESTART" closes the app and starts it again).
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        var run = GameRun()
        var shown = ""
        val show = {
            val now = run.describe()
            if (now != shown) {
                println(now)
                shown = now
            }
            false
        }
        run.until(5f, show)
        for (tap in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> tap $tap")
            when (tap) {
                "BACK" -> run.key(com.badlogic.gdx.Input.Keys.BACK)
                "RESTART" -> {
                    run.launcher.finish()
                    run = GameRun()
                }
                else -> run.tap(tap)
            }
            run.until(if (tap == "RESTART") 5f else 3f, show)
            if (run.launcher.isFinishing) {
                println("The app has ended.")
                return
            }
        }
    }
}
