/*
 * Runs an online match through the first room of a shared server client, on top of the base
 * gameplay controller. init registers a connection listener and a room command listener, then
 * starts ship placement. onNewState and the per-frame update move the game between the waiting,
 * ready and turn states, and they queue outgoing events with sendEvents. afterUpdate encodes the
 * queued events with ByteCodec, passes them to the first room and clears the queue. Incoming
 * commands from the other player in the room are filtered in commandListener and handed to
 * handleIncomingData.
 */
package com.zalrovan.seabattle.gameplay.multiplayer

import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.bluetooth.online.ServerClient
import com.zalrovan.seabattle.bluetooth.online.ServerMessage
import com.zalrovan.seabattle.bluetooth.online.ServerClientKt.firstRoom
import com.zalrovan.seabattle.ui2.BattleStage
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.gameplay.battle.GameplayController
import com.zalrovan.seabattle.BattleRules.UserRole
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.ui2.Menu.findMenu
import com.zalrovan.seabattle.ui2.Menu.showToast
import timber.log.Timber
import e.a.a.i_2
import e.a.c_2
import e.a.e.e_2
import java.util.Random

class OnlineModeHandler(gameplayScreenStage: BattleStage) :
    GameplayController(gameplayScreenStage) {
    /**
     * Handles each state transition first, then passes the state to the base controller at the
     * end.
     */
    override fun onNewState(state: GameState?) {
        when (state) {
            GameState.WAITING_FIRST_PLAYER -> {
                // When showWaitingDialog returns true, the state moves on to WAITING; otherwise it
                // stays unchanged.
                val showWaitingDialog = showWaitingDialog(state)
                if (showWaitingDialog) {
                    gameplayScreenStage.getStateObservable().state = GameState.WAITING
                }
            }
            GameState.READY_FIRST_PLAYER -> {
                val controller = gameplayScreenStage.firstPlayerMenuWindow
                controller.close(null)

                // Turns off auto-placement, hover and the field listeners so the placed fleet can
                // no longer change. Only then is the fleet queued for the opponent.
                val server = gameplayScreenStage.firstPlayer.ownField
                server.setAutoPlace(false)
                server.setHover(false)
                gameplayScreenStage.clearBattleFieldListeners(gameplayScreenStage.firstPlayer.ownField)

                val packets = gameplayScreenStage.firstPlayer.ownField.shipCharacteristics
                sendEvents(*packets.toTypedArray())
                // The queued ship data goes out in the next afterUpdate, while the state waits for
                // the opponent.
                gameplayScreenStage.getStateObservable().state = GameState.WAITING_SECOND_PLAYER
            }
            GameState.READY_SECOND_PLAYER -> {
                findMenu(gameplayScreenStage, SidePanel.State.CLOSE, null, "toast")
            }
            // Re-wraps the local shot under the SECOND_PLAYER role, keeping the same result and
            // coordinates, and queues it. Nothing is queued when bomb or its characteristics are
            // null.
            GameState.FIRST_PLAYER_MADE_TURN -> {
                bomb?.run {
                    this.bombCharacteristics?.let {
                        BombImage.BombCharacteristics(
                            UserRole.SECOND_PLAYER,
                            it.result, it.indexX, it.indexY
                        )
                            .apply {
                                sendEvents(this)
                            }
                    }
                }
            }
            GameState.SECOND_PLAYER_TURN -> {
                // Blocks firing on the enemy field while it is the opponent's turn.
                gameplayScreenStage.firstPlayer.enemyField.setDisabled(true)
            }
            GameState.GAME_OVER -> {
                // If there is no room, firstRoom yields null and the game-over state is not
                // written.
                val client = firstRoom(ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")))
                client?.apply {
                    o()["state"] = ServerMessage.MessageType.GAME_OVER.ordinal
                    t(mapOf("state" to o()))
                }
            }
            else -> {}
        }
        super.onNewState(state)
    }

    /**
     * Returns true only when this client's id equals the room's firstPlayerId. With no room,
     * serverMessage is null, so the id is compared against null.
     */
    override fun isWaitingForInput(): Boolean {
        val serverMessage = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
            .rooms.values.firstOrNull()?.a_4?.let { ServerMessage.from(it) }
        return ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
            .id == serverMessage?.firstPlayerId
    }

    /**
     * Logs every connection callback. Only close code 1006 escalates to onConnectionLost.
     */
    private val serverListener = object : i_2 {
        override fun a(code: Int, reason: String?, remote: Boolean) {
            Timber.d("$code $reason $remote")
            // 1006: the connection was closed abnormally
            if (code == 1006) {
                onConnectionLost()
            }
        }

        override fun b(exception: Exception?) {
            Timber.e(exception)
        }

        override fun c(s: String?) {
            Timber.d("$s")
        }

        override fun d(o: Any?) {
            Timber.d("$o")
        }

    }

    /**
     * Logs room events. A parsed LOST_PLAYER message from e ends the match through
     * onConnectionLost, the same path as an abnormal close.
     */
    private val roomListener = object : c_2.c_3() {
        override fun a(exception: Exception?) {
            Timber.e(exception)
        }

        override fun b() {
            Timber.d("join")
        }

        override fun c() {
            Timber.d("leave")
        }

        override fun d(o: Any?) {
            Timber.d("$o")
        }

        override fun e(map: LinkedHashMap<String, Any?>?) {
            Timber.d("$map")
            val message = ServerMessage.from(map)
            when (message.type) {
                ServerMessage.MessageType.LOST_PLAYER -> {
                    onConnectionLost()
                }
                else -> {}
            }
        }
    }

    override fun exit() {
        super.exit()
        ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")).setActive(true)
    }

    /**
     * The empty body means calls to setState on this handler do nothing and never reach the base
     * implementation.
     */
    override fun setState(state: GameState?) {
    }

    override fun update(delta: Float, state: GameState?) {

        when (state) {
            // Both players must be enabled before READY_GAME. For example, the first player
            // enabled and the second not keeps the state waiting.
            GameState.WAITING_SECOND_PLAYER -> {
                if (gameplayScreenStage.firstPlayer.isEnabled && gameplayScreenStage.secondPlayer.isEnabled) {
                    gameplayScreenStage.getStateObservable().state = GameState.READY_GAME
                }
            }
            GameState.NO_READY_FIRST_PLAYER -> {
                gameplayScreenStage.apply {
                    // The ready button's disabled flag follows hasAnyShipPlaced(false), and it is
                    // rechecked every frame during placement.
                    this.firstPlayerMenu.setReadyDisabled(gameplayScreenStage.firstPlayer.ownField.hasAnyShipPlaced(false))
                }
            }
            GameState.READY_SECOND_PLAYER -> {
                if (gameplayScreenStage.firstPlayer.isEnabled && gameplayScreenStage.secondPlayer.isEnabled) {
                    gameplayScreenStage.getStateObservable().state = GameState.READY_GAME
                } else if (!gameplayScreenStage.firstPlayer.isEnabled) {
                    gameplayScreenStage.getStateObservable().revertState()
                }
            }
            else -> {}
        }
        super.update(delta, state)
    }

    /**
     * Accepts only commands from the other player of this room. With own id X and players X and Y,
     * a change from Y is handled. A change from X is skipped as the client's own, and one from Z
     * is skipped as a non-player.
     */
    private val commandListener = object : e_2() {

        override fun a(change: e.a.e.b_2?) {
            val message = firstRoom(ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")))
                ?.let { ServerMessage.from(it.a_4) }
            Timber.d("${change}  ${(change?.c as? ByteArray)?.let { String(it) }}")

            // Removal changes carry nothing to apply.
            if (change?.b == "remove")
                return
            // Skip own commands and commands from senders that are not players of this room
            if (change?.a?.get("id") == ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")).id
                || (change?.a?.get("id") != message?.firstPlayerId && change?.a?.get("id") != message?.secondPlayerId)
            ) {
                return
            }
            (change?.c as? ByteArray)?.let { handleIncomingData(it, it.size) }
        }
    }

    /**
     * Ignores the given callback and installs a random coin toss. If nextBoolean is true, the
     * local player moves first after tapping the dialog; otherwise the opponent starts.
     */
    override fun setStartCallback(callback: ((Boolean) -> GameState?)?) {
        super.setStartCallback { sendToss ->
            val nextState = if (Random().nextBoolean()) {
                GameState.WAITING_FIRST_PLAYER
                    .withBundle(
                        "MESSAGE" to gameplayScreenStage.game().assets.i18n["you_turn"],
                        "POSITIVE_CLICK" to {
                            // The dialog's positive click locks the ships, enables the enemy field
                            // and starts the local turn.
                            gameplayScreenStage.apply {
                                firstPlayer.ownField.setShipsLocked(true)
                                firstPlayer.enemyField.setDisabled(false)
                                getStateObservable().state = GameState.FIRST_PLAYER_TURN
                            }
                        },
                    )
            } else {
                GameState.SECOND_PLAYER_TURN
            }
            if (sendToss) {
                // The peer gets the opposite role: local WAITING_FIRST_PLAYER sends SECOND_PLAYER,
                // and local SECOND_PLAYER_TURN sends FIRST_PLAYER.
                val role = if (nextState == GameState.WAITING_FIRST_PLAYER) {
                    UserRole.SECOND_PLAYER
                } else {
                    UserRole.FIRST_PLAYER
                }
                sendEvents(
                    TossMessage.TossData(role, true)
                )
            }
            nextState
        }
    }

    override fun init() {
        val client = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
        // The connection listener is set before subscribing, so close codes during setup are seen.
        // The subscriptions are skipped if there is no room.
        client.setListener(serverListener)
        firstRoom(client)?.apply {
            a("command/:id/:time", commandListener)
            j(roomListener)
        }
        showToast(
            gameplayScreenStage, gameplayScreenStage.game().assets,
            gameplayScreenStage.game().assets.i18n["waiting_player"],
            -1f, "toast"
        ) {}
        // Placement starts at once, while the toast keeps telling the player the opponent is
        // awaited.
        gameplayScreenStage.getStateObservable().state = startPlacement(
            gameplayScreenStage.game().assets.i18n["place_ships"]
        )

        gameplayScreenStage.chatModalFlowableWindow.show(gameplayScreenStage, null)
        gameplayScreenStage.updateChatNotification(false)
    }

    override fun onConnectionLost() {
        super.onConnectionLost()
        // After the base handling, the shared client is set active again, the same as in exit.
        ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")).setActive(true)
    }

    override fun afterUpdate() {
        // The queue is cleared whether or not encoding returned data, so each queued event is
        // offered at most once. Events queued in one frame go out together as a single command.
        val data = ByteCodec.encode(events.toList())
        if (data != null) {
            val client = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example")).rooms.values.firstOrNull()
            client?.t(mapOf("command" to data))
        }
        events.clear()
    }


}
