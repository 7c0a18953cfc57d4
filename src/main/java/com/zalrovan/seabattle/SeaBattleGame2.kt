package com.zalrovan.seabattle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.ui2.GameScreen
import com.zalrovan.seabattle.ui2.MenuScreen
import com.zalrovan.seabattle.ui2.SplashScreen
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.util.Assets

import d.c.a.b_2

import h.a.c.f_2
import h.b.e_2

import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class SeaBattleGame2(platform: Platform, bluetoothManager: BluetoothManager) : SeaBattleGame(platform, bluetoothManager) {

    private lateinit var assets: Assets

    private val handler: Navigator = object : Navigator {
        override fun singlePlayer(bundle: Map<String, Any>) {
            setScreen(GameScreen(this@SeaBattleGame2, GameMode.SINGLE))
        }

        override fun exit(bundle: Map<String, Any>) {
            Gdx.app.exit()
            exitProcess(-1)
        }

        override fun showMenu(bundle: Map<String, Any>) {
            setScreen(MenuScreen(this@SeaBattleGame2))
        }

        override fun startMultiplayer(bundle: Map<String, Any>) {
            val mode: GameMode = bundle["mode_key"] as? GameMode
                ?: throw IllegalArgumentException("Missing mode game: $bundle")

            b_2.b(mode.toString())

            setScreen(GameScreen(this@SeaBattleGame2, mode))
        }
    }

    override fun getNavigator(): Navigator = handler

    override fun getAssets(): Assets = assets

    override fun create() {
        initAssets()
        // Load splash screen assets
        e_2.launch {
            assets.loadSplashScreenAssets()
            setScreen(SplashScreen(this@SeaBattleGame2))
        }
    }

    override fun dispose() {
        super.dispose()
        screen?.dispose()
        assets.dispose()
    }

    override fun onCellSelected(position: Int) {
        (screen as? BaseScreen)?.stage?.onInput(position)
    }

    fun initAssets() {
        e_2.b()
        val assets = Assets(f_2())
        assets.loadBundle()
        setAssets(assets)
    }

    override fun setAssets(assets: Assets) {
        this.assets = assets
    }

    override fun setScreen(screen: Screen?) {
        super.setScreen(screen)

        Gdx.input.inputProcessor = (screen as? BaseScreen)?.createInputProcessor()
    }

}
