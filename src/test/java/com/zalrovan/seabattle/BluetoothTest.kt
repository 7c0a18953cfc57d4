/*
 * Robolectric tests that drive the whole game from the main menu through Bluetooth games, with a
 * SecondDevice playing the other phone. They use the GameRun helpers to tap, wait and play. The
 * cases cover hosting and joining, chat, bells (one arriving while paused), the turn passing on a
 * miss, a lost link, a device with no name, a replacing connection and refusal with Bluetooth off.
 * SecondDevice records the other side's actions as text in said, which the tests match.
 */
package com.zalrovan.seabattle

import android.Manifest
import android.bluetooth.BluetoothAdapter
import com.zalrovan.seabattle.bluetooth.BluetoothConfiguration
import com.zalrovan.seabattle.stubs.SecondDevice
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.ui2.MenuScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/** A game between two devices over Bluetooth, against the second device's stand-in, through the running program. */
@RunWith(RobolectricTestRunner::class)
class BluetoothTest {


    /** A game hosted here, joined by the stand-in, at its first turn. */
    private fun hostedGame(): Pair<GameRun, SecondDevice> {
        val run = GameRun().mainMenu().bothPlayers("Bluetooth")
        val device = SecondDevice(run.launcher, false)
        run.tap("Create game")
        assertTrue(run.placeAndToss())
        return run to device
    }

    @Test
    fun aGameHostedHereFromTheMenuToTheEnd() {
        val (run, device) = hostedGame()
        assertTrue(device.said.contains("joins the game"))
        val target = run.battle.secondPlayer.ownField
        // The other player's field holds its ships as soon as placing and tossing are done.
        assertEquals(20, run.ships(target).size)

        device.chat("Hello")
        assertTrue(run.until { run.battle.chatModalFlowableWindow.findActor<com.badlogic.gdx.scenes.scene2d.Actor>("new-message-actor").isVisible })
        assertTrue(run.answerChat(device))

        device.bell()
        assertTrue(run.until { run.dialog("bell_dialog") != null })
        run.tap("OK")
        run.settle()
        // in the background, a bell also posts the notification
        run.game.pause()
        device.bell()
        val notifications = shadowOf(run.launcher.getSystemService(android.app.NotificationManager::class.java))
        assertTrue(run.until { notifications.allNotifications.isNotEmpty() })
        // After resuming, the dialog for the bell that arrived in the background still appears.
        run.game.resume()
        assertTrue(run.until { run.dialog("bell_dialog") != null })
        run.settle()
        run.tap("OK")
        run.settle()

        assertTrue(run.winAgainst(device))
    }

    @Test
    fun theHostTossesAndTheTurnPassesOnAMiss() {
        val run = GameRun().mainMenu().bothPlayers("Bluetooth")
        val device = SecondDevice(run.launcher, true)
        run.tap("Connect to game")
        assertTrue(run.until { run.find("Second phone") != null })
        run.settle()
        run.tap("Second phone")
        run.settle()
        run.tap("OK")
        assertTrue(run.placeAndToss())
        // begins is true only when the other side's first toss line is exactly "tosses and
        // begins". This side is the first player, so the turn is then SECOND_PLAYER_TURN.
        val begins = device.said.first { it.startsWith("tosses") } == "tosses and begins"
        assertEquals(if (begins) GameState.SECOND_PLAYER_TURN else GameState.FIRST_PLAYER_TURN, run.state)

        val own = run.battle.firstPlayer.ownField
        val target = run.battle.secondPlayer.ownField
        if (begins) {
            // its shots land here until it misses; then this side shoots
            assertTrue(run.until(60f) { device.said.any { it.endsWith(": miss") } })
            assertTrue(run.until { target.isTouchable })
            // Each shot the other side fired checks one cell of this side's field, so the two
            // counts match.
            assertEquals(device.said.count { it.startsWith("shoots") }, own.cells.values.count { it.isChecked })
        }
        // The first cell of the target with no ship on it, so this shot is certain to miss.
        val water = run.grid(target).flatten().first { target.getShipAt(it) == null }
        run.shoot(target, water)
        assertTrue(run.until { device.said.last().startsWith("is shot at") || device.said.last().startsWith("shoots") })
        // The miss passes the turn: the other side is shot at and then shoots.
        assertTrue(run.until(10f) { device.said.last().startsWith("shoots") })
        // While the other side has the turn, its field takes no taps.
        assertEquals(false, target.isTouchable)
    }

    @Test
    fun whenTheLinkIsLostTheGameGoesOnAgainstTheComputer() {
        val (run, device) = hostedGame()
        // Cutting the link mid-game must leave the game running against the computer.
        device.drop()
        assertTrue(run.playsOnAgainstTheComputer())
    }

    @Test
    fun aDeviceWhoseNameIsNotKnownYetJoinsToo() {
        val run = GameRun().mainMenu().bothPlayers("Bluetooth")
        val device = SecondDevice(run.launcher, false)
        // The name is cleared before the game is created, so joining must work without it.
        shadowOf(device.device).setName(null)
        run.tap("Create game")
        assertTrue(run.placeAndToss())
    }

    @Test
    fun aLinkReplacedByConnectingAgainIsNotTakenForALostOne() {
        val (run, device) = hostedGame()
        // A third device connects while the game runs. It must keep its link after the first
        // device drops.
        val other = ShadowBluetoothDevice.newInstance("00:11:22:DD:EE:FF").also { shadowOf(it).setName("Third phone") }
        val socket = other.createRfcommSocketToServiceRecord(BluetoothConfiguration().uuid)
        run.game.bluetoothManager.connect(other)
        assertTrue(run.until { socket.isConnected })
        // Robolectric's close leaves the old link's read waiting: it fails once the device there is gone (within 3 s)
        device.drop()
        // Six seconds covers the up to three seconds the old read takes to fail.
        run.settle(6f)
        assertTrue(socket.isConnected)
    }

    @Test
    fun connectingWithBluetoothOffAndNotSwitchedOnIsRefused() {
        val run = GameRun().mainMenu().bothPlayers("Bluetooth")
        // Location permissions are granted first, so the disabled adapter, together with
        // denyPermissions, decides the outcome.
        shadowOf(run.launcher.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        run.denyPermissions = true
        run.tap("Connect to game")
        // The message is looked up through i18n, so the check holds in any language. The connect
        // dialog must still be shown.
        assertTrue(run.until { run.find(run.game.assets.i18n["bluetooth_is_needed"]) != null })
        assertNotNull(run.dialog("connect_to_bt_game_dialog"))
    }
}
