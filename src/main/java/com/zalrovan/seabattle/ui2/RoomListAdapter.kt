/*
 * Builds one VisTable row per RoomInfo. Each row has the room name on the left, filling the width,
 * plus a scaled lock icon on the right for password rooms. Selecting a row sets the selection
 * background, and deselecting clears it.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Scaling
import com.zalrovan.seabattle.bluetooth.online.RoomInfo
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter
import com.kotcrab.vis.ui.widget.VisImage
import com.kotcrab.vis.ui.widget.VisLabel
import com.kotcrab.vis.ui.widget.VisTable

class RoomListAdapter internal constructor(array: Array<RoomInfo>) : ArrayAdapter<RoomInfo, VisTable>(array) {

    override fun createView(roomInfo: RoomInfo?): VisTable {
        return VisTable().apply {
            defaults().padLeft(10.0f).padRight(10.0f)
            left()
            add(VisLabel(roomInfo?.name)).left().growX().expand().fill()
            // A null room, a null password or an empty password all skip the icon, so such rooms
            // show only the name.
            if (roomInfo?.password?.isNotEmpty() == true) {
                add(VisImage("lock").apply {
                    setScaling(Scaling.fit)
                }).maxHeight(30.0f).maxWidth(30.0f).fillY().right()
            }
            padTop(10.0f)
            padBottom(10.0f)
        }
    }

    override fun deselectView(visTable: VisTable?) {
        visTable?.background = null as Drawable?
    }

    override fun selectView(visTable: VisTable?) {
        visTable?.setBackground("selection")
    }
}
