/*
 * Runs when the location-permission request answers: true builds the connect-to-Bluetooth-game
 * dialog, and false does nothing. It registers the stage's Bluetooth event and scan listeners,
 * pushes the dialog onto the screen's stack and runs the first requirement check. The dialog's
 * DeviceListCallback gets the same scan button and ScanRetryAction, so later scan presses repeat
 * this check.
 */
package com.zalrovan.seabattle.ui2

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.ui2.MenuScreen.MenuStage
import com.zalrovan.seabattle.gameplay.battle.GameStage
import com.zalrovan.seabattle.util.Assets
import com.kotcrab.vis.ui.widget.ListView

internal class ConnectToggleListener(
    private val stage: MenuStage,
    private val gameStage: GameStage,
    private val assets: Assets,
    private val screen: MenuScreen
) : Function1<Boolean, Unit> {

    fun onScanEnabled(bl: Boolean) {
        if (bl) {
            stage.buildConnectToBtGameDialog(gameStage, assets,
                ConnectDialogShowAction(screen, stage)).apply {
                onHide = ScanStopAction(screen)
                screen.game.bluetoothManager?.addEventCallback(this@ConnectToggleListener.stage.bluetoothListener)
                screen.game.bluetoothManager?.addScanCallback(this@ConnectToggleListener.stage.scanListener)
                setDimBackground(false)
                DialogStackKt.pushDialog(this,
                    screen.getDialogStack(),
                     this@ConnectToggleListener.stage, this@ConnectToggleListener.stage.listener
                )
                // Both widgets are looked up by name inside the dialog just built, so those names
                // must match the actors the stage creates for it.
                val list = findActor<ListView.ListViewTable<BluetoothManager.DeviceInfo>>("devices_list")
                val scanBtn: TextButton = findActor<TextButton>("scan_button")
                val stopHost = ScanRetryAction(this@ConnectToggleListener.stage, screen, scanBtn, assets)
                resultListener = DeviceListCallback(this, list, screen, scanBtn, stopHost)
                // The retry action runs once right after the dialog is pushed, so the requirement
                // check and scan start without a user press.
                stopHost.invoke()
            }
        }
    }

    override fun invoke(bl: Boolean) : Unit = onScanEnabled(bl)
}
