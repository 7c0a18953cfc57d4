/*
 * Starts the program under Robolectric through GameRun and checks its first two screens: the
 * splash screen offers START once its assets, such as the skin's fonts, are loaded, and START
 * leads to the main menu dialog. Each test builds its own GameRun, so each starts from a new
 * launcher.
 */
package com.zalrovan.seabattle

import com.zalrovan.seabattle.ui2.MenuScreen
import com.zalrovan.seabattle.ui2.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {

    @Test
    fun splashScreenOffersStartOnceTheAssetsAreLoaded() {
        val run = GameRun()

        assertTrue(run.until { run.find("START") != null })
        assertTrue(run.game.screen is SplashScreen)
        assertNotNull(run.game.assets.skin.getFont("main-menu-buttons-medium"))
    }

    @Test
    fun startLeadsToTheMainMenu() {
        val run = GameRun()
        run.until { run.find("START") != null }

        run.tap("START")

        assertTrue(run.until { run.dialog("main_menu_dialog") != null })
        assertTrue(run.game.screen is MenuScreen)
        val i18n = run.game.assets.i18n
        assertEquals("Single player", i18n["single_player"])
        // The language entry is a format string filled with the language's name, so English shows
        // "Language: English"; every expected entry must be found on screen.
        for (label in listOf(i18n["single_player"], i18n["both_players"], i18n["options"], String.format(i18n["language"], "English"), i18n["exit"])) {
            assertNotNull(label, run.find(label))
        }
    }
}
