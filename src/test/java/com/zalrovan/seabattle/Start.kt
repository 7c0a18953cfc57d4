package com.zalrovan.seabattle

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program (see the README): prints the screen, its dialogs and buttons whenever they change,
 * and taps, one after the other, the texts given in -Dtaps (comma-separated; "BACK" sends the back key,
 * "RESTART" closes the app and starts it again, "DENY" refuses the system's next permission request, which is
 * otherwise allowed, as the user would; "TYPE=name" types name into the text field shown; a text ending in "?", as "OK?", is tapped only if it shows
 * within 2 seconds, for what chance decides, as who begins the battle). In the battle it prints both boards
 * too, and a tap may name a cell of a board: "2:B5", "1:B5x2", "1:A1>1:C4" (see [GameRun.touchBoard] and
 * the legend below). With -Dbluetooth=join or =host the second Bluetooth device's stand-in comes up, and "BT:chat=text",
 * "BT:bell", "BT:pause", "BT:resume", "BT:hold", "BT:play", "BT:drop" are what its player does ("BT:off" switches this
 * phone's Bluetooth off); with -Donline the game server's and the second player's stand-ins come up, and "NET:create=name:password",
 * "NET:join=name:password", "NET:leave" and the same chat, bell, pause and hold taps are the second player's; an icon is tapped
 * by its drawable's name ("chat", "send", "close", "bell"); "ENTER" sends that key.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        // The legend is printed once, before anything else.
        println("""
            |In the battle the boards show '#' a ship, 'x' a hit, 'o' a miss (or a cell marked empty), '*' a sunk ship,
            |'.' water, columns A-J from the left and rows 1-10 from the top; over each, its scoreboard: each class of
            |ship, drawn as its decks, and how many are afloat. A tap may name a cell: "2:B5" taps board 2 (the second
            |player's, right) at B5, "1:B5" board 1 (the first player's, left), "1:B5x2" taps twice (turns a ship),
            |"1:A1>1:C4" drags from A1 to C4 (moves a ship); each waits until that board takes touches (your turn).
            |"*:B5" taps whichever board takes touches, "2:*" the first cell of board 2 not shot yet. A tap ending in
            |"?", as "OK?" (the "Your turn" of a won toss), is made only if it shows within 2 seconds.
            """.trimMargin())
        // Declared with var because RESTART swaps in a new run.
        var run = GameRun()
        // -Dbluetooth=join: the second device joins the game hosted here; =host: it hosts, found by a scan from here.
        // -Donline: the game server's stand-in on a free local port, the client pointed at it, and the second player.
        val server = System.getProperty("online")?.let { com.zalrovan.seabattle.stubs.GameServer().open() }
        // The server address is set before any connection is made.
        server?.let { System.setProperty("seabattle.server", it) }
        // With both -Dbluetooth and -Donline given, Bluetooth wins and no second player is made.
        val device = System.getProperty("bluetooth")?.let { com.zalrovan.seabattle.stubs.SecondDevice(run.launcher, it == "host") }
            ?: server?.let { com.zalrovan.seabattle.stubs.SecondPlayer(it) }
        var shown = ""
        // Prints only when the description has changed; it always returns false, so every wait
        // passed it runs its full time.
        val show = {
            val now = run.describe()
            if (now != shown) {
                println(now)
                shown = now
            }
            false
        }
        // Five seconds for the program to start.
        run.until(5f, show)
        // Empty entries are dropped, so stray commas and an unset -Dtaps cause no taps.
        for (tap in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> tap $tap")
            // Set to false when no tap was made, so that nothing waits for its effect.
            var settle = true
            when {
                tap == "BACK" -> run.key(com.badlogic.gdx.Input.Keys.BACK)
                tap == "ENTER" -> run.key(com.badlogic.gdx.Input.Keys.ENTER)
                // This branch must stay above the general "BT:" one, because when takes the first
                // match.
                tap == "BT:off" -> org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
                (tap.startsWith("BT:") || tap.startsWith("NET:")) && device != null -> when (tap.substringAfter(':').substringBefore('=')) {
                    "chat" -> device.chat(tap.substringAfter('='))
                    "bell" -> device.bell()
                    "pause" -> device.pause(true)
                    "resume" -> device.pause(false)
                    "hold" -> device.hold(true)
                    "play" -> device.hold(false)
                    "drop" -> (device as? com.zalrovan.seabattle.stubs.SecondDevice)?.drop()
                    "create", "join" -> (device as? com.zalrovan.seabattle.stubs.SecondPlayer)?.let { player ->
                        val (name, password) = tap.substringAfter('=').split(':').let { it[0] to it.getOrNull(1) }
                        // A name without ':' gives a null password.
                        if (tap.startsWith("NET:create")) player.create(name, password) else player.join(name, password)
                    }
                    "leave" -> (device as? com.zalrovan.seabattle.stubs.SecondPlayer)?.leave()
                    else -> println("(the second device does not know \"$tap\")")
                }
                // This refusal applies to the next permission request only.
                tap == "DENY" -> run.denyPermissions = true
                tap.startsWith("TYPE=") -> run.type(tap.removePrefix("TYPE="))
                // The old activity is finished before the new run starts; shown is kept, so an
                // unchanged screen is not printed again.
                tap == "RESTART" -> {
                    run.launcher.finish()
                    run = GameRun()
                }
                // touchBoard returns true when the text named a cell and was tapped; any other
                // text falls through.
                run.touchBoard(tap, show) -> {}
                // A board tap with no battle shown is reported rather than waited on.
                tap.matches(Regex("[12*]:.*")) && run.boards().isEmpty() -> { println("(no battle is shown)"); settle = false }
                // If the text, '?' included, is shown as it is, it is tapped as it stands by the
                // last branch.
                tap.endsWith("?") && run.find(tap) == null -> {
                    val text = tap.dropLast(1)
                    // show() runs inside the wait, so changes still print while it waits.
                    if (run.until(2f) { show(); run.find(text) != null }) run.tap(text) else { println("(nothing shows \"$text\")"); settle = false }
                }
                else -> run.tap(tap)
            }
            // Waits 5 seconds after a restart, 1 second for taps containing ':' (board, "BT:",
            // "NET:"), and 3 seconds for all others.
            if (settle) run.until(if (tap == "RESTART") 5f else if (tap.contains(':')) 1f else 3f, show)
            // Once the activity is finishing, the remaining taps are skipped.
            if (run.launcher.isFinishing) {
                println("The app has ended.")
                return
            }
        }
    }
}
