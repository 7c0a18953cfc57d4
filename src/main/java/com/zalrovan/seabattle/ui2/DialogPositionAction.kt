/*
 * Closes the topmost dialog by popping the screen's dialog stack on the menu stage each time it is
 * invoked.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

internal class DialogPositionAction(private val menuScreen: MenuScreen, private val menuStage: MenuStage) : () -> Unit {

    override fun invoke() {
        DialogStackKt.popDialog(menuScreen.getDialogStack(), menuStage, menuStage.listener)
    }

}
