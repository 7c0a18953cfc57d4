package com.zalrovan.seabattle.gameplay.multiplayer

import com.zalrovan.seabattle.BattleRules
import com.zalrovan.seabattle.bluetooth.codec.ByteCodec
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.ui2.BattleStage
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.gameplay.battle.GameplayController
import com.zalrovan.seabattle.gameplay.setMenuState
import com.zalrovan.seabattle.gameplay.showMessage
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.SillyMenu
import timber.log.Timber
import java.util.Random

class HostGameState(gameplayScreenStage: BattleStage) : GameplayController(gameplayScreenStage) {

    private val stage = gameplayScreenStage

    override fun isWaitingForInput(): Boolean {
        stage.game().bluetoothManager?.let { return it.isConnected }
        return false
    }

    override fun init() {
        stage.game().bluetoothManager?.addEventCallback(listener)
        stage.showMessage(stage.game().assets, stage.game().assets.i18n["waiting_player"], -1.0f)
        stage.stateObservable.state = startPlacement(stage.game().assets.i18n["place_ships"])
        stage.chatModalWindow.addTo(stage)
        stage.updateChatNotification(false)
    }

    override fun exit() {
        super.exit()
        // TODO: Why here?
        stage.game().bluetoothManager?.startDiscovery()
    }

    override fun onSetup() {
        ByteCodec.encode(events.toList())?.let {
            stage.game().bluetoothManager?.sendBytes(it)
        }
        events.clear()
    }

    private val listener: BluetoothManager.BluetoothEventCallback = object : BluetoothManager.BluetoothEventCallback {

        override fun onDiscoveryFinished() {
            Timber.d("Server")
        }

        override fun onError(message: String) {
            Timber.d(message)
            stage.showMessage(stage.game().assets, stage.game().assets.i18n[message], 2.0f)
        }

        override fun onDeviceConnected(deviceName: String) {
            Timber.d(deviceName)
        }

        override fun onDisconnected() {
            onConnectionLost()
        }

        override fun onDataReceived(buffer: ByteArray, length: Int) {
            onPacketReceived(buffer, length)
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
                if (stage.firstPlayer.isReady && stage.secondPlayer.isReady) {
                    stage.stateObservable.state = GameScreen.GameState.READY_GAME
                } else if (!stage.firstPlayer.isReady) {
                    stage.stateObservable.revertState()
                }
            }
            GameScreen.GameState.NO_READY_FIRST_PLAYER -> {
                stage.firstPlayerPanel.show(stage.firstPlayer.battleField.reset2())
            }
            GameScreen.GameState.WAITING_SECOND_PLAYER -> {
                if (stage.firstPlayer.isReady && stage.secondPlayer.isReady) {
                    stage.stateObservable.state = GameScreen.GameState.READY_GAME
                }
            }
        } // else consume all
        super.update(delta, state)
    }

    override fun onNewState(state: GameScreen.GameState?) {
        when (state) {
            GameScreen.GameState.WAITING_FIRST_PLAYER -> {
                if (showWaitingDialog(state)) {
                    stage.stateObservable.state = GameScreen.GameState.WAITING
                }
            }
            GameScreen.GameState.READY_FIRST_PLAYER -> {
                // TODO: Move all this logic in the host player
                // Lock the first player's menu
                stage.firstPlayerMenu.lock()

                stage.firstPlayer.battleField.let {
                    it.autoPlace = false
                    it.hover = false
                }
                // disable place ships listener and change state
                stage.clearBattleFieldListeners(stage.firstPlayer.battleField)
                sendEvents(*stage.firstPlayer.battleField.shipCharacteristics.toTypedArray())
                stage.stateObservable.state = GameScreen.GameState.WAITING_SECOND_PLAYER
            }
            GameScreen.GameState.READY_SECOND_PLAYER -> {
                stage.setMenuState(SillyMenu.State.CLOSE)
            }
            GameScreen.GameState.FIRST_PLAYER_MADE_TURN -> {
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
                stage.firstPlayer.actionButton.isDisabled = true
            }
        } // else consume all
        super.onNewState(state)
    }

    override fun onStateExit(state: GameScreen.GameState?) {
    }

    private fun chooseFirstTurn(host: HostGameState, firstPlayerStarts: Boolean): GameScreen.GameState {
        return if (firstPlayerStarts) GameScreen.GameState.WAITING_FIRST_PLAYER.withArgs(
            "MESSAGE" to host.stage.game().assets.i18n["you_turn"],
            "POSITIVE_CLICK" to {
                // TODO: Refactor
                host.stage.firstPlayer.battleField.shipsLocked = true
                host.stage.firstPlayer.actionButton.isDisabled = false
                host.stage.stateObservable.state = GameScreen.GameState.FIRST_PLAYER_TURN
            }
        )
        else GameScreen.GameState.SECOND_PLAYER_TURN
    }

    override fun setStartCallback(callback: ((Boolean) -> GameScreen.GameState?)?) {
        // The host tosses for the first turn and tells the other player its role
        super.setStartCallback { shouldSend ->
            val state = chooseFirstTurn(this, Random().nextBoolean())
            if (shouldSend) {
                val role =
                    if (state == GameScreen.GameState.WAITING_FIRST_PLAYER) BattleRules.UserRole.SECOND_PLAYER
                    else BattleRules.UserRole.FIRST_PLAYER
                sendEvents(TossMessage.TossData(role, true))
            }
            return@setStartCallback state
        }
    }
}
