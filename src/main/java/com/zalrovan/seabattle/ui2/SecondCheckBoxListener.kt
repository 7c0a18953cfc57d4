/*
 * Copies the checkbox's checked state into the second preferences option; unlike
 * SaveCheckBoxListener, it never calls save().
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.zalrovan.seabattle.util.Assets

class SecondCheckBoxListener(
        private val assets: Assets
) : (CheckBox) -> Unit {
    override operator fun invoke(checkBox: CheckBox) {
        assets.preferences.setSecondOption(checkBox.isChecked)
    }
}
