/*
 * Runs the game's main menu as a stack of dialogs on one scene2d stage drawn over a full-screen
 * background. MenuScreen owns the dialog HistoryStack and the Back key handling, and its inner
 * MenuStage builds the menu dialogs. Buttons build child dialogs and add them with pushDialog, and
 * close callbacks or Back pop them so the dialog below returns. MenuStage also holds the online
 * server client and the bluetooth, scan and room listeners, which the online and bluetooth dialogs
 * pass on. The companion object holds shared dialog factories and the two scaling helpers that
 * size the dialogs.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Array
import com.zalrovan.seabattle.SeaBattleGame
import com.zalrovan.seabattle.Storage
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement
import com.zalrovan.seabattle.bluetooth.online.RoomInfo
import com.zalrovan.seabattle.bluetooth.online.ServerClient
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.FileChooserDialog
import com.zalrovan.seabattle.ui.FileChooserResultListener
import com.zalrovan.seabattle.ui.DialogAnimationsKt.hideWithFade
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.gameplay.battle.GameStage
import com.zalrovan.seabattle.util.Assets
import com.zalrovan.seabattle.util.HistoryStack
import com.zalrovan.seabattle.util.WidgetFactory
import com.zalrovan.seabattle.ui2.DialogStackKt.popDialog
import com.zalrovan.seabattle.ui2.DialogStackKt.pushDialog
import com.kotcrab.vis.ui.util.adapter.AbstractListAdapter
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.ListView
import com.kotcrab.vis.ui.widget.VisTextField
import org.msgpack.value.ValueFactory
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * The screen's stage is a MenuStage. render, resize and resume act on it, and createInputProcessor
 * returns that same stage, so the key listener added in init receives Back and Escape.
 */
class MenuScreen(val main: SeaBattleGame) : BaseScreen<MenuScreen.MenuStage>(main) {
    /**
     * Dialogs in the order they were opened, with the newest on top. The main menu dialog is
     * pushed first, so a size of 1 means only the main menu is open, and onBackPressed relies on
     * that.
     */
    private var dialogStack = HistoryStack<Dialog>()
    /**
     * Refers to the same object as main. resume reads assets through it.
     */
    private val game2 = main

    init {
        // Building MenuStage runs its init, which only posts the main menu dialog, so the dialog
        // appears on a later frame.
        stage = MenuStage().apply {
            // Back or Escape closes the top dialog or asks to exit
            addListener(object : InputListener() {
                // Returning true marks Back and Escape as handled. Other keys return false so
                // other listeners still receive them.
                override fun keyDown(event: InputEvent?, keycode: Int): Boolean {
                    if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                        onBackPressed()
                        return true
                    }
                    return false
                }
            })
        }

        // Shows the platform's review prompt each time this screen is constructed. With no
        // platform, nothing happens.
        game.platform?.reviewPrompt?.show()
    }

    /**
     * Inner class, so every dialog it builds reaches the screen's stack through getDialogStack,
     * and its listeners are handed this screen and this stage.
     */
    inner class MenuStage : GameStage() {
        /**
         * Client for the online game server. The online connect flow sets serverListener on it,
         * connects, and disconnects when that dialog hides.
         */
        val serverClient = ServerClient.getInstance(ServerClient.Builder("wss://game-server.example"))
        /**
         * Each listener is created once per stage. The same instance is therefore registered every
         * time a dialog hands it to the server client or the bluetooth manager.
         */
        val serverListener = ConnectionEventListener(this@MenuScreen, this)
        val roomListener = GameConnectionListener(this@MenuScreen, this)
        val bluetoothListener = BluetoothClientCallback(this@MenuScreen, this)
        val scanListener = BluetoothScanListener(this@MenuScreen)

        init {
            val table = Table()
            table.setFillParent(true)
            table.background = game.assets.skin.getDrawable("sea")
            addActor(table)

            // Runs on the render thread after this constructor has finished. The main menu is
            // shown with a fade and no dimming, so the sea background stays visible, and it
            // becomes the first entry of the dialog stack.
            Gdx.app.postRunnable {
                val dialog = createMainMenuDialog()
                dialog.name = "main_menu_dialog"
                dialog.setDimBackground(false)
                showWithFade(dialog, this, listener)
                getDialogStack().push(dialog)
            }
        }

        /**
         * Bluetooth play menu with a create button and a connect button. Create builds the host
         * waiting dialog, registers the stage's bluetooth event and scan callbacks with the
         * manager, then pushes the dialog; connect is handled by ConnectAction. As with the other
         * builders here, onClose is stored as the builder's onShow, and callers pass a popDialog
         * call.
         */
        private fun createBtGameDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "bt_game_dialog"

            val style = assets.skin.get("main-menu-buttons", TextButton.TextButtonStyle::class.java)
            val buttons = listOf(
                    dialog.createTextButton(assets.i18n["create_game"], style, null, {
                        // HostDialogShowAction becomes the waiting dialog's onClose callback.
                        // Hiding that dialog later runs HostStopAction.
                        val dialog = createCreateBtGameDialog(stage, assets, HostDialogShowAction(this@MenuScreen, this@MenuStage))
                        dialog.onHide = HostStopAction(this@MenuScreen)
                        game.bluetoothManager?.addEventCallback(bluetoothListener)
                        game.bluetoothManager?.addScanCallback(scanListener)
                        dialog.setDimBackground(false)
                        pushDialog(dialog, getDialogStack(), this@MenuStage, listener)
                    }),
                    dialog.createTextButton(assets.i18n["connect_to_game"], style, null, ConnectAction(this@MenuScreen, this@MenuStage, stage, assets))
            )
            // Each button gets its own row. Every row after the first has 30 units of space above
            // it, and equal min and max heights fix each button at 55.
            buttons.forEachIndexed { index, button ->
                dialog.contentTable.row()
                dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX().maxHeight(55f).minHeight(55f)
            }
            dialog.contentTable.pad(20f)

            return dialog
        }

        /**
         * Online room picker. It has a scan toggle with the NEUTRAL result "search_server_rooms",
         * OK and Cancel buttons, and a single-selection list of RoomInfo that starts empty. The
         * list's table is named rooms_list so the room callback can find it from the stage root.
         */
        private fun createConnectToNetworkDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "connect_to_network_game_dialog"

            val scanButton = TextButton(assets.i18n["scan"], assets.skin.get("buttons-toggle", TextButton.TextButtonStyle::class.java))
            scanButton.name = "scan_button"
            scanButton.setProgrammaticChangeEvents(false) // checked by the code while it asks for rooms: no dialog result
            dialog.button(scanButton, AnimatedDialog.Result(AnimatedDialog.ButtonType.NEUTRAL, "search_server_rooms"))

            dialog.button(TextButton(assets.i18n["ok"], assets.skin.get("buttons", TextButton.TextButtonStyle::class.java)),
                    AnimatedDialog.Result(AnimatedDialog.ButtonType.CONFIRM, true))
            dialog.button(TextButton(assets.i18n["cancel"], assets.skin.get("buttons", TextButton.TextButtonStyle::class.java)),
                    AnimatedDialog.Result(AnimatedDialog.ButtonType.CANCEL, false))

            dialog.contentTable.top()
            val array = Array<RoomInfo>()
            val adapter = RoomListAdapter(array)
            adapter.selectionMode = AbstractListAdapter.SelectionMode.SINGLE
            dialog.contentTable.defaults().padTop(10f)
            dialog.contentTable.add(ListView(adapter).apply {
                scrollPane.setFlickScroll(true)
                mainTable.name = "rooms_list"
            }.mainTable).width(scaleWidth(width) - dialog.padLeft - dialog.padRight - dialog.defaults().padLeft - dialog.defaults().padRight - 1f).padLeft(2f).height(300f).row()
            dialog.buttonTable.padTop(20f)

            return dialog
        }

        /**
         * Waiting message for an online host. The server device placeholder is filled with an
         * empty string, and the label is named label_waiting_player so it can be looked up by
         * name.
         */
        private fun createCreateNetworkGameDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "create_network_game_dialog"

            dialog.contentTable.defaults().pad(70f).padTop(50f)
            val text = String.format(assets.i18n["server_device"], "") + "\n\n" + assets.i18n["waiting_player"]
            val style = Label.LabelStyle()
            style.font = assets.skin.getFont("main-menu-buttons-medium")
            style.fontColor = Color.WHITE
            val label = Label(text, style).apply { name = "label_waiting_player" }
            label.setAlignment(1 shl 3)
            label.setWrap(true)
            // A wrapping label needs a fixed width to break lines. The width is the half-scaled
            // stage width less the dialog pads and the content defaults' 70 on each side, so with
            // 1280 that is 640 - 140 - dialog pads.
            dialog.contentTable.add(label).center().width(scaleWidth(stage.width) - dialog.padLeft - dialog.padRight - dialog.contentTable.defaults().padLeft - dialog.contentTable.defaults().padRight)

            return dialog
        }

        /**
         * Online play menu with two flows. Create asks for a password before hosting. Connect
         * opens the room picker and queries the server at once.
         */
        private fun createNetworkGameDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "network_game_dialog"

            val style = assets.skin.get("main-menu-buttons", TextButton.TextButtonStyle::class.java)
            val buttons = listOf(
                    dialog.createTextButton(assets.i18n["create_game"], style, null, {
                        // The waiting dialog is built here but not pushed; it goes to
                        // RoomCreateListener together with the typed password. The password
                        // dialog's onShow pops it, and after the push, keyboard focus moves to its
                        // field so typing reaches it.
                        val createDialog = createCreateNetworkGameDialog(stage, assets) {
                            popDialog(getDialogStack(), this@MenuStage, listener)
                        }
                        val passwordDialog = buildPasswordInputDialog(RoomCreateListener(createDialog, this@MenuStage, this@MenuScreen, stage))
                        passwordDialog.onShow = { popDialog(getDialogStack(), this@MenuStage, listener) }
                        pushDialog(passwordDialog, getDialogStack(), this@MenuStage, listener)
                        stage.setKeyboardFocus(passwordDialog.findActor<VisTextField>("password_input"))
                    }),
                    dialog.createTextButton(assets.i18n["connect_to_game"], style, null, {
                        // The listener is set before connect, so connection events reach
                        // serverListener. Hiding the picker disconnects the client.
                        val connectDialog = createConnectToNetworkDialog(stage, assets) {
                            popDialog(getDialogStack(), this@MenuStage, listener)
                        }
                        connectDialog.onHide = { serverClient.disconnect() }
                        serverClient.setListener(serverListener)
                        serverClient.connect()
                        val scanButton = connectDialog.findActor<TextButton>("scan_button")
                        // The checked toggle shows that a room query is running, and showRooms
                        // unchecks it when the answer arrives.
                        scanButton?.isChecked = true
                        // Fills the room list with the rooms the server reports
                        val showRooms = e.a.a.h_2 { availableRooms, error ->
                            Timber.d("$availableRooms, $error")
                            // The button is looked up through the stage root rather than captured,
                            // so nothing happens if the dialog has already gone. Change events are
                            // off while it is unchecked, so no NEUTRAL result fires; they are
                            // switched back on afterwards.
                            val button = stage.root.findActor<TextButton>("scan_button")
                            if (button != null) {
                                button.setProgrammaticChangeEvents(false)
                                button.isChecked = false
                                button.setProgrammaticChangeEvents(true)
                            }
                            // Without a rooms_list table on the stage, the answer is dropped.
                            val table = stage.root.findActor<ListView.ListViewTable<*>>("rooms_list")
                            if (table != null) {
                                @Suppress("UNCHECKED_CAST")
                                val adapter = table.listView?.adapter as? ArrayAdapter<RoomInfo, *>
                                // The list is replaced rather than appended to. Each room's
                                // metadata is read as a map. A missing name becomes "No name", and
                                // the password stays null when the key is missing or nil. For
                                // example, a name of Bay with a nil password gives RoomInfo with
                                // Bay, null and the room's own value.
                                adapter?.clear()
                                val rooms = availableRooms.map {
                                    val metadata = it.d.asMapValue().map()
                                    val name = metadata[ValueFactory.newString("name")]?.toString() ?: "No name"
                                    val password = if (metadata[ValueFactory.newString("password")]?.isNilValue == false) {
                                        metadata[ValueFactory.newString("password")]?.toString()
                                    } else {
                                        null
                                    }
                                    RoomInfo(name, password, it.c)
                                }
                                adapter?.addAll(*rooms.toTypedArray())
                            }
                        }
                        // The client answers on its socket's thread, while this thread may be laying out the dialog: the list is filled on this one
                        val roomsCallback = e.a.a.h_2 { availableRooms, error -> Gdx.app.postRunnable { showRooms.a(availableRooms, error) } }
                        // Requests the rooms under the key "battle". The answer arrives through
                        // roomsCallback, which moves it to the render thread.
                        serverClient.getAvailableRooms("battle", roomsCallback)
                        connectDialog.setDimBackground(false)
                        pushDialog(connectDialog, getDialogStack(), this@MenuStage, listener)
                        // The list is looked up after the push. RoomPickerListener receives the
                        // dialog, the list, the scan toggle and the same roomsCallback, and
                        // becomes the dialog's result listener.
                        val roomsTable = connectDialog.findActor<ListView.ListViewTable<*>>("rooms_list")
                        @Suppress("UNCHECKED_CAST")
                        connectDialog.setResultListener(RoomPickerListener(connectDialog, roomsTable as ListView.ListViewTable<RoomInfo>?, this@MenuStage, scanButton, roomsCallback, this@MenuScreen, stage))
                    })
            )
            buttons.forEachIndexed { index, button ->
                dialog.contentTable.row()
                dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX().maxHeight(55f).minHeight(55f)
            }
            dialog.contentTable.pad(20f)

            return dialog
        }

        /**
         * Creates one button per language entry, in the map's order; each runs
         * LanguageSelectAction with that name/label pair. The close callback goes to onShow and
         * onDialogClosed to onHide. Because the dialog is not modal, input can reach actors behind
         * it.
         */
        internal fun createLanguageDialog(languages: Map<String, String>, onCloseButtonClick: () -> Unit,
                                          onDialogClosed: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(game.assets, scaleWidth(width), scaleHeight(height))
            builder.onShow = onCloseButtonClick
            builder.setOnHide(onDialogClosed)
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.isModal = false

            val style = game.assets.skin.get("main-menu-buttons", TextButton.TextButtonStyle::class.java)
            languages.toList().forEachIndexed { index, entry ->
                val button = dialog.createTextButton(entry.second, style, null, LanguageSelectAction(this@MenuScreen, entry, this@MenuStage))
                dialog.contentTable.row()
                val cell = dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX()
                        .maxHeight(55f).minHeight(55f)
                // Only the last button gets 20 units of bottom padding, replacing the dialog's own
                // bottom padding, which is set to zero. For example, with two languages, index 1
                // equals size - 1. pack then fits the dialog to its content.
                cell.padBottom(if (index == languages.size - 1) 20f else 0f)
            }
            dialog.contentTable.pad(20f)
            dialog.padBottom(0f)
            dialog.pack()

            return dialog
        }

        /**
         * Builds a message dialog titled Password with one masked field named password_input. The
         * first button in the button table carries onResult as its object, and the result listener
         * calls that payload with the typed text.
         */
        fun buildPasswordInputDialog(onResult: (String) -> Unit): AnimatedDialog {
            val dialog = WidgetFactory.DialogBuilder(game.assets)
                    .withWidth(scaleWidth(width))
                    .withHeight(scaleHeight(height))
                    .withMessage("Password")
                    .build() as AnimatedDialog
            dialog.setDimBackground(false)
            dialog.setCloseButton(true)
            dialog.name = "password_input_dialog"

            val passwordTextField = VisTextField()
            passwordTextField.setPasswordMode(true)
            passwordTextField.setPasswordCharacter('*')
            passwordTextField.setProgrammaticChangeEvents(true)
            passwordTextField.name = "password_input"
            // The focus listener shows the on-screen keyboard when the field gains keyboard focus
            // and hides it when focus is lost. Any exception is only logged.
            passwordTextField.focusGained()
            passwordTextField.addListener(object : FocusListener() {
                override fun keyboardFocusChanged(event: FocusListener.FocusEvent, actor: Actor, focused: Boolean) {
                    try {
                        if (focused) {
                            Gdx.input.setOnscreenKeyboardVisible(true)
                        } else {
                            Gdx.input.setOnscreenKeyboardVisible(false)
                        }
                    } catch (exception: Exception) {
                        Timber.e(exception)
                    }
                }
            })
            passwordTextField.setProgrammaticChangeEvents(true)

            // Holds the latest text. Both the text field listener and the ChangeListener write to
            // it; because programmatic change events are on, text set from code is captured as
            // well.
            var textInput: String? = null
            passwordTextField.setTextFieldListener { textField, _ -> textInput = textField.text }
            passwordTextField.addListener(object : ChangeListener() {
                override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                    try {
                        textInput = (actor as VisTextField).text
                    } catch (exception: Exception) {
                        Timber.e(exception)
                    }
                }
            })

            dialog.contentTable.row()
            dialog.contentTable.add(passwordTextField).fillX().expandX().row()

            dialog.buttonTable.padTop(10f)
            // With no buttons in the table, no callback is attached.
            dialog.buttonTable.cells.firstOrNull()?.let { dialog.setObject(it.actor, onResult) }

            // The first button carries the callback that receives the typed password
            dialog.setResultListener { result ->
                try {
                    // If nothing has been typed, the listener returns without calling the
                    // callback, but finally still clears the text, so each result starts empty. A
                    // payload that is not such a function throws, and the exception is logged.
                    @Suppress("UNCHECKED_CAST")
                    (result.payload as (String) -> Unit).invoke(textInput ?: return@setResultListener)
                } catch (exception: Exception) {
                    Timber.e(exception)
                } finally {
                    textInput = null
                }
            }
            dialog.invalidate()

            return dialog
        }

        /**
         * Maps each requirement to its localized message. NONE gives null.
         */
        fun getBluetoothMessage(d: BluetoothRequirement): String? {
            return when (d) {
                BluetoothRequirement.BLUETOOTH_IS_NEEDED -> game.assets.i18n["bluetooth_is_needed"]
                BluetoothRequirement.DISCOVERABLE_IS_NEEDED -> game.assets.i18n["discoverable_is_needed"]
                BluetoothRequirement.GPS_IS_NEEDED -> game.assets.i18n["can_not_discover_bluetooth_devices_please_activate_gps"]
                BluetoothRequirement.NONE -> null
            }
        }

        /**
         * The positive button exits the app. The dialog is shown directly and never pushed, so the
         * stack size does not change. Its name lets onBackPressed find it and close it on a second
         * Back.
         */
        private fun confirmExit() {
            val dialog = WidgetFactory.DialogBuilder(game.assets).apply {
                setWidth(scaleWidth(this@MenuStage.width))
                setHeight(scaleHeight(this@MenuStage.height))
                setMessage(assets.i18n["do_you_want_exit"])
                setPositiveClickListener { Gdx.app.exit() }
                setNegativeText(assets.i18n["cancel"])
            }.build()
            dialog.name = "confirm_exit_dialog"
            showWithFade(dialog, this@MenuStage, listener)
        }

        /**
         * Delegates to the platform. With no platform, the callback is never called.
         */
        fun checkRequirements(requestCode: Int, callback: (BluetoothRequirement) -> Unit) {
            game.platform?.enableBluetooth(requestCode, callback)
        }

        /**
         * Main menu with no close button, offering single player, both players, options, language
         * and exit. Options pops on close and saves preferences when hidden, and exit only asks
         * for confirmation.
         */
        private fun createMainMenuDialog(): AnimatedDialog {
            val dialog = AnimatedDialog.Builder(game.assets, scaleWidth(width), scaleHeight(height)).build()

            val style = game.assets.skin.get("main-menu-buttons", TextButton.TextButtonStyle::class.java)
            val buttons = listOf(
                    dialog.createTextButton(game.assets.i18n["single_player"], style, null,
                        CheckSaveGameAction(this@MenuScreen, this@MenuStage)),
                    dialog.createTextButton(game.assets.i18n["both_players"], style, null,
                        CheckBothPlayersAction(this@MenuScreen, this@MenuStage)),
                    dialog.createTextButton(game.assets.i18n["options"], style, null, {
                        val optionsDialog = createOptionsDialog(this@MenuStage, game.assets,
                                { popDialog(getDialogStack(), this@MenuStage, listener) },
                                { game.assets.preferences.save() })
                        optionsDialog.setDimBackground(false)
                        pushDialog(optionsDialog, getDialogStack(), this@MenuStage, listener)
                    }),
                    dialog.createTextButton(String.format(game.assets.i18n.get("language"),
                            game.assets.getLanguages()[game.assets.preferences.language]), style, null, {
                        val languageDialog = createLanguageDialog(game.assets.getLanguages(),
                                { popDialog(getDialogStack(), this@MenuStage, listener) }, { })
                        languageDialog.setDimBackground(false)
                        pushDialog(languageDialog, getDialogStack(), this@MenuStage, listener)
                    }),
                    dialog.createTextButton(game.assets.i18n["exit"], style, null, {
                        confirmExit()
                    })
            )
            buttons.forEachIndexed { index, button ->
                dialog.contentTable.row()
                dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX().maxHeight(55f).minHeight(55f)
            }
            dialog.contentTable.pad(20f)

            return dialog
        }

        /**
         * Bluetooth counterpart of the room picker. Its list holds DeviceInfo entries and is named
         * devices_list, and its scan toggle returns "scan_bt_devices". The list width has no extra
         * one-unit subtraction.
         */
        fun buildConnectToBtGameDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "connect_to_bt_game_dialog"

            val scanButton = TextButton(assets.i18n["scan"], assets.skin.get("buttons-toggle", TextButton.TextButtonStyle::class.java))
            scanButton.name = "scan_button"
            scanButton.setProgrammaticChangeEvents(false)
            dialog.button(scanButton, AnimatedDialog.Result(AnimatedDialog.ButtonType.NEUTRAL, "scan_bt_devices"))

            dialog.button(TextButton(assets.i18n["ok"], assets.skin.get("buttons", TextButton.TextButtonStyle::class.java)),
                    AnimatedDialog.Result(AnimatedDialog.ButtonType.CONFIRM, true))
            dialog.button(TextButton(assets.i18n["cancel"], assets.skin.get("buttons", TextButton.TextButtonStyle::class.java)),
                    AnimatedDialog.Result(AnimatedDialog.ButtonType.CANCEL, false))

            dialog.contentTable.top().left()
            val array = Array<BluetoothManager.DeviceInfo>()
            val adapter = DeviceListAdapter(array)
            adapter.selectionMode = AbstractListAdapter.SelectionMode.SINGLE
            dialog.contentTable.defaults().padTop(10f)
            dialog.contentTable.add(ListView(adapter).apply {
                scrollPane.setFlickScroll(true)
                mainTable.name = "devices_list"
            }.mainTable).width(scaleWidth(width) - dialog.padLeft - dialog.padRight - dialog.defaults().padLeft - dialog.defaults().padRight).padLeft(2f).height(300f).row()
            dialog.buttonTable.padTop(20f)

            return dialog
        }

        /**
         * Host waiting dialog for bluetooth play that shows the manager's device name. It adds a
         * discoverable toggle whose result is CANCEL with true.
         */
        private fun createCreateBtGameDialog(stage: GameStage, assets: Assets, onClose: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onClose
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.name = "create_bt_game_dialog"

            dialog.contentTable.defaults().pad(70f).padTop(50f)
            val text = String.format(assets.i18n["server_device"], game.bluetoothManager?.name) + "\n\n" + assets.i18n["waiting_player"]
            val style = Label.LabelStyle()
            style.font = assets.skin.getFont("main-menu-buttons-medium")
            style.fontColor = Color.WHITE
            val label = Label(text, style)
            label.setAlignment(1 shl 3)
            label.setWrap(true)
            dialog.contentTable.add(label).center().width(scaleWidth(stage.width) - dialog.padLeft - dialog.padRight - dialog.contentTable.defaults().padLeft - dialog.contentTable.defaults().padRight)

            val discoverableButton = TextButton(assets.i18n["discoverable"], assets.skin.get("buttons-toggle", TextButton.TextButtonStyle::class.java))
            discoverableButton.name = "discoverable_button"
            discoverableButton.setProgrammaticChangeEvents(false)
            dialog.button(discoverableButton, AnimatedDialog.Result(AnimatedDialog.ButtonType.CANCEL, true))

            // Asks the platform to make the device discoverable and reflects the outcome on the toggle
            val requestDiscoverable: () -> Unit = {
                checkRequirements(1, BluetoothToggleListener(this@MenuStage, discoverableButton, this@MenuScreen, assets))
            }
            // ConfirmListener receives the same request lambda, and the lambda also runs once
            // right here, so discoverability is requested while the dialog is still being built,
            // before it is shown.
            dialog.setResultListener(ConfirmListener(discoverableButton, requestDiscoverable, this@MenuScreen, dialog))
            requestDiscoverable()

            return dialog
        }

        /**
         * Lists the two-player options. Player versus player on one device starts a multiplayer
         * game through the navigator with MULTIPLAYER_ON_DEVICE as mode_key.
         */
        fun createBothPlayersDialog(stage: GameStage, assets: Assets, onCloseButtonClick: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onCloseButtonClick
            builder.setCloseButton(true)
            val dialog = builder.build()

            val style = assets.skin.get("main-menu-buttons", TextButton.TextButtonStyle::class.java)
            val buttons = mutableListOf(
                    dialog.createTextButton(assets.i18n["player_1_versus_player_2"], style, null, {
                        game.navigator.startMultiplayer(mapOf("mode_key" to SeaBattleGame.GameMode.MULTIPLAYER_ON_DEVICE))
                    })
            )
            // The == true comparison treats a null manager as unsupported, so no bluetooth button
            // is added.
            if (game.bluetoothManager?.isBluetoothSupported(true) == true) {
                buttons.add(0, dialog.createTextButton(assets.i18n["bluetooth"], style, null, {
                    val btDialog = createBtGameDialog(stage, assets) {
                        popDialog(getDialogStack(), this@MenuStage, listener)
                    }
                    btDialog.setDimBackground(false)
                    pushDialog(btDialog, getDialogStack(), this@MenuStage, listener)
                }))
            }
            // Online is inserted at index 0 after the bluetooth button, so the final order is
            // Online, Bluetooth, then player versus player. Without bluetooth support, the order
            // is Online, then player versus player.
            buttons.add(0, dialog.createTextButton("Online", style, null, {
                val networkDialog = createNetworkGameDialog(stage, assets) {
                    popDialog(getDialogStack(), this@MenuStage, listener)
                }
                networkDialog.setDimBackground(false)
                pushDialog(networkDialog, getDialogStack(), this@MenuStage, listener)
            }))
            buttons.forEachIndexed { index, button ->
                dialog.contentTable.row()
                dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX().maxHeight(55f).minHeight(55f)
            }
            dialog.contentTable.pad(20f)

            return dialog
        }

        /**
         * Checks only the top of the stack, so a bluetooth dialog under another dialog does not
         * count. When peek gives null, the result is false.
         */
        fun isBluetoothDialogShowing(): Boolean {
            return getDialogStack().peek()?.name == "connect_to_bt_game_dialog"
                    || getDialogStack().peek()?.name == "create_bt_game_dialog"
                    || getDialogStack().peek()?.name == "bt_game_dialog"
        }

        /**
         * With two or more entries, Back pops and fades out the top dialog and fades the new top
         * back in. With only the main menu left, it opens the exit confirmation, or hides that
         * confirmation if it is already on the stage.
         */
        fun onBackPressed() {
            if (getDialogStack().size >= 2) {
                getDialogStack().pop()?.let { hideWithFade(it, listener) }
                getDialogStack().peek()?.let { showWithFade(it, this, listener) }
                // Any bluetooth connection and discovery are stopped on every such pop, even when
                // the popped dialog was not a bluetooth one.
                game.bluetoothManager?.stop()
                game.bluetoothManager?.stopDiscovery()
            } else if (this@MenuScreen.stage.root.findActor<Actor>("confirm_exit_dialog") == null) {
                confirmExit()
            } else {
                this@MenuScreen.stage.root.findActor<AnimatedDialog>("confirm_exit_dialog")?.hide()
            }
        }

        override fun dispose() {
            // The stack is cleared before the stage is disposed, so no stale dialogs remain in it.
            getDialogStack().clear()
            super.dispose()
        }

        // Keeps the password dialog above the on-screen keyboard
        override fun onInput(keycode: Int) {
            super.onInput(keycode)
            try {
                // Searches only the root's direct children for the password dialog. If it is
                // missing or is not a Dialog, the method returns.
                val dialog = root.children.find { actor -> actor.name == "password_input_dialog" }
                if (dialog == null || dialog !is Dialog) return
                // The value is compared with the screen height in pixels. At or above that height,
                // the dialog is centred and kept within the stage. Below it, y becomes the
                // fraction of the screen above the value, scaled to stage height; for example, a
                // screen height of 1000, a value of 400 and a stage height of 720 give (1000 -
                // 400) / 1000 * 720 = 432.
                if (keycode >= Gdx.app.graphics.height) {
                    dialog.setKeepWithinStage(true)
                    dialog.y = ((height - dialog.height) / 2).roundToInt().toFloat()
                } else {
                    dialog.setKeepWithinStage(false)
                    dialog.y = (Gdx.app.graphics.height - keycode).toFloat() / Gdx.app.graphics.height.toFloat() * this.height
                }
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }

    /**
     * Clears to opaque black each frame, then updates the camera, advances actions by delta and
     * draws the stage.
     */
    override fun render(delta: Float) {
        Gdx.gl20.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT)

        stage.camera.update()
        stage.act(delta)
        stage.draw()
    }

    /**
     * Refits the viewport, then updates it with the camera centred for the new size.
     */
    override fun resize(width: Int, height: Int) {
        stage.fitViewport()
        stage.viewport.update(width, height, true)
    }

    /**
     * If bluetooth is reported unsupported while a bluetooth dialog is on top, the screen shows a
     * message, navigates back to the menu and disposes itself. If bluetooth is supported and a
     * dialog named both_players_dialog is on top, that dialog is replaced by a fresh one, which
     * now includes the bluetooth button. With a null manager, neither branch runs.
     */
    override fun resume() {
        if (game.bluetoothManager?.isBluetoothSupported(true) == false && stage.isBluetoothDialogShowing()) {
            // Bluetooth became unusable while a bluetooth dialog is open
            game.platform?.showMessage(game2.assets.i18n["bluetooth_multiplayer_not_supported"])
            game.navigator.showMenu(emptyMap())
            dispose()
        } else if (game.bluetoothManager?.isBluetoothSupported(true) == true) {
            val dialog = dialogStack.peek()
            if (dialog?.name == "both_players_dialog") {
                // The old dialog is hidden without a fade before the rebuilt one is pushed.
                dialogStack.pop()?.hide()
                val bothPlayersDialog = stage.createBothPlayersDialog(stage, game2.assets) {
                    popDialog(getDialogStack(), stage, stage.listener)
                }
                bothPlayersDialog.name = "both_players_dialog"
                bothPlayersDialog.setDimBackground(false)
                pushDialog(bothPlayersDialog, getDialogStack(), stage, stage.listener)
            }
        }
    }

    /**
     * Gives MenuStage and the listeners access to this screen's dialog stack.
     */
    fun getDialogStack(): HistoryStack<Dialog> {
        return dialogStack
    }

    /**
     * The stage itself is the input processor, so its listeners and actors receive all input.
     */
    override fun createInputProcessor(): InputProcessor {
        return stage
    }

    companion object factory {
        /**
         * Builds a file chooser over the saves directory. When save is true, it enables autosave
         * and labels OK as save; otherwise OK is labelled load. The keyboard callback and the
         * optional result callback go to the builder, and a FileChooserResultListener bound to the
         * dialog handles results.
         */
        fun createFileChooserDialog(stage: GameStage, assets: Assets, save: Boolean = false,
                                    onCloseButtonClick: () -> Unit = {}, listener: FileChooserDialog.ResultCallback? = null,
                                    onKeyboardShown: (Boolean) -> Unit = {}): FileChooserDialog {
            val builder = FileChooserDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height),
                    Storage.savesDirectory())
            builder.setCloseButton(true)
            builder.onShow = onCloseButtonClick
            builder.setResultCallback(listener)
            builder.setAutosaveEnabled(save)
            builder.setOkText(if (save) assets.i18n["save"] else assets.i18n["load"])
            builder.setBooleanCallback(onKeyboardShown)
            val dialog = builder.build()
            dialog.setResultListener(FileChooserResultListener(dialog))
            return dialog
        }

        /**
         * Options dialog in a two-column table. Each checkbox spans both columns and writes its
         * preference as soon as it is toggled, while the volume label and slider share one row.
         * The hide callback receives onCloseDialogCallback, which the main menu uses to save
         * preferences.
         */
        fun createOptionsDialog(stage: GameStage, assets: Assets, onCloseButtonClick: () -> Unit,
                                onCloseDialogCallback: () -> Unit): AnimatedDialog {
            val builder = AnimatedDialog.Builder(assets, scaleWidth(stage.width), scaleHeight(stage.height))
            builder.onShow = onCloseButtonClick
            builder.setOnHide(onCloseDialogCallback)
            builder.setCloseButton(true)
            val dialog = builder.build()
            dialog.contentTable.padTop(10f)
            dialog.contentTable.defaults().padBottom(20f)

            val bombAnimations = dialog.createCheckBox(assets.i18n["bomb_animations"], assets.preferences.bombAnimation,
                    assets.skin) { checkBox -> assets.preferences.bombAnimation = checkBox.isChecked }
            dialog.contentTable.add(bombAnimations).left().expand().fillX().colspan(2)
            dialog.contentTable.row()

            val missingMarks = dialog.createCheckBox(assets.i18n["add_missing_marks_after_ship_destroyed"],
                    assets.preferences.addMissingMarks, assets.skin) { checkBox -> assets.preferences.addMissingMarks = checkBox.isChecked }
            dialog.contentTable.add(missingMarks).left().expand().fillX().colspan(2)
            dialog.contentTable.row()

            val sound = dialog.createCheckBox(assets.i18n["sound"], assets.preferences.sound, assets.skin) { checkBox ->
                assets.preferences.sound = checkBox.isChecked
            }
            dialog.contentTable.add(sound).left().expand().fillX().colspan(2)
            dialog.contentTable.row()

            val menuSound = dialog.createCheckBox(assets.i18n["menu_sound"], assets.preferences.menuSound, assets.skin) { checkBox ->
                assets.preferences.menuSound = checkBox.isChecked
            }
            dialog.contentTable.add(menuSound).left().expand().fillX().colspan(2)
            dialog.contentTable.row()

            val labelStyle = Label.LabelStyle()
            labelStyle.font = assets.skin.getFont("buttons-medium")
            labelStyle.fontColor = Color.WHITE
            val volumeLabel = Label(assets.i18n["volume"], labelStyle)
            dialog.contentTable.add(volumeLabel).left().minHeight(70f)

            val sliderStyle = Slider.SliderStyle()
            val knobPixmap = WidgetFactory.RoundedRectBuilder().withRadius(10).withWidth(25f).withHeight(40f)
                    .withColor(Color.WHITE).withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL).build()
            // The Texture has already taken the pixel data, so the Pixmap can be disposed here.
            // The same applies to the background below.
            sliderStyle.knob = NinePatchDrawable(NinePatch(Texture(knobPixmap), 0, 0, 0, 0))
            knobPixmap.dispose()
            val backgroundPixmap = WidgetFactory.RoundedRectBuilder().withRadius(0).withWidth(2f).withHeight(10f)
                    .withColor(Color.GRAY).withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL).build()
            sliderStyle.background = NinePatchDrawable(NinePatch(Texture(backgroundPixmap), 0, 0, 0, 0))
            backgroundPixmap.dispose()
            // A horizontal slider from 0 to 1 in steps of 0.01. It starts at the saved volume, and
            // each change writes the new value back.
            val slider = Slider(0f, 1f, 0.01f, false, sliderStyle)
            slider.value = assets.preferences.volume
            slider.addListener(object : ChangeListener() {
                override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                    assets.preferences.volume = slider.value
                }
            })
            dialog.contentTable.add(slider).left().expandX().fillX().spaceLeft(10f).minHeight(70f)

            // The vibrate option is added on a new row only when the device reports a vibrator.
            if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
                dialog.contentTable.row()
                val vibrate = dialog.createCheckBox(assets.i18n["vibrate"], assets.preferences.vibrate, assets.skin) { checkBox ->
                    assets.preferences.vibrate = checkBox.isChecked
                }
                dialog.contentTable.add(vibrate).left().expand().fillX().colspan(2)
            }

            return dialog
        }

        /**
         * Scales a dialog height from the stage height; for example, 720 / 1.2 = 600.
         */
        fun scaleHeight(s: Float): Float {
            return s / 1.2f
        }

        /**
         * Halves the stage width for dialog widths; for example, 1280 becomes 640.
         */
        fun scaleWidth(s: Float): Float {
            return s / 2
        }
    }
}
