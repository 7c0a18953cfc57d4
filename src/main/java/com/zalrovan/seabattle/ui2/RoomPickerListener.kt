/*
 * Dispatches room-dialog results by payload. true joins the room selected in the room list, either
 * directly or through a password dialog. false re-runs the dialog's onShow hook.
 * "search_server_rooms" requests available "battle" rooms while the button is checked. Any other
 * payload does nothing.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.online.RoomInfo
import com.zalrovan.seabattle.bluetooth.online.ServerClient
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.gameplay.battle.GameStage
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.ListView
import com.kotcrab.vis.ui.widget.VisTextField
import timber.log.Timber
import e.a.a

class RoomPickerListener(private val dialog: AnimatedDialog,
                         private val roomTable: ListView.ListViewTable<RoomInfo>?,
                         private val menuStage: MenuStage,
                         private val button: TextButton?,
                         private val roomsCallback: a.h_2,
                         private val menuScreen: MenuScreen,
                         private val gameStage: GameStage) : AnimatedDialog.ResultListener {

    override fun onResult(data: AnimatedDialog.Result) {
        when {
            data.payload == true -> {

                dialog.setCancelHide(true)

                // Only the first selected room is used. A missing table, adapter or selection
                // leaves selectedRoom null, and the result is then ignored.
                val selectedRoom = (roomTable?.listView?.adapter as? ArrayAdapter<RoomInfo, *>)?.selection?.firstOrNull()

                if (selectedRoom != null) {
                    Timber.d("selected room $selectedRoom")

                    val password = selectedRoom.password

                    // A null or empty password both count as no password, so such rooms are joined
                    // without a prompt.
                    if (!password.isNullOrEmpty()) {

                        // This local dialog shadows the constructor's dialog. It is pushed on the
                        // dialog stack, then shown by peeking the stack top, which is this dialog
                        // just after the push.
                        val dialog = menuStage.buildPasswordInputDialog(JoinPasswordListener(menuScreen, menuStage, selectedRoom))
                        dialog.apply {
                            onShow = DialogPositionAction(menuScreen, menuStage)
                            setDimBackground(true)
                            menuScreen.getDialogStack().push(dialog)
                        }

                        menuScreen.getDialogStack().peek()?.run {
                            showWithFade(this, menuStage, menuStage.listener)
                        }

                        // Focus moves to the "password_input" field so the user can type without
                        // tapping it first.
                        dialog.findActor<VisTextField>("password_input")?.let {
                            gameStage.setKeyboardFocus(it)
                        }

                    } else {

                        // A passwordless room is joined at once with its room id and a settings
                        // map holding "create" = false.
                        val settings = linkedMapOf<String, Any>("create" to false)
                        menuStage.serverClient.join(selectedRoom.roomId, settings).apply {
                            j(menuStage.roomListener)
                        }

                    }
                }
            }
            data.payload == false -> dialog.onShow.invoke()
            data.payload == "search_server_rooms" -> {
                if (button?.isChecked == true) {
                    // The fetch runs only while the button is checked, and results are delivered
                    // to roomsCallback; cancel-hide is set either way.
                    ServerClient.getInstance(ServerClient.Builder("wss://lobby.example")).getAvailableRooms("battle", roomsCallback)
                }
                dialog.setCancelHide(true)
            }
            data.payload == "change_devices_list" -> {
            }
        }
    }

}
