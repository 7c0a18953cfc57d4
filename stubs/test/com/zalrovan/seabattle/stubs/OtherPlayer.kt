// Stand-in for the other player's game (the other phone's or the other online player's; a second player is not rebuilt):
// it speaks the game's own wire format through the project's message classes, over the link a subclass gives it. It
// sends its fleet once the other fleet has come, tosses when it hosts, shoots back (a random cell it has not shot yet),
// and, when told, sends a chat line, rings the bell, pauses, or holds its shots. It prints what it does and sees.
package com.zalrovan.seabattle.stubs

import com.zalrovan.seabattle.BattleRules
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
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** The other player; [hosts]: it tosses for the first turn. [name] prefixes what it prints. */
abstract class OtherPlayer(private val name: String, protected var hosts: Boolean) {
    /** Its own thread, which every step of its game runs on. */
    protected val link = Executors.newSingleThreadScheduledExecutor { Thread(it, name).apply { isDaemon = true } }

    private val fleet = placeFleet()
    private var otherFleet: List<Set<Pair<Int, Int>>> = emptyList()
    private val shot = HashSet<Pair<Int, Int>>()
    private var hitsTaken = 0
    private var hitsMade = 0
    private var fleetSent = false
    private var myTurn = false
    private var holding = false
    protected var over = false

    /** What it has done and seen, in order, as printed. */
    val said: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** Sends a chat line. */
    fun chat(text: String) = act { send(ChatMessage.ChatData(text, false, System.currentTimeMillis())); say("says \"$text\"") }

    fun bell() = act { send(BellMessage.BellData(true)); say("rings the bell") }

    fun pause(paused: Boolean) = act { send(PauseMessage.PauseData(paused)); say(if (paused) "pauses" else "resumes") }

    /** Holds its shots ([hold]) or shoots again when its turn comes. */
    fun hold(hold: Boolean) = act { holding = hold; say(if (hold) "holds its shots" else "plays on"); if (!hold) shootLater() }

    protected fun act(block: () -> Unit) {
        if (!link.isShutdown) link.execute(block)
    }

    protected fun say(text: String) {
        said.add(text)
        println("$name: $text")
    }

    /** Sends bytes to the other side. */
    protected abstract fun transmit(bytes: ByteArray)

    /** Bytes that came from the other side. */
    protected fun received(bytes: ByteArray, count: Int) {
        val messages = BluetoothMessageFactory().pullContent(bytes, count)
        act { messages.forEach { receive(it) } }
    }

    private fun send(vararg messages: ByteCodec.CacheKey) {
        ByteCodec.encode(messages.toList())?.let { transmit(it) }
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
