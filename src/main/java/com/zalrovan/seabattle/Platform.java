/*
 * Abstracts the host services the game relies on: Bluetooth enabling and scanning, permissions,
 * notifications, ads, reviews, messages and screen state. Asynchronous checks report through
 * single-argument callbacks rather than return values, so callers must continue their flow inside
 * the callback.
 */
package com.zalrovan.seabattle;

import com.zalrovan.seabattle.bluetooth.component.Component;
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager;
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement;
import com.zalrovan.seabattle.bluetooth.events.EventHandler;
import com.zalrovan.seabattle.bluetooth.review.ReviewPrompt;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Platform {
    void checkSaveGameSupport(Function1<? super Boolean, Unit> callback);

    void startScan();

    boolean hasStoragePermission();

    /**
     * Unlike hasStoragePermission, this check is asynchronous, and its Boolean result arrives only
     * through the callback.
     */
    void requestLocationPermissionAsync(Function1<? super Boolean, Unit> callback);

    void enableBluetooth(int requestCode, Function1<? super BluetoothRequirement, Unit> callback);

    BluetoothManager.DeviceInfo toDeviceInfo(Object device);

    Component ads();

    int showNotification(String title, String message, String channelId, int notificationId, Map<String, Object> extras);

    EventHandler eventHandler();

    ReviewPrompt getReviewPrompt();

    void setBattleScreenShown(boolean keepOn);

    void cancelNotification(int notificationId);

    void showMessage(String text);
}
