/*
 * Builds the side panel's toggle action for the given stage, passing null as its second argument.
 */
package com.zalrovan.seabattle.gameplay.battle

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Stage
import com.zalrovan.seabattle.ui.SidePanel

internal object MenuActionFactory : Function2<Stage, SidePanel, Action> {
    override fun invoke(stage: Stage, menu: SidePanel): Action {
        return menu.createToggleAction(stage, null)
    }
}
