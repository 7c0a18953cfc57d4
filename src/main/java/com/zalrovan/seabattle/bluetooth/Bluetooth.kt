/*
 * Runs one Android Bluetooth RFCOMM link for the game as a process-wide singleton, covering device
 * discovery, listening as host, connecting as guest and exchanging bytes. Background threads do
 * the blocking work: AcceptThread waits for an incoming socket and ConnectThread dials a device.
 * Either one hands the live socket to connected(), which cancels every other thread and starts a
 * ConnectedThread for reads and writes. The inherited bufferSize doubles as the connection state,
 * and every change is reported to event listeners. All listener calls go through post, which
 * either queues them on the main looper or runs them on the calling thread. Bluetooth.init must
 * run before getInstance.
 */
package com.zalrovan.seabattle.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import timber.log.Timber
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.bluetooth.base.DataCompressor
import java.io.InputStream
import java.io.OutputStream

/**
 * Built only through the companion's init; the configuration supplies the context, service UUID,
 * read buffer size and the compression and main-thread flags.
 */
class Bluetooth private constructor(private val configuration: BluetoothConfiguration) :
    BluetoothManager() {
    /**
     * Server-side thread waiting on a listening socket; set by startListening and cleared by
     * connected and stop.
     */
    private var acceptThread: AcceptThread? = null

    /**
     * Client-side dialing thread; set by connect and cleared by ConnectThread itself once its
     * socket connects, or by connected and stop.
     */
    private var connectThread: ConnectThread? = null

    /**
     * The single thread that owns an established socket; replaced on every new connection.
     */
    private var connectedThread: ConnectedThread? = null

    /**
     * Null when the device has no Bluetooth; most methods check for this before using it.
     */
    private val adapter: BluetoothAdapter?

    private val handler: Handler = Handler(Looper.getMainLooper())

    private val context: Context? = configuration.context


    /**
     * Assigning the state goes through the overridden setter, so onStateChanged(0) is posted too.
     * With main-thread posting the missing-adapter error is queued, so listeners added right after
     * construction still receive it.
     */
    init {
        bufferSize = 0
        adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            post(runnable = Runnable {
                for (listener:BluetoothEventCallback in eventCallbacks) {
                    listener.onError("bluetooth_is_not_available")
                }
            })
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Found devices reach scan callbacks only when both name and address are known; the
            // RSSI falls back to Short.MIN_VALUE when the intent lacks it.
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
                post(runnable = {
                    if (device != null && device.address != null && device.name != null) {
                        for (c: BluetoothScanCallback in scanCallbacks) {
                            c.onDeviceFound(device, rssi.toInt())
                        }
                    }
                })
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // The end of a scan runs disconnect(), which unregisters this receiver and reports
                // onScanFinished; it does not touch the connection threads.
                disconnect()
            }
        }
    }

    // Runs the runnable on the main thread or directly, optionally after a delay
    private fun post(l: Long = 0, runnable: Runnable) {
        // The delay is in milliseconds. Without main-thread dispatch, a delayed call runs on a
        // fresh DelayedThread and an undelayed one runs synchronously on the caller's thread,
        // which may be a socket thread.
        if (configuration.callListenersInMainThread) {
            if (l > 0) {
                handler.postDelayed(runnable, l)
            } else {
                handler.post(runnable)
            }
        } else {
            if (l > 0) {
                DelayedThread(l, runnable).start()
            } else {
                runnable.run()
            }
        }
    }


    /**
     * Sleeps, then runs the task on its own thread; an interrupt during the sleep drops the task.
     */
    private class DelayedThread(val delay: Long, val runnable: Runnable) : Thread() {
        override fun run() {
            try {
                sleep(delay)
                runnable.run()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hands an open socket to a new ConnectedThread after shutting down every other thread, so
     * only one link is active. AcceptThread calls this while already holding this monitor.
     */
    @Synchronized
    private fun connected(socket: BluetoothSocket?, device: BluetoothDevice) {

        if (connectThread != null) {
            connectThread!!.cancel()
        }
        connectThread = null

        if (connectedThread != null) {
            connectedThread!!.cancel()
        }
        connectedThread = null

        if (acceptThread != null) {
            acceptThread!!.cancel()
        }
        acceptThread = null

        connectedThread = ConnectedThread(socket)
        connectedThread!!.start()

        val deviceName: String = device.name ?: "unknown" // a remote device's name may not be known yet
        val deviceAddress: String = device.address
        setDevice(DeviceInfo(deviceName, deviceAddress, device))
        // State 3 is set before the connect notice is posted, so listeners get onStateChanged(3)
        // ahead of onDeviceConnected.
        bufferSize = 3

        post(runnable = {
            for (listener in eventCallbacks.toList()) { // a listener may clear the list (the menu does, starting the game)
                listener.onDeviceConnected(deviceName)
            }
        })

    }

    /**
     * Reports a failed listen or dial; the state returns to 0 but the threads are left as they
     * are.
     */
    private fun connectionFailed() {
        bufferSize = 0

        post(runnable = {
            for (listener in eventCallbacks) {
                listener.onError("unable_to_connect_device")
            }
        })
    }

    /**
     * Called from the reading thread when a read fails without cancel(). Listeners hear
     * onDisconnected first, then stop() tears down the threads and clears every callback list
     * inside the same posted task.
     */
    private fun connectionLost() {
        bufferSize = 0

        post(runnable = {
            for (listener in eventCallbacks) {
                listener.onDisconnected()
            }
            stop()
        })
    }

    /**
     * Does nothing unless ctx is an Activity, an adapter exists and it is off; the result returns
     * to that activity under requestCode.
     */
    fun requestEnable(ctx: Any, requestCode: Int) {
        if (ctx is Activity && adapter != null && !adapter.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            ctx.startActivityForResult(enableIntent, requestCode)
        }
    }

    /**
     * Asks for 120 seconds of discoverability and reports back with request code 4; contexts that
     * are not an Activity are ignored.
     */
    fun requestDiscoverable(ctx: Any) {
        val activity = ctx as? Activity
        activity?.run {
            val discoverableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120)
            this.startActivityForResult(discoverableIntent, 4)

        }
    }


    /**
     * checkAvailable is not consulted; support means a default adapter existed at construction.
     */
    override fun isBluetoothSupported(checkAvailable: Boolean): Boolean {
        return adapter != null
    }

    fun isEnabled(): Boolean {
        // Short-circuiting keeps the non-null assertion from running when there is no adapter.
        return isBluetoothSupported(true) && adapter!!.isEnabled
    }

    fun isCompressionEnabled(): Boolean {
        return configuration.isCompressEnabled
    }

    // Connection state: 0 idle, 1 listening, 2 connecting, 3 connected
    @Synchronized
    override fun getBufferSize(): Int = super.getBufferSize()

    /**
     * Every state change, including a repeat of the same value, is announced through
     * onStateChanged.
     */
    @Synchronized
    override fun setBufferSize(value: Int) {
        super.setBufferSize(value)
        post(runnable = {
            for (listener in eventCallbacks) {
                listener.onStateChanged(value)
            }
        })
    }

    /**
     * Makes this side the host: it drops any outgoing dial and live link, then replaces the accept
     * thread, closing the old server socket first. The state becomes 1 and listeners receive
     * onDiscoveryFinished.
     */
    @Synchronized
    override fun startListening() {
        Timber.i("start")

        setHost(true)
        // Cancel any thread attempting to make a connection
        if (connectThread != null) {
            connectThread!!.cancel()
        }
        connectThread = null
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread!!.cancel()
        }
        connectedThread = null
        // Start the thread to listen on a BluetoothServerSocket
        if (acceptThread == null) {
            acceptThread = AcceptThread()
            acceptThread!!.start()
        } else {
            acceptThread!!.cancel()
            acceptThread = AcceptThread()
            acceptThread!!.start()
        }
        bufferSize = 1

        post(runnable = {
            for (listener in eventCallbacks) {
                listener.onDiscoveryFinished()
            }
        })

    }

    override fun startDiscovery() {
        runCatching { context?.unregisterReceiver(receiver) } // registered once, however many scans
        context?.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        context?.registerReceiver(
            receiver,
            IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        )

        // A scan that is already running is cancelled before a new one starts; the adapter calls
        // are skipped when there is no adapter.
        if (adapter != null && adapter.isDiscovering) {
            stopDiscovery()
        }
        adapter?.startDiscovery()

        // Scan listeners hear onScanStarted whatever the adapter's startDiscovery call returned.
        post(runnable = {
            for (c in scanCallbacks) {
                Timber.d("BT_SCANNING onStartScan index = %s", c)
                c.onScanStarted()
            }
        })
    }

    /**
     * Only a BluetoothDevice is accepted; anything else is ignored without a callback. The accept
     * thread keeps running, so an incoming connection that arrives while the state is 2 is still
     * taken by AcceptThread, and connected() then cancels the dial.
     */
    @Synchronized
    override fun connect(device: Any) {
        if (device is BluetoothDevice) {
            setHost(false)
            // Cancel any thread attempting to make a connection
            if (bufferSize == 2) {
                // A previous dial is cancelled only while the state still says connecting.
                connectThread?.cancel()
                connectThread = null
            }
            // Cancel any thread currently running a connection
            if (connectedThread != null) {
                connectedThread!!.cancel()
            }
            connectedThread = null
            // Start the thread to connect with the given device
            connectThread = ConnectThread(device)
            connectThread!!.start()
            bufferSize = 2
        }
    }

    override fun getName(): String? {
        return if (isBluetoothSupported(true)) adapter?.name else null
    }

    /**
     * get the bonded devices of the adapter
     *
     * @return the set of bonded devices, or null if Bluetooth is not supported
     */
    override fun getPairedDevices(): Set<DeviceInfo>? {
        // The set is empty when nothing is bonded; unnamed devices appear as unknown.
        if (isBluetoothSupported(true)) {
            val list = HashSet<DeviceInfo>()

            adapter?.run {
                bondedDevices?.forEach { d ->
                    list.add(DeviceInfo(d.name ?: "unknown", d.address, d))
                }
            }

            return list
        }

        return null
    }

    override fun stop() {
        Timber.d("stop")

        if (connectThread != null) {
            connectThread!!.cancel()
        }
        connectThread = null

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread!!.cancel()
        }
        connectedThread = null

        // Cancel the accept thread
        if (acceptThread != null) {
            acceptThread!!.cancel()
        }
        acceptThread = null

        // Callbacks are cleared before disconnect() and the state change, so the onScanFinished
        // and onStateChanged(0) that follow reach only listeners registered after this point.
        clearEventCallbacks()
        clearScanCallbacks()

        disconnect()

        bufferSize = 0
    }


    @Synchronized
    fun release() {
        Timber.i("stop")
        stop()
        // Clearing only when this is the current singleton keeps a newer instance created by init
        // from being dropped.
        if (instance === this) {
            instance = null
        }
    }

    override fun stopDiscovery() {
        if (adapter != null && adapter.isDiscovering) {
            adapter.cancelDiscovery()
            Timber.i("stop Discovering")
        }
    }

    override fun disconnect() {
        try {
            // Unregistering a receiver that is not registered throws; the error is logged and the
            // scan shutdown goes on.
            context!!.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Timber.e(e)
        }

        stopDiscovery()

        post(runnable = {
            for (c in scanCallbacks) {
                c.onScanFinished()
            }
        })
    }

    /**
     * send bytes to the connected device
     *
     * @param out array of bytes to send.
     */
    override fun sendBytes(out: ByteArray) {
        try {
            val ct: ConnectedThread?
            synchronized(this) {
                // State and thread are read together under the lock, and the write happens outside
                // it, so a blocking socket write does not hold the monitor. Outside state 3 the
                // bytes are dropped silently.
                if (this.bufferSize != 3) return
                ct = this.connectedThread
            }

            // Listeners get the bytes as sent, which are the compressed form when compression is
            // on.
            val finalOut = if (isCompressionEnabled()) DataCompressor.Companion.compress(out) else out

            // A write failure is rethrown by ConnectedThread.write and logged below, so onDataSent
            // is skipped.
            ct!!.write(finalOut)

            post(runnable = {
                for (listener in eventCallbacks) {
                    listener.onDataSent(finalOut)
                }
            })
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    private inner class AcceptThread : Thread() {
        /**
         * Opened on the thread that constructs this object; null when listening could not start.
         */
        private val serverSocket: BluetoothServerSocket?

        init {
            serverSocket = try {
                adapter!!.listenUsingRfcommWithServiceRecord(
                    "SeaBattle",
                    configuration.uuid
                )
            } catch (e: Exception) {
                Timber.d("%s %s", "accept() failed", e)
                null
            }
        }

        override fun run() {
            if (serverSocket == null) { // listening could not start
                connectionFailed()
                return
            }
            // The loop ends after one socket is handled, on an accept error (including cancel
            // closing the server socket), or once the state is 3.
            while (bufferSize != 3) {
                val socket = try {
                    serverSocket!!.accept()
                } catch (e: Exception) {
                    break
                }

                if (socket == null) continue

                // state here resolves to this thread's Thread.State, not the connection state.
                Timber.v("Connection accepted :$state")

                synchronized(this@Bluetooth) {
                    // Re-checked under the lock: a socket arriving while listening or dialing wins
                    // the connection, and one arriving when idle or already connected is closed.
                    when (bufferSize) {
                        1, 2 -> {
                            Timber.v("Accept Connecting")
                            connected(socket, socket.remoteDevice)
                        }
                        0, 3 ->{
                            try {
                                socket.close()
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                        }
                    }
                }
                // The server socket is closed after one accepted socket, so each AcceptThread
                // takes at most one connection.
                try {
                    serverSocket!!.close()
                } catch (e: Exception) {
                    Timber.e(e)
                }
                break
            }

            Timber.v("END acceptThread")

        }


        /**
         * Closing the server socket unblocks accept(); with a null socket the assertion fails and
         * is only logged.
         */
        fun cancel() {
            Timber.i("cancel $this")
            try {
                serverSocket!!.close()
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }

    private inner class ConnectedThread(private val socket: BluetoothSocket?) : Thread() {

        private val inputStream: InputStream?
        private val outputStream: OutputStream?

        // closed here on purpose: its failing read is no lost connection
        @Volatile
        private var cancelled = false

        /**
         * If the socket's streams cannot be opened they stay null, so the first read fails and is
         * treated as a lost connection.
         */
        init {
            // Get the BluetoothSocket input and output streams
            var tmpIn: InputStream? = null
            var tmpOut: OutputStream? = null
            try {
                tmpIn = socket!!.inputStream
                tmpOut = socket.outputStream
            } catch (e: Exception) {
                Timber.e(e)
            }

            inputStream = tmpIn
            outputStream = tmpOut
        }

        override fun run() {
            Timber.v("BEGIN connectedThread")

            // Sized by the configuration; this is unrelated to the inherited bufferSize connection
            // state.
            val buffer = ByteArray(configuration.bufferSize)

            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // read blocks until data arrives. At end of stream it returns -1, copyOf(-1)
                    // throws, and the loop ends as a lost connection. Example: 5 bytes read into a
                    // 1024-byte buffer become a 5-byte copy with count 5; with compression, count
                    // becomes the decompressed length.
                    var bytes = inputStream!!.read(buffer)

                    val finalTemp = if (isCompressionEnabled()) {
                        val data = DataCompressor.Companion.decompress(buffer.copyOf(bytes))
                        bytes = data.size
                        data
                    } else buffer.copyOf(bytes) // the next read reuses the buffer before the listeners run

                    val count = bytes
                    post(runnable = {
                        for (listener in eventCallbacks) {
                            listener.onDataReceived(finalTemp, count)
                        }
                    })

                } catch (e: Exception) {
                    // A read failure caused by cancel() ends the loop quietly; any other failure
                    // is reported as a lost connection.
                    if (cancelled) break
                    connectionLost()
                    break
                }
            }


        }

        /**
         * Runs on the caller's thread, not on this reading thread.
         */
        fun write(buffer: ByteArray) {
            try {
                outputStream!!.write(buffer)
            } catch (e: Exception) {
                Timber.d("Exception during write %s", e)
                throw e
            }

        }

        /**
         * The flag is set before closing, so the read loop sees it when the close wakes its read.
         */
        fun cancel() {
            cancelled = true
            try {
                socket!!.close()
            } catch (e: Exception) {
                Timber.d("close() of connect socket failed %s", e)
            }

        }
    }

    private inner class ConnectThread(private val device: BluetoothDevice) : Thread() {

        /**
         * Null when the RFCOMM socket could not be created; run() then fails through the null
         * assertion and reports connectionFailed.
         */
        private val socket: BluetoothSocket?


        init {
            var tmp: BluetoothSocket? = null
            try {
                tmp = device.createRfcommSocketToServiceRecord(
                    configuration.uuid
                )
            } catch (e: Exception) {
                Timber.e(e)
            }

            socket = tmp
        }

        override fun run() {
            Timber.v("BEGIN connectThread")

            // Discovery is stopped before dialing, since a running scan competes with the
            // connection attempt.
            stopDiscovery()
            try {
                // connect() blocks until the link is up or fails; cancel() closing the socket also
                // ends it here, as a failure.
                socket!!.connect()
            } catch (e: Exception) {
                try {
                    socket!!.close()
                } catch (e2: Exception) {
                    Timber.d("unable to close() socket during connection failure %s", e2)
                }


                Timber.e(e)
                connectionFailed()
                return
            }


            // Cleared first so that connected() does not cancel this thread, which would close the
            // socket it is handing over.
            synchronized(this@Bluetooth) {
                connectThread = null
            }

            // Start the connected thread
            connected(socket, this.device)
        }

        /**
         * Closing the socket aborts a blocking connect().
         */
        fun cancel() {
            try {
                socket!!.close()
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }

    companion object {

        /**
         * Volatile so that a release on one thread is seen by getInstance on another.
         */
        @Volatile
        private var instance: Bluetooth? = null

        /**
         * Fails fast with IllegalStateException until init has run, or after release.
         */
        @Synchronized
        fun getInstance(): Bluetooth {
            if (instance == null) {
                throw IllegalStateException("Bluetooth is not initialized. Call Bluetooth.init(config).")
            }
            return instance as Bluetooth
        }

        /**
         * Re-initialising releases the previous instance, stopping its threads and clearing its
         * callbacks, before the new one is built.
         */
        fun init(bluetoothConfiguration: BluetoothConfiguration) {
            if (instance != null) {
                instance?.release()
                instance = null
            }
            instance = Bluetooth(bluetoothConfiguration)
        }
    }
}
