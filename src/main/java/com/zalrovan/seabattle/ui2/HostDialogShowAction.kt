/*
 * Invoking it pops the top dialog off the screen's dialog stack through the DialogStackKt helper,
 * with the menu stage and its listener.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

internal class HostDialogShowAction(
    private val screen: MenuScreen,
    private val stage: MenuStage
) : Function0<Unit> {

    fun showDialog() {
        DialogStackKt.popDialog(screen.getDialogStack(),
           stage, stage.listener)
    }

    override fun invoke() : Unit = showDialog()
}
