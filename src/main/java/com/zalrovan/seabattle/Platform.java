package com.zalrovan.seabattle;

import com.zalrovan.seabattle.bluetooth.component.Component;
import com.zalrovan.seabattle.bluetooth.base.BluetoothManager;
import com.zalrovan.seabattle.bluetooth.base.BluetoothRequirement;
import com.zalrovan.seabattle.bluetooth.events.EventHandler;
import com.zalrovan.seabattle.bluetooth.review.ReviewPrompt;

import java.util.Map;

public interface Platform {
    void checkPermissions(g.r.c.l<? super Boolean, g.m> callback);

    void init();

    boolean isAvailable();

    void requestBluetooth(g.r.c.l<? super Boolean, g.m> callback);

    void requireBluetooth(int requestCode, g.r.c.l<? super BluetoothRequirement, g.m> callback);

    BluetoothManager.DeviceInfo getDeviceInfo(Object device);

    Component getComponent();

    int showDialog(String title, String message, String button, int index, Map<String, ?> params);

    EventHandler getEventHandler();

    ReviewPrompt getReviewPrompt();

    void setKeepScreenOn(boolean keepOn);

    void setOrientation(int orientation);

    void showToast(String text);
}
