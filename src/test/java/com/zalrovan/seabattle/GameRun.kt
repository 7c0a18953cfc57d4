package com.zalrovan.seabattle

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable
import com.kotcrab.vis.ui.widget.VisTextField
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.stubs.GlSurface
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui.ShipCountTable
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.ui2.BattleStage
import com.zalrovan.seabattle.ui2.GameScreen
import java.lang.reflect.Proxy
import kotlin.math.abs
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The program as it runs on a phone: AndroidLauncher under Robolectric, its game drawn frame by frame
 * through the GL stand-in, and taps sent to the screen's input processor as the touch screen would.
 */
class GameRun {
    val launcher: AndroidLauncher
    private val surface: GlSurface

    init {
        GlSurface.loadNatives()
        launcher = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        // the phone's location is on, as a scan for Bluetooth devices needs
        shadowOf(launcher.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fragment = launcher.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as AndroidFragmentApplication
        // A 1280 by 720 surface; taps and middle() work in its screen pixels.
        surface = GlSurface.start(fragment.graphics as AndroidGraphics, 1280, 720)
    }

    val game: SeaBattleGame2
        get() = launcher.getGame() as SeaBattleGame2

    /**
     * Fails when no screen is set or it isn't a BaseScreen; shown() and dialog() check for a null
     * screen first.
     */
    val stage
        get() = (game.screen as BaseScreen<*>).stage

    /** The battle's stage, and the state of its game. */
    val battle: BattleStage
        get() = (game.screen as GameScreen).stage

    val state: GameScreen.GameState?
        get() = battle.getStateObservable().state

    /** Taps START once it shows, and waits for the main menu. */
    fun mainMenu(): GameRun {
        until { find("START") != null }
        tap("START")
        until { dialog("main_menu_dialog") != null }
        settle()
        return this
    }

    /** From the main menu to Both players > [kind] ("Bluetooth", "Online"), with short bomb flights and no sound. */
    fun bothPlayers(kind: String): GameRun {
        game.assets.preferences.bombAnimation = false
        game.assets.preferences.sound = false
        for (entry in listOf("Both players", kind)) {
            tap(entry)
            until { find("Create game") != null }
            settle()
        }
        return this
    }

    /** From the main menu, Single player with short bomb flights, the placing dialog confirmed: Ready waits. */
    fun singlePlayer(): GameRun {
        game.assets.preferences.bombAnimation = false
        tap("Single player")
        until { dialog("waiting_player_dialog") != null }
        settle()
        tap("OK")
        until { state == GameScreen.GameState.NO_READY_FIRST_PLAYER }
        settle()
        return this
    }

    /** One frame at about 60 per second, then the Android main thread's pending work. */
    fun frame() {
        // until() measures wall time, so this sleep keeps it to about 60 frames a second: ten
        // seconds give at most about 600 frames.
        Thread.sleep(16)
        surface.frame()
        // Posted Android work runs first, so a request it makes is answered in the same frame.
        shadowOf(Looper.getMainLooper()).idle()
        answerPermissions()
        answerBluetoothRequests()
    }

    /** The answer to the system's next permission request: allowed, as the user would, unless set. */
    var denyPermissions = false
    /**
     * The last request keeps being reported after it is answered; comparing by identity answers
     * each request once.
     */
    private var answered: Any? = null

    private fun answerPermissions() {
        val request = shadowOf(launcher).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        val result = if (denyPermissions) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        if (!denyPermissions) shadowOf(launcher.application).grantPermissions(*request.requestedPermissions)
        // refused once, without "Don't ask again": the system would ask again
        else request.requestedPermissions.forEach { shadowOf(launcher.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // One-shot: only the next request is refused.
        denyPermissions = false
        // Every permission asked in the request gets the same result.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /**
     * The answer to the system's requests to switch Bluetooth on and to make the phone discoverable: allowed (Bluetooth
     * is switched on, or the phone is discoverable for the 120 seconds asked), unless [denyPermissions] is set.
     */
    private fun answerBluetoothRequests() {
        // Only peeked, so a started activity of any other action stays queued.
        val request = shadowOf(launcher).peekNextStartedActivityForResult() ?: return
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        val allowed = !denyPermissions
        val result = when (request.intent.action) {
            BluetoothAdapter.ACTION_REQUEST_ENABLE -> { if (allowed) adapter.setEnabled(true); Activity.RESULT_OK }
            // For a discoverable request the result code is the granted duration in seconds, here
            // 120.
            BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE -> { if (allowed) adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE); 120 }
            else -> return
        }
        // Taken off the queue only once it is known to be a Bluetooth request.
        shadowOf(launcher).nextStartedActivityForResult
        denyPermissions = false
        // A refusal answers RESULT_CANCELED and leaves the adapter as it was.
        shadowOf(launcher).receiveResult(request.intent, if (allowed) result else Activity.RESULT_CANCELED, null)
    }

    /** Runs frames until [done] holds, at most [seconds]; true when it held. */
    fun until(seconds: Float = 10f, done: () -> Boolean): Boolean {
        // With seconds above 0, at least one frame runs before [done] is first checked.
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            frame()
            if (done()) return true
        }
        return false
    }

    fun settle(seconds: Float = 1f) {
        // Runs frames for the whole time, never stopping early, so animations and dialogs can
        // finish.
        until(seconds) { false }
    }

    /** The visible actors of the screen. */
    fun shown(): List<Actor> = if (game.screen == null) emptyList() else visible(stage.root)

    /** The visible actor of the screen whose text is [text] (case ignored); of several, the one on top (a check box, not its label). */
    fun find(text: String): Actor? {
        val found = shown().filter { textOf(it).equals(text, ignoreCase = true) }
        // Matches with no other match as an ancestor are kept, and the last is taken: visible()
        // lists parents before children, so later means drawn on top. A check box wins over its
        // own label. With no text match, an icon of that drawable name is tried.
        return found.lastOrNull { actor -> found.none { it !== actor && actor.isDescendantOf(it) } } ?: icon(text)
    }

    /** The visible icon (an image, or a button showing only an image) drawn with the skin's drawable [name]. */
    private fun icon(name: String): Actor? = shown().firstOrNull {
        // Only a BaseDrawable has a name; any other drawable never matches.
        val drawable = (it as? Image)?.drawable ?: (it as? ImageButton)?.style?.imageUp
        (drawable as? BaseDrawable)?.name == name
    }

    /**
     * Only dialogs directly on the stage root are found; a dialog nested in a group is not.
     */
    fun dialog(name: String): Dialog? =
        if (game.screen == null) null else stage.root.children.firstOrNull { it is Dialog && it.name == name && it.isVisible } as Dialog?

    /**
     * Taps the middle of the visible actor showing [text]; a label just after a button showing no text
     * (an icon, as the battle's "Ready" and "Auto place") names that button.
     */
    fun tap(text: String) {
        val found = find(text) ?: throw IllegalStateException("Nothing shows \"$text\" on\n${describe()}")
        val siblings = found.parent.children
        val before = siblings.indexOf(found, true).let { if (it > 0) siblings[it - 1] else null }
        // For example, an icon button followed by a "Ready" label gets the tap instead of the
        // label.
        val actor = if (found is Label && before is Button && textOf(before).isEmpty()) before else found
        val point = middle(actor)
        // Down then up at the same point makes a click; the coordinates are screen pixels, y from
        // the top.
        Gdx.input.inputProcessor.touchDown(point.x.toInt(), point.y.toInt(), 0, Input.Buttons.LEFT)
        Gdx.input.inputProcessor.touchUp(point.x.toInt(), point.y.toInt(), 0, Input.Buttons.LEFT)
    }

    /** The middle of [actor] on the screen. */
    private fun middle(actor: Actor): Vector2 =
        stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)))

    /** The battle's boards: the first player's (the left one), then the second player's; none off the battle. */
    fun boards(): List<Battlefield> {
        val battle = (game.screen as? GameScreen)?.stage ?: return emptyList()
        return listOf(battle.firstPlayer.ownField, battle.secondPlayer.ownField)
    }

    /** The cells of [field] as the screen shows them: rows from the top, each row from the left. */
    fun grid(field: Battlefield): List<List<Battlefield.BattleCell>> =
        field.cells.values.groupBy { it.y }.toSortedMap(reverseOrder()).values.map { row -> row.sortedBy { it.x } }

    /**
     * Groups: 1 the board (1, 2 or *); 2 the column A-J and 3 the row 1-10, both empty for *; 4
     * the tap count 2-9, empty for a single tap. "A10" reads as row 10.
     */
    private val cellTouch = Regex("([12*]):(?:([A-J])(10|[1-9])|\\*)(?:x([2-9]))?", RegexOption.IGNORE_CASE)

    /**
     * Touches the battle's boards as a finger would, [spec] naming board (1, the first player's, 2, or *,
     * whichever takes touches: the shooter's target in a game on one device), column and row (or *, the first
     * cell not shot yet) as [describe] prints them: "2:B5" taps the middle of that cell; "1:B5x2" taps it
     * twice at once (a double tap turns a ship while placing); "1:A1>1:C4" drags from A1 to C4 (moves the
     * ship there). First it runs frames, up to 30 seconds, until the boards touched take touches (a shot
     * waits for the shooter's turn; after the game is over, or when 30 seconds pass, it touches nothing), calling
     * [waiting] after each.
     * False when [spec] names no cell or the
     * battle is not shown.
     */
    fun touchBoard(spec: String, waiting: () -> Any? = {}): Boolean {
        // The return inside map leaves touchBoard itself: any end that doesn't parse makes the
        // result false.
        val ends = spec.split('>').map { cellTouch.matchEntire(it.trim()) ?: return false }
        // A drag has at most two ends and takes no tap count, so "1:A1x2>1:C4" is refused.
        if (ends.size > 2 || ends.size == 2 && ends.any { it.groupValues[4].isNotEmpty() }) return false
        val boards = boards()
        if (boards.isEmpty()) return false
        fun field(end: MatchResult) =
            if (end.groupValues[1] == "*") boards.firstOrNull { it.isTouchable } else boards[end.groupValues[1].toInt() - 1]
        // A timeout or the game's end still returns true, so callers go on; only a bad spec or a
        // missing battle give false.
        if (!until(30f) { waiting(); ends.all { field(it)?.isTouchable == true } || dialog("game_over_dialog") != null }) {
            println("(the board of \"$spec\" takes no touches in 30 seconds)")
            return true
        }
        if (dialog("game_over_dialog") != null) return true
        val cells = ends.map { end ->
            val field = field(end)!!
            // "*" takes the first cell not shot yet, in reading order. Otherwise "B5" is
            // grid[4][1]: row 5 minus 1, column 'B' minus 'A'.
            field to if (end.groupValues[2].isEmpty()) grid(field).flatten().first { !it.isChecked }
                    else grid(field)[end.groupValues[3].toInt() - 1][end.groupValues[2].uppercase()[0] - 'A']
        }
        val points = cells.map { middle(it.second) }
        val input = Gdx.input.inputProcessor
        val from = points.first()
        val to = points.last()
        // A drag moves in 10 steps with a frame after each, so the board sees the finger travel; a
        // tap moves in place once.
        val steps = if (points.size > 1) 10 else 1
        // "x2" repeats the whole down and up with no frame between, which makes a double tap.
        repeat(ends[0].groupValues[4].toIntOrNull() ?: 1) {
            input.touchDown(from.x.toInt(), from.y.toInt(), 0, Input.Buttons.LEFT)
            for (step in 1..steps) {
                val point = from.cpy().lerp(to, step.toFloat() / steps)
                input.touchDragged(point.x.toInt(), point.y.toInt(), 0)
                if (steps > 1) frame()
            }
            input.touchUp(to.x.toInt(), to.y.toInt(), 0, Input.Buttons.LEFT)
        }
        return true
    }

    /** The name [touchBoard] gives [cell] of [field], as "2:B5". */
    fun cellName(field: Battlefield, cell: Battlefield.BattleCell): String {
        val rows = grid(field)
        val row = rows.indexOfFirst { cell in it }
        // The inverse of touchBoard's naming: row index 4 and column index 1 on the second board
        // give "2:B5". A cell not on [field] gives row -1, and the lookup throws.
        return "${boards().indexOf(field) + 1}:${'A' + rows[row].indexOf(cell)}${row + 1}"
    }

    /**
     * Shoots [cell] of [field] (touching it again if a closing dialog took the touch), calling [waiting] while
     * the board takes no touches, and runs until the bomb has landed.
     */
    fun shoot(field: Battlefield, cell: Battlefield.BattleCell, waiting: () -> Any? = {}) {
        // Up to three tries, because a closing dialog can take the touch; each try waits a second
        // for the cell to show as shot. check throws only when touchBoard can't parse the name or
        // no battle is shown.
        repeat(3) { if (!cell.isChecked) check(touchBoard(cellName(field, cell), waiting)); until(1f) { cell.isChecked } }
        // Waits up to 5 s for the state to leave the turn-made and bomb-flight states, that is,
        // for the bomb to land.
        until(5f) { state.let { it != null && it != GameScreen.GameState.FIRST_PLAYER_MADE_TURN && it != GameScreen.GameState.SECOND_PLAYER_MADE_TURN && it != GameScreen.GameState.BOMB_FLY } }
    }

    private val turns = setOf(GameScreen.GameState.FIRST_PLAYER_TURN, GameScreen.GameState.SECOND_PLAYER_TURN)

    /** A game against another device or player: both fleets placed (this one auto-placed), the toss over and "Your turn" confirmed. */
    fun placeAndToss(): Boolean {
        // Order matters: confirm the waiting dialog, wait for the placing state, then tap Ready.
        if (!until { game.screen is GameScreen && dialog("waiting_player_dialog") != null }) return false
        settle()
        tap("OK")
        until { state == GameScreen.GameState.NO_READY_FIRST_PLAYER }
        settle()
        tap("Ready")
        // 20 s leaves time for the other side to place its fleet and for the toss; "Your turn"
        // shows only when this side begins.
        if (!until(20f) { state in turns || find("Your turn") != null }) return false
        if (find("Your turn") != null) {
            settle()
            tap("OK")
        }
        return until { state in turns }
    }

    /** What [actor] draws, without drawing it: the texture or region of each of its batch's draw calls, in turn. */
    fun drawn(actor: Actor): List<Any> {
        val drawn = ArrayList<Any>()
        // Every Batch method returns null; draw calls are recorded by their first argument.
        val batch = Proxy.newProxyInstance(Batch::class.java.classLoader, arrayOf(Batch::class.java)) { _, method, args ->
            if (method.name == "draw") drawn.add(args[0])
            null
        } as Batch
        actor.draw(batch, 1f)
        return drawn
    }

    /** The cells of [field] that hold a ship. */
    fun ships(field: Battlefield) = grid(field).flatten().filter { field.getShipAt(it) != null }

    /**
     * The other side gone ("connection_lost_dialog"): OK, and the game goes on against the computer, which has shot
     * back once this side has missed.
     */
    fun playsOnAgainstTheComputer(): Boolean {
        if (!until(15f) { dialog("connection_lost_dialog") != null }) return false
        settle()
        tap("OK")
        // Once the link is gone, the second player is the computer's search strategy.
        if (!until { battle.secondPlayer is com.zalrovan.seabattle.battle.controller.SearchShipStrategy && state in turns }) return false
        val own = battle.firstPlayer.ownField
        val target = battle.secondPlayer.ownField
        fun shotAt() = own.cells.values.count { it.isChecked }
        val before = shotAt()
        // Shoots only water, so this side misses and the computer gets a turn; it stops as soon as
        // one of this side's cells has been shot.
        for (cell in grid(target).flatten().filter { target.getShipAt(it) == null }) {
            if (shotAt() > before) break
            // A "Your turn" notice that shows while waiting is confirmed, so the board can take
            // the shot.
            shoot(target, cell) { if (find("Your turn") != null) tap("OK") }
            until(5f) { shotAt() > before }
        }
        return shotAt() > before
    }

    /** After [other]'s "Hello": this side reads it through the chat icon and answers "Hi", which the other reads; the chat closed. */
    fun answerChat(other: com.zalrovan.seabattle.stubs.OtherPlayer): Boolean {
        settle()
        tap("chat")
        if (!until { find("Hello") != null }) return false
        type("Hi")
        tap("send")
        if (!until { other.said.contains("reads \"Hi\"") }) return false
        tap("close")
        settle()
        return true
    }

    /** This side sinks the other player's fleet (known here by its placement): "You won!", the other has lost, OK back to the menu. */
    fun winAgainst(other: com.zalrovan.seabattle.stubs.OtherPlayer): Boolean {
        val target = battle.secondPlayer.ownField
        // Only ship cells are shot: a hit keeps the turn, so the whole fleet sinks without a miss.
        for (cell in ships(target)) shoot(target, cell) { if (find("Your turn") != null) tap("OK") }
        if (!until { find("You won!") != null } || !until { other.said.contains("has lost") }) return false
        tap("OK")
        return until { game.screen is com.zalrovan.seabattle.ui2.MenuScreen }
    }

    /** Types [text] over what the shown text field holds, as the keyboard would; nothing, to empty it. */
    fun type(text: String) {
        // The first visible text field; throws when none is shown.
        val field = shown().first { it is TextField || it is VisTextField }
        stage.keyboardFocus = field
        (field as? TextField)?.selectAll() ?: (field as VisTextField).selectAll()
        for (c in text.ifEmpty { "\b" }) Gdx.input.inputProcessor.keyTyped(c)
    }

    fun key(keycode: Int) {
        Gdx.input.inputProcessor.keyDown(keycode)
        Gdx.input.inputProcessor.keyUp(keycode)
    }

    /** The screen, then its dialogs by name with their buttons and labels by text. */
    fun describe(): String {
        val screen = game.screen ?: return "no screen"
        val text = StringBuilder(screen.javaClass.simpleName)
        for (actor in stage.root.children) {
            if (!actor.isVisible) continue
            if (actor is SidePanel && actor.name == "toast") {
                // A closed toast stays on the stage, moved off the screen.
                if (Rectangle(actor.x, actor.y, actor.width, actor.height).overlaps(Rectangle(0f, 0f, stage.width, stage.height))) {
                    text.append("\n  toast: ").append(visible(actor).filterIsInstance<Label>().map { textOf(it) }.filter { it.isNotBlank() }.joinToString("  "))
                }
                continue
            }
            if (actor is Dialog) text.append("\n  dialog ").append(actor.name)
            val shown = visible(actor).mapNotNull { item ->
                when {
                    item is CheckBox -> "[${if (item.isChecked) "x" else " "}] ${item.text}"
                    item is Button -> "(${textOf(item)})"
                    // Labels inside buttons are already printed by their button, and scoreboard
                    // labels are printed with their board.
                    item is Label && item.parent !is Button && item.firstAscendant(ShipCountTable::class.java) == null -> textOf(item)
                    else -> null
                }
            }.filter { it.isNotBlank() && it != "()" }
            if (shown.isNotEmpty()) text.append("\n    ").append(shown.joinToString("  "))
        }
        val boards = boards()
        if (boards.isNotEmpty()) {
            val scoreboards = shown().filterIsInstance<ShipCountTable>()
            // Each board takes the scoreboard whose horizontal middle is nearest its own. The
            // destructuring relies on boards() giving exactly two.
            val (left, right) = boards.mapIndexed { index, field ->
                board(index, field, scoreboards.minByOrNull { abs(middleX(it) - middleX(field)) })
            }
            // The two boards print side by side, the left padded to 32 columns; zip stops at the
            // shorter list.
            for ((line, other) in left.zip(right)) text.append("\n  ").append(line.padEnd(32)).append(other)
        }
        return text.toString()
    }

    /**
     * A board as lines: whose it is; the scoreboard over it, each class of ship drawn as its decks with
     * the count afloat; the column letters; each row, numbered from the top, a character a cell.
     */
    private fun board(index: Int, field: Battlefield, scoreboard: ShipCountTable?): List<String> {
        val rows = grid(field)
        val decks = listOf("ONE", "TWO", "THREE", "FOUR")
        val counts = scoreboard?.let { table ->
            visible(table).filterIsInstance<Label>().joinToString("  ") {
                "#".repeat(decks.indexOf(it.name.orEmpty().substringBefore('_')) + 1) + " " + textOf(it)
            }
        }
        return listOf(
            "board ${index + 1}: ${if (index == 0) "first" else "second"} player's",
            counts.orEmpty(),
            "   " + rows[0].indices.joinToString(" ") { ('A' + it).toString() }
        ) + rows.mapIndexed { number, row -> "%2d %s".format(number + 1, row.joinToString(" ") { mark(field, it).toString() }) }
    }

    /** What a cell shows: '*' a sunk ship, 'x' a hit, 'o' a miss, '#' a ship shown, '.' water (the others). */
    private fun mark(field: Battlefield, cell: Battlefield.BattleCell): Char {
        val ship = field.getShipAt(cell)
        return when {
            // A sunk ship comes before a hit, so its shot cells show '*' and not 'x'.
            ship != null && ship.isSunk() -> '*'
            cell.isChecked() -> if (ship != null) 'x' else 'o'
            // A ship shows as '#' only when both the ship and its image are visible.
            ship != null && ship.isVisible && ship.shipImage.isVisible -> '#'
            else -> '.'
        }
    }

    /**
     * The stage x of the actor's horizontal middle.
     */
    private fun middleX(actor: Actor): Float = actor.localToStageCoordinates(Vector2(actor.width / 2, 0f)).x

    private fun textOf(actor: Actor): String = when (actor) {
        is TextButton -> actor.text.toString()
        is CheckBox -> actor.text.toString()
        is Label -> actor.text.toString()
        is Button -> actor.children.filterIsInstance<Label>().joinToString(" ") { it.text.toString() }
        else -> ""
    }

    private fun visible(actor: Actor): List<Actor> {
        // A hidden actor hides its whole subtree. The list is depth first, parent before children,
        // so later entries are drawn over earlier ones.
        if (!actor.isVisible) return emptyList()
        val children = (actor as? Group)?.children?.flatMap { visible(it) } ?: emptyList()
        return listOf(actor) + children
    }
}
