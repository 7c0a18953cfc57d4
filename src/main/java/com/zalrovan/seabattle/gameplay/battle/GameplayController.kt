/*
 * Runs one battle screen through its game states. onNewState reacts to each state change by
 * enabling or disabling the two players' fields, arming the second player's turn timer and
 * resolving finished shots. update advances the shared TweenManager every frame and, when the
 * current player has a pending lastShot, launches a pooled bomb animation whose completion moves
 * the game to SHOW_RESULT. handleIncomingData decodes Bluetooth bytes and hands toss, pause, bell
 * and chat messages to private handlers on the render thread through Gdx.app.postRunnable. The
 * current bomb, the tween manager and the turn timer are shared across these paths, and subclasses
 * hook in through afterUpdate, showBell and onConnectionLost.
 */
package com.zalrovan.seabattle.gameplay.battle

import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.TweenEquations
import aurelienribon.tweenengine.TweenManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Pool
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.Timer
import com.zalrovan.seabattle.BattleRules
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.DiceActor
import com.zalrovan.seabattle.ui.ShipActor
import com.zalrovan.seabattle.ui.SidePanel
import com.zalrovan.seabattle.ui.DialogAnimationsKt.showWithFade
import com.zalrovan.seabattle.ui.tween.ActorAccessor
import com.zalrovan.seabattle.ui2.BattleStage
import com.zalrovan.seabattle.ui2.Menu.findMenu
import com.zalrovan.seabattle.ui2.Menu.setForDelay
import com.zalrovan.seabattle.ui2.Menu.showToast
import com.zalrovan.seabattle.ui2.GameScreen.GameState
import com.zalrovan.seabattle.bluetooth.BluetoothMessageFactory
import com.zalrovan.seabattle.bluetooth.online.ChatMessage
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.bluetooth.events.EventHandler
import com.zalrovan.seabattle.bluetooth.messages.BellMessage
import com.zalrovan.seabattle.bluetooth.messages.ChatMessage.ChatData
import com.zalrovan.seabattle.bluetooth.messages.PauseMessage
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.util.WidgetFactory
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.zalrovan.seabattle.util.SoundUtilsKt.playLooped
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.ListView
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

/**
 * Abstract base for a game mode that handles states, frames and network data for the BattleStage
 * it is given. The stage is the single source of players, fields, preferences, assets and the
 * state observable that every method here reads.
 */
abstract class GameplayController(internal val gameplayScreenStage: BattleStage) : BattleStage.ModeDispatcher.ModeHandler {

    /**
     * Reuses BombImage actors between shots. New ones get default characteristics and a size of
     * 40, and their visibility follows the bombAnimation preference. createBomb overwrites the
     * characteristics on each obtain, and SHOW_RESULT returns the bomb here.
     */
    private val bombPool = object : Pool<BombImage>() {
        override fun newObject(): BombImage {
            return BombImage(gameplayScreenStage.game().assets, BombImage.BombCharacteristics(), 40f).apply {
                isVisible = gameplayScreenStage.getPreferences().bombAnimation
            }
        }
    }
    /**
     * The bomb currently in flight. update sets it when a shot appears and SHOW_RESULT frees it
     * and sets it back to null, so it is null between shots.
     */
    protected var bomb: BombImage? = null
    /**
     * Outgoing events queued by sendEvents; within this class only that method touches the list.
     */
    protected val events: MutableList<ByteCodec.CacheKey> = ArrayList()
    /**
     * Runs every Tween and Timeline started here: bomb flights, the bell table and the bell image.
     * It only advances when update calls it outside PAUSE_GAME, so all of these freeze during a
     * pause.
     */
    protected var manager: TweenManager = TweenManager()
        private set
    /**
     * One-shot task armed on SECOND_PLAYER_TURN that shows the bell after 15 seconds. It is
     * cancelled when the second player shoots or the connection drops, and the previous task is
     * cancelled before a new one replaces it.
     */
    internal var turnTimer: Timer.Task? = null

    /**
     * Takes a bomb from the pool, places it at a random start point, aims it at the centre of the
     * target cell and starts a flight timeline on manager. The callbacks map tween-callback types
     * to actions; BEGIN is preset to play the fire sounds. Throws if the stage has no battle field
     * for the shot's role or the target cell has no position.
     */
    private fun createBomb(bombCharacteristics: BombImage.BombCharacteristics,
                           vararg callbacks: Pair<Int, () -> Unit>): BombImage {
        // Must happen before the Tween.to calls below, which look up the accessor registered for
        // BombImage.
        Tween.registerAccessor(BombImage::class.java, ActorAccessor())
        // The sound is posted with postRunnable, so it starts on the next frame rather than inside
        // the tween callback.
        val eventsMap = mutableMapOf<Int, () -> Unit>(TweenCallback.BEGIN to {
            Gdx.app.postRunnable { playFireSounds() }
        })
        // Caller entries are added after the preset, so a caller passing BEGIN would replace the
        // fire sound.
        eventsMap.putAll(callbacks)
        return bombPool.obtain().apply {
            this.bombCharacteristics = bombCharacteristics
            // The start x is a random point across the width of the shooter-role's own field: with
            // a field at x 100 and width 300 it comes from randomInt(100, 400).
            x = if (this.bombCharacteristics.userRole == BattleRules.UserRole.SECOND_PLAYER) {
                WidgetFactory.INSTANCE.randomInt(gameplayScreenStage.getSecondPlayer().ownField.x.toInt(),
                        gameplayScreenStage.getSecondPlayer().ownField.x.toInt()
                                + gameplayScreenStage.getSecondPlayer().ownField.width.toInt()).toFloat()
            } else {
                WidgetFactory.INSTANCE.randomInt(gameplayScreenStage.getFirstPlayer().ownField.x.toInt(),
                        gameplayScreenStage.getFirstPlayer().ownField.x.toInt()
                                + gameplayScreenStage.getFirstPlayer().ownField.width.toInt()).toFloat()
            }
            // The start y is drawn from the second player's field's vertical span for both roles.
            y = WidgetFactory.INSTANCE.randomInt(gameplayScreenStage.getSecondPlayer().ownField.y.toInt(),
                    gameplayScreenStage.getSecondPlayer().ownField.y.toInt()
                            + gameplayScreenStage.getSecondPlayer().ownField.height.toInt()).toFloat()
            // With the animation preference off the bomb still flies, only invisibly, so its
            // COMPLETE callback still moves the game on.
            isVisible = gameplayScreenStage.getPreferences().bombAnimation
            setMist(gameplayScreenStage.getPreferences().bombAnimation)
        }.also { bomb ->
            gameplayScreenStage.getBattleField(bombCharacteristics.userRole)?.let { battleField ->
                battleField.localToStageCoordinates(
                        battleField.cells[bombCharacteristics.indexX to bombCharacteristics.indexY]?.position
                )?.add(Vector2(battleField.rules.cellSize / 2, battleField.rules.cellSize / 2))
                        ?.sub(bomb.width / 2, bomb.height / 2)?.let { destination ->
                            val duration = if (!gameplayScreenStage.getPreferences().sound
                                    && !gameplayScreenStage.getPreferences().bombAnimation) {
                                // Flight time is 0.3 s when both sound and bomb animation are off,
                                // 0.9 s when only the animation is off and 1.7 s whenever the
                                // animation is on.
                                0.3f
                            } else if (!gameplayScreenStage.getPreferences().bombAnimation) {
                                0.9f
                            } else {
                                1.7f
                            }

                            // Position, rotation and scale run in parallel over the same duration.
                            // Rotation ends at two full turns, positive for the second player and
                            // negative otherwise, and the nested sequence grows the bomb to 2 then
                            // shrinks it to 0.8, so at 1.7 s the peak is at 0.85 s. The
                            // destination is the cell's stage position plus half a cell minus half
                            // the bomb: a 40 cell and a 40x40 bomb give +20 then -20, which
                            // centres the bomb. Only BEGIN and COMPLETE reach the callback, which
                            // looks the type up in eventsMap.
                            Timeline.createSequence()
                                    .beginParallel()
                                    .push(Tween.to(bomb, ActorAccessor.XY, duration)
                                            .target(destination.x, destination.y).ease(TweenEquations.easeInOutQuad))
                                    .push(Tween.to(bomb, ActorAccessor.ROTATION, duration)
                                            .target(if (bombCharacteristics.userRole == BattleRules.UserRole.SECOND_PLAYER) 720f else -720f)
                                            .ease(TweenEquations.easeInOutQuad))
                                    .push(
                                            Timeline.createSequence()
                                                    .push(Tween.to(bomb, ActorAccessor.SCALE, duration / 2)
                                                            .target(2f).ease(TweenEquations.easeInOutQuad))
                                                    .push(Tween.to(bomb, ActorAccessor.SCALE, duration / 2)
                                                            .target(0.8f).ease(TweenEquations.easeInOutQuad))
                                    )
                                    .end().start(manager).setCallback { type, _ ->
                                        eventsMap[type]?.invoke()
                                    }
                                    .setCallbackTriggers(TweenCallback.BEGIN or TweenCallback.COMPLETE)
                        } ?: throw Exception(String.format("Invalid destination coordinate"))
            } ?: throw Exception(String.format("Invalid user role: %s", bombCharacteristics.userRole))
        }
    }

    /**
     * Starts the fire and bomb-fly sounds looped, at the preference volume or at 0 when sound is
     * off. It skips any sound asset that is not loaded and records each started loop in the
     * stage's sounds map, which SHOW_RESULT clears.
     */
    private fun playFireSounds() {
        val sound = gameplayScreenStage.game().assets.sounds["sounds/fire.ogg"] as Sound?
        if (sound != null) {
            playLooped(sound, if (gameplayScreenStage.getPreferences().sound) gameplayScreenStage.getPreferences().volume else 0f)?.let { pair ->
                gameplayScreenStage.sounds[pair.first] = pair.second
            }
        }

        val flySound = gameplayScreenStage.game().assets.sounds["sounds/bomb_fly.ogg"] as Sound?
        if (flySound != null) {
            playLooped(flySound, if (gameplayScreenStage.getPreferences().sound) gameplayScreenStage.getPreferences().volume else 0f)?.let { pair ->
                gameplayScreenStage.sounds[pair.first] = pair.second
            }
        }
    }

    /**
     * Only queues the events; sending them is left to whatever reads the list.
     */
    override fun <T : ByteCodec.CacheKey> sendEvents(vararg event: T) {
        events.addAll(event)
    }

    /**
     * Applies the side effects of entering a state. The pause check reads the observable's current
     * state rather than the argument.
     */
    override fun onNewState(state: GameState?) {
        // Timer.instance() holds every task scheduled with Timer.schedule, so stopping it also
        // freezes the turn timer and the toss countdown during PAUSE_GAME.
        if (gameplayScreenStage.getStateObservable().state == GameState.PAUSE_GAME) {
            Timer.instance().stop()
        } else if (gameplayScreenStage.getStateObservable().state != GameState.PAUSE_GAME) {
            Timer.instance().start()
        }
        when (state) {
            // Ship placement: the menu is shown and the field takes no direct input, but hover and
            // automatic placement are on.
            GameState.NO_READY_FIRST_PLAYER -> {
                gameplayScreenStage.firstPlayerMenuWindow.showWith(gameplayScreenStage, null, MenuActionFactory)
                gameplayScreenStage.getFirstPlayer().ownField.setInteractive(false)
                gameplayScreenStage.getFirstPlayer().ownField.setHover(true)
                gameplayScreenStage.getFirstPlayer().ownField.setAutoPlace(true)
            }
            // Once a player is ready their field's listeners are stripped and it is disabled, so
            // the ships can no longer be moved.
            GameState.READY_FIRST_PLAYER -> {
                gameplayScreenStage.clearBattleFieldListeners(gameplayScreenStage.getFirstPlayer().ownField)
                gameplayScreenStage.getFirstPlayer().ownField.setDisabled(true)
            }
            GameState.READY_SECOND_PLAYER -> {
                gameplayScreenStage.clearBattleFieldListeners(gameplayScreenStage.getSecondPlayer().ownField)
                gameplayScreenStage.getSecondPlayer().ownField.setDisabled(true)
            }
            // Both fleets are placed: the toast closes, auto placement stops, the state moves
            // straight on to WAITING, click listeners are restored and the toss starts through
            // setStartCallback(null).
            GameState.READY_GAME -> {
                findMenu(gameplayScreenStage, SidePanel.State.CLOSE, null, "toast")
                gameplayScreenStage.getFirstPlayer().ownField.setAutoPlace(false)
                gameplayScreenStage.getSecondPlayer().ownField.setAutoPlace(false)
                gameplayScreenStage.getStateObservable().setState(GameState.WAITING)
                gameplayScreenStage.clearBattleFieldListeners(gameplayScreenStage.getFirstPlayer().ownField,
                        gameplayScreenStage.getSecondPlayer().ownField)
                gameplayScreenStage.setPlayerClickListeners(true)
                setStartCallback(null)
            }
            // Only the enemy field is enabled, so the first player can shoot at it.
            GameState.FIRST_PLAYER_TURN -> {
                gameplayScreenStage.getFirstPlayer().ownField.setHover(true)
                gameplayScreenStage.getFirstPlayer().enemyField.setHover(false)
                gameplayScreenStage.getFirstPlayer().enemyField.setDisabled(false)
            }
            // The enemy field is disabled again so only one shot is taken, and any notification
            // posted with id 1023 by handleIncomingData is cancelled.
            GameState.FIRST_PLAYER_MADE_TURN -> {
                gameplayScreenStage.getFirstPlayer().enemyField.setDisabled(true)
                gameplayScreenStage.game().platform?.cancelNotification(1023)
                gameplayScreenStage.getStateObservable().setState(GameState.BOMB_FLY)
            }
            // Timer.schedule with delay 15, interval 0 and repeatCount 0 runs the task once, 15
            // seconds after the turn starts. It shows the bell with FadeOutAndScheduleAction(this,
            // 15f) as its click action.
            GameState.SECOND_PLAYER_TURN -> {
                gameplayScreenStage.getSecondPlayer().enemyField.setHover(false)
                gameplayScreenStage.getSecondPlayer().ownField.setHover(true)
                gameplayScreenStage.getSecondPlayer().enemyField.setDisabled(false)
                turnTimer?.cancel()
                turnTimer = object : Timer.Task() {
                    override fun run() {
                        showBell(FadeOutAndScheduleAction(this@GameplayController, 15f))
                    }
                }
                Timer.schedule(turnTimer, 15f, 0f, 0)
            }
            // The second player has shot: the turn timer is cancelled and any bell table fades out
            // and is removed.
            GameState.SECOND_PLAYER_MADE_TURN -> {
                gameplayScreenStage.getSecondPlayer().enemyField.setDisabled(true)
                gameplayScreenStage.getStateObservable().setState(GameState.BOMB_FLY)
                turnTimer?.cancel()
                gameplayScreenStage.root.findActor<Table>("bell")
                        ?.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.removeActor()))
            }
            GameState.BOMB_FLY -> {
                // Re-applies the bombAnimation preference in case the pooled bomb kept an old
                // visibility.
                bomb?.isVisible = gameplayScreenStage.getPreferences().bombAnimation
            }
            // Does nothing if no bomb is set. Otherwise it shows the hit or miss, sets the state
            // chosen by resolveTurnState, then returns the bomb to the pool and clears the sound
            // map. Nulling bomb lets update create a fresh one for the next shot.
            GameState.SHOW_RESULT -> {
                bomb?.bombCharacteristics?.let { characteristics ->
                    gameplayScreenStage.showBombResult(characteristics)
                    gameplayScreenStage.getStateObservable().setState(gameplayScreenStage.resolveTurnState(characteristics))
                    bombPool.free(bomb)
                    bomb = null
                    gameplayScreenStage.sounds.clear()
                }
            }
            // Both of the first player's fields stop reacting, and a "game_over" event goes to the
            // platform's event handler when one exists.
            GameState.GAME_OVER -> {
                gameplayScreenStage.getFirstPlayer().enemyField.setDisabled(true)
                gameplayScreenStage.getFirstPlayer().ownField.setDisabled(true)
                gameplayScreenStage.getFirstPlayer().enemyField.setHover(false)
                gameplayScreenStage.getFirstPlayer().ownField.setHover(false)
                gameplayScreenStage.game().platform?.eventHandler()?.handle(EventHandler.EventBase("game_over", null))
            }
            else -> {
            }
        }
        Timber.d(state.toString())
    }

    /**
     * Returns a waiting state whose bundle carries the MESSAGE and POSITIVE_CLICK keys read by
     * showWaitingDialog; confirming moves the game to NO_READY_FIRST_PLAYER.
     */
    override fun startPlacement(dialogMessage: String): GameState {
        return GameState.WAITING_FIRST_PLAYER.withBundle(
                "MESSAGE" to dialogMessage,
                "POSITIVE_CLICK" to {
                    gameplayScreenStage.getStateObservable().setState(GameState.NO_READY_FIRST_PLAYER)
                }
        )
    }

    /**
     * Returns false without side effects while both fleets have ships afloat. The first player's
     * field is checked first, so if both fleets are sunk the message is "you_lost". Otherwise it
     * shows a game-over dialog whose confirm returns to the menu, and returns true.
     */
    override fun isGameOver(): Boolean {
        val message = when {
            gameplayScreenStage.getFirstPlayer().ownField.countAfloatShips() == 0 ->
                gameplayScreenStage.game().assets.i18n.get("you_lost")
            gameplayScreenStage.getSecondPlayer().ownField.countAfloatShips() == 0 ->
                gameplayScreenStage.game().assets.i18n.get("you_won")
            else -> null
        } ?: return false

        val dialog = gameplayScreenStage.createConfirmDialog("game_over_dialog", message, {
            gameplayScreenStage.game().navigator.showMenu(emptyMap())
        }, autoHide = false).apply {
            // Only the losing player gets a "show_ships" button. Its payload is true, which
            // unlocks the view of the enemy's ships; any other payload that is a function is
            // invoked.
            if (gameplayScreenStage.getFirstPlayer().ownField.countAfloatShips() == 0) {
                button(TextButton(gameplayScreenStage.game().assets.i18n.get("show_ships"), gameplayScreenStage.game().assets.skin
                        .get("buttons", TextButton.TextButtonStyle::class.java)),
                        AnimatedDialog.Result(AnimatedDialog.ButtonType.NEUTRAL, true))
                setResultListener(object : AnimatedDialog.ResultListener {
                    override fun onResult(data: AnimatedDialog.Result) {
                        if (data.payload == true) {
                            gameplayScreenStage.getFirstPlayer().enemyField.setShipsLocked(true)
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            (data.payload as? () -> Unit)?.invoke()
                        }
                    }
                })
            }
        }
        showWithFade(dialog, gameplayScreenStage, gameplayScreenStage.listener)
        return true
    }

    /**
     * Leaves the battle: the ad view is hidden and paused, the battle is reset and the dialog
     * stack cleared before navigating to the menu.
     */
    override fun exit() {
        gameplayScreenStage.game().platform?.ads()?.apply {
            onVisibilityChanged(false)
            onPause()
        }
        gameplayScreenStage.resetBattle()
        gameplayScreenStage.dialogStack.clear()
        gameplayScreenStage.game().navigator.showMenu(emptyMap())
    }

    /**
     * Called every frame. The tween manager is advanced with Gdx.graphics.deltaTime rather than
     * the delta argument, and not at all while paused. After the state branches, afterUpdate runs
     * on every call.
     */
    override fun update(delta: Float, state: GameState?) {
        if (state != GameState.PAUSE_GAME) {
            manager.update(Gdx.graphics.deltaTime)
        }
        when (state) {
            // A shot exists once lastShot is non-null. The state then switches to
            // FIRST_PLAYER_MADE_TURN at once, so this branch launches a single bomb per shot.
            GameState.FIRST_PLAYER_TURN -> {
                gameplayScreenStage.getFirstPlayer().lastShot?.let { shot ->
                    bomb = createBomb(shot, TweenCallback.COMPLETE to {
                        gameplayScreenStage.root.removeActor(bomb)
                        gameplayScreenStage.getStateObservable().setState(GameState.SHOW_RESULT)
                        gameplayScreenStage.getFirstPlayer().enemyField.flashCell(shot.indexX, shot.indexY)
                    })
                    gameplayScreenStage.addActor(bomb)
                    gameplayScreenStage.getStateObservable().setState(GameState.FIRST_PLAYER_MADE_TURN)
                }
            }
            // Mirrors the first player's branch for the second player's shot and field.
            GameState.SECOND_PLAYER_TURN -> {
                gameplayScreenStage.getSecondPlayer().lastShot?.let { shot ->
                    bomb = createBomb(shot, TweenCallback.COMPLETE to {
                        gameplayScreenStage.root.removeActor(bomb)
                        gameplayScreenStage.getStateObservable().setState(GameState.SHOW_RESULT)
                        gameplayScreenStage.getSecondPlayer().enemyField.flashCell(shot.indexX, shot.indexY)
                    })
                    gameplayScreenStage.addActor(bomb)
                    gameplayScreenStage.getStateObservable().setState(GameState.SECOND_PLAYER_MADE_TURN)
                }
            }
            else -> {
            }
        }
        afterUpdate()
    }

    /**
     * Starts the toss. It shows a toast with duration -1, which stays until onTossResult closes
     * it, and adds a rolling dice that fades in. When isWaitingForInput holds, CountdownTask runs
     * every 0.2 s starting after 0.2 s; libGDX's repeatCount of 10 means 11 runs, about 2.2 s in
     * all.
     */
    override fun setStartCallback(callback: ((Boolean) -> GameState?)?) {
        val assets = gameplayScreenStage.game().assets
        val text = gameplayScreenStage.game().assets.i18n.get("toss")
        showToast(gameplayScreenStage, assets, text, -1f, "toast", {})
        val dice = DiceActor().apply {
            width = 200f
            height = 200f
            setOrigin(Align.center)
            // Centres the 200x200 dice: on an 800 wide stage x is 400 - 100 = 300.
            x = (gameplayScreenStage.width / 2) - (width / 2)
            y = (gameplayScreenStage.height / 2) - (height / 2)
            name = "dice"
            color.a = 0f
            addAction(Actions.fadeIn(0.1f))
            setRolling(true)
        }
        gameplayScreenStage.addActor(dice)
        if (isWaitingForInput()) {
            Timer.schedule(CountdownTask(AtomicReference<Int?>(), callback, this, dice), 0.2f, 0.2f, 10)
        }
    }

    /**
     * Shows the clickable bell over the second player's field unless an actor named "bell" already
     * exists, so repeated timer runs never stack bells. The table holds a 100x100 bell image with
     * ButtonClickListener and a caption on a translucent black rounded background. It starts
     * transparent, fades in over 0.6 s and pulses to 1.1 scale on manager.
     */
    open fun showBell(onClick: (Actor) -> Unit) {
        if (gameplayScreenStage.root.findActor<Actor>("bell") == null) {
            val table = Table()
            val image = Image(gameplayScreenStage.game().assets.skin.getDrawable("bell"))
            image.setScaling(Scaling.fit)
            image.addListener(ButtonClickListener(table, this, onClick))
            table.add(image).width(100f).height(100f)
            table.row()
            val style = Label.LabelStyle()
            style.font = gameplayScreenStage.game().assets.skin.getFont("scoreboard-medium")
            style.fontColor = Color.WHITE
            val label = Label(gameplayScreenStage.game().assets.i18n.get("click_to_rush_player"), style)
            val pixmap = WidgetFactory.RoundedRectBuilder()
                    .withColor(Color(Color.BLACK).apply { a = 0.45f })
                    .withWidth(5f)
                    .withHeight(5f)
                    .withType(WidgetFactory.RoundedRectBuilder.RectStyle.FILL)
                    .withRadius(2)
                    .build()
            // The 2 px nine-patch borders match the radius-2 rounded rectangle, and the extra 10
            // px side padding keeps the text off the edges. The pixmap is disposed once the
            // Texture has been created from it.
            label.style.background = NinePatchDrawable(NinePatch(Texture(pixmap), 2, 2, 2, 2)).apply {
                leftWidth = 10f
                rightWidth = 10f
            }
            pixmap.dispose()
            table.add(label)
            table.name = "bell"
            table.isTransform = true
            table.color.a = 0f
            table.setOrigin(table.width / 2, table.height / 2)
            gameplayScreenStage.addActor(table)
            // zIndex is set after addActor because scene2d only reorders actors that already have
            // a parent; it lifts the bell above the second player's field.
            table.zIndex = gameplayScreenStage.getSecondPlayer().ownField.zIndex + 1
            Timeline.createSequence()
                    .beginParallel()
                    // tween type 4 fades the table in
                    .push(Tween.to(table, ActorAccessor.A, 0.6f).target(1f))
                    .push(Tween.to(table, ActorAccessor.SCALE, 0.5f).target(1.1f)
                            .ease(TweenEquations.easeInOutQuad).repeatYoyo(2, 0f))
                    .end()
                    .start(manager)
            // Centres the table on the field bounds: bounds at x 50 with width 400 and a 200 wide
            // table give x = 50 + 200 - 100 = 150.
            val bounds = gameplayScreenStage.getSecondPlayer().ownField.fieldBounds
            table.setPosition(bounds.x + bounds.width / 2 - table.width / 2,
                    bounds.y + bounds.height / 2 - table.height / 2)
        }
    }

    /**
     * Returns true only when it creates the dialog, and false if one named "waiting_player_dialog"
     * is already on the stage. The bundle must hold a String under MESSAGE. A cancel button
     * appears only when NEGATIVE_CLICK holds a function, and DELAY defaults to 0.
     */
    protected fun showWaitingDialog(state: GameState): Boolean {
        if (gameplayScreenStage.root.children.none { it is Dialog && it.name == "waiting_player_dialog" }) {
            val params = state.bundle
            @Suppress("UNCHECKED_CAST")
            gameplayScreenStage.createConfirmDialog(
                    "waiting_player_dialog",
                    params["MESSAGE"] as String,
                    PositiveClickHandler(params),
                    if ((params["NEGATIVE_CLICK"] as? () -> Unit) != null) gameplayScreenStage.game().assets.i18n.get("cancel") else null,
                    NegativeClickHandler(params),
                    (params["DELAY"] as? Float) ?: 0f
            )
            return true
        }
        return false
    }

    /**
     * Only changes the alpha of AnimatedDialog actors; none are hidden or removed, so they stay on
     * the stage.
     */
    internal fun setDialogsVisible(visible: Boolean) {
        for (actor in gameplayScreenStage.root.children) {
            if (actor is AnimatedDialog) {
                actor.color.a = if (visible) 1f else 0f
            }
        }
    }

    /**
     * Runs on the render thread and only once while a "connection_lost_dialog" exists. It shows
     * ads, cancels the turn timer, hides every dialog and closes every side panel and the toast,
     * then offers to continue against the AI or to exit. Each choice reports its own event.
     */
    open fun onConnectionLost() {
        Gdx.app.postRunnable {
            if (gameplayScreenStage.root.children.none { it is AnimatedDialog && it.name == "connection_lost_dialog" }) {
                gameplayScreenStage.game().platform?.ads()?.onVisibilityChanged(true)
                turnTimer?.cancel()
                for (actor in gameplayScreenStage.root.children) {
                    if (actor is AnimatedDialog) {
                        actor.hide()
                    } else if (actor is SidePanel) {
                        actor.close(null)
                    }
                }
                findMenu(gameplayScreenStage, SidePanel.State.CLOSE, null, "toast")
                gameplayScreenStage.dialogStack.clear()
                gameplayScreenStage.game().platform?.eventHandler()?.handle(EventHandler.EventBase("connection_lost", null))
                val message = gameplayScreenStage.game().assets.i18n.get("device_connection_was_lost_do_you_want_continue_with_ai")
                val exitText = gameplayScreenStage.game().assets.i18n.get("exit")
                val dialog = gameplayScreenStage.createConfirmDialog("connection_lost_dialog", message, {
                    gameplayScreenStage.game().platform?.ads()?.onVisibilityChanged(false)
                    gameplayScreenStage.restartAsSinglePlayer()
                    gameplayScreenStage.game().platform?.eventHandler()
                            ?.handle(EventHandler.EventBase("when_connection_lost_continue_with_ai", null))
                }, exitText, {
                    exit()
                    gameplayScreenStage.game().platform?.eventHandler()
                            ?.handle(EventHandler.EventBase("when_connection_exit", null))
                }, autoHide = false)
                showWithFade(dialog, gameplayScreenStage, gameplayScreenStage.listener)
            }
        }
    }

    /**
     * Hook that runs at the end of every update call; empty here.
     */
    open fun afterUpdate() {}

    /**
     * Sorts every message pulled from the first length bytes. Ship descriptions are collected
     * across the whole buffer and applied together after the loop; each other message type is
     * handed to its handler with postRunnable.
     */
    protected fun handleIncomingData(buffer: ByteArray, length: Int) {
        val ships = ArrayList<ShipActor.ShipCharacteristics>()
        for (message in BluetoothMessageFactory().pullContent(buffer, length)) {
            when (message) {
                is ShipActor.ShipCharacteristics -> ships.add(message)
                is TossMessage.TossData -> {
                    Timber.d(message.toString())
                    Gdx.app.postRunnable { onTossResult(message) }
                }
                is PauseMessage.PauseData -> {
                    Timber.d(message.toString())
                    Gdx.app.postRunnable { onRemotePause(message) }
                }
                is BellMessage.BellData -> {
                    Gdx.app.postRunnable { onBell(message) }
                    // While the game is paused a bell also posts a system notification with id
                    // 1023, the same id FIRST_PLAYER_MADE_TURN cancels. Without a platform,
                    // continue skips only the notification for this message.
                    if (gameplayScreenStage.game().isPaused) {
                        val platform = gameplayScreenStage.game().platform ?: continue
                        val title = gameplayScreenStage.game().assets.i18n.get("information")
                        val text = gameplayScreenStage.game().assets.i18n.get("you_turn")
                        platform.showNotification(title, text, "1023", 1023, null)
                    }
                }
                is ChatData -> Gdx.app.postRunnable { onChatMessage(message) }
            }
        }
        // Setting the remote fleet enables the second player as a shooter when it is an
        // AbstractShooter and marks it ready.
        if (ships.isNotEmpty()) {
            gameplayScreenStage.getSecondPlayer().ownField.setShips(ships)
            (gameplayScreenStage.getSecondPlayer() as? AbstractShooter)?.isEnabled = true
            gameplayScreenStage.getStateObservable().setState(GameState.READY_SECOND_PLAYER)
        }
    }

    /**
     * Ignores toss updates until isFinished. Then it closes the toast, fades out and removes the
     * dice, and after a 0.1 s delay either asks the first player to confirm their turn or hands
     * the turn to the second player.
     */
    private fun onTossResult(data: TossMessage.TossData) {
        if (data.isFinished) {
            findMenu(gameplayScreenStage, SidePanel.State.CLOSE, null, "toast")
            gameplayScreenStage.root.findActor<DiceActor>("dice")
                    ?.addAction(Actions.sequence(Actions.fadeOut(0.1f, Interpolation.fade), Actions.removeActor()))
            setForDelay(gameplayScreenStage.getStateObservable(),
                    if (data.userRole == BattleRules.UserRole.FIRST_PLAYER) {
                        GameState.WAITING_FIRST_PLAYER.withBundle(
                                "MESSAGE" to gameplayScreenStage.game().assets.i18n.get("you_turn"),
                                "POSITIVE_CLICK" to {
                                    // Confirming locks the first player's own ships and enables
                                    // shooting before FIRST_PLAYER_TURN begins.
                                    gameplayScreenStage.getFirstPlayer().ownField.setShipsLocked(true)
                                    gameplayScreenStage.getFirstPlayer().enemyField.setDisabled(false)
                                    gameplayScreenStage.getStateObservable().setState(GameState.FIRST_PLAYER_TURN)
                                })
                    } else {
                        GameState.SECOND_PLAYER_TURN
                    }, 0.1f)
            Timber.d("%s", gameplayScreenStage.getStateObservable().state)
        }
    }

    /**
     * A true state pauses the game and, unless "pause_remote_dialog" is already open, fades out
     * the other dialogs and shows a pause dialog with only a close button. A false state hides
     * ads, reverts the pause, hides the pause dialog and fades back in any dialog left at alpha 0.
     */
    private fun onRemotePause(data: PauseMessage.PauseData) {
        if (data.state) {
            gameplayScreenStage.getStateObservable().setState(GameState.PAUSE_GAME)
            if (gameplayScreenStage.root.children.none { it is AnimatedDialog && it.name == "pause_remote_dialog" }) {
                for (actor in gameplayScreenStage.root.children) {
                    if (actor is AnimatedDialog) {
                        actor.addAction(Actions.fadeOut(0.4f, Interpolation.fade))
                    }
                }
                gameplayScreenStage.game().platform?.ads()?.onVisibilityChanged(true)
                val message = gameplayScreenStage.game().assets.i18n.get("pause")
                val dialog = gameplayScreenStage.createConfirmDialog("pause_remote_dialog", message, { }, autoHide = false)
                dialog.setCloseButton(true)
                dialog.buttonTable.reset()
                // This handler hides the pause dialog and opens "confirm_exit_dialog": ExitHandler
                // leaves the game and cancel shows the pause dialog again through
                // ReshowDialogHandler.
                dialog.onShow = {
                    dialog.hide()
                    val exitMessage = gameplayScreenStage.game().assets.i18n.get("do_you_want_exit_to_main_menu")
                    gameplayScreenStage.createConfirmDialog("confirm_exit_dialog", exitMessage, ExitHandler(this),
                            gameplayScreenStage.game().assets.i18n.get("cancel"), ReshowDialogHandler(dialog, this))
                }
                showWithFade(dialog, gameplayScreenStage, gameplayScreenStage.listener)
            }
        } else {
            gameplayScreenStage.game().platform?.ads()?.onVisibilityChanged(false)
            if (gameplayScreenStage.getStateObservable().state == GameState.PAUSE_GAME) {
                gameplayScreenStage.getStateObservable().revertState()
            }
            for (actor in gameplayScreenStage.root.children) {
                if (actor is AnimatedDialog && actor.name == "pause_remote_dialog") {
                    actor.hide()
                } else if (actor is AnimatedDialog && actor.color.a == 0f) {
                    actor.addAction(Actions.fadeIn(0.4f, Interpolation.fade))
                } else if (actor is AnimatedDialog && actor.name == "confirm_exit_dialog") {
                    // confirms the cancel button of the pending exit dialog
                    actor.buttonTable.cells.get(1).actor.fire(ChangeListener.ChangeEvent())
                }
            }
        }
    }

    /**
     * Only acts on a true state. It plays the bell looped and vibrates for 1200 ms when allowed,
     * and if no "bell_dialog" exists it shows one with a pulsing bell and hides the other dialogs
     * until it is confirmed.
     */
    private fun onBell(data: BellMessage.BellData) {
        if (data.state) {
            val sound = gameplayScreenStage.game().assets.sounds["sounds/bell.ogg"] as Sound?
            val playing = sound?.let { playLooped(it,
                    if (gameplayScreenStage.getPreferences().sound) gameplayScreenStage.getPreferences().volume else 0f) }
            if (gameplayScreenStage.getPreferences().vibrate) {
                Gdx.input.vibrate(1200)
            }
            if (gameplayScreenStage.root.findActor<Actor>("bell_dialog") == null) {
                val message = gameplayScreenStage.game().assets.i18n.get("you_turn")
                val dialog = gameplayScreenStage.createConfirmDialog("bell_dialog", message, {
                    setDialogsVisible(true)
                }, autoHide = false)
                dialog.invalidate()
                // Hiding the dialog stops the looped bell through the second element of the pair
                // returned by playLooped.
                dialog.setOnHide {
                    playing?.second?.stop()
                }
                dialog.contentTable.cells.last().padBottom(0f)
                dialog.contentTable.row()
                val bellImage = Image(gameplayScreenStage.game().assets.skin.getDrawable("bell"))
                bellImage.setSize(150f, 150f)
                bellImage.setOrigin(bellImage.width / 2, bellImage.height / 2)
                // The image is added to the stage first so the infinite scale tween has a parented
                // actor; putting it in the table cell then moves it into the dialog.
                gameplayScreenStage.addActor(bellImage)
                Tween.to(bellImage, ActorAccessor.SCALE, 0.5f).target(1.1f)
                        .ease(TweenEquations.easeInOutQuad).repeatYoyo(Tween.INFINITY, 0f).start(manager)
                dialog.contentTable.add(bellImage).center().width(150f).height(150f)
                // The bell dialog is pushed on the stage's dialog stack before the others are made
                // transparent and it is shown.
                gameplayScreenStage.dialogStack.push(dialog)
                setDialogsVisible(false)
                showWithFade(dialog, gameplayScreenStage, gameplayScreenStage.listener)
            }
        }
    }

    /**
     * Plays the bell once per message and wraps the text as an incoming message. With the chat
     * dialog closed it sets the unread marker and stores the message on the stage. With it open,
     * the message only goes into the list adapter, which is scrolled to 0,0.
     */
    private fun onChatMessage(data: ChatData) {
        val sound = gameplayScreenStage.game().assets.sounds["sounds/bell.ogg"] as Sound?
        sound?.let { playLooped(it, if (gameplayScreenStage.getPreferences().sound) gameplayScreenStage.getPreferences().volume else 0f) }
        val message = ChatMessage(data.message, data.timestamp, false)
        val dialog = gameplayScreenStage.root.findActor<Dialog>("chat-modal-dialog")
        if (dialog == null) {
            gameplayScreenStage.updateChatNotification(true)
            gameplayScreenStage.addChatMessage(message)
        }
        dialog?.contentTable?.findActor<ListView.ListViewTable<ChatMessage>>("chat_list")?.listView?.let {
            (it.adapter as? ArrayAdapter<ChatMessage, *>)
                    ?.add(message)
            it.scrollPane.scrollTo(0f, 0f, 0f, 0f)
        }
    }

}
