/*
 * Runs a two-device Bluetooth match on top of GameplayController. init registers a callback on the
 * game's BluetoothManager, shows a waiting toast and starts ship placement. Events queued during a
 * frame are encoded with ByteCodec and sent together in afterUpdate, while received bytes go to
 * handleIncomingData. update and onNewState move the shared state observable from placement
 * through readiness to turns, and both then call the superclass. The start callback tosses a
 * random first turn and can send the peer its role in a TossMessage.
 */
package com.zalrovan.seabattle.gameplay.multiplayer

import com.zalrovan.seabattle.BattleRules
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.ui2.BattleStage
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.gameplay.battle.GameplayController
import com.zalrovan.seabattle.ui2.Menu.findMenu
import com.zalrovan.seabattle.ui2.Menu.showToast
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.SidePanel
import timber.log.Timber
import java.util.Random

class BluetoothModeHandler(gameplayScreenStage: BattleStage) : GameplayController(gameplayScreenStage) {

    /**
     * Stores the stage so the listener, callbacks and chooseFirstTurn (through host.stage) can
     * reach it.
     */
    private val stage = gameplayScreenStage

    override fun isWaitingForInput(): Boolean {
        // Only the host reports that it is waiting for input. Without a Bluetooth manager the
        // answer is false.
        stage.game().bluetoothManager?.let { return it.isHost }
        return false
    }

    override fun init() {
        // Routes disconnects and incoming bytes to this handler. If there is no manager, nothing
        // is registered.
        stage.game().bluetoothManager?.addEventCallback(listener)
        showToast(stage, stage.game().assets, stage.game().assets.i18n["waiting_player"], -1.0f, "toast") {}
        stage.getStateObservable().state = startPlacement(stage.game().assets.i18n["place_ships"])
        stage.chatModalFlowableWindow.show(stage, null)
        stage.updateChatNotification(false)
    }

    override fun exit() {
        super.exit()
        // TODO: Why here?
        stage.game().bluetoothManager?.stop()
    }

    override fun afterUpdate() {
        // Encodes a snapshot of this frame's events as one message. If encode returns null nothing
        // is sent, but the queue is still cleared below, so events are never sent twice.
        ByteCodec.encode(events.toList())?.let {
            stage.game().bluetoothManager?.sendBytes(it)
        }
        events.clear()
    }

    /**
     * Most callbacks only log. Errors also show a toast that uses the message as an i18n key,
     * disconnects go to onConnectionLost, and received bytes go to handleIncomingData with their
     * length.
     */
    private val listener: BluetoothManager.BluetoothEventCallback = object : BluetoothManager.BluetoothEventCallback {

        override fun onDiscoveryFinished() {
            Timber.d("Server")
        }

        override fun onError(message: String) {
            Timber.d(message)
            showToast(stage, stage.game().assets, stage.game().assets.i18n[message], 2.0f, "toast") {}
        }

        override fun onDeviceConnected(deviceName: String) {
            Timber.d(deviceName)
        }

        override fun onDisconnected() {
            onConnectionLost()
        }

        override fun onDataReceived(buffer: ByteArray, length: Int) {
            handleIncomingData(buffer, length)
        }

        override fun onDataSent(buffer: ByteArray) {
        }

        override fun onStateChanged(newState: Int) {
            Timber.d("$newState")
        }
    }

    override fun update(delta: Float, state: GameScreen.GameState?) {
        when (state) {
            GameScreen.GameState.READY_SECOND_PLAYER -> {
                // When both players are enabled the game moves to READY_GAME. If the local first
                // player is no longer enabled, the observable reverts to its previous state.
                if (stage.firstPlayer.isEnabled && stage.secondPlayer.isEnabled) {
                    stage.getStateObservable().state = GameScreen.GameState.READY_GAME
                } else if (!stage.firstPlayer.isEnabled) {
                    stage.getStateObservable().revertState()
                }
            }
            GameScreen.GameState.NO_READY_FIRST_PLAYER -> {
                // Runs every frame, so the ready button follows hasAnyShipPlaced(false) as ships
                // are placed or removed.
                stage.firstPlayerMenu.setReadyDisabled(stage.firstPlayer.ownField.hasAnyShipPlaced(false))
            }
            GameScreen.GameState.WAITING_SECOND_PLAYER -> {
                // The state stays here until the peer's player is enabled as well.
                if (stage.firstPlayer.isEnabled && stage.secondPlayer.isEnabled) {
                    stage.getStateObservable().state = GameScreen.GameState.READY_GAME
                }
            }
            else -> {}
        } // else consume all
        super.update(delta, state)
    }

    override fun onNewState(state: GameScreen.GameState?) {
        when (state) {
            GameScreen.GameState.WAITING_FIRST_PLAYER -> {
                // Moves to WAITING only when showWaitingDialog returns true.
                if (showWaitingDialog(state)) {
                    stage.getStateObservable().state = GameScreen.GameState.WAITING
                }
            }
            GameScreen.GameState.READY_FIRST_PLAYER -> {
                // TODO: Move all this logic in the host player
                // Lock the first player's menu
                stage.firstPlayerMenuWindow.close(null)

                stage.firstPlayer.ownField.let {
                    it.setAutoPlace(false)
                    it.setHover(false)
                }
                // disable place ships listener and change state
                stage.clearBattleFieldListeners(stage.firstPlayer.ownField)
                // Queues the local fleet's ship characteristics, which afterUpdate sends to the
                // peer in its next batch.
                sendEvents(*stage.firstPlayer.ownField.shipCharacteristics.toTypedArray())
                stage.getStateObservable().state = GameScreen.GameState.WAITING_SECOND_PLAYER
            }
            GameScreen.GameState.READY_SECOND_PLAYER -> {
                findMenu(stage, SidePanel.State.CLOSE, null, "toast")
            }
            GameScreen.GameState.FIRST_PLAYER_MADE_TURN -> {
                // Sends the local shot's result and cell to the peer tagged with SECOND_PLAYER.
                // Nothing is sent when bomb or its characteristics is null.
                bomb?.bombCharacteristics?.also {
                    sendEvents(
                        BombImage.BombCharacteristics(
                            BattleRules.UserRole.SECOND_PLAYER,
                            it.result,
                            it.indexX,
                            it.indexY
                        )
                    )
                }
            }
            GameScreen.GameState.SECOND_PLAYER_TURN -> {
                // The enemy field stays disabled during the other player's turn. The positive
                // click built in chooseFirstTurn enables it again.
                stage.firstPlayer.enemyField.setDisabled(true)
            }
            else -> {}
        } // else consume all
        super.onNewState(state)
    }

    override fun setState(state: GameScreen.GameState?) {
    }

    private fun chooseFirstTurn(host: BluetoothModeHandler, firstPlayerStarts: Boolean): GameScreen.GameState {
        // When the first player starts, this returns WAITING_FIRST_PLAYER with a message and a
        // click action. The action locks own ships, enables the enemy field and switches to
        // FIRST_PLAYER_TURN. Otherwise it returns SECOND_PLAYER_TURN.
        return if (firstPlayerStarts) GameScreen.GameState.WAITING_FIRST_PLAYER.withBundle(
            "MESSAGE" to host.stage.game().assets.i18n["you_turn"],
            "POSITIVE_CLICK" to {
                // TODO: Refactor
                host.stage.firstPlayer.ownField.setShipsLocked(true)
                host.stage.firstPlayer.enemyField.setDisabled(false)
                host.stage.getStateObservable().state = GameScreen.GameState.FIRST_PLAYER_TURN
            }
        )
        else GameScreen.GameState.SECOND_PLAYER_TURN
    }

    override fun setStartCallback(callback: ((Boolean) -> GameScreen.GameState?)?) {
        // The host tosses for the first turn and tells the other player its role
        super.setStartCallback { shouldSend ->
            val state = chooseFirstTurn(this, Random().nextBoolean())
            if (shouldSend) {
                // The peer is told the opposite role. For example, a toss of true gives
                // WAITING_FIRST_PLAYER locally, so the peer receives SECOND_PLAYER.
                val role =
                    if (state == GameScreen.GameState.WAITING_FIRST_PLAYER) BattleRules.UserRole.SECOND_PLAYER
                    else BattleRules.UserRole.FIRST_PLAYER
                sendEvents(TossMessage.TossData(role, true))
            }
            // The chosen state goes back to the superclass whether or not the toss was sent.
            return@setStartCallback state
        }
    }
}
