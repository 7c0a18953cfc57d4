/*
 * Drives a single-player battle through its pause menu and checks what each path does to the
 * battle. battle() brings a game to the player's first shot, and shoot() fires at the computer's
 * board and waits for the turn to come back. snapshot() reduces both boards, the bomb stack and
 * the state to one list, so equal snapshots before and after a pause, a refused load or a loaded
 * save show the battle unchanged. Taps that open or close a dialog are followed by settle().
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.Input
import com.badlogic.gdx.math.Vector2
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.ui2.MenuScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The battle's pause menu: pause and resume, options, back to the menu, save and load, through the running program. */
@RunWith(RobolectricTestRunner::class)
class PauseMenuTest {

    /** A single-player battle from the menu, waiting for the player's shot. */
    private fun battle(): GameRun {
        // Ready ends the placing. The toss then decides who shoots first, and turn() waits for
        // that.
        val run = GameRun().mainMenu().singlePlayer()
        run.tap("Ready")
        run.turn()
        return run
    }

    /** Runs until the player may shoot, confirming "Your turn". */
    private fun GameRun.turn() {
        // Polls for up to 30 seconds, which covers the computer's turns. Whenever "Your turn"
        // shows with its OK, OK is tapped. The wait ends only on the player's turn with the
        // computer's board taking touches, so the next tap lands as a shot.
        assertTrue(until(30f) {
            if (dialog("waiting_player_dialog") != null) find("OK")?.let { tap("OK") }
            state == GameState.FIRST_PLAYER_TURN && battle.secondPlayer.ownField.isTouchable
        })
        settle()
    }

    /** Shoots the first cell of the computer's board not shot yet, then waits for the player's next turn. */
    private fun GameRun.shoot() {
        val board = battle.secondPlayer.ownField
        // Cells are taken in grid order, so the same cells are shot on every run; first throws
        // once every cell is shot.
        shoot(board, grid(board).flatten().first { !it.isChecked })
        turn()
    }

    /** What the boards hold: each cell's shot and ship, each ship's sunk state, the bombs, whose turn. */
    private fun GameRun.snapshot(): List<Any?> = boards().map { board: Battlefield ->
        board.cells.toSortedMap(compareBy({ it.first }, { it.second })).values.map { "${it.isChecked}${board.getShipAt(it)?.let { s -> s.shipClass.toString() + s.isSunk() }}" }
    } + listOf(battle.getBombStack().map { it.toString() }, state)

    private fun GameRun.pause() {
        key(Input.Keys.BACK)
        assertTrue(until { dialog("pause_dialog") != null })
        settle()
    }

    @Test
    fun theBackKeyPausesAndResumesTheGameAsItWas() {
        val run = battle()
        // One shot first, so the snapshot holds a shot cell.
        run.shoot()
        val before = run.snapshot()

        run.pause()
        assertEquals(GameState.PAUSE_GAME, run.state)
        // The second back key closes the dialog and resumes the battle.
        run.key(Input.Keys.BACK)
        run.settle()

        assertNull(run.dialog("pause_dialog"))
        assertEquals(before, run.snapshot())
        run.shoot()
    }

    @Test
    fun theMenuPanelsArrowTakesTouchesAgainAfterATouch() {
        val run = battle()
        val arrow = run.find("arrow-right")!!
        run.tap("arrow-right")
        run.settle()

        val middle = arrow.localToStageCoordinates(Vector2(arrow.width / 2, arrow.height / 2))
        // hit with touchability on returns the actor under the arrow's centre. It must be the
        // arrow or one of its children, so nothing left by the first touch covers it.
        assertTrue(run.stage.hit(middle.x, middle.y, true)?.isDescendantOf(arrow) == true)
    }

    @Test
    fun theOptionsChangedInThePauseMenuAreKept() {
        val run = battle()
        run.pause()
        run.tap("Options")
        run.settle()
        // One tap is expected to turn sound off, so sound starts on. The back key then goes from
        // the options back to the pause dialog.
        run.tap("Sound")
        run.settle()
        run.key(Input.Keys.BACK)
        run.settle()
        assertNotNull(run.dialog("pause_dialog"))
        assertFalse(run.game.assets.preferences.sound)
    }

    @Test
    fun aSavedGameLoadsBackWithItsFleetsBombsAndTurn() {
        val run = battle()
        run.shoot()
        run.shoot()
        val saved = run.snapshot()
        run.pause()
        run.tap("Save game")
        run.settle()
        run.type("game1")
        run.tap("Save")
        assertTrue(run.until { run.find("Game saved") != null })
        run.settle(3f)

        run.shoot()
        // The third shot makes the battle differ from the save, so an equal snapshot after loading
        // shows that the load restored it.
        assertNotEquals(saved, run.snapshot())
        run.pause()
        run.tap("Load game")
        run.settle()
        run.tap("game1")
        run.tap("Load")
        run.settle()
        run.tap("OK")
        assertTrue(run.until { run.find("Game loaded") != null })
        run.turn()

        assertEquals(saved, run.snapshot())
        run.shoot()

        run.pause()
        run.tap("Save game")
        run.settle()
        run.type("game1")
        run.tap("Save")
        // Saving again as game1 first asks whether to save over it.
        assertTrue(run.until { run.find(run.game.assets.i18n["do_you_want_save_game"]) != null })
        run.settle()
        run.tap("OK")
        assertTrue(run.until { run.find("Game saved") != null })
    }

    @Test
    fun theSaveDialogRefusesAnEmptyNameAndDeletesAFile() {
        val run = battle()
        run.shoot()
        val autosave = Storage.savesDirectory().child("autosave")
        assertTrue(autosave.exists())
        run.pause()
        run.tap("Save game")
        run.settle()

        run.type("")
        run.tap("Save")
        run.settle()
        assertNotNull(run.dialog("file_choose_dialog"))
        assertNull(run.find("Game saved"))

        val row = run.find("autosave")!!.parent
        // The trash icon is the VisImage in the autosave row. Its centre goes from actor to stage
        // to screen coordinates, then a touch down and up goes straight to the input processor
        // with pointer 0 and the left button.
        val trash = row.children.first { it is com.kotcrab.vis.ui.widget.VisImage }
        val point = trash.localToStageCoordinates(com.badlogic.gdx.math.Vector2(trash.width / 2, trash.height / 2))
        val screen = run.stage.stageToScreenCoordinates(point)
        com.badlogic.gdx.Gdx.input.inputProcessor.touchDown(screen.x.toInt(), screen.y.toInt(), 0, Input.Buttons.LEFT)
        com.badlogic.gdx.Gdx.input.inputProcessor.touchUp(screen.x.toInt(), screen.y.toInt(), 0, Input.Buttons.LEFT)
        run.settle()
        assertFalse(autosave.exists())
        assertNull(run.find("autosave"))
    }

    @Test
    fun aFileThatIsNotASavedGameIsRefusedAndTheGameGoesOn() {
        val run = battle()
        run.shoot()
        val before = run.snapshot()
        // A plain text file in the saves directory shows in the load list.
        Storage.savesDirectory().child("notes").writeString("not a game", false)

        run.pause()
        run.tap("Load game")
        run.settle()
        run.tap("notes")
        run.tap("Load")
        run.settle()
        run.tap("OK")

        // Loading it fails with the error dialog, and the battle goes on to the player's turn as
        // it was.
        assertTrue(run.until { run.find(run.game.assets.i18n["error"]) != null })
        run.turn()
        assertEquals(before, run.snapshot())
    }

    @Test
    fun backToTheMainMenuAsksFirst() {
        val run = battle()
        run.pause()
        run.tap("Back to main menu")
        run.settle()
        // Cancel keeps the game paused; only OK on the second try leaves for the menu.
        run.tap("Cancel")
        run.settle()
        assertNotNull(run.dialog("pause_dialog"))

        run.tap("Back to main menu")
        run.settle()
        run.tap("OK")
        assertTrue(run.until { run.game.screen is MenuScreen })
    }
}
