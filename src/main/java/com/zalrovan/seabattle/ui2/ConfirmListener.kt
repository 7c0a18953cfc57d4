/*
 * Handles the result of a confirmation dialog. On a positive result it runs the callback if the
 * button is checked, or else stops Bluetooth discovery, and then sets the dialog's cancel-hide
 * flag.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.ui.AnimatedDialog

class ConfirmListener(
    private val button: TextButton,
    private val callback: () -> Unit,
    private val menuScreen: MenuScreen,
    private val dialog: AnimatedDialog
) : AnimatedDialog.ResultListener {

    override fun onResult(data: AnimatedDialog.Result) {
        // Only a payload of exactly true counts; anything else leaves the dialog flag untouched.
        if (data.payload == true) {

            if (button.isChecked) {
                callback()
            } else {
                val bluetoothManager: BluetoothManager? =
                    menuScreen.game.bluetoothManager

                bluetoothManager?.stopDiscovery()
            }

            dialog.setCancelHide(true)
        }
    }

}
