/*
 * Handles results from the connect-to-Bluetooth-game dialog. Confirming connects to the device
 * selected in the list, and cancelling reruns the dialog's onShow. The scan button reruns the
 * requirement check when checked and disconnects otherwise. ConnectToggleListener builds it and
 * shares the scan button and retry action with it.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.ui.AnimatedDialog
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.ListView
import timber.log.Timber

class DeviceListCallback internal constructor(
    private val dialog: AnimatedDialog,
    private val table: ListView.ListViewTable<BluetoothManager.DeviceInfo>?,
    private val screen: MenuScreen,
    private val scanButton: TextButton,
    private val retry: () -> Unit
) : AnimatedDialog.ResultListener {

    // true connects to the selected device, false cancels, strings come from the dialog's buttons
    override fun onResult(result: AnimatedDialog.Result) {
        when (result.payload) {
            true -> {
                dialog.setCancelHide(true)
                // Only the first selected item is used; with no table, a non-ArrayAdapter adapter
                // or an empty selection, deviceInfo stays null and no connect is made.
                var deviceInfo: BluetoothManager.DeviceInfo? = null
                (table?.listView?.adapter as? ArrayAdapter<*, *>)?.let { arrayAdapter ->
                    arrayAdapter.selection?.firstOrNull()?.let { item ->
                        deviceInfo = item as BluetoothManager.DeviceInfo
                    }
                }
                deviceInfo?.let { infoItem ->
                    Timber.d("normal device $infoItem")
                    screen.game.bluetoothManager?.connect(infoItem.payload)
                }
            }
            false -> {
                dialog.onShow.invoke()
            }
            "change_devices_list" -> {
            }
            "scan_bt_devices" -> {
                // Without a Bluetooth manager, a scan press only reaches the setCancelHide call
                // below.
                screen.game.bluetoothManager?.let { bluetoothManager ->
                    if (scanButton.isChecked) {
                        retry.invoke()
                    } else {
                        bluetoothManager.disconnect()
                    }
                }
                dialog.setCancelHide(true)
            }
        }
    }
}
