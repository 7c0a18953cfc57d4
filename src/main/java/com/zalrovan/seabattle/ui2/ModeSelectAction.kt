/*
 * Invoking it navigates with "mode_key" mapped to MULTIPLAYER_ON_DEVICE and then disposes the menu
 * stage, so the stage must not be used afterwards.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.SeaBattleGame.GameMode
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

internal class ModeSelectAction(
    private val screen: MenuScreen,
    private val stage: MenuStage
) : Function0<Unit> {

    fun selectDeviceMode() {
        screen.game.navigator.navigate(
            mapOf(
                "mode_key" to GameMode.MULTIPLAYER_ON_DEVICE
            )
        )
        stage.dispose()
    }

    override fun invoke() : Unit = selectDeviceMode()
}
