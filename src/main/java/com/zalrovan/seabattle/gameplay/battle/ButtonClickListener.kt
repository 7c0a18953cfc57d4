/*
 * Gives a table button feedback: on press it plays the click sound, runs the optional callback
 * with the table and bounces the table's scale to 1 over 0.25 s; on release it bounces the scale
 * to 1.1.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.util.SoundUtilsKt.playLooped

class ButtonClickListener(private val table: Table, private val controller: GameplayController, private val onClick: ((Actor) -> Unit)?) : ClickListener() {
    override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        val clickSound = controller.gameplayScreenStage.game.assets.sounds["sounds/click.wav"] as Sound?
        clickSound?.let { playLooped(it, if (controller.gameplayScreenStage.getPreferences().sound) controller.gameplayScreenStage.getPreferences().volume else 0f) }
        onClick?.invoke(table)
        table.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.bounce))
        // Returning super's result lets touchUp fire for this press.
        return super.touchDown(event, x, y, pointer, button)
    }

    override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
        super.touchUp(event, x, y, pointer, button)
        table.addAction(Actions.scaleTo(1.1f, 1.1f, 0.25f, Interpolation.bounce))
    }
}
