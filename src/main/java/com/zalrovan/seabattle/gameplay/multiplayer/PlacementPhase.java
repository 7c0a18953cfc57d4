/*
 * Runs a game in which placement is handled for the first player only before shots begin. The init
 * method opens placement with the place_ships prompt; when the first player is ready the stage
 * moves to READY_GAME or NO_READY_GAME, depending on whether both boards are valid. The random
 * start selector either gives the first player a waiting dialog whose confirmation starts their
 * turn, or hands the turn to the second player, which update converts from WAITING_SECOND_PLAYER
 * to SECOND_PLAYER_TURN. The setState method rebuilds the second player's search strategy from the
 * battlefield when that player implements one.
 */
package com.zalrovan.seabattle.gameplay.multiplayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalrovan.seabattle.ui2.BattleStage;
import com.zalrovan.seabattle.ui2.GameScreen;
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer;
import com.zalrovan.seabattle.gameplay.battle.GameplayController;
import com.zalrovan.seabattle.battle.controller.SearchShipStrategy;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.SidePanel;
import com.zalrovan.seabattle.util.ObservableState;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Random;

public final class PlacementPhase extends GameplayController {
    private final BattleStage gameStage;

    public PlacementPhase(BattleStage gameplayScreenStage) {
        super(gameplayScreenStage);
        Intrinsics.checkNotNullParameter(gameplayScreenStage, "gameplayScreenStage");
        this.gameStage = gameplayScreenStage;
    }

    // Gives the callback classes access to the stage.
    public static final BattleStage getStage(PlacementPhase phase) {
        return phase.gameStage;
    }

    @Override
    public void init() {
        this.gameStage.getStateObservable().setState(startPlacement(this.gameStage.getGame().getAssets().getI18n().get("place_ships")));
    }

    @Override
    public void setStartCallback(Function1<? super Boolean, ? extends GameScreen.GameState> callback) {
        // Picks at random who shoots first.
        final class StartStateSelector extends Lambda<GameScreen.GameState> implements Function1<Boolean, GameScreen.GameState> {
            StartStateSelector() {
                super(1);
            }

            /**
             * True gives WAITING_FIRST_PLAYER with the you_turn message and PlacementTurnCallback.
             * False gives a plain WAITING_SECOND_PLAYER with no bundle, which onNewState leaves
             * alone and update turns into SECOND_PLAYER_TURN.
             */
            public final GameScreen.GameState chooseStartState(boolean firstPlayer) {
                GameScreen.GameState startState;
                if (new Random().nextBoolean()) {
                    startState = GameScreen.GameState.WAITING_FIRST_PLAYER.withBundle(TuplesKt.to("MESSAGE", PlacementPhase.getStage(PlacementPhase.this).getGame().getAssets().getI18n().get("you_turn")), TuplesKt.to("POSITIVE_CLICK", new PlacementTurnCallback(PlacementPhase.this)));
                } else {
                    startState = GameScreen.GameState.WAITING_SECOND_PLAYER;
                }
                return startState;
            }

            @Override
            public GameScreen.GameState invoke(Boolean firstPlayer) {
                return chooseStartState(firstPlayer);
            }
        }
        super.setStartCallback(new StartStateSelector());
    }

    @Override
    public void setState(GameScreen.GameState state) {
        // Rebuilds only when the second player implements SearchShipStrategy; any other player, or
        // null, makes this call do nothing, whatever the state.
        BattlePlayer secondPlayer = this.gameStage.getSecondPlayer();
        SearchShipStrategy searchShipStrategy = null;
        if (secondPlayer instanceof SearchShipStrategy) {
            searchShipStrategy = (SearchShipStrategy) secondPlayer;
        }
        if (searchShipStrategy == null) {
            return;
        }
        searchShipStrategy.rebuildFromBattlefield();
    }

    @Override
    public void showBell(Function1<? super Actor, Unit> callback) {
    }

    @Override
    public void onNewState(GameScreen.GameState state) {
        GameScreen.GameState nextState = null;
        if (state != null) {
            switch (state) {
                case WAITING_FIRST_PLAYER:
                    // When showWaitingDialog reports true the stage moves on to WAITING.
                    if (showWaitingDialog(state)) {
                        this.gameStage.getStateObservable().setState(GameScreen.GameState.WAITING);
                        break;
                    }
                    break;
                case READY_FIRST_PLAYER:
                    SidePanel.close$default(this.gameStage.getFirstPlayerMenuWindow(), null, 1, null);
                    this.gameStage.getFirstPlayer().getOwnField().setHover(false);
                    ObservableState<GameScreen.GameState> stateObservable2 = this.gameStage.getStateObservable();
                    // Example: both boards valid gives READY_GAME, otherwise NO_READY_GAME. The
                    // first player's menu is closed and hover cleared in either case.
                    if (this.gameStage.bothBoardsValid()) {
                        nextState = GameScreen.GameState.READY_GAME;
                    } else {
                        nextState = GameScreen.GameState.NO_READY_GAME;
                    }
                    stateObservable2.setState(nextState);
                    break;
                case FIRST_PLAYER_TURN:
                case SECOND_PLAYER_TURN:
                    // Either side's turn locks the first player's ships. This covers the start
                    // where the second player shoots first and PlacementTurnCallback never runs.
                    this.gameStage.getFirstPlayer().getOwnField().setShipsLocked(true);
                    break;
            }
        }
        super.onNewState(state);
    }

    @Override
    public boolean isWaitingForInput() {
        return true;
    }

    @Override
    public void update(float delta, GameScreen.GameState state) {
        if (state != null) {
            switch (state) {
                case NO_READY_FIRST_PLAYER:
                    // The ready button's disabled flag tracks hasAnyShipPlaced(false) on the first
                    // player's own field on each update.
                    this.gameStage.getFirstPlayerMenu().setReadyDisabled(this.gameStage.getFirstPlayer().getOwnField().hasAnyShipPlaced(false));
                    break;
                case WAITING_SECOND_PLAYER:
                    // No dialog is shown for the second player: this state is replaced by
                    // SECOND_PLAYER_TURN on the first update that sees it.
                    this.gameStage.getStateObservable().setState(GameScreen.GameState.SECOND_PLAYER_TURN);
                    break;
            }
        }
        super.update(delta, state);
    }
}
