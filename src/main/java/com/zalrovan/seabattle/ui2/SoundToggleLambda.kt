package com.zalrovan.seabattle.ui2

internal class SoundToggleLambda(private val stage: BattleStage) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) = setSoundEnabled(enabled)

    fun setSoundEnabled(it: Boolean) {
        stage.game.platform?.ads()?.onVisibilityChanged(it)
    }
}
