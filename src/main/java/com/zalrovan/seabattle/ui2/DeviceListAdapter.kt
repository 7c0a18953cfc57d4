/*
 * Builds VisUI list rows for discovered Bluetooth devices: each DeviceInfo becomes a padded table
 * holding a label with its name. Selection swaps the row background between the "selection"
 * drawable and none.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Array
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.VisLabel
import com.kotcrab.vis.ui.widget.VisTable

class DeviceListAdapter(array: Array<BluetoothManager.DeviceInfo>) : ArrayAdapter<BluetoothManager.DeviceInfo, VisTable>(array) {

    override fun createView(item: BluetoothManager.DeviceInfo?): VisTable {
        val table = VisTable()
        table.defaults().padLeft(10f).padRight(10f)

        table.left()
        table.add(VisLabel(item?.name)).left().growX().expand().fill()
        table.padTop(10f)
        table.padBottom(10f)

        return table
    }

    override fun indexOf(item: BluetoothManager.DeviceInfo?): Int {
        // ArrayAdapter keeps its items in a private field, so it is read reflectively
        val arrayField = this.javaClass.superclass.getDeclaredField("array")
        arrayField.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val deviceList = arrayField.get(this) as? Array<BluetoothManager.DeviceInfo?>
        // The false flag makes libgdx Array compare with equals instead of identity; -1 comes back
        // when the item is absent or the field's value is not an Array.
        return deviceList?.indexOf(item, false) ?: -1
    }

    override fun deselectView(view: VisTable?) {
        view?.setBackground(null as Drawable?)
    }

    override fun selectView(view: VisTable?) {
        view?.setBackground("selection")
    }
}
