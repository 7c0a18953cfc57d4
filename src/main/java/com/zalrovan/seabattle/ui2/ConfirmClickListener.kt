/*
 * On click, attaches the player's listeners to the stage with an ActorStateListener bound to the
 * placement controls, then refreshes the ship states on the player's own field.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer
import com.zalrovan.seabattle.ui.PlacementControls

class ConfirmClickListener(
    private val battleStage: BattleStage,
    private val player: BattlePlayer,
    private val placementControls: PlacementControls
) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        battleStage.addPlayerListeners(ActorStateListener(placementControls), player)
        player.getOwnField().refreshShipStates()
    }
}
