// Stand-in for the second Bluetooth device (a device is not rebuilt here): another phone running Sea Battle, on
// Robolectric's Bluetooth shadows. It joins the game this device hosts, or is found by this device's scan and takes
// its connection; then it speaks the game's own wire format through the project's message classes: sends its fleet
// once the other fleet has come, tosses when it hosts, shoots back (a random cell it has not shot yet), and, when
// told, sends a chat line, rings the bell, pauses, holds its shots or drops the connection. It prints what it does.
package com.zalrovan.seabattle.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zalrovan.seabattle.BattleRules
import com.zalrovan.seabattle.bluetooth.BluetoothConfiguration
import com.zalrovan.seabattle.bluetooth.BluetoothMessageFactory
import com.zalrovan.seabattle.bluetooth.messages.BellMessage
import com.zalrovan.seabattle.bluetooth.messages.ChatMessage
import com.zalrovan.seabattle.bluetooth.messages.PauseMessage
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.ui.ShipActor.Orientations.Orientation
import com.zalrovan.seabattle.ui.ShipActor.ShipCharacteristics
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice

/** Robolectric's adapter, which also keeps the last server socket this device listens on, for the other device to join. */
@Implements(BluetoothAdapter::class)
class ListeningBluetoothAdapter : ShadowBluetoothAdapter() {
    @Implementation
    public override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { serverSocket = it }

    companion object {
        @Volatile
        var serverSocket: BluetoothServerSocket? = null

        /** Between tests, as Robolectric resets its own adapter: no socket of an earlier test is joined. */
        @Resetter
        @JvmStatic
        fun resetServerSocket() {
            serverSocket = null
            ShadowBluetoothAdapter.reset()
        }
    }
}

/**
 * The other phone. [hosts]: it hosts the game (this device finds it by a scan and connects); otherwise it joins the
 * game this device hosts, once this device listens and is discoverable.
 */
class SecondDevice(private val context: Context, private val hosts: Boolean) {
    val device: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC").also { shadowOf(it).setName("Second phone") }
    private val uuid: UUID = BluetoothConfiguration().uuid
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val link = Executors.newSingleThreadScheduledExecutor { Thread(it, "second device").apply { isDaemon = true } }
    private var socket: BluetoothSocket? = null
    private var output: OutputStream? = null
    private var announced = false

    private val fleet = placeFleet()
    private var otherFleet: List<Set<Pair<Int, Int>>> = emptyList()
    private val shot = HashSet<Pair<Int, Int>>()
    private var hitsTaken = 0
    private var hitsMade = 0
    private var fleetSent = false
    private var myTurn = false
    private var holding = false
    private var over = false

    init {
        link.scheduleWithFixedDelay({ watch() }, 0, 200, TimeUnit.MILLISECONDS)
    }

    /** Sends a chat line. */
    fun chat(text: String) = act { send(ChatMessage.ChatData(text, false, System.currentTimeMillis())); say("says \"$text\"") }

    fun bell() = act { send(BellMessage.BellData(true)); say("rings the bell") }

    fun pause(paused: Boolean) = act { send(PauseMessage.PauseData(paused)); say(if (paused) "pauses" else "resumes") }

    /** Holds its shots ([hold]) or shoots again when its turn comes. */
    fun hold(hold: Boolean) = act { holding = hold; say(if (hold) "holds its shots" else "plays on"); if (!hold) shootLater() }

    /** Drops the connection: the link goes silent and this device's reads fail, as when the other phone goes away. */
    fun drop() {
        say("drops the connection")
        link.shutdownNow()
    }

    private fun act(block: () -> Unit) {
        link.execute(block)
    }

    /** What it has done and seen, in order, as printed. */
    val said: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    private fun say(text: String) {
        said.add(text)
        println("second device: $text")
    }

    /** Joins or announces itself until connected; afterwards notices when this device has closed the link. */
    private fun watch() {
        val current = socket
        if (current != null) {
            if (!current.isConnected && !over) {
                over = true
                say("the connection has ended")
            }
            return
        }
        if (hosts) {
            if (adapter.isDiscovering && !announced) {
                announced = true
                val found = Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (-60).toShort())
                Handler(Looper.getMainLooper()).post { context.sendBroadcast(found) }
                say("is found by the scan")
            } else if (!adapter.isDiscovering) {
                announced = false
            }
            // this device connects through the one socket Robolectric hands out for a remote device
            val client = device.createRfcommSocketToServiceRecord(uuid)
            if (client.isConnected) attach(client)
        } else {
            val server = ListeningBluetoothAdapter.serverSocket ?: return
            if (adapter.scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                attach(shadowOf(server).deviceConnected(device))
            }
        }
    }

    private fun attach(connected: BluetoothSocket) {
        socket = connected
        output = shadowOf(connected).inputStreamFeeder
        val input = shadowOf(connected).outputStreamSink
        say(if (hosts) "takes the connection" else "joins the game")
        output?.write(byteArrayOf(3))
        Thread({
            val buffer = ByteArray(1024)
            while (true) {
                val count = try { input.read(buffer) } catch (e: Exception) { -1 }
                if (count < 0 || link.isShutdown) break
                val messages = BluetoothMessageFactory().pullContent(buffer, count)
                act { messages.forEach { receive(it) } }
            }
        }, "second device reader").apply { isDaemon = true }.start()
    }

    private fun send(vararg messages: ByteCodec.CacheKey) {
        ByteCodec.encode(messages.toList())?.let { output?.write(it) }
    }

    private fun receive(message: ByteCodec.CacheKey) {
        when (message) {
            is ShipCharacteristics -> {
                otherFleet = otherFleet + setOf(cells(message))
                if (!fleetSent && otherFleet.size == fleet.size) {
                    fleetSent = true
                    send(*fleet.toTypedArray())
                    say("is ready: its fleet is sent")
                    if (hosts) link.schedule({ toss() }, 2, TimeUnit.SECONDS)
                }
            }
            is TossMessage.TossData -> {
                myTurn = message.userRole == BattleRules.UserRole.FIRST_PLAYER
                say(if (myTurn) "begins" else "waits: the other player begins")
                shootLater()
            }
            is BombCharacteristics -> {
                say("is shot at ${cellName(message.indexX, message.indexY)}: ${message.result}")
                if (message.result == CellResult.MISS) {
                    myTurn = true
                    shootLater()
                } else if (++hitsTaken == decks()) {
                    over = true
                    say("has lost")
                }
            }
            is ChatMessage.ChatData -> say("reads \"${message.message}\"")
            is BellMessage.BellData -> say("hears the bell")
            is PauseMessage.PauseData -> say(if (message.state) "sees the game paused" else "sees the game go on")
        }
    }

    private fun toss() {
        myTurn = Random.nextBoolean()
        send(TossMessage.TossData(if (myTurn) BattleRules.UserRole.SECOND_PLAYER else BattleRules.UserRole.FIRST_PLAYER, true))
        say(if (myTurn) "tosses and begins" else "tosses: the other player begins")
        shootLater()
    }

    private fun shootLater() {
        if (myTurn && !holding && !over) link.schedule({ shoot() }, 2, TimeUnit.SECONDS)
    }

    private fun shoot() {
        if (!myTurn || holding || over) return
        val cell = (0 until 100).map { it % 10 to it / 10 }.filter { it !in shot }.random()
        shot.add(cell)
        val hit = otherFleet.any { cell in it }
        send(BombCharacteristics(BattleRules.UserRole.SECOND_PLAYER, if (hit) CellResult.HIT else CellResult.MISS, cell.first, cell.second))
        say("shoots ${cellName(cell.first, cell.second)}: ${if (hit) "hit" else "miss"}")
        if (!hit) {
            myTurn = false
        } else if (++hitsMade == decks()) {
            over = true
            say("has won")
        } else {
            shootLater()
        }
    }

    /** A cell as the printed boards name it: columns A-J from the left, rows 1-10 from the top. */
    private fun cellName(x: Int, y: Int) = "${'A' + x}${10 - y}"

    private fun decks() = fleet.sumOf { cells(it).size }

    /** The cells of a ship: from its cell (column, row from the bottom) to the right, or upwards. */
    private fun cells(ship: ShipCharacteristics): Set<Pair<Int, Int>> {
        val length = 4 - ship.shipClass.ordinal
        return (0 until length).map {
            if (ship.orientation == Orientation.VERTICAL) ship.indexX to ship.indexY + it else ship.indexX + it to ship.indexY
        }.toSet()
    }

    /** The classic fleet, placed at random with no two ships touching. */
    private fun placeFleet(): List<ShipCharacteristics> {
        val placed = ArrayList<ShipCharacteristics>()
        val classes = listOf(BattleRules.ShipClass.FOUR_DECK) + List(2) { BattleRules.ShipClass.THREE_DECK } +
            List(3) { BattleRules.ShipClass.TWO_DECK } + List(4) { BattleRules.ShipClass.ONE_DECK }
        for (shipClass in classes) {
            while (true) {
                val ship = ShipCharacteristics(shipClass, if (Random.nextBoolean()) Orientation.VERTICAL else Orientation.HORIZONTAL,
                    Random.nextInt(10), Random.nextInt(10))
                val cells = cells(ship)
                val free = cells.all { (x, y) -> x < 10 && y < 10 && placed.none { other ->
                    cells(other).any { (ox, oy) -> Math.abs(ox - x) <= 1 && Math.abs(oy - y) <= 1 } } }
                if (free) { placed.add(ship); break }
            }
        }
        return placed
    }
}
