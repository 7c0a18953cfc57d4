/*
 * Switches the UI language. It stores the pair's first value as the language preference and saves
 * it at once. Then, in a KtxAsync coroutine, it reloads translations, sets a new MenuScreen built
 * with them, and disposes the old menu stage.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import kotlinx.coroutines.launch
import ktx.async.KtxAsync

internal class LanguageSelectAction(private val menuScreen: MenuScreen,
                                    private val language: Pair<String, String>,
                                    private val menuStage: MenuStage) : () -> Unit {

    override fun invoke() {
        menuScreen.main.assets.preferences.language = language.first
        menuScreen.main.assets.preferences.save()

        KtxAsync.launch {
            menuScreen.main.assets.loadTranslations()
            // The new screen is created only after translations load, so its widgets get the new
            // strings; the old stage is disposed once it is replaced.
            menuScreen.main.setScreen(MenuScreen(menuScreen.main))
            menuStage.dispose()
        }
    }

}
