// Stand-in for the second Bluetooth device (a device is not rebuilt here): another phone running Sea Battle, on
// Robolectric's Bluetooth shadows. It joins the game this device hosts, or is found by this device's scan and takes
// its connection; then it plays as [OtherPlayer] over that link, and, when told, drops the connection.
package com.zalrovan.seabattle.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zalrovan.seabattle.bluetooth.BluetoothConfiguration
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice

/** Robolectric's adapter, which also keeps the last server socket this device listens on, for the other device to join. */
@Implements(BluetoothAdapter::class)
class ListeningBluetoothAdapter : ShadowBluetoothAdapter() {
    @Implementation
    public override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { serverSocket = it }

    companion object {
        @Volatile
        var serverSocket: BluetoothServerSocket? = null

        /** Between tests, as Robolectric resets its own adapter: no socket of an earlier test is joined. */
        @Resetter
        @JvmStatic
        fun resetServerSocket() {
            serverSocket = null
            ShadowBluetoothAdapter.reset()
        }
    }
}

/**
 * The other phone. [hosts]: it hosts the game (this device finds it by a scan and connects); otherwise it joins the
 * game this device hosts, once this device listens and is discoverable.
 */
class SecondDevice(private val context: Context, hosts: Boolean) : OtherPlayer("second device", hosts) {
    val device: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC").also { shadowOf(it).setName("Second phone") }
    private val uuid: UUID = BluetoothConfiguration().uuid
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private var socket: BluetoothSocket? = null
    private var output: OutputStream? = null
    private var announced = false

    init {
        link.scheduleWithFixedDelay({ watch() }, 0, 200, TimeUnit.MILLISECONDS)
    }

    /** Drops the connection: the link goes silent and this device's reads fail, as when the other phone goes away. */
    fun drop() {
        say("drops the connection")
        link.shutdownNow()
    }

    override fun transmit(bytes: ByteArray) {
        output?.write(bytes)
    }

    /** Joins or announces itself until connected; afterwards notices when this device has closed the link. */
    private fun watch() {
        val current = socket
        if (current != null) {
            if (!current.isConnected && !over) {
                over = true
                say("the connection has ended")
            }
            return
        }
        if (hosts) {
            if (adapter.isDiscovering && !announced) {
                announced = true
                val found = Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (-60).toShort())
                Handler(Looper.getMainLooper()).post { context.sendBroadcast(found) }
                say("is found by the scan")
            } else if (!adapter.isDiscovering) {
                announced = false
            }
            // this device connects through the one socket Robolectric hands out for a remote device
            val client = device.createRfcommSocketToServiceRecord(uuid)
            if (client.isConnected) attach(client)
        } else {
            val server = ListeningBluetoothAdapter.serverSocket ?: return
            if (adapter.scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                attach(shadowOf(server).deviceConnected(device))
            }
        }
    }

    private fun attach(connected: BluetoothSocket) {
        socket = connected
        output = shadowOf(connected).inputStreamFeeder
        val input = shadowOf(connected).outputStreamSink
        say(if (hosts) "takes the connection" else "joins the game")
        output?.write(byteArrayOf(3))
        Thread({
            val buffer = ByteArray(1024)
            while (true) {
                val count = try { input.read(buffer) } catch (e: Exception) { -1 }
                if (count < 0 || link.isShutdown) break
                received(buffer, count)
            }
        }, "second device reader").apply { isDaemon = true }.start()
    }
}
