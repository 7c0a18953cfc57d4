/*
 * Forwards ad visibility to the platform's ads, and does nothing when either is null.
 */
package com.zalrovan.seabattle.ui2

internal class AdVisibilityLambda(private val stage: BattleStage) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) = setAdsVisible(visible)

    fun setAdsVisible(visible: Boolean) {
        stage.game.platform?.ads()?.onVisibilityChanged(visible)
    }
}
