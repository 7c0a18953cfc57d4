package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import kotlinx.coroutines.launch
import ktx.async.KtxAsync

internal class LanguageSelectAction(private val menuScreen: MenuScreen,
                                    private val language: Pair<String, String>,
                                    private val menuStage: MenuStage) : () -> Unit {

    override fun invoke() {
        menuScreen.game.assets.preferences.setLanguage(language.first)
        menuScreen.game.assets.preferences.flush()

        KtxAsync.launch {
            menuScreen.game.assets.loadTranslations()
            menuScreen.mainGame.setScreen(MenuScreen(menuScreen.mainGame))
            menuStage.dispose()
        }
    }

}
