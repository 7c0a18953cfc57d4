/*
 * Battle screen that builds two BattlePlayer objects for the chosen game mode, hands them with a
 * fixed fleet rule set to a new BattleStage, and clears, acts and draws that stage each frame. The
 * stage is also the input processor, and a BackKeyListener on it maps back keys to closing the
 * chat or pausing. show and hide tell the platform whether the battle screen is visible, and hide
 * also increments the ReviewPrompt counter. GameState lists the phases of a match, each constant
 * carrying one reusable map of extra data.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.FPSLogger;
import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.Platform;
import com.zalrovan.seabattle.SeaBattleGame;
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager;
import com.zalrovan.seabattle.bluetooth.review.ReviewPrompt;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.gameplay.battle.BaseScreen;
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer;
import com.zalrovan.seabattle.battle.controller.BluetoothBattleController;
import com.zalrovan.seabattle.battle.controller.SearchShipStrategy;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameScreen extends BaseScreen<BattleStage> {
    private FPSLogger fpsLogger;
    private final BattleRules config;

    @Override
    public InputProcessor createInputProcessor() {
        return getStage();
    }

    @Override
    public void dispose() {
        super.dispose();
        Platform platform = getGame().getPlatform();
        if (platform != null) {
            // The flag is cleared here as well as in hide, so it ends false even if dispose runs
            // without a prior hide.
            platform.setBattleScreenShown(false);
        }
    }

    @Override
    public void hide() {
        super.hide();
        Platform platform = getGame().getPlatform();
        if (platform != null) {
            platform.setBattleScreenShown(false);
        }

        platform = getGame().getPlatform();
        if (platform != null) {
            ReviewPrompt reviewPrompt = platform.getReviewPrompt();
            if (reviewPrompt != null) {
                // Mask 1 forces toReset false, so each hide adds one to the stored review count.
                ReviewPrompt.tickStart$default(reviewPrompt, false, 1, null);
            }
        }

    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl20.glClear(16384);
        // The camera is updated before act and draw so this frame renders with its current
        // matrices.
        getStage().getCamera().update();
        // Uses Gdx.graphics.getDeltaTime rather than the delta parameter.
        getStage().act(Gdx.graphics.getDeltaTime());
        getStage().draw();
        FPSLogger logger = this.fpsLogger;
        if (logger != null) {
            logger.log();
        }

    }

    @Override
    public void resize(int width, int height) {
        // fitViewport runs before the viewport update; the true argument recenters the camera for
        // the new size.
        getStage().fitViewport();
        getStage().getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        super.show();
        Platform platform = getGame().getPlatform();
        if (platform != null) {
            platform.setBattleScreenShown(true);
        }

    }

    /**
     * Both fields use the same rules and assets; in each mode the first player gets (secondField,
     * firstField) and the second player (firstField, secondField), so each player's own field is
     * the other's enemy field.
     */
    private final BattlePlayer[] createPlayers(SeaBattleGame.GameMode mode) {
        Battlefield firstField = new Battlefield(this.config, getGame().getAssets());
        Battlefield secondField = new Battlefield(this.config, getGame().getAssets());
        BattlePlayer[] players;
        switch (mode) {
            case SINGLE: {
                players = new BattlePlayer[2];
                BattleRules.UserRole role = BattleRules.UserRole.FIRST_PLAYER;
                players[0] = new SinglePlayer(secondField, firstField, role);
                players[1] = new SearchShipStrategy(firstField, secondField, BattleRules.UserRole.SECOND_PLAYER);
                break;
            }
            case MULTIPLAYER_BY_BLUETOOTH: {
                players = new BattlePlayer[2];
                BattleRules.UserRole role = BattleRules.UserRole.FIRST_PLAYER;
                players[0] = new BluetoothHostPlayer(secondField, firstField, role);
                role = BattleRules.UserRole.SECOND_PLAYER;
                // Anonymous Bluetooth opponent that reports isActive false and, in its
                // initializer, registers itself for Bluetooth events; with no manager,
                // registration is skipped.
                players[1] = new BluetoothBattleController(firstField, secondField, role) {
                    @Override
                    public boolean isActive() {
                        return false;
                    }

                    {
                        BluetoothManager bluetoothManager = GameScreen.this.getGame().getBluetoothManager();
                        if (bluetoothManager != null) {
                            bluetoothManager.addEventCallback(this);
                        }

                    }
                };
                break;
            }
            case MULTIPLAYER_ONLINE: {
                players = new BattlePlayer[2];
                BattleRules.UserRole role = BattleRules.UserRole.FIRST_PLAYER;
                players[0] = new OnlineHostPlayer(secondField, firstField, role);
                role = BattleRules.UserRole.SECOND_PLAYER;
                players[1] = new OnlineGuestPlayer(firstField, secondField, role);
                break;
            }
            case MULTIPLAYER_ON_DEVICE: {
                players = new BattlePlayer[2];
                BattleRules.UserRole role = BattleRules.UserRole.FIRST_PLAYER;
                players[0] = new DevicePlayerOne(secondField, firstField, role);
                role = BattleRules.UserRole.SECOND_PLAYER;
                players[1] = new DevicePlayerTwo(firstField, secondField, role);
                break;
            }
            default:
                // Reached for a mode with no case above; a null mode throws NullPointerException
                // at the switch instead.
                throw new NoWhenBranchMatchedException();
        }

        return players;
    }

    public GameScreen(final SeaBattleGame game, final SeaBattleGame.GameMode mode) {
        super(game);
        // Fleet of one four-deck, two three-deck, three two-deck and four one-deck ships, ten in
        // all.
        this.config = new BattleRules(MapsKt.mapOf(TuplesKt.to(BattleRules.ShipClass.FOUR_DECK, 1), TuplesKt.to(BattleRules.ShipClass.THREE_DECK, 2), TuplesKt.to(BattleRules.ShipClass.TWO_DECK, 3), TuplesKt.to(BattleRules.ShipClass.ONE_DECK, 4)), null, 55.0F, 2, null);
        BattlePlayer[] players = this.createPlayers(mode);
        BattlePlayer playerOne = players[0];
        BattlePlayer playerTwo = players[1];
        BattleStage stage = new BattleStage(game, this.config, playerOne, playerTwo, mode);
        // The listener needs the stage for its input lock, dialog stack and pause, and this screen
        // to search its stage root for the chat dialog.
        stage.addListener(new BackKeyListener(stage, this));
        setStage(stage);
    }

    public enum GameState {
        WAITING_FIRST_PLAYER,
        NO_READY_FIRST_PLAYER,
        READY_FIRST_PLAYER,
        WAITING_SECOND_PLAYER,
        NO_READY_SECOND_PLAYER,
        READY_SECOND_PLAYER,
        NO_READY_GAME,
        READY_GAME,
        START_GAME,
        PAUSE_GAME,
        FIRST_PLAYER_TURN,
        FIRST_PLAYER_MADE_TURN,
        SECOND_PLAYER_TURN,
        SECOND_PLAYER_MADE_TURN,
        BOMB_FLY,
        SHOW_RESULT,
        GAME_OVER,
        WAITING,
        LOAD_GAME,
        SAVE_GAME;

        /**
         * Each enum constant is a single shared instance, so this map is shared by every holder of
         * that state and withBundle changes it for all of them.
         */
        private Map<String, Object> mutableBundle = new LinkedHashMap<>();
        /**
         * Same map object as mutableBundle, so getBundle shows changes made by withBundle.
         */
        private final Map<String, Object> bundle = mutableBundle;

        public final Map<String, Object> getBundle() {
            return this.bundle;
        }

        public final GameState withBundle(Pair<String, ? extends Object>... bundle) {
            // An empty call keeps the old bundle; a non-empty one clears it first, so
            // READY_GAME.withBundle(to("a", 1)) then withBundle(to("b", 2)) leaves only b.
            boolean empty = bundle.length == 0;
            if (!empty) {
                this.mutableBundle.clear();
            }

            for (Pair<String, ? extends Object> pair : bundle) {
                String key = pair.getFirst();
                Object value = pair.getSecond();
                // For duplicate keys within one call, the later pair wins.
                this.mutableBundle.put(key, value);
            }

            // Returns the same constant, so the call can be used inline wherever a GameState is
            // expected.
            return this;
        }
    }
}
