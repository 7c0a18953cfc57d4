package com.zalrovan.seabattle.ui2

import c.a.d_2
import c.a.f_2
import c.a.h_2
import c.a.i_2

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.zalrovan.seabattle.SeaBattleGame2
import com.zalrovan.seabattle.ui.tween.ActorAccessor
import com.zalrovan.seabattle.gameplay.battle.BaseScreen
import com.zalrovan.seabattle.gameplay.battle.GameStage

import h.a.a

import h.b.e_2

import kotlinx.coroutines.launch

class SplashScreen(main: SeaBattleGame2) : BaseScreen<SplashScreen.SplashScreenStage>(main) {
    init {
        stage = SplashScreenStage()
    }

    override fun createInputProcessor(): InputProcessor = stage

    override fun render(delta: Float) {
        Gdx.gl20.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage.camera.update()
        stage.act(Gdx.graphics.deltaTime)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        stage.fitViewport()
        stage.viewport.update(width, height, true)
    }

    override fun show() {
        super.show()
        stage.startLoadingMenuAssets()
    }

    inner class SplashScreenStage : GameStage() {
        private val timeline: i_2 = i_2()
        private lateinit var logoImage: Image
        private lateinit var startLabel: Label

        init {
            val table = Table()
            table.setFillParent(true)
            val splash = Image()
            splash.drawable = game.assets.splashSkin.getDrawable("logo")
            splash.setScaling(Scaling.fillX)
            table.add(splash).expand().minWidth(768f)
            logoImage = splash
            addActor(table)

            val start = game.assets.i18n.get("start").uppercase()
            val startLabel = Label(start, game.assets.splashSkin, "splash-screen-start")
            startLabel.isVisible = false
            val v = Vector2(width / 2, 100f)
                    .sub(startLabel.width / 2, startLabel.height / 2)
            startLabel.setPosition(v.x, v.y)
            addActor(startLabel)
            this.startLabel = startLabel

            animateStartLabel()
            animateLogo()
        }

        private fun addTouchEvent() {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    navigate()
                }

                override fun keyDown(event: InputEvent?, keycode: Int): Boolean {
                    if (event != null && event.keyCode == Input.Keys.SPACE) {
                        navigate()
                    }
                    return super.keyDown(event, keycode)
                }

                fun navigate() {
                    e_2.launch {
                        a.a(game.assets.splashSkin)
                        System.gc()
                        game.navigator.exit()
                    }
                }
            })
        }

        private fun animateStartLabel() {
            startLabel.setColor(1f, 1f, 1f, 0f)
            d_2.F(Actor::class.java, ActorAccessor())
            d_2.K(startLabel, 4, 1f).H(1.0f).C(h_2.d).q(-1, .5f).v(timeline)
        }

        private fun animateLogo() {
            logoImage.setColor(1f, 1f, 1f, 0f)
            d_2.F(Actor::class.java, ActorAccessor())
            // The tween callback ignores its events.
            d_2.K(logoImage, 4, 1f).H(1.0f).c(.2f).C(h_2.d).s(f_2 { type, source ->

            }).t(8).v(timeline)
        }

        override fun act(delta: Float) {
            super.act(delta)
            timeline.b(delta)
        }

        fun startLoadingMenuAssets() {
            e_2.launch {
                game.assets.loadAssets()
                game.assets.loadSounds()
                startLabel.isVisible = true
                addTouchEvent()
            }
        }
    }
}
