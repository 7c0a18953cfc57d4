/*
 * Reacts to events from the online server connection and turns them into menu changes. Callbacks
 * a, b and e hand their UI work to Gdx.app.postRunnable, so toasts, label text and navigation run
 * on the render thread; c only logs. A failure that mentions 401 shows an auth-failed toast, and b
 * fills the waiting label with the first room's name. LOST_PLAYER marks the server active and
 * returns to the menu with a toast. GAME clears the server's listener before starting online
 * multiplayer.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.zalrovan.seabattle.SeaBattleGame
import com.zalrovan.seabattle.bluetooth.online.ServerClient
import com.zalrovan.seabattle.bluetooth.online.ServerMessage
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.ui2.Menu.showToast

import timber.log.Timber

import e.a.c_2

class GameConnectionListener(
        private val menuScreen: MenuScreen,
        private val menuStage: MenuStage
) : c_2.c_3() {

    private fun showAuthFailedDialog(stage: MenuStage, screen: MenuScreen) {
        val assets = with(screen.main.assets) { this }
        val message = with(screen.main.assets.i18n) { get("auth_failed") }
        showToast(stage, assets, message, 2.0f, "toast", {})
    }

    private fun showConnectionLostDialog(screen: MenuScreen, stage: MenuStage) {
        screen.main.navigator.showMenu(emptyMap())
        val assets = with(screen.main.assets) { this }
        val message = with(screen.main.assets.i18n) { get("device_connection_was_lost") }
        showToast(stage, assets, message, 2.0f, "toast", {})
    }

    private fun startMultiplayer(screen: MenuScreen) {
        screen.main.navigator.startMultiplayer(mapOf("mode_key" to SeaBattleGame.GameMode.MULTIPLAYER_ONLINE))
    }

    override fun a(exception: Exception?) {
        Timber.e(exception)

        val msg = exception?.localizedMessage
        // Only a message that contains 401 gets a toast; a null exception, a null message or any
        // other text is just logged.
        if (msg != null && msg.contains("401")) {
            Gdx.app?.postRunnable {
                showAuthFailedDialog(menuStage, menuScreen)
            }
        }
    }

    override fun b() = Gdx.app.postRunnable {
        Timber.d("join")
        val label = (menuScreen.stage as MenuStage).root.findActor("label_waiting_player") as Label?
        if (label != null) {
            val server = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
            // Example: if the lookup through the first room yields Alpha, the label shows
            // server_device formatted with Alpha, then a blank line, then waiting_player. With no
            // rooms, or a null lookup, it shows No name.
            label.setText("${String.format(menuScreen.main.assets.i18n["server_device"], (server.rooms.entries.toList().firstOrNull()?.value?.n()?.get("name") ?: "No name"))}\n\n" +
                    menuScreen.main.assets.i18n["waiting_player"])
        }
    }

    override fun c() {
        Timber.d("leave")
    }

    override fun e(usr: LinkedHashMap<String, Any>?) {
        Timber.d("$usr")
        // Every message type other than LOST_PLAYER and GAME is only logged.
        when (ServerMessage.from(usr).type) {
            ServerMessage.MessageType.LOST_PLAYER -> {
                val server = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
                server.setActive(true)
                Gdx.app.postRunnable {
                    showConnectionLostDialog(menuScreen, menuStage)
                }
            }
            ServerMessage.MessageType.GAME -> {
                val server = ServerClient.getInstance(ServerClient.Builder("wss://match-host.example"))
                for (room in server.rooms.entries) {
                    room.value.s(this)
                }
                server.setListener(null)
                Gdx.app.postRunnable {
                    startMultiplayer(menuScreen)
                }
            }
            else -> {
            }
        }
    }
}
