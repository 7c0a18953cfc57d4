/*
 * Shows a fading-in logo and a pulsing start label while menu assets and sounds load, then waits
 * for a click or the space key to dispose the splash skin and open the menu. The screen builds its
 * stage on construction and hands it all input. show starts the asynchronous load, and only when
 * that finishes does the label appear and the input listener get attached, so earlier input is
 * ignored. Animations run through a tween manager that the stage advances on each act, and render
 * clears to black before acting and drawing.
 */
package com.zalrovan.seabattle.ui2

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.TweenEquations
import aurelienribon.tweenengine.TweenManager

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

import ktx.assets.disposeSafely
import ktx.async.KtxAsync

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
        private val tweenManager: TweenManager = TweenManager()
        private lateinit var logoImage: Image
        private lateinit var startLabel: Label

        init {
            val table = Table()
            table.setFillParent(true)
            val splash = Image()
            splash.drawable = game.assets.splashSkin.getDrawable("logo")
            splash.setScaling(Scaling.fillX)
            // Fill-X scaling stretches the logo across the cell's width, but never narrower than
            // 768 units.
            table.add(splash).expand().minWidth(768f)
            logoImage = splash
            addActor(table)

            val start = game.assets.i18n.get("start").uppercase()
            val startLabel = Label(start, game.assets.splashSkin, "splash-screen-start")
            startLabel.isVisible = false
            // Centers the label horizontally around y = 100 using its initial size; for a
            // 1280-wide stage and a 200 by 40 label it lands at (540, 80).
            val v = Vector2(width / 2, 100f)
                    .sub(startLabel.width / 2, startLabel.height / 2)
            startLabel.setPosition(v.x, v.y)
            addActor(startLabel)
            this.startLabel = startLabel

            // Both lateinit fields are assigned above, which these calls need.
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
                    // Only the space key navigates; other keys pass to the default handling.
                    if (event != null && event.keyCode == Input.Keys.SPACE) {
                        navigate()
                    }
                    return super.keyDown(event, keycode)
                }

                fun navigate() {
                    // The splash skin is disposed and a garbage collection requested before the
                    // menu is shown with no arguments.
                    KtxAsync.launch {
                        game.assets.splashSkin.disposeSafely()
                        System.gc()
                        game.navigator.showMenu(emptyMap())
                    }
                }
            })
        }

        private fun animateStartLabel() {
            startLabel.setColor(1f, 1f, 1f, 0f)
            Tween.registerAccessor(Actor::class.java, ActorAccessor())
            // Tweens the label's ActorAccessor.A value to 1.0 over one second, then plays it back
            // and forth forever with half-second pauses.
            Tween.to(startLabel, ActorAccessor.A, 1f).target(1.0f).ease(TweenEquations.easeInOutQuad).repeatYoyo(Tween.INFINITY, .5f).start(tweenManager)
        }

        private fun animateLogo() {
            // The logo starts transparent; its one-second tween begins after a 0.2 s delay and
            // runs once.
            logoImage.setColor(1f, 1f, 1f, 0f)
            Tween.registerAccessor(Actor::class.java, ActorAccessor())
            // The tween callback ignores its events.
            Tween.to(logoImage, ActorAccessor.A, 1f).target(1.0f).delay(.2f).ease(TweenEquations.easeInOutQuad).setCallback(TweenCallback { type, source ->

            }).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager)
        }

        override fun act(delta: Float) {
            super.act(delta)
            // Tweens advance only here, so they pause whenever the stage is not acted.
            tweenManager.update(delta)
        }

        fun startLoadingMenuAssets() {
            KtxAsync.launch {
                // Sounds load after the other assets; only then is the label shown and the
                // listener attached.
                game.assets.loadAssets()
                game.assets.loadSounds()
                startLabel.isVisible = true
                addTouchEvent()
            }
        }
    }
}
