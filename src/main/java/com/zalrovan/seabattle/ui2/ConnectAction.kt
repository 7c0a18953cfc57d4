/*
 * Invoking it asks the platform for location permission asynchronously and hands the answer to a
 * new ConnectToggleListener, which opens the device dialog when permission is granted; with no
 * platform nothing happens.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.gameplay.battle.GameStage
import com.zalrovan.seabattle.util.Assets

internal class ConnectAction(
    private val screen: MenuScreen,
    private val stage: MenuStage,
    private val gameStage: GameStage,
    private val assets: Assets
) : Function0<Unit> {

    fun connect() {
        screen.game.platform?.requestLocationPermissionAsync(ConnectToggleListener(stage, gameStage, assets, screen))
    }

    override fun invoke() : Unit = connect()
}
