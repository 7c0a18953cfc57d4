package com.zalrovan.seabattle

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program (see the README): prints the screen, its dialogs and buttons whenever they change,
 * and taps, one after the other, the texts given in -Dtaps (comma-separated; "BACK" sends the back key).
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        val run = GameRun()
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
            if (tap == "BACK") run.key(com.badlogic.gdx.Input.Keys.BACK) else run.tap(tap)
            run.until(3f, show)
            if (run.launcher.isFinishing) {
                println("The app has ended.")
                return
            }
        }
    }
}
