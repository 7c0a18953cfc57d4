package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.util.Assets

/**
 * Invoking it asks the menu stage to check requirements, passing 2 and a new
 * PermissionStateHandler that sets the scan button and discovery from the result.
 */
internal class ScanRetryAction(
    private val stage: MenuStage,
    private val screen: MenuScreen,
    private val button: TextButton,
    private val assets: Assets
) : Function0<Unit> {

    fun retryScan() {
        stage.checkRequirements(
            2,
            PermissionStateHandler(screen, stage, button, assets)
        )
    }

    override fun invoke() : Unit = retryScan()
}
