package com.zalrovan.seabattle

import com.zalrovan.seabattle.stubs.GameServer
import com.zalrovan.seabattle.stubs.SecondPlayer
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.ui2.MenuScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game through the game server, against the server's and the second player's stand-ins, through the running program. */
@RunWith(RobolectricTestRunner::class)
class OnlineTest {

    private val server = GameServer()
    /**
     * The server's address is published as "seabattle.server" before any GameRun starts, so the
     * program connects there.
     */
    private val address = server.open().also { System.setProperty("seabattle.server", it) }
    private val player = SecondPlayer(address)

    /**
     * Each instance opens its own server, so each one is stopped after its test.
     */
    @After
    fun stopServer() = server.stop()

    /** Chooses the room [entry] once it shows and OK, then types [password] into the password dialog and confirms it. */
    private fun GameRun.password(entry: String, password: String) {
        // The room list fills only once the server answers, so frames are run until the entry
        // shows.
        assertTrue(until { find(entry) != null })
        settle()
        tap(entry)
        tap("OK")
        assertTrue(until { dialog("password_input_dialog") != null })
        settle()
        // Whatever was typed is what the password dialog sends when it is confirmed.
        type(password)
        // a touch while the dialog still fades in is taken by the fade: touched again
        repeat(3) { if (dialog("password_input_dialog") != null) { tap("OK"); until(2f) { dialog("password_input_dialog") == null } } }
    }

    /** A room created here with a password, joined by the second player: the battle at its first turn. */
    private fun createdHere(): GameRun {
        val run = GameRun().mainMenu().bothPlayers("Online")
        run.tap("Create game")
        // The password is asked for before the room is created.
        run.until { run.dialog("password_input_dialog") != null }
        run.settle()
        run.type("secret")
        run.tap("OK")
        assertTrue(run.until { run.dialog("create_network_game_dialog") != null })
        // The second player joins only once the create dialog shows, that is, once the room
        // exists.
        player.join("*", "secret")
        assertTrue(run.placeAndToss())
        return run
    }

    @Test
    fun aRoomCreatedHereFromTheMenuToTheEnd() {
        val run = createdHere()
        val target = run.battle.secondPlayer.ownField
        // The battle starts with 20 ships found on the second player's board.
        assertEquals(20, run.ships(target).size)

        player.chat("Hello")
        // The chat message has to arrive and be answered before the battle is played out.
        assertTrue(run.answerChat(player))

        assertTrue(run.winAgainst(player))
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneLetsIn() {
        player.create("Blue lagoon", "1234")
        val run = GameRun().mainMenu().bothPlayers("Online")
        // Connect is tapped only after the room's creation is reported, so the room is already
        // listed.
        assertTrue(run.until { player.said.contains("has created the room \"Blue lagoon\"") })
        run.tap("Connect to game")
        // OK before a room is chosen: the list stays open
        assertTrue(run.until { run.find("Blue lagoon") != null })
        run.settle()
        // OK with no room chosen must neither open the password dialog nor close the list.
        run.tap("OK")
        run.settle()
        assertTrue(run.find("Blue lagoon") != null && run.dialog("password_input_dialog") == null)
        // The wrong password is tried first.
        run.password("Blue lagoon", "0000")
        // refused: the toast, and no game starts
        assertTrue(run.until { run.find(run.game.assets.i18n["auth_failed"]) != null })
        assertTrue(run.game.screen is MenuScreen)
        // No line in player.said starts with "is ready", so the refused join started no game.
        assertTrue(player.said.none { it.startsWith("is ready") })

        // The same room is entered again, this time with the right password.
        run.password("Blue lagoon", "1234")
        assertTrue(run.placeAndToss())
        // the room's creator has tossed
        assertTrue(player.said.any { it.startsWith("tosses") })
    }

    @Test
    fun whenTheOtherPlayerLeavesTheGameGoesOnAgainstTheComputer() {
        val run = createdHere()
        // The second player leaves after the battle has begun, not before.
        player.leave()
        assertTrue(run.playsOnAgainstTheComputer())
    }
}
