/*
 * Stores the checkbox state as the save option and, unlike the other checkbox listeners, writes
 * preferences immediately with save().
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.zalrovan.seabattle.util.Assets

class SaveCheckBoxListener(
    private val assets: Assets
) : (CheckBox) -> Unit {
    override operator fun invoke(checkBox: CheckBox) {
        assets.preferences.setSaveOption(checkBox.isChecked)
        assets.preferences.save()
    }
}
