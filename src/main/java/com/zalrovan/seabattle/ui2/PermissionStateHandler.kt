/*
 * Acts on a requirement check made for the device scan, but only when the game has a Bluetooth
 * manager; without one, nothing happens, not even the toast. NONE checks the scan button and
 * starts discovery. Missing Bluetooth or GPS unchecks the button and disconnects. Other values
 * only show the stage's message as a toast.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.util.Assets

internal class PermissionStateHandler(
    private val screen: MenuScreen,
    private val stage: MenuStage,
    private val button: TextButton,
    private val assets: Assets
) : Function1<BluetoothRequirement, Unit> {

    fun handleState(bluetoothRequirement: BluetoothRequirement) {
        screen.game.bluetoothManager?.let { bt ->
            stage.getBluetoothMessage(bluetoothRequirement)?.let { message ->
                Menu.showToast(stage, assets, message, 4.0f, "toast") {}
            }
            when (bluetoothRequirement) {
                BluetoothRequirement.NONE -> {
                    button.isChecked = true
                    bt.startDiscovery()
                }
                BluetoothRequirement.BLUETOOTH_IS_NEEDED, BluetoothRequirement.GPS_IS_NEEDED -> {
                    button.isChecked = false
                    bt.disconnect()
                }
                else -> {}
            }
        }
    }

    override fun invoke(bluetoothRequirement: BluetoothRequirement): Unit = handleState(bluetoothRequirement)
}
