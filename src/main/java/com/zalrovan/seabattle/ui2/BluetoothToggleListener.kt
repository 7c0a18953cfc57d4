/*
 * Turns a Bluetooth requirement report into toggle-button and Bluetooth state. The stage's message
 * for the requirement, if there is one, is shown as a toast. NONE checks the button and starts
 * listening, and a missing Bluetooth or discoverable state unchecks it and stops discovery. Any
 * other requirement only gets the toast. invoke delegates to handleState, so the class can be
 * passed as a callback.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.util.Assets

internal class BluetoothToggleListener(
    private val menuStage: MenuStage,
    private val button: TextButton,
    private val screen: MenuScreen,
    private val assets: Assets
) : Function1<BluetoothRequirement, Unit> {

    fun handleState(bluetoothRequirement: BluetoothRequirement) {
        // A null message skips the toast; the 4.0f duration and the "toast" style are passed to
        // Menu.showToast.
        menuStage.getBluetoothMessage(bluetoothRequirement)?.let { message ->
            Menu.showToast(menuStage, assets, message, 4.0f, "toast") {}
        }
        when (bluetoothRequirement) {
            BluetoothRequirement.NONE -> {
                button.isChecked = true
                screen.game.bluetoothManager?.startListening()
            }
            BluetoothRequirement.BLUETOOTH_IS_NEEDED, BluetoothRequirement.DISCOVERABLE_IS_NEEDED -> {
                button.isChecked = false
                screen.game.bluetoothManager?.stopDiscovery()
            }
            else -> {}
        }
    }

    override fun invoke(bluetoothRequirement: BluetoothRequirement): Unit = handleState(bluetoothRequirement)
}
