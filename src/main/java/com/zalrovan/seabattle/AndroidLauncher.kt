/*
 * Hosts the libGDX sea battle game in an Android activity and carries out the platform requests
 * the game makes: permissions, turning on Bluetooth and location, discoverability, notifications,
 * toasts and keeping the screen on. Each request stores a one-shot callback in a field, starts a
 * system dialog or activity under a numeric request code, and the matching result handler in
 * onActivityResult or the EasyPermissions callbacks completes that callback and then clears the
 * field. onCreate sets up Bluetooth and the game before adding the game fragment. The fragment
 * then calls onFragmentReady, which creates the ad, analytics and notification helpers.
 */
package com.zalrovan.seabattle

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.LocationManager
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.zalrovan.seabattle.bluetooth.AdManager
import com.zalrovan.seabattle.bluetooth.AnalyticsTracker
import com.zalrovan.seabattle.bluetooth.Bluetooth
import com.zalrovan.seabattle.bluetooth.BluetoothConfiguration
import com.zalrovan.seabattle.bluetooth.NotificationHandler
import com.zalrovan.seabattle.bluetooth.component.Component
import com.zalrovan.seabattle.bluetooth.events.EventHandler
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement
import com.zalrovan.seabattle.bluetooth.connection.base.invokeCallback
import com.zalrovan.seabattle.bluetooth.review.ReviewPrompt
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.annotations.AfterPermissionGranted
import com.vmadalin.easypermissions.dialogs.RationaleDialog
import com.vmadalin.easypermissions.dialogs.SettingsDialog
import com.vmadalin.easypermissions.models.PermissionRequest
import timber.log.Timber
import java.io.Serializable
import java.util.concurrent.Executors

class AndroidLauncher : AppCompatActivity(), Platform, CustomCallback, EasyPermissions.PermissionCallbacks {
    /**
     * Single background thread for renderRunnable, so frames submitted from successive onPause
     * calls run one after another; it is shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // Draws one more frame shortly after the activity is paused
    private val renderRunnable = Runnable {
        // Runs on the executor thread, not the UI thread; if the thread is interrupted during the
        // 100 ms wait, the frame is drawn at once.
        try {
            Thread.sleep(100)
        } catch (ignored: InterruptedException) {
        }
        (Gdx.graphics as AndroidGraphics).onDrawFrame(null)
    }
    /**
     * Created in onCreate, added to the view tree in onResume and removed in onPause.
     */
    private var globalLayoutListener: ViewLayoutListener? = null
    /**
     * locationCallback and storageCallback are one-shot: set by requestLocationPermissionAsync or
     * checkSaveGameSupport, then called with true on grant or false on denial and reset to null.
     */
    private var locationCallback: ((Boolean) -> Unit)? = null
    private var storageCallback: ((Boolean) -> Unit)? = null
    private var adManager: Component? = null
    private var analyticsTracker: EventHandler? = null
    private var notificationHandler: ReviewPrompt? = null
    /**
     * Shared callback for the whole Bluetooth and location chain. A flow started by
     * enableBluetooth keeps it across several system dialogs and clears it when a final
     * BluetoothRequirement has been delivered.
     */
    private var gpsCallback: ((BluetoothRequirement) -> Unit)? = null
    /**
     * Must be assigned in onCreate before the fragment view exists, because GameFragment reads it
     * through getGame.
     */
    private lateinit var seaBattleGame: SeaBattleGame2
    private var gameView: View? = null

    /**
     * Read again on each call instead of being cached, so it returns the observer of the decor
     * view's current tree.
     */
    private val viewTreeObserver: ViewTreeObserver?
        get() = window.decorView.viewTreeObserver

    /**
     * Only Android 10 and later check the location settings; older versions report NONE at once.
     */
    private fun checkLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Timber.d("BT_SCANNING, Additional check GPS enabled")
            requestLocationSettings(gpsCallback)
        } else {
            gpsCallback?.invokeCallback(BluetoothRequirement.NONE)
        }
    }

    /**
     * If a location provider is already on, it reports NONE right away; otherwise it asks Play
     * services whether high-accuracy location settings are met. A resolvable failure opens the
     * system prompt under request code 8, and the answer arrives in onActivityResult branch 8.
     */
    private fun requestLocationSettings(callback: ((BluetoothRequirement) -> Unit)?) {
        // Check location enabled
        val launcher = this
        // The early exit completes and clears the stored gpsCallback, not the callback parameter;
        // both callers pass gpsCallback, so these are the same object.
        if (isLocationEnabled(this)) {
            launcher.gpsCallback?.invokeCallback(BluetoothRequirement.NONE)
            launcher.gpsCallback = null
            return
        }

        // Request high accuracy location
        val locationRequest: LocationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        // Check the current location settings
        val locationSettingsRequest: LocationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(locationSettingsRequest)
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    // Показать системное окно включения режима работы геолокации
                    launcher.gpsCallback = callback
                    // Request code 8 routes the user's answer to the location branch of
                    // onActivityResult, which completes gpsCallback.
                    e.startResolutionForResult(launcher, 8)
                } catch (ignored: IntentSender.SendIntentException) {
                    launcher.gpsCallback?.invokeCallback(BluetoothRequirement.GPS_IS_NEEDED)
                    launcher.gpsCallback = null
                }
            } else {
                // A failure that cannot be resolved with a dialog is reported straight away as
                // GPS_IS_NEEDED.
                callback?.invokeCallback(BluetoothRequirement.GPS_IS_NEEDED)
                launcher.gpsCallback = null
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    @TargetApi(19)
    private fun hideSystemBars() {
        // The keep-screen-on flag is added on every call, including on Android 11 and later, where
        // the bars are hidden through the insets controller instead of systemUiVisibility.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val sdkInt = Build.VERSION.SDK_INT
        // Swiping shows the hidden bars only for a short time before they hide again.
        if (sdkInt >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Immersive sticky fullscreen flags, plain fullscreen before KitKat
            window.decorView.systemUiVisibility = if (sdkInt >= Build.VERSION_CODES.KITKAT) 5894 else 1284
        }
    }

    /**
     * Called by checkLocationEnabled and requestLocationSettings before prompting, and logged in
     * onActivityResult branch 8.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providerEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // The non-short-circuit or checks both providers; either one being enabled is enough for
        // true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) or providerEnabled
    }

    /**
     * EasyPermissions calls this method again after request code 9 is granted, so the first branch
     * then delivers true to the pending callback.
     */
    @AfterPermissionGranted(9)
    fun requestLocationPermission() {
        if (hasLocationPermission()) {
            locationCallback?.let { ThreadUtilsKt.wrapGdxMainThread(it, true) }
            locationCallback = null
        } else {
            // The permission dialog is started on the UI thread, since this may be called from
            // another thread; rationale and button texts come from the game's i18n bundle.
            runOnUiThread {
                EasyPermissions.requestPermissions(
                    this,
                    PermissionRequest.Builder(this)
                        .code(9)
                        .perms(
                            arrayOf(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        )
                        .rationale(seaBattleGame.assets.i18n["location_permissions_rationale_message"])
                        .positiveButtonText(seaBattleGame.assets.i18n["ok"])
                        .negativeButtonText(seaBattleGame.assets.i18n["cancel"])
                        .build()
                )
            }
        }
    }

    /**
     * Same pattern as requestLocationPermission, under request code 10, for write access to
     * external storage.
     */
    @AfterPermissionGranted(10)
    fun requestStoragePermission() {
        if (hasStoragePermission()) {
            storageCallback?.let { ThreadUtilsKt.wrapGdxMainThread(it, true) }
            storageCallback = null
        } else {
            runOnUiThread {
                EasyPermissions.requestPermissions(
                    this,
                    PermissionRequest.Builder(this)
                        .code(10)
                        .perms(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .rationale(seaBattleGame.assets.i18n["write_storage_permissions_rationale_message"])
                        .positiveButtonText(seaBattleGame.assets.i18n["ok"])
                        .negativeButtonText(seaBattleGame.assets.i18n["cancel"])
                        .build()
                )
            }
        }
    }

    override fun ads(): Component? {
        return adManager
    }

    /**
     * The callback gets true once storage permission is granted and false if it is denied.
     */
    override fun checkSaveGameSupport(callback: ((Boolean) -> Unit)?) {
        storageCallback = callback
        requestStoragePermission()
    }

    /**
     * Code 1 leads to discoverability and code 2 to scanning. In each case Bluetooth is enabled
     * first if it is off, with the result arriving in onActivityResult under the same code. Any
     * other code only stores the callback.
     */
    override fun enableBluetooth(requestCode: Int, callback: (BluetoothRequirement) -> Unit) {
        Timber.d("BT_SCANNING %s %s", "enable bluetooth", requestCode)
        gpsCallback = callback
        when (requestCode) {
            1 -> {
                if (!Bluetooth.getInstance().isEnabled()) {
                    Bluetooth.getInstance().requestEnable(this@AndroidLauncher, requestCode)
                } else {
                    // Bluetooth is already on, so this goes straight to the discoverable request
                    // through the game's platform.
                    getGame().platform?.startScan()
                }
            }
            2 -> {
                if (!Bluetooth.getInstance().isEnabled()) {
                    Bluetooth.getInstance().requestEnable(this@AndroidLauncher, requestCode)
                } else {
                    checkLocationEnabled()
                }
            }
            else -> {
            }
        }
    }

    override fun exit() {
        finish()
    }

    /**
     * For code 9, the callback gets false and the method goes on to the settings dialog check. For
     * code 10, it gets false and the method returns, so storage denials never show that dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 9) {
            locationCallback?.let { ThreadUtilsKt.wrapGdxMainThread(it, false) }
            locationCallback = null
        }
        if (requestCode == 10) {
            storageCallback?.let { ThreadUtilsKt.wrapGdxMainThread(it, false) }
            storageCallback = null
            return
        }

        // When a permission is denied permanently, the system no longer asks, so the dialog sends
        // the user to the app settings; its text is the location rationale.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            SettingsDialog.Builder(this)
                .rationale(seaBattleGame.assets.i18n["location_permissions_rationale_message"])
                .title(seaBattleGame.assets.i18n["permission_required"])
                .positiveButtonText(seaBattleGame.assets.i18n["ok"])
                .negativeButtonText(seaBattleGame.assets.i18n["cancel"])
                .build()
                .show()
        }
    }

    /**
     * Asks for discoverability; the result is handled by onActivityResult branch 4.
     */
    override fun startScan() {
        Bluetooth.getInstance().requestDiscoverable(this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun getReviewPrompt(): ReviewPrompt? {
        return notificationHandler
    }

    /**
     * Returns null for anything that is not a BluetoothDevice; the original object is kept inside
     * the DeviceInfo.
     */
    override fun toDeviceInfo(obj: Any): BluetoothManager.DeviceInfo? {
        val device = obj as? BluetoothDevice
        var deviceInfo: BluetoothManager.DeviceInfo? = null

        if (device != null) {
            deviceInfo = BluetoothManager.DeviceInfo(device.name, device.address, obj)
        }

        return deviceInfo
    }

    /**
     * Called from GameFragment.onViewCreated. Until then, ads, eventHandler and getReviewPrompt
     * return null.
     */
    override fun onFragmentReady(fragment: AndroidFragmentApplication) {
        gameView = (fragment.graphics as AndroidGraphics).view
        adManager = AdManager(this)
        analyticsTracker = AnalyticsTracker(this)
        notificationHandler = NotificationHandler(this, seaBattleGame)
        // Removes the window background behind the game view.
        window.setBackgroundDrawable(null)
    }

    override fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Each branch completes gpsCallback and falls through to clear it. Branches that return early
     * leave it set because another step of the same flow is still pending; unknown request codes
     * return without touching it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Bluetooth enabled before becoming discoverable
            1 -> if (resultCode == RESULT_OK) {
                // Bluetooth is on, so discoverability is requested next; gpsCallback is kept for
                // the branch 4 result.
                Timber.d("BT_DISCOVERABLE %s", "Bluetooth enabled")
                getGame().platform?.startScan()
                return
            } else {
                gpsCallback?.invokeCallback(BluetoothRequirement.BLUETOOTH_IS_NEEDED)
            }
            // Location settings resolution
            8 -> {
                Timber.d("BT_SCANNING %s", "location is ${isLocationEnabled(this)}, $resultCode")
                when {
                    resultCode == RESULT_OK -> {
                        gpsCallback?.invokeCallback(BluetoothRequirement.NONE)
                    }
                    // On result code 6, the full location settings screen is opened under code 8;
                    // gpsCallback stays set for that answer.
                    resultCode == 6 -> {
                        startActivityForResult(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            8
                        )
                        return
                    }
                    else -> {
                        gpsCallback?.invokeCallback(BluetoothRequirement.GPS_IS_NEEDED)
                    }
                }
            }
            // Bluetooth enabled before scanning
            2, 3 -> if (resultCode == RESULT_OK) {
                Timber.d("BT_SCANNING %s", "Bluetooth enabled")
                // On Android 10 and later, the flow moves on to the location check, which now owns
                // gpsCallback. Older versions finish here with NONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    checkLocationEnabled()
                    return
                }
                gpsCallback?.invokeCallback(BluetoothRequirement.NONE)
            } else {
                gpsCallback?.invokeCallback(BluetoothRequirement.BLUETOOTH_IS_NEEDED)
            }
            // Discoverable request, the result code is the granted duration
            4 -> {
                // Only a result of exactly 120 counts as success; for example, 300 or
                // RESULT_CANCELED gives DISCOVERABLE_IS_NEEDED.
                val enabled = resultCode == 120
                Timber.d("BT_DISCOVERABLE %s", enabled)
                gpsCallback?.invokeCallback(
                    if (enabled) BluetoothRequirement.NONE else BluetoothRequirement.DISCOVERABLE_IS_NEEDED
                )
            }
            else -> return
        }
        // Clears the one-shot callback once a branch has delivered its final result.
        gpsCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Create the game
        Bluetooth.init(BluetoothConfiguration(this, null, true, false, 0, 0b11110, null))
        seaBattleGame = SeaBattleGame2(this, Bluetooth.getInstance())
        // After recreation, the fragment manager restores the existing fragment; adding it again
        // would create a second game view.
        if (savedInstanceState == null) {
            // Create the libgdx View
            val fragment: Fragment = GameFragment().apply {
                setConfiguration(AndroidApplicationConfiguration().apply {
                    useImmersiveMode = true
                })
            }

            // Add the libgdx fragment
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(R.id.fragment_container_view, fragment)
            }
        }
        start()
        // onLayoutChanged hides the system bars again after a layout change, and onGlobalLayout
        // passes the listener's visibleBottom to the game.
        globalLayoutListener = object : ViewLayoutListener(this) {
            override fun onLayoutChanged() {
                super.onLayoutChanged()
                hideSystemBars()
            }

            override fun onGlobalLayout() {
                super.onGlobalLayout()
                seaBattleGame.onVisibleBottomChanged(visibleBottom)
            }
        }
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.d(String.format("%s", intent))
    }

    /**
     * The listener is removed first, so no layout callbacks reach the game while the activity is
     * paused.
     */
    override fun onPause() {
        viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        // Submitted to the executor so the 100 ms wait does not block the UI thread during pause.
        executor.submit(renderRunnable)

        if (adManager != null) {
            adManager?.setEnabled(false)
        }
        // An open permission rationale dialog is found by its class name tag and dismissed when
        // the activity pauses.
        val fragment = supportFragmentManager.findFragmentByTag(RationaleDialog::class.java.simpleName)
        if (fragment != null) {
            (fragment as DialogFragment).dismiss()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Removing before adding keeps a single registration if onResume runs twice without
        // onPause in between.
        viewTreeObserver?.also {
            it.removeOnGlobalLayoutListener(globalLayoutListener)
            it.addOnGlobalLayoutListener(globalLayoutListener)
        }

        adManager?.setEnabled(true)
    }

    override fun showMessage(message: String) {
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }
    }

    /**
     * Stores the callback before requesting; if permission is already held, it receives true at
     * once.
     */
    override fun requestLocationPermissionAsync(callback: ((Boolean) -> Unit)?) {
        locationCallback = callback
        requestLocationPermission()
    }

    /**
     * Returns the notificationId it was given. A later call with the same id replaces that
     * notification.
     */
    override fun showNotification(
        title: String, message: String, channelId: String,
        notificationId: Int, extras: Map<String, Any>?
    ): Int {
        val context: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On Android 8 and later, the channel is created on every call. Creating an existing
        // channel again only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId, seaBattleGame.assets.i18n["important_messages"],
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.description = getString(R.string.app_name)
            context.createNotificationChannel(mChannel)
        }
        // Every extras value is cast to Serializable; a value that does not implement it throws
        // ClassCastException.
        val intent = Intent(this.applicationContext, AndroidLauncher::class.java).apply {
            extras?.forEach {
                putExtra(it.key, it.value as Serializable)
            }
        }
        // Using notificationId as the request code keeps pending intents separate per
        // notification; FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Tapping the notification reopens this activity and removes the notification. The
        // vibration waits 0 ms, vibrates for 500 ms, pauses for 200 ms and vibrates for 500 ms.
        val availableMessage = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_stat_directions_boat)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(0, 500, 200, 500))
            .setLights(0x13818D, 500, 500)
            .build()
        context.notify(notificationId, availableMessage)
        return notificationId
    }

    override fun cancelNotification(notificationId: Int) {
        val context: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        context.cancel(notificationId)
    }

    /**
     * Runs on the UI thread because view properties may only be changed there; has no effect until
     * onFragmentReady has set gameView.
     */
    override fun setBattleScreenShown(value: Boolean) {
        runOnUiThread {
            gameView?.keepScreenOn = value
        }
    }

    override fun eventHandler(): EventHandler? {
        return analyticsTracker
    }

    override fun getGame(): SeaBattleGame {
        return seaBattleGame
    }

    /**
     * Its host activity has to implement CustomCallback, because the libGDX callbacks object is
     * cast to it to get the game and to report that the view is ready.
     */
    class GameFragment : AndroidFragmentApplication() {
        private var configuration: AndroidApplicationConfiguration? = null

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // Without a configuration set through setConfiguration, the libGDX default
            // configuration is used.
            return if (configuration != null) {
                initializeForView((callbacks as CustomCallback).getGame(), configuration!!)
            } else {
                initializeForView((callbacks as CustomCallback).getGame())
            }
        }

        /**
         * The host is notified only after the view exists, so onFragmentReady can read the
         * graphics view.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (callbacks as CustomCallback).onFragmentReady(this)
        }

        fun setConfiguration(configuration: AndroidApplicationConfiguration?) {
            this.configuration = configuration
        }
    }

    companion object {
        private fun start() {
            // The tree count check plants the debug tree only once, even when the activity is
            // created again.
            if (Timber.treeCount > 0) return
            Timber.plant(object : Timber.DebugTree() {})
        }
    }
}
