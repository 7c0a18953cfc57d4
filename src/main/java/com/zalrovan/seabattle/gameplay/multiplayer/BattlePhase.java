/*
 * Drives a two-player game on one stage in which each player places a fleet in turn and then the
 * two alternate shots. State changes arrive through onNewState, which opens or closes fields and
 * menus. The update method keeps the ready buttons in sync, moves to READY_GAME once both players
 * are enabled, and opens a hand-over dialog when a turn starts without a preceding hit. Dialog
 * confirmations are small function objects that hold the phase, reach the stage through getStage,
 * and then publish the next state. The side panel built in the constructor carries the second
 * player's ready controls and is shown only while that player places ships.
 */
package com.zalrovan.seabattle.gameplay.multiplayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.zalrovan.seabattle.Navigator;
import com.zalrovan.seabattle.ui2.BattleStage;
import com.zalrovan.seabattle.ui2.GameScreen;
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer;
import com.zalrovan.seabattle.gameplay.battle.EmptyResultHandler;
import com.zalrovan.seabattle.gameplay.battle.GameplayController;
import com.zalrovan.seabattle.ui.AnimatedDialog;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.BombImage;
import com.zalrovan.seabattle.ui.DialogAnimationsKt;
import com.zalrovan.seabattle.ui.PlacementControls;
import com.zalrovan.seabattle.ui.SidePanel;
import com.zalrovan.seabattle.util.ObservableState;
import com.zalrovan.seabattle.util.WidgetFactory;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Random;

public final class BattlePhase extends GameplayController {
    private final BattleStage gameStage;
    /**
     * Left-side pinned panel holding readyPanel; shown when the second player starts placing and
     * closed once that player is ready.
     */
    private SidePanel menu;
    /**
     * Second player's placement controls, built by the stage with READY_SECOND_PLAYER as their
     * state and a vertical layout; update toggles their ready button.
     */
    private PlacementControls readyPanel;

    public BattlePhase(BattleStage gameplayScreenStage) {
        super(gameplayScreenStage);
        Intrinsics.checkNotNullParameter(gameplayScreenStage, "gameplayScreenStage");
        this.gameStage = gameplayScreenStage;
        // The ready panel must be stored before the side panel is built, because the content table
        // is filled through getReadyPanel and would otherwise receive null.
        PlacementControls createPlayerMenu = gameplayScreenStage.createPlayerMenu(gameplayScreenStage.getSecondPlayer(), GameScreen.GameState.READY_SECOND_PLAYER, PlacementControls.Orientation.VERTICAL);
        this.readyPanel = createPlayerMenu;
        // The panel docks on the left, rounds its right-top and right-bottom corners and stays
        // pinned.
        SidePanel build = new SidePanel.Builder(gameplayScreenStage.getGame().getAssets()).withSide(SidePanel.Side.LEFT).withCornerPlacement(WidgetFactory.RoundedRectBuilder.Corner.RIGHT_TOP.with(WidgetFactory.RoundedRectBuilder.Corner.RIGHT_BOTTOM)).withPinned(true).build();
        build.getContentTable().add(getReadyPanel());
        this.menu = build;
    }

    // Gives the callback classes access to the stage.
    public static final BattleStage getStage(BattlePhase phase) {
        return phase.gameStage;
    }

    public final PlacementControls getReadyPanel() {
        return this.readyPanel;
    }

    @Override
    public void init() {
        // Placement opens with the parent's startPlacement state carrying the localized prompt for
        // the first player; the second player is brought in later, from READY_FIRST_PLAYER.
        this.gameStage.getStateObservable().setState(startPlacement(this.gameStage.getGame().getAssets().getI18n().get("first_player_places_ships")));
    }

    @Override
    public void setStartCallback(Function1<? super Boolean, ? extends GameScreen.GameState> callback) {
        // Picks at random which player shoots first.
        final class StartStateSelector extends Lambda<GameScreen.GameState> implements Function1<Boolean, GameScreen.GameState> {
            StartStateSelector() {
                super(1);
            }

            /**
             * Each call draws a new random boolean: true gives the opening turn to the first
             * player, false to the second. Either way the result is a waiting state whose bundle
             * holds the localized turn message under MESSAGE and the matching turn callback under
             * POSITIVE_CLICK, so play begins behind a hand-over dialog.
             */
            public final GameScreen.GameState chooseStartState(boolean firstPlayer) {
                GameScreen.GameState startState;
                if (new Random().nextBoolean()) {
                    startState = GameScreen.GameState.WAITING_FIRST_PLAYER.withBundle(TuplesKt.to("MESSAGE", BattlePhase.getStage(BattlePhase.this).getGame().getAssets().getI18n().get("first_player_turn")), TuplesKt.to("POSITIVE_CLICK", new FirstTurnCallback(BattlePhase.this)));
                } else {
                    startState = GameScreen.GameState.WAITING_SECOND_PLAYER.withBundle(TuplesKt.to("MESSAGE", BattlePhase.getStage(BattlePhase.this).getGame().getAssets().getI18n().get("second_player_turn")), TuplesKt.to("POSITIVE_CLICK", new SecondTurnCallback(BattlePhase.this)));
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
    public void onNewState(GameScreen.GameState state) {
        BattlePlayer last;
        ObservableState<GameScreen.GameState> stateObservable;
        GameScreen.GameState state2;
        if (state != null) {
            switch (state) {
                case WAITING_FIRST_PLAYER:
                case WAITING_SECOND_PLAYER:
                    // When showWaitingDialog reports true the stage moves to WAITING; that
                    // previous state is what later stops update from reopening the dialog when the
                    // confirmed turn begins.
                    if (showWaitingDialog(state)) {
                        stateObservable = this.gameStage.getStateObservable();
                        state2 = GameScreen.GameState.WAITING;
                        stateObservable.setState(state2);
                        break;
                    }
                    break;
                case READY_FIRST_PLAYER:
                    // The first player has pressed ready: their menu closes and their own field
                    // becomes interactive with hover cleared. Then the second player gets a
                    // waiting dialog before placing.
                    SidePanel.close$default(this.gameStage.getFirstPlayerMenuWindow(), null, 1, null);
                    this.gameStage.getFirstPlayer().getOwnField().setInteractive(true);
                    this.gameStage.getFirstPlayer().getOwnField().setHover(false);
                    stateObservable = this.gameStage.getStateObservable();
                    // Confirming the hand-over dialog moves the stage to NO_READY_SECOND_PLAYER,
                    // which opens the second player's placement.
                    final class NoReadyCallback extends Lambda<Unit> implements Function0<Unit> {
                        NoReadyCallback() {
                            super(0);
                        }

                        @Override
                        public Unit invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            BattlePhase.getStage(BattlePhase.this).getStateObservable().setState(GameScreen.GameState.NO_READY_SECOND_PLAYER);
                        }
                    }
                    state2 = GameScreen.GameState.WAITING_SECOND_PLAYER.withBundle(TuplesKt.to("MESSAGE", this.gameStage.getGame().getAssets().getI18n().get("second_player_places_ships")), TuplesKt.to("POSITIVE_CLICK", new NoReadyCallback()));
                    stateObservable.setState(state2);
                    break;
                case NO_READY_FIRST_PLAYER:
                    // Only the first player's enemy field is made interactive here; their ready
                    // button is handled in update.
                    last = this.gameStage.getFirstPlayer();
                    last.getEnemyField().setInteractive(true);
                    break;
                case NO_READY_SECOND_PLAYER:
                    // The second player's own field is set non-interactive with hover and
                    // auto-placement on. The side panel with the ready controls is shown through
                    // MenuActionFactory, the first player's menu window is closed, and the second
                    // player's enemy field becomes interactive.
                    this.gameStage.getSecondPlayer().getOwnField().setInteractive(false);
                    this.gameStage.getSecondPlayer().getOwnField().setHover(true);
                    this.gameStage.getSecondPlayer().getOwnField().setAutoPlace(true);
                    SidePanel.showWith$default(this.menu, this.gameStage, null, MenuActionFactory.INSTANCE, 2, null);
                    SidePanel.close$default(this.gameStage.getFirstPlayerMenuWindow(), null, 1, null);
                    last = this.gameStage.getSecondPlayer();
                    last.getEnemyField().setInteractive(true);
                    break;
                case READY_SECOND_PLAYER:
                    // The second player is ready: their panel closes and their own field is made
                    // interactive with hover off. READY_GAME follows from update once both players
                    // are enabled.
                    SidePanel.close$default(this.menu, null, 1, null);
                    this.gameStage.getSecondPlayer().getOwnField().setInteractive(true);
                    this.gameStage.getSecondPlayer().getOwnField().setHover(false);
                    break;
            }
        }
        // The parent handles every state, null included, after the handling above.
        super.onNewState(state);
    }

    /**
     * Handler given to the game-over dialog; when invoked it null-checks its argument and asks the
     * game's navigator to show the menu.
     */
    private static final class DialogClickHandler extends Lambda<Unit> implements Function1<WidgetFactory.DialogBuilder, Unit> {
        final BattlePhase phase;

        public DialogClickHandler(BattlePhase battlePhase) {
            super(1);
            this.phase = battlePhase;
        }

        public final void onClick(WidgetFactory.DialogBuilder it) {
            Intrinsics.checkNotNullParameter(it, "it");
            Navigator.DefaultImpls.showMenu$default(BattlePhase.getStage(this.phase).getGame().getNavigator(), null, 1, null);
        }

        @Override
        public Unit invoke(WidgetFactory.DialogBuilder dialogBuilder) {
            onClick(dialogBuilder);
            return Unit.INSTANCE;
        }
    }

    @Override
    public boolean isGameOver() {
        String str;
        // The first player's fleet is checked first, so if both fleets reach zero together the
        // second player is named winner. Example: first fleet 0 and second 2 gives
        // second_player_won; 1 and 0 gives first_player_won; 1 and 2 gives null, and the method
        // returns false without touching the UI.
        if (this.gameStage.getFirstPlayer().getOwnField().countAfloatShips() == 0) {
            str = this.gameStage.getGame().getAssets().getI18n().get("second_player_won");
        } else if (this.gameStage.getSecondPlayer().getOwnField().countAfloatShips() == 0) {
            str = this.gameStage.getGame().getAssets().getI18n().get("first_player_won");
        } else {
            str = null;
        }
        if (str == null) {
            return false;
        }
        // Each call that finds a sunk fleet builds and shows a new dialog. The winner text is its
        // message and DialogClickHandler handles its result. An extra show_ships button yields a
        // NEUTRAL result with the true flag, and the dialog fades in on the stage with the stage's
        // listener.
        AnimatedDialog dialog = this.gameStage.createConfirmDialog("game_over_dialog", str, new DialogClickHandler(this), null, EmptyResultHandler.INSTANCE, 0.0f, false);
        dialog.button(new TextButton(this.gameStage.getGame().getAssets().getI18n().get("show_ships"), this.gameStage.getGame().getAssets().getSkin().get("buttons", TextButton.TextButtonStyle.class)), new AnimatedDialog.Result(AnimatedDialog.ButtonType.NEUTRAL, true));
        DialogAnimationsKt.showWithFade(dialog, this.gameStage, this.gameStage.getListener());
        return true;
    }

    @Override
    public void showBell(Function1<? super Actor, Unit> callback) {
    }

    @Override
    public boolean isWaitingForInput() {
        // Reports true in every state.
        return true;
    }

    @Override
    public void update(float delta, GameScreen.GameState state) {
        if (state != null) {
            switch (state) {
                case NO_READY_FIRST_PLAYER:
                    // The ready button's disabled flag follows hasAnyShipPlaced(false) on the
                    // first player's own field and is recomputed on every update in this state.
                    this.gameStage.getFirstPlayerMenu().setReadyDisabled(this.gameStage.getFirstPlayer().getOwnField().hasAnyShipPlaced(false));
                    break;
                case NO_READY_SECOND_PLAYER:
                    this.readyPanel.setReadyDisabled(this.gameStage.getSecondPlayer().getOwnField().hasAnyShipPlaced(false));
                    break;
                case READY_SECOND_PLAYER:
                    // The game starts only when both players report enabled; until then this check
                    // repeats on each update.
                    if (this.gameStage.getFirstPlayer().isEnabled() && this.gameStage.getSecondPlayer().isEnabled()) {
                        this.gameStage.getStateObservable().setState(GameScreen.GameState.READY_GAME);
                        break;
                    }
                    break;
                case FIRST_PLAYER_TURN:
                    // Skipped when the turn was entered from its own waiting dialog (previous
                    // state WAITING_FIRST_PLAYER or WAITING), so a confirmed turn does not open
                    // the dialog again.
                    if (this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.WAITING_FIRST_PLAYER && this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.WAITING) {
                        // The top of the bomb stack is the last shot. A HIT or DESTROY result
                        // means no hand-over dialog is needed, and a null top counts as no hit.
                        BombImage.BombCharacteristics lastBomb = (BombImage.BombCharacteristics) this.gameStage.getBombStack().peek();
                        boolean shipHit = (lastBomb == null ? null : lastBomb.getResult()) == BombImage.BombCharacteristics.CellResult.HIT;
                        if (!shipHit) {
                            BombImage.BombCharacteristics topBomb = (BombImage.BombCharacteristics) this.gameStage.getBombStack().peek();
                            shipHit = (topBomb != null ? topBomb.getResult() : null) == BombImage.BombCharacteristics.CellResult.DESTROY;
                        }
                        // After a hit or a sunk ship no turn dialog is shown, except right after loading a game.
                        if (shipHit && this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.LOAD_GAME) {
                            // Example: a DESTROY on top after any previous state other than
                            // LOAD_GAME returns here. The same bomb right after LOAD_GAME falls
                            // through and shows the dialog. The parent update still runs on this
                            // early return, as it does at the end of the method.
                            super.update(delta, state);
                            return;
                        }
                        // The enemy field is made interactive with hover off before the dialog
                        // opens, but it is only cleared of its disabled flag once the dialog is
                        // confirmed.
                        this.gameStage.getFirstPlayer().getEnemyField().setInteractive(true);
                        this.gameStage.getFirstPlayer().getEnemyField().setHover(false);
                        ObservableState<GameScreen.GameState> stateObservable = this.gameStage.getStateObservable();
                        // Confirming re-enables the first player's enemy field, locks their own
                        // ships and returns to FIRST_PLAYER_TURN. Because the previous state is
                        // then WAITING or WAITING_FIRST_PLAYER, the guard above lets it pass
                        // without another dialog.
                        final class FirstTurnConfirmation extends Lambda<Unit> implements Function0<Unit> {
                            final BattlePhase phase;

                            public FirstTurnConfirmation(BattlePhase battlePhase) {
                                super(0);
                                this.phase = battlePhase;
                            }

                            @Override
                            public Unit invoke() {
                                onConfirm();
                                return Unit.INSTANCE;
                            }

                            public final void onConfirm() {
                                BattlePhase.getStage(this.phase).getFirstPlayer().getEnemyField().setDisabled(false);
                                BattlePhase.getStage(this.phase).getFirstPlayer().getOwnField().setShipsLocked(true);
                                BattlePhase.getStage(this.phase).getStateObservable().setState(GameScreen.GameState.FIRST_PLAYER_TURN);
                            }
                        }
                        stateObservable.setState(GameScreen.GameState.WAITING_FIRST_PLAYER.withBundle(TuplesKt.to("MESSAGE", this.gameStage.getGame().getAssets().getI18n().get("first_player_turn")), TuplesKt.to("POSITIVE_CLICK", new FirstTurnConfirmation(this))));
                        break;
                    }
                    break;
                case SECOND_PLAYER_TURN:
                    // Same as the first player's branch, for the second player: the same
                    // previous-state guard, the same bomb check, and SecondTurnConfirmation in
                    // place of the first-player confirmation.
                    if (this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.WAITING_SECOND_PLAYER && this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.WAITING) {
                        BombImage.BombCharacteristics lastBomb = (BombImage.BombCharacteristics) this.gameStage.getBombStack().peek();
                        boolean shipHit = (lastBomb == null ? null : lastBomb.getResult()) == BombImage.BombCharacteristics.CellResult.HIT;
                        if (!shipHit) {
                            BombImage.BombCharacteristics topBomb = (BombImage.BombCharacteristics) this.gameStage.getBombStack().peek();
                            shipHit = (topBomb != null ? topBomb.getResult() : null) == BombImage.BombCharacteristics.CellResult.DESTROY;
                        }
                        // After a hit or a sunk ship no turn dialog is shown, except right after loading a game.
                        if (shipHit && this.gameStage.getStateObservable().getPreviousState() != GameScreen.GameState.LOAD_GAME) {
                            super.update(delta, state);
                            return;
                        }
                        this.gameStage.getSecondPlayer().getEnemyField().setInteractive(true);
                        this.gameStage.getSecondPlayer().getEnemyField().setHover(false);
                        ObservableState<GameScreen.GameState> stateObservable2 = this.gameStage.getStateObservable();
                        final class SecondTurnConfirmation extends Lambda<Unit> implements Function0<Unit> {
                            final BattlePhase phase;

                            public SecondTurnConfirmation(BattlePhase battlePhase) {
                                super(0);
                                this.phase = battlePhase;
                            }

                            @Override
                            public Unit invoke() {
                                onConfirm();
                                return Unit.INSTANCE;
                            }

                            public final void onConfirm() {
                                BattlePhase.getStage(this.phase).getSecondPlayer().getEnemyField().setDisabled(false);
                                BattlePhase.getStage(this.phase).getSecondPlayer().getOwnField().setShipsLocked(true);
                                BattlePhase.getStage(this.phase).getStateObservable().setState(GameScreen.GameState.SECOND_PLAYER_TURN);
                            }
                        }
                        stateObservable2.setState(GameScreen.GameState.WAITING_SECOND_PLAYER.withBundle(TuplesKt.to("MESSAGE", this.gameStage.getGame().getAssets().getI18n().get("second_player_turn")), TuplesKt.to("POSITIVE_CLICK", new SecondTurnConfirmation(this))));
                        break;
                    }
                    break;
            }
        }
        super.update(delta, state);
    }

    @Override
    public void setState(GameScreen.GameState state) {
    }
}
