/*
 * Drives the main menu through GameRun: the options dialog and how its choices persist, the
 * language switch, the Both players choices, the exit confirmation, the Back key's path through
 * the dialogs, and the fade when one dialog replaces another. Each test opens the menu in a new
 * GameRun; one builds a second run to see what a restart keeps.
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    private fun menu(): GameRun = GameRun().mainMenu()

    /**
     * The options dialog must hold exactly one slider; single() throws on none or several.
     */
    private fun GameRun.slider(): Slider = shown().filterIsInstance<Slider>().single()

    @Test
    fun optionsAreKeptWhenTheDialogClosesAndAcrossARestart() {
        val run = menu()
        run.tap("Options")
        run.settle()
        // Each tap flips its check box; Menu sound is left alone, so it must still be checked
        // afterwards.
        run.tap("Bomb animations")
        run.tap("Sound")
        run.slider().value = 0.25f
        run.settle()
        // Back closes the options dialog; the choices must outlive it, as reopening shows.
        run.key(Input.Keys.BACK)
        run.settle()
        assertNull(run.find("Bomb animations"))

        run.tap("Options")
        run.settle()
        assertFalse((run.find("Bomb animations") as CheckBox).isChecked)
        assertFalse((run.find("Sound") as CheckBox).isChecked)
        assertTrue((run.find("Menu sound") as CheckBox).isChecked)
        assertEquals(0.25f, run.slider().value, 0.001f)

        // A second GameRun starts a new launcher in the same test, so the values it shows must
        // come from what the first run kept, not from its open dialog.
        val restarted = menu()
        restarted.tap("Options")
        restarted.settle()
        assertFalse((restarted.find("Bomb animations") as CheckBox).isChecked)
        assertFalse((restarted.find("Sound") as CheckBox).isChecked)
        assertEquals(0.25f, restarted.slider().value, 0.001f)
    }

    @Test
    fun choosingALanguageTranslatesTheMenu() {
        val run = menu()
        run.tap("Language: English")
        run.settle()
        // Entries are found by their shown text, so after the switch the Russian labels are
        // tapped.
        run.tap("Русский")

        assertTrue(run.until { run.find("Один игрок") != null })
        // The choice is kept in the preferences as the code "ru".
        assertEquals("ru", run.game.assets.preferences.language)
        run.tap("Язык: Русский")
        run.settle()
        run.tap("English")
        assertTrue(run.until { run.find("Single player") != null })
    }

    @Test
    fun bothPlayersOffersOnlineBluetoothAndOneDevice() {
        val run = menu()
        run.tap("Both players")

        assertTrue(run.until { run.dialog("both_players_dialog") != null })
        for (choice in listOf("Online", "Bluetooth", "Player 1 vs Player 2")) {
            assertNotNull(choice, run.find(choice))
        }
    }

    @Test
    fun exitAsksFirstAndEndsTheAppOnlyWhenConfirmed() {
        val run = menu()
        run.tap("Exit")
        assertTrue(run.until { run.dialog("confirm_exit_dialog") != null })
        run.tap("Cancel")
        assertTrue(run.until { run.dialog("confirm_exit_dialog") == null })
        // Cancel must leave the activity running; it finishes only after OK.
        assertFalse(run.launcher.isFinishing)

        run.tap("Exit")
        run.until { run.dialog("confirm_exit_dialog") != null }
        run.tap("OK")
        assertTrue(run.until { run.launcher.isFinishing })
    }

    @Test
    fun backWalksBackThroughTheDialogs() {
        val run = menu()
        run.tap("Both players")
        run.until { run.dialog("both_players_dialog") != null }
        run.settle()

        // The first Back closes the Both players dialog, the second asks to exit from the main
        // menu, and the third dismisses that question.
        run.key(Input.Keys.BACK)
        assertTrue(run.until { run.find("Online") == null && run.find("Single player") != null })
        run.key(Input.Keys.BACK)
        assertTrue(run.until { run.dialog("confirm_exit_dialog") != null })
        run.key(Input.Keys.BACK)
        assertTrue(run.until { run.dialog("confirm_exit_dialog") == null })
    }

    @Test
    fun theMenuLeftForAnotherDialogFadesOut() {
        val run = menu()
        val mainMenu = run.dialog("main_menu_dialog")!!
        run.tap("Options")

        // Within one second the old menu must be caught partly transparent, alpha strictly between
        // 0 and 1, and later removed from the stage.
        assertTrue(run.until(1f) { mainMenu.color.a > 0f && mainMenu.color.a < 1f })
        assertTrue(run.until { mainMenu.stage == null })
    }
}
