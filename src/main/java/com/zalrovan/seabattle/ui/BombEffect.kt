/*
 * Shows one shot result on a grid cell: a miss mark, a water splash that fades into a miss sign,
 * or an explosion that turns into looping fire. The constructor picks the first visuals by
 * CellResult, act advances stateTime and switches animations when one finishes, and draw paints
 * the current animation frame over the Image's drawable.
 */
package com.zalrovan.seabattle.ui

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling

import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.util.Assets

class BombEffect(
    private val assets: Assets,
    val bombState: CellResult,
    x: Float, y: Float, scale: Float
) : Image() {

    private var currentRegion: TextureRegion? = null

    private var stateTime = 0f

    private var animation: Animation<TextureRegion>? = null

    init {
        setPosition(x, y)
        // The actor is a square with side scale.
        val imageSize = scale
        width = imageSize
        height = imageSize

        when (bombState) {
            CellResult.MISS_MARK -> {
                drawable = assets.skin.getDrawable("miss_mark")
                // The mark shows at 3/5 of the cell, e.g. 30 for a 50-unit cell, and Scaling.none
                // keeps that size.
                drawable.minWidth = this.width / 5 * 3
                drawable.minHeight = this.height / 5 * 3
                setScaling(Scaling.none)
            }
            CellResult.MISS -> {
                animation = Animation(0.035f, assets.skin.getRegions("water splash effect"))
            }
            CellResult.HIT, CellResult.DESTROY -> {
                animation = Animation(0.06f, assets.skin.getRegions("explosion effect"))
            }
            else -> {}
        }

        setOrigin(Align.center)


    }

    override fun act(delta: Float) {
        super.act(delta)

        stateTime += delta

        when (bombState) {
            CellResult.HIT, CellResult.DESTROY -> {
                val animation = animation ?: return
                val finished = animation.isAnimationFinished(stateTime)
                val normalMode = animation.playMode == Animation.PlayMode.NORMAL
                val reverseMode = animation.playMode == Animation.PlayMode.REVERSED

                // Frames keep coming while the animation runs, and always for non-finite modes
                // such as the looping fire, so the fire never reaches the code below.
                if (!finished || !(normalMode || reverseMode)) {
                    currentRegion = animation.getKeyFrame(stateTime)
                    return
                }

                this.animation = null
                currentRegion = null

                // stateTime isn't reset, so the fire starts partway through its loop;
                // currentRegion is null for this one frame, so nothing extra is drawn.
                this.animation = Animation(
                    0.12f,
                    assets.skin.atlas.findRegions("fire"),
                    Animation.PlayMode.LOOP
                )
            }
            CellResult.MISS -> {
                val animation = animation ?: return
                val finished = animation.isAnimationFinished(stateTime)
                val normalMode = animation.playMode == Animation.PlayMode.NORMAL
                val reverseMode = animation.playMode == Animation.PlayMode.REVERSED

                if (!finished || !(normalMode || reverseMode)) {
                    currentRegion = animation.getKeyFrame(stateTime)
                    return
                }

                this.animation = null
                currentRegion = null

                drawable = assets.skin.getDrawable("miss")
                setScaling(Scaling.none)
                // Starts transparent and fades to half opacity over 0.4 s; animation is now null,
                // so later calls return early.
                color.a = 0f
                addAction(Actions.alpha(0.5f, 0.4f))
            }
            else -> { /* no op */ }
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        val current = currentRegion ?: return

        val regionWidth = current.regionWidth.toFloat()
        val regionHeight = current.regionHeight.toFloat()
        // Fits the frame to the actor's height: a 64x128 region in a 50x50 actor becomes 25x50 and
        // half = 12, so it sits near the centre; subtracting half from originX keeps rotation
        // around the same point.
        val effectSize = Scaling.fillY.apply(regionWidth, regionHeight, width, height)
        val half = ((width / 2) - effectSize.x / 2).toInt()

        batch?.draw(current, x + half, y, originX - half, originY, effectSize.x, effectSize.y, scaleX, scaleY, rotation)
    }


}
