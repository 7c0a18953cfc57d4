/*
 * Forwards application events to Firebase Analytics. onInit must run first to get the
 * FirebaseAnalytics instance from the context. After that, handle turns each event's name and
 * parameter map into one logEvent call, sending every parameter value as a string.
 */
package com.zalrovan.seabattle.bluetooth;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrovan.seabattle.bluetooth.events.EventHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import timber.log.Timber;

public final class AnalyticsTracker extends EventHandler {

    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(Object context) {
        super(context);
    }

    @Override public void onInit() {
        firebaseAnalytics = FirebaseAnalytics.getInstance((Context)getContext());
    }

    @Override public void handle(EventHandler.EventBase event) {
        // Stays null when the event has no parameter map, so logEvent then receives a null bundle.
        Bundle bundle = null;
        if (event.getBundle() != null) {
            bundle = new Bundle();
            Map<String, Object> argument = new HashMap<>();
            for (Map.Entry<String, Object> entry : Objects.requireNonNull(event.getBundle()).entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                Timber.d("Try to send %s: %s", key, value.toString());
                bundle.putString(key, value.toString());
                argument.put(key, value.toString());
            }
        }

        try {
            // Any exception here is logged and not passed to the caller. That includes the
            // NullPointerException raised when onInit has not run yet.
            firebaseAnalytics.logEvent(event.getName(), bundle);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
