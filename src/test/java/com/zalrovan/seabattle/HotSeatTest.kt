/*
 * Plays a two-player game on one device through the running program. The private battle helper
 * walks from the main menu through both placings to the first turn, and target confirms any
 * hand-over dialog and returns the board that takes touches. The tests then shoot through GameRun
 * as a finger would, checking at each hand-over that fleets stay hidden. One test draws a die with
 * no screen involved, and another reports hits to the battle stage directly instead of touching
 * cells.
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.graphics.Texture
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.ui.DiceActor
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

/** Player 1 vs Player 2 on one device, through the running program. */
@RunWith(RobolectricTestRunner::class)
class HotSeatTest {

    // a sunk ship is shown to both players
    private fun fleetShown(field: Battlefield) = field.ships.any { !it.isSunk() && it.shipImage.isVisible }

    /** Both fleets placed from the menu, the first by auto-place; the battle waits for the first turn. */
    private fun battle(): GameRun {
        val run = GameRun().mainMenu()
        // With bomb animations and sound off, bomb flights stay short, so each shot settles within
        // shoot's few seconds of waiting.
        run.game.assets.preferences.bombAnimation = false
        run.game.assets.preferences.sound = false
        run.tap("Both players")
        run.until { run.find("Player 1 vs Player 2") != null }
        run.settle()
        run.tap("Player 1 vs Player 2")
        run.until { run.find("First player, place your ships") != null }
        run.settle()
        run.tap("OK")
        run.until { run.state == GameState.NO_READY_FIRST_PLAYER }
        run.settle()
        // "Auto place" and "Ready" are icons; tap reaches each through the label that follows its
        // button.
        run.tap("Auto place")
        run.settle()
        run.tap("Ready")
        run.until { run.find("Second player, place your ships") != null }
        run.settle()
        // Once the first player is ready, that fleet must be hidden before the device goes to the
        // second player.
        assertFalse(fleetShown(run.battle.firstPlayer.ownField))
        run.tap("OK")
        run.until { run.state == GameState.NO_READY_SECOND_PLAYER }
        run.settle()
        run.tap("Ready")
        // Who shoots first is not fixed, so either turn message is accepted.
        assertTrue(run.until { run.find("First player's turn") != null || run.find("Second player's turn") != null })
        run.settle()
        return run
    }

    /** The board the shooter aims at, once the hand-over dialog (if any) is confirmed. */
    private fun GameRun.target(): Battlefield {
        // While the hand-over dialog shows, neither fleet may be visible to the player taking the
        // device.
        if (dialog("waiting_player_dialog") != null) {
            assertFalse(fleetShown(battle.firstPlayer.ownField) || fleetShown(battle.secondPlayer.ownField))
            tap("OK")
        }
        assertTrue(until { boards().any { it.isTouchable } })
        return boards().first { it.isTouchable }
    }

    /** Shoots [cell] of [board] and waits until the next turn (or the end) has begun. */
    private fun GameRun.shootAndSettle(board: Battlefield, cell: Battlefield.BattleCell) {
        shoot(board, cell)
        settle()
    }

    @Test
    fun aGameOnOneDeviceFromTheMenuToTheEnd() {
        val run = battle()
        val target = run.target()
        // The shooter owns the other board: a shot at the second player's board means the first
        // player shoots.
        val shooter = run.battle.run { if (target === secondPlayer.ownField) firstPlayer else secondPlayer }
        assertTrue(fleetShown(shooter.ownField))
        assertFalse(fleetShown(target))

        // A hit keeps the turn, so shooting every ship cell in a row sinks the whole fleet without
        // a hand-over.
        for (cell in target.cells.values.filter { target.getShipAt(it) != null }) run.shootAndSettle(target, cell)

        assertNotNull(run.dialog("game_over_dialog"))
        val winner = if (shooter === run.battle.firstPlayer) "first_player_won" else "second_player_won"
        assertNotNull(run.find(run.game.assets.i18n[winner]))
        run.tap("OK")
        assertTrue(run.until { run.game.screen is MenuScreen })
    }

    @Test
    fun theDeviceIsHandedOverAfterAMissButNotAfterAHit() {
        val run = battle()
        val target = run.target()
        // Splits the target's cells into those holding a ship and plain water.
        val (ships, water) = target.cells.values.partition { target.getShipAt(it) != null }

        run.shootAndSettle(target, ships.first())
        assertNull(run.dialog("waiting_player_dialog"))
        assertTrue(target.isTouchable)

        // shoot touches only cells not yet checked, so the first unchecked water cell is picked
        // for the miss.
        run.shootAndSettle(target, water.first { !it.isChecked })
        assertTrue(run.until { run.dialog("waiting_player_dialog") != null })
        val next = run.target()
        assertTrue(next !== target)
        // After the miss, the board just shot belongs to the new shooter, whose own fleet is shown
        // while the new target's stays hidden.
        assertTrue(fleetShown(target))
        assertFalse(fleetShown(next))
    }

    @Test
    fun theTossingDieFreesEachFaceItTurnsFrom() {
        val run = GameRun().mainMenu()
        val die = DiceActor()
        val before = run.drawn(die)
        die.face = DiceActor.DiceFace.values().first { it != die.face }
        val after = run.drawn(die)
        // the face, then the pips
        assertEquals(0, (before[1] as Texture).textureObjectHandle)
        assertNotEquals(0, (after[1] as Texture).textureObjectHandle)
    }

    @Test
    fun theLastShipSunkDecidesWhoWon() {
        val run = battle()
        val first = run.battle.firstPlayer.ownField
        assertFalse(run.battle.modeHandler!!.isGameOver())

        // Each ship cell of the first fleet is marked checked and reported as a second-player hit,
        // as a landed bomb would be.
        for (cell in first.cells.values.filter { first.getShipAt(it) != null }) {
            cell.isChecked = true
            run.battle.showBombResult(BombCharacteristics(BattleRules.UserRole.SECOND_PLAYER, CellResult.HIT, cell.column, cell.row), true)
        }

        assertEquals(0, first.countAfloatShips())
        // The game is over once no first-player ship is afloat, and the win message names the
        // second player.
        assertTrue(run.battle.modeHandler!!.isGameOver())
        assertTrue(run.until { run.find(run.game.assets.i18n["second_player_won"]) != null })
    }
}
