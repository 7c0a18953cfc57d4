/*
 * Calls menuStage.onBackPressed on Escape or Back unless the stage's input is locked, then returns
 * ClickListener's default keyDown result.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

class MenuBackKeyListener(
        private val menuStage: MenuStage
) : ClickListener() {

    override fun keyDown(event: InputEvent?, keycode: Int): Boolean {
        // The event's keyCode is read, not the keycode parameter, so a null event never counts.
        val isGestureHistoryTriggered = event?.keyCode == Input.Keys.ESCAPE
                || event?.keyCode == Input.Keys.BACK

        if (isGestureHistoryTriggered && !menuStage.isInputLocked) {
            menuStage.onBackPressed()
        }

        return super.keyDown(event, keycode)
    }
}
