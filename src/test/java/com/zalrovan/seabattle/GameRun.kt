package com.zalrovan.seabattle

import android.os.Looper
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.stubs.GlSurface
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
        val fragment = launcher.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as AndroidFragmentApplication
        surface = GlSurface.start(fragment.graphics as AndroidGraphics, 1280, 720)
    }

    val game: SeaBattleGame2
        get() = launcher.getGame() as SeaBattleGame2

    val stage
        get() = (game.screen as BaseScreen<*>).stage

    /** One frame at about 60 per second, then the Android main thread's pending work. */
    fun frame() {
        Thread.sleep(16)
        surface.frame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs frames until [done] holds, at most [seconds]; true when it held. */
    fun until(seconds: Float = 10f, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            frame()
            if (done()) return true
        }
        return false
    }

    fun settle(seconds: Float = 1f) {
        until(seconds) { false }
    }

    /** The visible actors of the screen. */
    fun shown(): List<Actor> = if (game.screen == null) emptyList() else visible(stage.root)

    /** The visible actors of the screen, whose text is [text] (case ignored). */
    fun find(text: String): Actor? =
        shown().firstOrNull { textOf(it).equals(text, ignoreCase = true) }

    fun dialog(name: String): Dialog? =
        if (game.screen == null) null else stage.root.children.firstOrNull { it is Dialog && it.name == name && it.isVisible } as Dialog?

    /** Taps the middle of the visible actor showing [text]. */
    fun tap(text: String) {
        val actor = find(text) ?: throw IllegalStateException("Nothing shows \"$text\" on\n${describe()}")
        val point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)))
        Gdx.input.inputProcessor.touchDown(point.x.toInt(), point.y.toInt(), 0, Input.Buttons.LEFT)
        Gdx.input.inputProcessor.touchUp(point.x.toInt(), point.y.toInt(), 0, Input.Buttons.LEFT)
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
            if (actor is Dialog) text.append("\n  dialog ").append(actor.name)
            val shown = visible(actor).mapNotNull { item ->
                when {
                    item is CheckBox -> "[${if (item.isChecked) "x" else " "}] ${item.text}"
                    item is Button -> "(${textOf(item)})"
                    item is Label && item.parent !is Button -> textOf(item)
                    else -> null
                }
            }.filter { it.isNotBlank() && it != "()" }
            if (shown.isNotEmpty()) text.append("\n    ").append(shown.joinToString("  "))
        }
        return text.toString()
    }

    private fun textOf(actor: Actor): String = when (actor) {
        is TextButton -> actor.text.toString()
        is CheckBox -> actor.text.toString()
        is Label -> actor.text.toString()
        is Button -> actor.children.filterIsInstance<Label>().joinToString(" ") { it.text.toString() }
        else -> ""
    }

    private fun visible(actor: Actor): List<Actor> {
        if (!actor.isVisible) return emptyList()
        val children = (actor as? Group)?.children?.flatMap { visible(it) } ?: emptyList()
        return listOf(actor) + children
    }
}
