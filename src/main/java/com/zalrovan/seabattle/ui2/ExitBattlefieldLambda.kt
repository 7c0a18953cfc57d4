/*
 * A dialog handler that asks the current mode handler, if any, to exit, then reports a
 * normal_exit_from_battlefield event to the platform's event handler when one exists.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.bluetooth.events.EventHandler
import com.zalrovan.seabattle.util.WidgetFactory

internal class ExitBattlefieldLambda(private val stage: BattleStage) : ( WidgetFactory.DialogBuilder ) -> Unit {

    override fun invoke(builder: WidgetFactory.DialogBuilder) = handleResult(builder)

    fun handleResult(it: WidgetFactory.DialogBuilder) {
        stage.modeHandler?.exit()
        stage.game.platform?.eventHandler()?.handle(EventHandler.EventBase("normal_exit_from_battlefield", null))
    }
}
