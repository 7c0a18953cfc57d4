/*
 * Runs one sea battle screen as a scene2d stage: it lays out both players' fields with their
 * scoreboards, three side panels (chat, placement controls, sound and settings), and a stack of
 * modal dialogs for pause, options, file load and save, and chat. A mode-specific ModeHandler from
 * ModeDispatcher drives the game: it is told of every change to gameState, gets a per-frame update
 * from act, and gets network events such as pause messages. Shots flow through showBombResult,
 * which records each one on bombStack, marks the cell, updates the scoreboard and plays feedback.
 * bombStack and the ships on both fields are what saveState writes and applyBattleState replays.
 * dialogStack and the sounds map are shared between togglePause and the dialog builders, so the
 * visible dialog is always the top of the stack.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.zalrovan.seabattle.BattleRules
import com.zalrovan.seabattle.Preferences
import com.zalrovan.seabattle.SaveState
import com.zalrovan.seabattle.SeaBattleGame
import com.zalrovan.seabattle.bluetooth.events.EventHandler
import com.zalrovan.seabattle.bluetooth.online.ChatMessage
import com.zalrovan.seabattle.bluetooth.messages.PauseMessage
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.ui.ActionListener
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.Battlefield
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.ui.PlacementControls
import com.zalrovan.seabattle.ui.ShipCountTable
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.ui.ActorActionsKt.addListenerToAction
import com.zalrovan.seabattle.ui.DialogAnimationsKt.hideWithFade
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.gameplay.battle.BattlePlayer
import com.zalrovan.seabattle.gameplay.battle.GameStage
import com.zalrovan.seabattle.gameplay.multiplayer.BattlePhase
import com.zalrovan.seabattle.gameplay.multiplayer.BluetoothModeHandler
import com.zalrovan.seabattle.gameplay.multiplayer.PlacementPhase
import com.zalrovan.seabattle.gameplay.multiplayer.OnlineModeHandler
import com.zalrovan.seabattle.battle.controller.SearchShipStrategy
import com.zalrovan.seabattle.util.HistoryStack
import com.zalrovan.seabattle.util.ObservableState
import com.zalrovan.seabattle.util.WidgetFactory
import com.zalrovan.seabattle.util.SoundUtilsKt.playLooped
import com.zalrovan.seabattle.util.SoundUtilsKt.setVolumeAndResume
import com.zalrovan.seabattle.ui2.DialogStackKt.pushDialog
import com.zalrovan.seabattle.ui2.Menu.setForDelay
import com.kotcrab.vis.ui.util.adapter.AbstractListAdapter
import com.kotcrab.vis.ui.widget.ListView
import com.kotcrab.vis.ui.widget.VisTextField
import java.util.Observer
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * mode and secondPlayer are mutable because restartAsSinglePlayer swaps the mode to SINGLE and
 * replaces the second player with a computer strategy during a running battle.
 */
class BattleStage(val game: SeaBattleGame,
                  private val battleRules: BattleRules,
                  internal val firstPlayer: BattlePlayer,
                  internal var secondPlayer: BattlePlayer,
                  private var mode: SeaBattleGame.GameMode) : GameStage() {

    lateinit var chatModalFlowableWindow: SidePanel
    private lateinit var firstScoreboard: ShipCountTable
    private lateinit var secondScoreboard: ShipCountTable
    lateinit var firstPlayerMenu: PlacementControls
    lateinit var firstPlayerMenuWindow: SidePanel
    lateinit var mainFlowableWindow: SidePanel
    private var fpsLabel: Label? = null
    /**
     * Maps each playing sound instance id returned by playLooped to its Sound, so togglePause can
     * pause every instance and later resume it at the current volume.
     */
    var sounds: MutableMap<Long, Sound> = LinkedHashMap()
        private set
    /**
     * Dialogs in the order they were opened; the top entry is the visible one, and popping it
     * fades it out and fades the next one back in.
     */
    var dialogStack: HistoryStack<Dialog> = HistoryStack()
        private set
    /**
     * Every shot shown so far, including extra DESTROY entries added for sinking hits; it is
     * written by saveState and emptied by resetBattle.
     */
    private val bombStack: HistoryStack<BombImage.BombCharacteristics> = HistoryStack()
    /**
     * Names of dialogs that onInput moves above the on-screen keyboard; a dialog whose name is not
     * in this set is left where it is.
     */
    internal var dialogNames: MutableSet<String> = LinkedHashSet()
    /**
     * Chat history kept on the stage so that each newly built chat dialog can be filled with the
     * earlier messages.
     */
    private val chatMessages: MutableList<ChatMessage> = ArrayList()

    /**
     * Kotlin runs initializers in declaration order, so this block runs before gameState and
     * modeHandler below are assigned, and nothing it calls may use them.
     */
    init {
        createWindows()
        initPlayers()
        firstPlayer.ownField.setInteractive(true)
        secondPlayer.ownField.setInteractive(true)
    }

    /**
     * Forwards each new state to the mode handler. The safe call matters because this observer
     * exists before modeHandler is assigned.
     */
    internal var gameState: ObservableState<GameScreen.GameState> = ObservableState(Observer { _, o ->
        if (o is ObservableState.ObserverData<*>) modeHandler?.onNewState(o.currentState as? GameScreen.GameState)
    })

    /**
     * Created after gameState so that a handler that reads or sets the state during construction
     * finds it ready.
     */
    internal var modeHandler: ModeDispatcher.ModeHandler? = ModeDispatcher(mode, this).create()

    init {
        // init runs only after both the windows and the handler exist. The chosen mode is then
        // reported as a game_mode event when the platform supplies an event handler.
        modeHandler?.init()
        game.platform?.eventHandler()?.handle(EventHandler.EventBase("game_mode", mapOf("mode" to mode.toString())))
    }

    companion object

    /**
     * Chooses the ModeHandler implementation for a game mode; the when covers all four modes, so
     * create never returns null.
     */
    class ModeDispatcher(
            private val mode: SeaBattleGame.GameMode,
            private val gameplayScreenStage: BattleStage
    ) {
        /**
         * Contract the stage relies on. onNewState is fed by the gameState observer, update by
         * act, startPlacement by resolveState, isGameOver by resolveTurnState, sendEvents by
         * togglePause, and setState by restartAsSinglePlayer.
         */
        interface ModeHandler {
            fun <T : ByteCodec.CacheKey> sendEvents(vararg messages: T)
            fun onNewState(state: GameScreen.GameState?)
            fun startPlacement(message: String): GameScreen.GameState
            fun isGameOver(): Boolean
            fun isWaitingForInput(): Boolean
            fun exit()
            fun update(delta: Float, state: GameScreen.GameState?)
            fun setStartCallback(action: ((Boolean) -> GameScreen.GameState?)?)
            fun setState(state: GameScreen.GameState?)
            fun init()
        }

        fun create(): ModeHandler {
            return when (mode) {
                SeaBattleGame.GameMode.SINGLE -> {
                    PlacementPhase(gameplayScreenStage)
                }
                SeaBattleGame.GameMode.MULTIPLAYER_ON_DEVICE -> {
                    BattlePhase(gameplayScreenStage)
                }
                SeaBattleGame.GameMode.MULTIPLAYER_BY_BLUETOOTH -> {
                    BluetoothModeHandler(gameplayScreenStage)
                }
                SeaBattleGame.GameMode.MULTIPLAYER_ONLINE -> {
                    OnlineModeHandler(gameplayScreenStage)
                }
            }
        }
    }

    /**
     * Builds the chat dialog, fills it with the stored history, pushes it onto dialogStack and
     * returns it. The stored red-dot badge is hidden, since opening the chat counts as reading it.
     */
    internal fun createChatDialog(): Dialog {
        val builder = AnimatedDialog.Builder(game.assets, MenuScreen.factory.scaleWidth(width), MenuScreen.factory.scaleHeight(height))
        // The onShow hook fades out the current top dialog and fades in the one beneath it,
        // keeping dialogStack and what is on screen in step.
        builder.onShow = {
            dialogStack.pop()?.let { hideWithFade(it, listener) }
            dialogStack.peek()?.let { showWithFade(it, this, listener) }
        }
        val dialog = builder.build()
        dialog.name = "chat-modal-dialog"
        dialog.setCloseButton(true)
        dialogNames.add(dialog.name)
        updateChatNotification(false)

        // Selection is disabled so that tapping a message does nothing; the list only displays
        // messages.
        val adapter = ChatMessageAdapter(this, com.badlogic.gdx.utils.Array<ChatMessage>())
        adapter.setSelectionMode(AbstractListAdapter.SelectionMode.DISABLED)
        val explorerContent = ListView(adapter)
        explorerContent.scrollPane.setFlickScroll(true)
        explorerContent.mainTable.name = "chat_list"

        val content = dialog.contentTable
        content.defaults().padTop(10f)
        val padLeft = 10f
        // The list takes the scaled dialog width minus the dialog's own padding, its default cell
        // padding and a further 10, so it never pushes the dialog wider than the screen.
        content.add(explorerContent.mainTable)
                .width(MenuScreen.factory.scaleWidth(width) - dialog.padLeft - dialog.padRight - dialog.defaults().padLeft - dialog.defaults().padRight - padLeft)
                .maxWidth(MenuScreen.factory.scaleWidth(width) - dialog.padLeft - dialog.padRight - dialog.defaults().padLeft - dialog.defaults().padRight - padLeft)
                .padLeft(2f)
                .height(400f)
                .colspan(2)
                .row()
        dialog.buttonTable.padTop(20f)

        // Messages received before the dialog was built are copied in here; messages sent from the
        // dialog go through SendMessageAction.
        if (chatMessages.isNotEmpty()) {
            adapter.addAll(*chatMessages.toTypedArray())
            explorerContent.mainTable.listView.scrollPane.scrollTo(0f, 0f, 0f, 0f)
        }

        val textField = VisTextField()
        textField.setProgrammaticChangeEvents(true)
        textField.name = "chat_input"
        textField.addListener(KeyboardHideFocusListener())
        // Holds the latest text-field contents so that both the Enter key and the send button read
        // the same value.
        val result = AtomicReference<String?>()
        val send = SendMessageAction(dialog, result, adapter, explorerContent.mainTable, this, textField)
        textField.addListener(EnterKeyListener(send))

        val sendButton = Button(game.assets.skin, "buttons-small")
        val drawable = game.assets.skin.getDrawable("send")
        val sendIcon = Image(drawable)
        sendIcon.setScaling(Scaling.fit)
        sendButton.add(sendIcon).pad(10f)
        sendButton.addListener(EnabledClickListener(sendButton, send))
        // The send button starts untouchable because the field is empty; the text-field listener
        // below enables it once there is text.
        sendButton.touchable = Touchable.disabled

        textField.setTextFieldListener { textField1, _ ->
            result.set(textField1.text)
            // Example: typing "a" enables the button, and deleting it again disables the button,
            // so an empty message can't be sent by click.
            sendButton.touchable = if (result.get().isNullOrEmpty()) Touchable.disabled else Touchable.enabled
        }

        content.add(textField)
                .fillX()
                .expand()
                .left()

        content.add(sendButton)
                .left()
                .maxHeight(75f)
                .minHeight(75f)
                .minWidth(75f)
                .maxWidth(75f)
                .padLeft(20f)

        // The dialog is shown through the shared stack, so closing it returns to whatever dialog
        // was open before.
        pushDialog(dialog, dialogStack, this, listener)

        return dialog
    }

    /**
     * Builds the pause menu: options and back to main menu always, plus load and save at the top
     * when the mode is local and the platform reports storage permission.
     */
    private fun createPauseDialog(): Dialog {
        val builder = AnimatedDialog.Builder(game.assets, MenuScreen.factory.scaleWidth(width), MenuScreen.factory.scaleHeight(height))
        builder.setCloseButton(true)
        // The builder's onShow hook is wired to togglePause, tying this dialog's show or hide
        // cycle to the pause state.
        builder.onShow = { togglePause() }
        val dialog = builder.build()
        val style = game.assets.skin.get("buttons", TextButton.TextButtonStyle::class.java)

        val list = mutableListOf(
                dialog.createTextButton(game.assets.i18n["options"], style, null) {
                    val optionsDialog = MenuScreen.factory.createOptionsDialog(this, game.assets, MenuReturnAction(this), SoundButtonSyncAction(this))
                    optionsDialog.name = "options_dialog"
                    pushDialog(optionsDialog, dialogStack, this, listener)
                },
                dialog.createTextButton(game.assets.i18n["back_to_main_menu"], style, null) {
                    // The exit prompt is not auto-hidden; it stays until one of its buttons is
                    // pressed, and the cancel path goes through ShowDialogLambda.
                    val confirmDialog = createConfirmDialog(
                            dialogName = "confirm_exit_dialog",
                            message = game.assets.i18n["do_you_want_exit_to_main_menu"],
                            click = ExitBattlefieldLambda(this),
                            negativeButtonText = game.assets.i18n["cancel"],
                            negativeClickListener = ShowDialogLambda(this),
                            autoHide = false
                    )
                    pushDialog(confirmDialog, dialogStack, this, listener)
                })
        // Loading and saving are offered only for single-player and same-device games, not for
        // Bluetooth or online games.
        if (mode != SeaBattleGame.GameMode.MULTIPLAYER_BY_BLUETOOTH &&
                mode != SeaBattleGame.GameMode.MULTIPLAYER_ONLINE) {
            if (game.platform?.hasStoragePermission() == true) {
                // Inserted at index 0, so the final order is load, save, options, back to main
                // menu.
                list.addAll(0, listOf(
                        dialog.createTextButton(game.assets.i18n["load_game"], style, null) {
                            val fileDialog = MenuScreen.factory.createFileChooserDialog(this, game.assets, false, MenuReturnActionAlt(this))
                            fileDialog.setDeletable(true)
                            fileDialog.setFileSelectedCallback(DeleteFileLambda(fileDialog))
                            fileDialog.name = "file_choose_dialog"
                            // File dialogs are added to dialogNames so their text input is moved
                            // above the keyboard by onInput.
                            dialogNames.add(fileDialog.name)
                            fileDialog.setResultCallback(LoadGameFileCallback(fileDialog, this))
                            pushDialog(fileDialog, dialogStack, this, listener)
                        },
                        dialog.createTextButton(game.assets.i18n["save_game"], style, null) {
                            val fileDialog = MenuScreen.factory.createFileChooserDialog(this, game.assets, true, MenuReturnActionThird(this),
                                    onKeyboardShown = AdVisibilityLambda(this))
                            fileDialog.setDeletable(true)
                            fileDialog.setFileSelectedCallback(DeleteFileLambdaAlt(fileDialog))
                            fileDialog.name = "file_choose_dialog"
                            dialogNames.add(fileDialog.name)
                            fileDialog.setResultCallback(SaveFileListener(fileDialog, this))
                            pushDialog(fileDialog, dialogStack, this, listener)
                        }
                ))
            }
        }
        // Only the first button gets no top padding; each later one is 30 below the previous one,
        // and every button is fixed at 55 high.
        for ((index, button) in list.withIndex()) {
            dialog.contentTable.row()
            dialog.contentTable.add(button).padTop(if (index == 0) 0f else 30f).bottom().center().fillX().maxHeight(55f).minHeight(55f)
        }

        dialog.contentTable.pad(10f).padTop(15f)

        return dialog
    }

    /**
     * Builds everything the stage shows apart from dialogs. It fills firstScoreboard,
     * secondScoreboard and the three lateinit panels, so it must run before anything reads them.
     */
    private fun createWindows() {
        val padWindow = 60f
        Table().apply {
            background = game.assets.skin.getDrawable("sea_background")
            setFillParent(true)
            bottom().padBottom(padWindow)
            // Each scoreboard takes its field's width and a height of 40, so it sits exactly above
            // the field added in the next row.
            add(ShipCountTable(game.assets,
                    firstPlayer.ownField.width to 40f,
                    battleRules)
                    .also {
                        firstScoreboard = it
                    })
                    .fillX()
            add(ShipCountTable(game.assets,
                    secondPlayer.ownField.width to 40f,
                    battleRules)
                    .also {
                        secondScoreboard = it
                    })
                    .padLeft(50f)
                    .fillX()
            row().padTop(30f)

            add(firstPlayer.ownField)
            add(secondPlayer.ownField)
                    .right()
                    .padLeft(50f)
        }.also {
            addActor(it)
        }

        // The left panel is pinned and holds the chat button plus a hidden red-dot badge that
        // updateChatNotification toggles by its name.
        SidePanel.Builder(game.assets)
                .withSide(SidePanel.Side.LEFT)
                .withCornerPlacement(WidgetFactory.RoundedRectBuilder.Corner.RIGHT_TOP.with(WidgetFactory.RoundedRectBuilder.Corner.RIGHT_BOTTOM))
                .withPinned(true)
                .build().also { panel ->
                    val chatButton = ImageButton(panel.assets.skin.getDrawable("chat"))
                    chatButton.addListener(ChatClickListener(panel, this))
                    panel.contentTable
                            .add(chatButton)
                            .maxHeight(75f)
                            .minHeight(75f)
                            .minWidth(75f)
                            .maxWidth(75f)
                            .padLeft(20f)
                    val newMessageActor = Image(panel.assets.skin.getDrawable("red_dot"))
                    newMessageActor.name = "new-message-actor"
                    // The dot is one fifth of the button width, and its negative top and left
                    // padding pull it onto the button's corner. For a button 100 wide, the dot is
                    // 20 and moves up 45 and left 20.
                    panel.contentTable.add(newMessageActor)
                            .size(chatButton.width * 20f / 100f)
                            .pad(-45 * chatButton.width / 100f, -20 * chatButton.width / 100f, 0f, 0f)
                    newMessageActor.isVisible = false
                    // The peek size equals the bottom padding of the fields, so the collapsed
                    // panel edge fits in the strip the layout leaves free.
                    panel.setPeekSize(padWindow)
                    chatModalFlowableWindow = panel
                }

        // Built before the right panel so the panel can host it; the menu reports
        // READY_FIRST_PLAYER as its ready state.
        firstPlayerMenu = createPlayerMenu(firstPlayer, GameScreen.GameState.READY_FIRST_PLAYER, PlacementControls.Orientation.VERTICAL)

        SidePanel.Builder(game.assets)
                .withSide(SidePanel.Side.RIGHT)
                .withCornerPlacement(WidgetFactory.RoundedRectBuilder.Corner.LEFT_TOP.with(WidgetFactory.RoundedRectBuilder.Corner.LEFT_BOTTOM))
                .build().also { panel ->
                    panel.contentTable
                            .add(firstPlayerMenu)
                    firstPlayerMenuWindow = panel
                }

        // The bottom panel is unpinned and shown at once; togglePause opens it on pause and closes
        // it on resume.
        SidePanel.Builder(game.assets)
                .withSide(SidePanel.Side.BOTTOM)
                .withCornerPlacement(WidgetFactory.RoundedRectBuilder.Corner.LEFT_TOP.with(WidgetFactory.RoundedRectBuilder.Corner.RIGHT_TOP))
                .withPinned(false)
                .build().also { panel ->
                    val soundButton = ImageButton(panel.assets.skin.getDrawable("sound-on"), null, panel.assets.skin.getDrawable("sound-off"))
                    soundButton.addListener(SoundToggleListener(panel, soundButton, this))
                    // The button is checked when sound is off, so its checked drawable, sound-off,
                    // matches the stored preference at start.
                    soundButton.isChecked = !panel.assets.preferences.sound
                    soundButton.name = "sound-button-flowable-window"
                    panel.contentTable.add(soundButton)
                            .maxHeight(75f)
                            .minHeight(75f)
                            .minWidth(75f)
                            .maxWidth(75f)

                    val gearButton = ImageButton(panel.assets.skin.getDrawable("gear"))
                    gearButton.addListener(StartClickListener(panel, this))
                    panel.contentTable.add(gearButton)
                            .maxHeight(75f)
                            .minHeight(75f)
                            .minWidth(75f)
                            .maxWidth(75f)
                            .padLeft(20f)

                    panel.show(this, null)

                    mainFlowableWindow = panel
                }

        // Ads are reported hidden during the battle; togglePause reports them visible again while
        // the pause menu is up.
        game.platform?.ads()?.apply {
            onVisibilityChanged(false)
            onHide()
        }
    }

    /**
     * Gives each player's own field a full ship placement with a ShipPlacedListener, then disables
     * both enemy fields so no cell can be bombed until a handler enables them.
     */
    private fun initPlayers() {
        addPlayerListeners(null, firstPlayer, secondPlayer)
        bothPlayersReady()
        getFirstPlayer().enemyField.setDisabled(true)
        getSecondPlayer().enemyField.setDisabled(true)
    }

    /**
     * Restores a saved battle: it places the saved ships, then replays every saved shot through
     * showBombResult with sync set, so markers and scoreboards are rebuilt without sounds or
     * vibration.
     */
    internal fun applyBattleState(log: SaveState.BattleSnapshot): GameScreen.GameState? {
        firstPlayer.ownField.setShips(log.firstShips)
        secondPlayer.ownField.setShips(log.secondShips)
        firstPlayer.ownField.setInteractive(true)
        secondPlayer.ownField.setInteractive(true)

        // With a shot history, placement is already over, so auto-placement is switched off and
        // the ships' listeners are removed before replaying.
        if (log.stack.isNotEmpty()) {
            firstPlayer.ownField.setAutoPlace(false)
            secondPlayer.ownField.setAutoPlace(false)

            clearBattleFieldListeners(firstPlayer.ownField, secondPlayer.ownField)
            // The return inside forEachIndexed leaves applyBattleState itself. The turn state is
            // derived from the last shot, for example a final HIT by FIRST_PLAYER gives
            // FIRST_PLAYER_TURN.
            log.stack.elements().toList().forEachIndexed { index, bombCharacteristics ->
                getBattleField(bombCharacteristics.userRole)?.cells
                        ?.get(bombCharacteristics.indexX to bombCharacteristics.indexY)
                        ?.setChecked(true)
                // Each replayed shot is pushed again onto this stage's bombStack, which rebuilds
                // the history that later saves will write.
                showBombResult(bombCharacteristics, true)
                if (index == log.stack.size - 1) {
                    return resolveTurnState(bombCharacteristics)
                }
            }
            return null
        }
        bothPlayersReady()
        // Without shots the battle restarts from the state in which the first player still has to
        // get ready.
        return GameScreen.GameState.NO_READY_FIRST_PLAYER
    }

    /**
     * Maps a possibly transient state to the state to resume in. WAITING_SECOND_PLAYER becomes
     * READY_GAME, WAITING starts placement through the handler, and PAUSE_GAME is resolved from
     * the previous state.
     */
    private fun resolveState(state: GameScreen.GameState?, previous: GameScreen.GameState?): GameScreen.GameState? {
        return when (state) {
            GameScreen.GameState.WAITING_SECOND_PLAYER -> {
                GameScreen.GameState.READY_GAME
            }
            GameScreen.GameState.WAITING -> {
                modeHandler!!.startPlacement(game().assets.i18n["place_ships"])
            }
            GameScreen.GameState.PAUSE_GAME -> {
                // Recursion stops after one extra step. For example, PAUSE_GAME with previous
                // PAUSE_GAME becomes resolveState(PAUSE_GAME, NO_READY_FIRST_PLAYER), then
                // resolveState(NO_READY_FIRST_PLAYER, NO_READY_FIRST_PLAYER), which returns
                // NO_READY_FIRST_PLAYER.
                resolveState(previous, GameScreen.GameState.NO_READY_FIRST_PLAYER)
            }
            else -> state
        }
    }

    /**
     * True only when both own fields hold at least one ship.
     */
    private fun bothPlayersReady() = firstPlayer.ownField.ships.isNotEmpty() && secondPlayer.ownField.ships.isNotEmpty()

    fun getStateObservable(): ObservableState<GameScreen.GameState> {
        return gameState
    }

    /**
     * Returns the field the given role shoots at, which is that player's enemyField. NONE yields
     * null, which showBombResult turns into an exception.
     */
    fun getBattleField(userRole: BattleRules.UserRole): Battlefield? {
        val player = when (userRole) {
            BattleRules.UserRole.FIRST_PLAYER -> {
                firstPlayer
            }
            BattleRules.UserRole.SECOND_PLAYER -> {
                secondPlayer
            }
            BattleRules.UserRole.NONE -> return null
        }
        return player.enemyField
    }

    /**
     * A hit or destroy lets the shooter keep the turn, and a miss passes it to the other player.
     * Example: SECOND_PLAYER misses, giving FIRST_PLAYER_TURN. A hit or destroy after which the
     * handler reports game over gives GAME_OVER first.
     */
    fun resolveTurnState(it: BombImage.BombCharacteristics): GameScreen.GameState {
        if ((it.result == CellResult.DESTROY || it.result == CellResult.HIT) && modeHandler?.isGameOver() == true) {
            return GameScreen.GameState.GAME_OVER
        }
        val first = if (it.userRole == BattleRules.UserRole.FIRST_PLAYER) {
            GameScreen.GameState.FIRST_PLAYER_TURN
        } else {
            GameScreen.GameState.SECOND_PLAYER_TURN
        }
        val second = if (it.userRole == BattleRules.UserRole.FIRST_PLAYER) {
            GameScreen.GameState.SECOND_PLAYER_TURN
        } else {
            GameScreen.GameState.FIRST_PLAYER_TURN
        }
        val state = if (it.result == CellResult.HIT || it.result == CellResult.DESTROY) {
            first
        } else {
            second
        }
        (if (state == GameScreen.GameState.FIRST_PLAYER_TURN) "first" else "second") + "_player_turn"
        return state
    }

    /**
     * Sets the red-dot badge's visibility and slides the chat panel open. Once the open animation
     * stops, a one-second delay is queued, followed by StopStateListener.
     */
    fun updateChatNotification(visible: Boolean) {
        chatModalFlowableWindow.contentTable.findActor<Actor>("new-message-actor")?.isVisible = visible

        chatModalFlowableWindow.animateTo(this, SidePanel.State.OPEN, object : ActionListener {
            override fun eventAction(actor: Actor, state: ActionListener.ActionState) {
                if (state == ActionListener.ActionState.STOP) {
                    chatModalFlowableWindow.addAction(addListenerToAction(chatModalFlowableWindow, Actions.delay(1f), StopStateListener(this@BattleStage)))
                }
            }
        })
    }

    /**
     * Acts as a toggle whose direction depends on gameState. When paused, it removes one dialog
     * per call and resumes only once the stack is empty. When not paused, it pauses only if no
     * AnimatedDialog is currently visible.
     */
    fun togglePause() {
        if (gameState.state == GameScreen.GameState.PAUSE_GAME) {
            if (dialogStack.size > 0) {
                // The two checks run one after the other, so with a single dialog on the stack one
                // call both closes it and resumes the game.
                dialogStack.pop()?.let { hideWithFade(it, listener) }
                dialogStack.peek()?.let { showWithFade(it, this, listener) }
                game.platform?.ads()?.onVisibilityChanged(true)
            }
            if (dialogStack.size == 0) {
                for ((id, sound) in sounds) {
                    // Sounds resume at the stored volume, or at 0 when sound is off, so muted
                    // players stay silent after unpausing.
                    setVolumeAndResume(sound, id, if (game.assets.preferences.sound) game.assets.preferences.volume else 0f)
                }
                mainFlowableWindow.animateTo(this, SidePanel.State.CLOSE, null)
                modeHandler?.sendEvents(PauseMessage.PauseData(false))
                // revertState restores the state from before PAUSE_GAME, so the game continues in
                // the same turn or phase.
                gameState.revertState()
                game.platform?.ads()?.onVisibilityChanged(false)
            }
        } else {
            // A dialog with alpha above 0 is treated as showing, which keeps the pause menu from
            // opening over another dialog.
            if (root.children.none { it is AnimatedDialog && it.color.a > 0f }) {
                mainFlowableWindow.animateTo(this, SidePanel.State.OPEN, null)
                val dialog = createPauseDialog()
                dialog.name = "pause_dialog"
                showWithFade(dialog, this, listener)
                // The dialog is shown before it is pushed, so it becomes the top of dialogStack
                // that the resume branch pops first.
                dialogStack.push(dialog)
                game.platform?.ads()?.onVisibilityChanged(true)
                for (entry in sounds) {
                    entry.value.pause()
                }
                // The state is set before the pause message is sent, so the local handler sees
                // PAUSE_GAME through onNewState before the other side is told.
                gameState.setState(GameScreen.GameState.PAUSE_GAME)
                modeHandler?.sendEvents(PauseMessage.PauseData(true))
            }
        }
    }

    /**
     * Runs a full ship placement on each given player's own field, wrapping the optional listener
     * in a ShipPlacedListener for that player.
     */
    fun addPlayerListeners(listener: ActionListener?, vararg player: BattlePlayer) {
        player.forEach {
            it.ownField.placeAllShips(ShipPlacedListener(listener, it))
        }
    }

    fun getPreferences(): Preferences {
        return game().assets.preferences
    }

    /**
     * Removes every listener from each ship on the given fields.
     */
    fun clearBattleFieldListeners(vararg battleField: Battlefield) {
        battleField.forEach {
            it.ships.forEach {
                it.clearListeners()
            }
        }
    }

    /**
     * Empties the shot history, resets both own fields and closes every side panel except the
     * bottom settings panel.
     */
    fun resetBattle() {
        bombStack.clear()
        firstPlayer.ownField.reset2(false, true)
        secondPlayer.ownField.reset2(false, true)
        root.children.forEach {
            if (it is SidePanel && it != mainFlowableWindow) {
                it.close(null)
            }
        }
    }

    /**
     * Writes both fields' ships and the shot history to the given file, or to SaveState's default
     * location when no handle is passed. It returns whatever SaveState.save reports.
     */
    fun saveState(handle: FileHandle? = null): Boolean {
        return (handle?.let {
            SaveState(it)
        } ?: SaveState()).save(SaveState.BattleSnapshot(
                firstPlayer.ownField.shipCharacteristics,
                secondPlayer.ownField.shipCharacteristics,
                bombStack
        ))
    }

    override fun act(delta: Float) {
        // Stage actions run first, then the handler gets the frame delta with the current state,
        // so it reacts to changes made by this frame's actions.
        super.act(delta)

        modeHandler?.update(delta, gameState.state)

        fpsLabel?.setText(Gdx.graphics.framesPerSecond.toString())
    }

    fun getSecondPlayer(): BattlePlayer = secondPlayer

    /**
     * y is treated as a screen-pixel height at which the keyboard starts. Any value below the
     * screen height lifts each visible dialog named in dialogNames, and anything else re-centres
     * it.
     */
    override fun onInput(y: Int) {
        super.onInput(y)

        try {
            dialogNames.forEach { dialog ->
                root.children
                        .find { it.name == dialog && it.isVisible }?.also {
                            if (it is Dialog) {
                                if (y < Gdx.app.graphics.height) {
                                    it.setKeepWithinStage(false)
                                    // Screen pixels are converted to stage units. Example: screen
                                    // height 1000, y 600 and stage height 720 put the dialog's
                                    // bottom at 400 / 1000 × 720 = 288.
                                    it.y = (Gdx.app.graphics.height - y).toFloat() /
                                            Gdx.app.graphics.height * height
                                } else {
                                    it.setKeepWithinStage(true)
                                    // Keeping within the stage is turned back on and the dialog is
                                    // centred vertically, rounded to a whole unit.
                                    it.y = ((height - it.height) / 2).roundToInt().toFloat()
                                }
                            }
                        }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Records and shows one shot. sync marks a replayed shot that gets markers and scoreboard
     * updates but no sound or vibration. The shot is pushed before any check, so even a DESTROY
     * that returns early stays in the history.
     */
    fun showBombResult(bombCharacteristics: BombImage.BombCharacteristics, sync: Boolean = false) {
        Timber.i("${bombCharacteristics.result} ${bombCharacteristics.userRole}")
        bombStack.push(bombCharacteristics)

        val battlefield = getBattleField(bombCharacteristics.userRole)
                ?: throw Exception("Invalid user role: ${bombCharacteristics.userRole}")
        // The cell must exist for the given indexes; a shot outside the field throws here.
        val hitRect = battlefield.cells[bombCharacteristics.indexX to bombCharacteristics.indexY]!!

        // Auto-saves to the default file only in SHOW_RESULT. The push comes first, so the saved
        // history includes this shot.
        if (gameState.state == GameScreen.GameState.SHOW_RESULT) {
            saveState()
        }

        when (bombCharacteristics.result) {
            CellResult.MISS -> {
                if (!sync) {
                    // Sound and vibration are posted to run on the application thread at a later
                    // frame; the returned id goes into sounds so that pausing can reach the
                    // playing instance.
                    Gdx.app.postRunnable {
                        game.assets.sounds["sounds/bomb_miss.ogg"]?.let { sound ->
                            playLooped(sound, if (game.assets.preferences.sound) game.assets.preferences.volume else 0f)?.let {
                                sounds[it.first] = it.second
                            }
                        }
                    }
                }

                battlefield.addMarker(CellResult.MISS, hitRect.x, hitRect.y)
            }
            CellResult.HIT -> {
                if (!sync) {
                    Gdx.app.postRunnable {
                        game.assets.sounds["sounds/bomb_hit.ogg"]?.let { sound ->
                            playLooped(sound, if (game.assets.preferences.sound) game.assets.preferences.volume else 0f)?.let {
                                sounds[it.first] = it.second
                            }
                        }
                        if (game.assets.preferences.vibrate) {
                            Gdx.input.vibrate(100)
                        }
                    }
                }

                battlefield.addMarker(CellResult.HIT, hitRect.x, hitRect.y)
                // a hit that sinks the ship is also recorded as a destroy
                if (battlefield.getShipAtCell(bombCharacteristics.indexX, bombCharacteristics.indexY)?.isSunk() == true) {
                    showBombResult(BombImage.BombCharacteristics(
                            bombCharacteristics.userRole,
                            CellResult.DESTROY,
                            bombCharacteristics.indexX,
                            bombCharacteristics.indexY
                    ), sync)
                }
            }
            CellResult.DESTROY -> {
                // A DESTROY on a cell without a ship stops here, after the shot was recorded, with
                // no scoreboard change or vibration.
                if (battlefield.getShipAtCell(bombCharacteristics.indexX, bombCharacteristics.indexY) == null) {
                    return
                }

                when (bombCharacteristics.userRole) {
                    // A shot by the first player updates the scoreboard above the second player's
                    // field with one (class, still afloat) pair per ship of the first player's
                    // enemy field, and the same holds the other way round.
                    BattleRules.UserRole.FIRST_PLAYER -> secondScoreboard.countShips(
                            firstPlayer.enemyField.ships.map { it.shipClass to !it.isSunk() })
                    BattleRules.UserRole.SECOND_PLAYER -> firstScoreboard.countShips(
                            secondPlayer.enemyField.ships.map { it.shipClass to !it.isSunk() })
                    else -> {
                    }
                }

                if (!sync) {
                    Gdx.app.postRunnable {
                        if (game.assets.preferences.vibrate) {
                            Gdx.input.vibrate(350)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * restart game as single player
     */
    fun restartAsSinglePlayer() {
        // Switches a running battle to single player: it closes the side panels, builds a SINGLE
        // handler seeded with the current state, hides chat, and lets a SearchShipStrategy take
        // the second player's place.
        root.children.forEach {
            if (it is SidePanel && it != mainFlowableWindow) {
                it.close(null)
            }
        }

        mode = SeaBattleGame.GameMode.SINGLE
        modeHandler = ModeDispatcher(mode, this).create().apply {
            setState(getStateObservable().state)
        }
        chatModalFlowableWindow.isVisible = false
        // The computer player is built on the first player's own and enemy fields, with the
        // SECOND_PLAYER role.
        secondPlayer = SearchShipStrategy(firstPlayer.ownField, firstPlayer.enemyField, BattleRules.UserRole.SECOND_PLAYER)

        Timber.d("prev state: %s %s", getStateObservable().previousState, getStateObservable().state)

        // After 0.5 seconds the state is set to the resolved state, for example PAUSE_GAME with
        // previous WAITING starts ship placement again.
        setForDelay(gameState, resolveState(getStateObservable().state, getStateObservable().previousState), 0.5f)
    }

    /**
     * Adds or removes both players as stage-level listeners by casting each one to ClickListener,
     * so stage input reaches players that handle clicks.
     */
    fun setPlayerClickListeners(add: Boolean) {
        if (add) {
            addListener(firstPlayer as? ClickListener)
            addListener(secondPlayer as? ClickListener)
        } else {
            removeListener(firstPlayer as? ClickListener)
            removeListener(secondPlayer as? ClickListener)
        }
    }

    fun addChatMessage(message: ChatMessage) {
        this.chatMessages.add(message)
    }

    /**
     * The menu gets a factory that builds a ConfirmClickListener for the menu it creates, and an
     * OptionClickListener that reports stateForReady for the given player.
     */
    fun createPlayerMenu(player: BattlePlayer, stateForReady: GameScreen.GameState, direction: PlacementControls.Orientation): PlacementControls {
        return PlacementControls(game.assets, { menu ->
            ConfirmClickListener(this, player, menu)
        }, OptionClickListener(
                player,
                this,
                stateForReady
        ), direction)
    }

    /**
     * Builds a named confirmation dialog sized to the scaled stage. With autoHide, a
     * DelayedDialogAction is queued on the stage with timeOut, which defaults to 0.
     */
    fun createConfirmDialog(dialogName: String,
                            message: String,
                            click: (WidgetFactory.DialogBuilder) -> Unit = {},
                            negativeButtonText: String? = null,
                            negativeClickListener: (WidgetFactory.DialogBuilder) -> Unit = {},
                            timeOut: Float = 0f,
                            autoHide: Boolean = true): AnimatedDialog {
        val builder = WidgetFactory.DialogBuilder(game.assets)
        builder.setWidth(MenuScreen.factory.scaleWidth(width))
        builder.setHeight(MenuScreen.factory.scaleHeight(height))
        builder.setMessage(message)
        builder.setPositiveClickListener(InvokeWithParamAction(click, builder))
        builder.setNegativeText(negativeButtonText)
        builder.setNegativeClickListener(InvokeWithParamActionAlt(negativeClickListener, builder))
        val dialog = builder.build()
        dialog.name = dialogName
        // The builder's result is cast to AnimatedDialog, so this method depends on DialogBuilder
        // producing that type.
        val animatedDialog = dialog as AnimatedDialog
        if (autoHide) {
            addAction(DelayedDialogAction(dialog, this, timeOut))
        }
        return animatedDialog
    }

    /**
     * True only when hasAnyShipPlaced(true) is false for both own fields.
     */
    fun bothBoardsValid(): Boolean {
        return !(firstPlayer.ownField.hasAnyShipPlaced(true)
                || secondPlayer.ownField.hasAnyShipPlaced(true))
    }

    fun getFirstPlayer(): BattlePlayer = firstPlayer

    fun game(): SeaBattleGame = game

    fun getBombStack(): HistoryStack<BombImage.BombCharacteristics> = bombStack
}
