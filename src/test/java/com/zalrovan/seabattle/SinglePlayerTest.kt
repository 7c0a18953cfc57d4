/*
 * Plays battles against the computer through the running program, checking the shooting rules,
 * ship placement, shot effects and the computer's targeting. placing() opens single player with
 * sound off and stops before Ready, with the fleet placed. The local shoot(cell) fires at the
 * computer's board and taps away "Your turn" while it waits. Some tests skip the taps and build a
 * bomb effect, a bomb image or a SearchShipStrategy directly against the live battle.
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.zalrovan.seabattle.battle.controller.SearchShipStrategy
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui.BombEffect
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.ui2.MenuScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** A battle against the computer, played through the running program as the README's start plays it. */
@RunWith(RobolectricTestRunner::class)
class SinglePlayerTest {

    /** Single player from the menu, the placing dialog confirmed: the fleet is placed, Ready waits. */
    private fun placing(): GameRun {
        val run = GameRun().mainMenu()
        run.game.assets.preferences.sound = false
        return run.singlePlayer()
    }

    /** Confirms "Your turn" while the player waits to shoot. */
    private fun GameRun.confirmTurn() {
        // Does nothing unless both the dialog and its OK show, so it can run on every frame of a
        // wait.
        if (dialog("waiting_player_dialog") != null) find("OK")?.let { tap("OK") }
    }

    /** Shoots [cell] of the computer's board once it is the player's turn. */
    private fun GameRun.shoot(cell: Battlefield.BattleCell) = shoot(battle.secondPlayer.ownField, cell) { confirmTurn() }

    @Test
    fun aGameFromTheMenuToTheWinAndBack() {
        val run = placing()
        run.tap("Ready")
        val computer = run.battle.secondPlayer.ownField

        // Only ship cells are shot, and each hit keeps the turn, so the shots follow one another
        // until the fleet is sunk.
        for (cell in computer.cells.values.filter { computer.getShipAt(it) != null }) run.shoot(cell)

        assertTrue(run.until { run.dialog("game_over_dialog") != null })
        assertNotNull(run.find(run.game.assets.i18n["you_won"]))
        run.tap("OK")
        assertTrue(run.until { run.game.screen is MenuScreen })
    }

    @Test
    fun aRefusedStorageRequestStartsTheGameWithoutSaving() {
        val run = GameRun().mainMenu()
        // Set before Single player, so its storage request is refused. The game shows a warning,
        // then starts without saving.
        run.denyPermissions = true
        run.tap("Single player")

        assertTrue(run.until { run.find(run.game.assets.i18n["load_save_game_feature_no_supported"]) != null })
        assertTrue(run.until { run.dialog("waiting_player_dialog") != null })
    }

    @Test
    fun aHitShootsAgainACheckedCellIsRefusedAMissPassesTheTurn() {
        val run = placing()
        run.tap("Ready")
        val computer = run.battle.secondPlayer.ownField
        val (ships, water) = computer.cells.values.partition { computer.getShipAt(it) != null }

        val hit = ships.first()
        run.shoot(hit)
        assertTrue(hit.isChecked)
        assertEquals(GameState.FIRST_PLAYER_TURN, run.state)

        val bombs = run.battle.getBombStack().size
        // A second touch on the hit cell is made but must neither add a bomb nor pass the turn.
        // The one-second wait for a state change is therefore expected to time out, and its result
        // is ignored.
        assertTrue(run.touchBoard(run.cellName(computer, hit)) { run.confirmTurn() })
        run.until(1f) { run.state != GameState.FIRST_PLAYER_TURN }
        run.settle()
        assertEquals(bombs, run.battle.getBombStack().size)
        assertEquals(GameState.FIRST_PLAYER_TURN, run.state)

        run.shoot(water.first { !it.isChecked })
        assertEquals(GameState.SECOND_PLAYER_TURN, run.state)
    }

    @Test
    fun readyIsRefusedWhileShipsOverlap() {
        val run = placing()
        val own = run.battle.firstPlayer.ownField
        // Sorting by class ordinal and destructuring picks the first two ships; from and onto are
        // a cell of each.
        val (moved, other) = own.ships.sortedBy { it.shipClass.ordinal }
        val from = own.cells.values.first { own.getShipAt(it) == moved }
        val onto = own.cells.values.first { own.getShipAt(it) == other }

        assertTrue(run.touchBoard("${run.cellName(own, from)}>${run.cellName(own, onto)}"))
        run.settle()
        // hasAnyShipPlaced(false) is true while ships overlap and false once Auto place lays them
        // out again.
        assertTrue(own.hasAnyShipPlaced(false))
        run.tap("Ready")
        run.settle()
        assertEquals(GameState.NO_READY_FIRST_PLAYER, run.state)

        run.tap("Auto place")
        run.settle()
        assertFalse(own.hasAnyShipPlaced(false))
        run.tap("Ready")
        assertTrue(run.until { run.state != GameState.NO_READY_FIRST_PLAYER })
    }

    @Test
    fun autoPlaceReachesTheLastRowsAndColumns() {
        val run = placing()
        val own = run.battle.firstPlayer.ownField
        val reached = HashSet<Pair<Int, Int>>()
        // Twenty random layouts, one frame each, with the (column, row) keys of their ship cells
        // pooled.
        repeat(20) {
            run.tap("Auto place")
            run.frame()
            reached.addAll(own.cells.filterValues { own.getShipAt(it) != null }.keys)
        }
        // the corner of the last two columns and rows (indices 8 and 9), where no ship used to go
        assertTrue(reached.any { (column, row) -> column >= 8 && row >= 8 })
    }

    @Test
    fun aHitOrDestroyedCellShowsItsExplosion() {
        val run = GameRun().mainMenu()
        for (result in listOf(CellResult.HIT, CellResult.DESTROY)) {
            // Each result gets an effect at the origin, 55 across. After 0.01 seconds of act
            // exactly one drawing must show, and the assertion message names the failing result.
            val effect = BombEffect(run.game.assets, result, 0f, 0f, 55f)
            effect.act(0.01f)
            assertEquals("$result", 1, run.drawn(effect).size)
        }
    }

    @Test
    fun theFlashOfAShotAndTheMistOfABombAreFreedOnceGone() {
        val run = placing()
        val board = run.battle.secondPlayer.ownField
        board.flashCell(0, 0)
        val flash = board.children.peek() as Image
        val texture = (flash.drawable as NinePatchDrawable).patch.texture
        assertTrue(run.until { !flash.hasParent() })
        // libGDX sets a disposed texture's handle to 0, so the flash's texture was freed once the
        // flash left the board.
        assertEquals(0, texture.textureObjectHandle)

        // a bomb as the pool makes it and a shot with the bomb animation on takes it and gives it back
        val textures = Texture.getNumManagedTextures()
        val bomb = BombImage(run.game.assets, BombCharacteristics(), 40f)
        bomb.setMist(true)
        bomb.setMist(false)
        // The app-wide count of managed textures is the same after mist on and off, so the mist's
        // texture was released.
        assertEquals(textures, Texture.getNumManagedTextures())
    }

    @Test
    fun theComputerShootsOnlyUncheckedCellsAndFinishesTheShipItHit() {
        val run = placing()
        val board = run.battle.firstPlayer.ownField
        // Built here on the live boards to shoot the player's board as the second player; the test
        // applies each shot itself.
        val computer = SearchShipStrategy(board, run.battle.secondPlayer.ownField, BattleRules.UserRole.SECOND_PLAYER)
        var wounded = false
        var followedUp = 0
        while (board.countAfloatShips() > 0 && followedUp < 5) {
            val checked = board.cells.filterValues { it.isChecked }.keys
            var shot: BombCharacteristics? = null
            while (shot == null) {
                run.frame()
                shot = computer.lastShot
            }
            val cell = board.cells[shot.indexX to shot.indexY]!!
            assertFalse("$shot was checked before", (shot.indexX to shot.indexY) in checked)
            if (wounded) {
                // After a hit that did not sink, the shot must lie next to a checked cell of an
                // afloat ship, at a column plus row distance of 1. From (3, 4), a shot at (3, 5)
                // passes, and one at (4, 5), at distance 2, fails.
                followedUp++
                assertTrue("$shot does not follow a hit", board.cells.values.any { hit ->
                    hit.isChecked && board.getShipAt(hit)?.let { !it.isSunk() } == true &&
                            abs(hit.column - shot.indexX) + abs(hit.row - shot.indexY) == 1
                })
            }
            // Applies the shot to the player's board, so its cell counts as checked on the next
            // round.
            run.battle.showBombResult(shot, true)
            val ship = board.getShipAt(cell)
            // A destroy, a miss or a sunk ship clears wounded, so the next shot skips the
            // adjacency check.
            wounded = shot.result == CellResult.HIT && ship != null && !ship.isSunk()
        }
        assertEquals(5, followedUp)
    }
}
