/*
 * Keeps the menu's "devices_list" list view in step with a Bluetooth scan. When a scan starts, it
 * replaces the list contents with the manager's paired devices. Each device found afterwards is
 * converted through the platform and appended unless already listed. Both paths do nothing when
 * the manager, platform, list actor or adapter is missing.
 */
package com.zalrovan.seabattle.ui2

import com.zalrovan.seabattle.bluetooth.base.BluetoothManager.BluetoothScanCallback
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager.DeviceInfo
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.ListView
import timber.log.Timber

class BluetoothScanListener(private val menuScreen: MenuScreen) : BluetoothScanCallback {

    override fun onScanFinished() {
        Timber.d("BT_SCANNING on stop scan")
    }

    override fun onScanStarted() {
        Timber.d("BT_SCANNING on start scan")

        // A null manager or null paired set skips the refresh, and the list keeps its old entries.
        val pairedDevices = menuScreen.main.bluetoothManager?.pairedDevices
        if (pairedDevices != null) {

            val devices = pairedDevices.toTypedArray()
            (menuScreen.stage as MenuStage).root.findActor<ListView.ListViewTable<DeviceInfo>>("devices_list")?.run {
                (listView?.adapter as? ArrayAdapter<DeviceInfo, *>)?.run {
                    // Clearing before addAll keeps repeated scans from stacking duplicate paired
                    // entries.
                    clear()
                    addAll(*devices)
                }
            }

        }
    }

    override fun onDeviceFound(device: Any, state: Int) {
        Timber.d("$device $state")

        menuScreen.main.platform?.let {
            // A device the platform cannot convert yields null and is skipped.
            it.toDeviceInfo(device)?.let { deviceInfo ->
                (menuScreen.stage as MenuStage).root.findActor<ListView.ListViewTable<DeviceInfo>>("devices_list")?.let {
                    it.listView?.run {
                        adapter?.let {
                            // indexOf relies on DeviceInfo equality, so a device reported twice,
                            // or already present from the paired list, is added only once.
                            if (it.indexOf(deviceInfo) == -1) {
                                it.add(deviceInfo)
                            }
                        }
                    }
                }
            }
        }
    }

}
