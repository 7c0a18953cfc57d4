/*
 * Runs the libGDX app: create loads the asset bundle, then switches to the splash screen once its
 * assets arrive on a KtxAsync coroutine, and the Navigator turns menu, single-player, multiplayer
 * and exit requests into screen changes. Every setScreen call also swaps the global input
 * processor for the new screen's own one.
 */
package com.zalrovan.seabattle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.ui2.MenuScreen
import com.zalrovan.seabattle.ui2.SplashScreen
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.util.Assets

import ktx.assets.async.AssetStorage
import ktx.async.KtxAsync
import timber.log.Timber

import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class SeaBattleGame2(platform: Platform, bluetoothManager: BluetoothManager) : SeaBattleGame(platform, bluetoothManager) {

    private lateinit var assets: Assets

    private val handler: Navigator = object : Navigator {
        override fun showMenu(bundle: Map<String, Any>) {
            setScreen(MenuScreen(this@SeaBattleGame2))
        }

        override fun singlePlayer(bundle: Map<String, Any>) {
            setScreen(GameScreen(this@SeaBattleGame2, GameMode.SINGLE))
        }

        override fun exit(bundle: Map<String, Any>) {
            Gdx.app.exit()
            // exitProcess ends the process at once, while Gdx.app.exit only asks the app to quit
            // after the current frame.
            exitProcess(-1)
        }

        override fun startMultiplayer(bundle: Map<String, Any>) {
            // Multiplayer needs a GameMode under "mode_key"; a missing or wrongly typed value
            // throws instead of opening a screen.
            val mode: GameMode = bundle["mode_key"] as? GameMode
                ?: throw IllegalArgumentException("Missing mode game: $bundle")

            Timber.d(mode.toString())

            setScreen(GameScreen(this@SeaBattleGame2, mode))
        }
    }

    override fun getNavigator(): Navigator = handler

    override fun getAssets(): Assets = assets

    override fun create() {
        // Must run first: it starts KtxAsync and sets the lateinit assets that the coroutine below
        // reads.
        initAssets()
        // Load splash screen assets
        KtxAsync.launch {
            assets.loadSplashScreenAssets()
            setScreen(SplashScreen(this@SeaBattleGame2))
        }
    }

    override fun dispose() {
        super.dispose()
        screen?.dispose()
        assets.dispose()
    }

    fun onVisibleBottomChanged(bottom: Int) {
        (screen as? BaseScreen<*>)?.stage?.onInput(bottom)
    }

    fun initAssets() {
        KtxAsync.initiate()
        val assets = Assets(AssetStorage())
        assets.loadBundle()
        setAssets(assets)
    }

    fun setAssets(assets: Assets) {
        this.assets = assets
    }

    override fun setScreen(screen: Screen?) {
        super.setScreen(screen)

        // Screens that aren't a BaseScreen leave input unset (null), so no stale processor keeps
        // receiving events.
        Gdx.input.inputProcessor = (screen as? BaseScreen<*>)?.createInputProcessor()
    }

}
