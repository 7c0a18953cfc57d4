/*
 * Handles a ship being placed on a battlefield. The work is wrapped in START and STOP events on
 * the player's own field. Drag and tap listeners are attached only for the active player.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui.ActionListener
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui.ShipActor
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer

class ShipPlacedListener(
    private val listener: ActionListener?,
    private val player: BattlePlayer
) : Battlefield.ShipListener {

    override fun onShipPlaced(ship: ShipActor) {
        // A null listener skips both events, but the listener setup still runs.
        listener?.eventAction(player.ownField, ActionListener.ActionState.START)
        if (player.isActive){
            ship.addListener(ShipActor.ShipDragListener())
            ship.addListener(ShipActor.ShipTapListener())
        }

        listener?.eventAction(player.ownField, ActionListener.ActionState.STOP)
    }
}
