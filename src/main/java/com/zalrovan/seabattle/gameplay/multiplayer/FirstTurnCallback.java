/*
 * Function object that BattlePhase's random start selector attaches under POSITIVE_CLICK when the
 * first player opens; invoking it delegates to onConfirm and returns Unit.
 */
package com.zalrovan.seabattle.gameplay.multiplayer;

import com.zalrovan.seabattle.ui2.GameScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Starts the first player's turn once the waiting dialog is confirmed.
final class FirstTurnCallback extends Lambda<Unit> implements Function0<Unit> {
    final BattlePhase phase;

    FirstTurnCallback(BattlePhase phase) {
        super(0);
        this.phase = phase;
    }

    @Override
    public Unit invoke() {
        onConfirm();
        return Unit.INSTANCE;
    }

    /**
     * Both field flags are set before FIRST_PLAYER_TURN is published, so the turn begins with the
     * own fleet locked and the enemy grid enabled.
     */
    public final void onConfirm() {
        BattlePhase.getStage(this.phase).getFirstPlayer().getOwnField().setShipsLocked(true);
        BattlePhase.getStage(this.phase).getFirstPlayer().getEnemyField().setDisabled(false);
        BattlePhase.getStage(this.phase).getStateObservable().setState(GameScreen.GameState.FIRST_PLAYER_TURN);
    }
}
