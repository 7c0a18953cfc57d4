/*
 * Calls popDialog on the menu screen's dialog stack with menuStage and its listener.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage

class ShowDialogCallback(
    private val menuScreen: MenuScreen,
    private val menuStage: MenuStage
) : () -> Unit {

    override operator fun invoke() {
        menuScreen.dialogStack.popDialog(menuStage, listener = menuStage.listener)
    }
}
