package com.zalrovan.seabattle.bluetooth.connection.base

import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement
import com.zalrovan.seabattle.bluetooth.base.GdxThreadUtils

// Hands the requirement to the callback on the game's thread
fun ((BluetoothRequirement) -> Unit).invokeCallback(requirement: BluetoothRequirement) =
    GdxThreadUtils.wrapGdxMainThread(this, requirement)
