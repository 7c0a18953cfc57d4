/*
 * Abstract base for handlers of named events: the constructor stores a context and then calls the
 * abstract onInit, and each subclass implements handle to react to an EventBase. EventBase is a
 * value type pairing an event name with an optional map of extra data, compared and hashed by both
 * fields. Companion holds no members.
 */
package com.zalrovan.seabattle.bluetooth.events;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public abstract class EventHandler {
    private Object context;
    public static final EventHandler.Companion companion = new EventHandler.Companion(null);

    protected final Object getContext() {
        return this.context;
    }

    public abstract void onInit();

    public abstract void handle(EventHandler.EventBase event);

    public static final class EventBase {
        private final String name;
        private final Map<String, Object> bundle;

        public final String getName() {
            return this.name;
        }

        public final Map<String, Object> getBundle() {
            return this.bundle;
        }

        @Override
        public boolean equals(Object other) {
            boolean result;
            // Identical references go straight to true; otherwise both name and bundle must match,
            // and areEqual counts two null bundles as equal.
            if (this != other) {
                matched: {
                    if (other instanceof EventHandler.EventBase) {
                        EventHandler.EventBase event = (EventHandler.EventBase) other;
                        if (Intrinsics.areEqual(this.name, event.name) && Intrinsics.areEqual(this.bundle, event.bundle)) {
                            break matched;
                        }
                    }

                    result = false;
                    return result;
                }
            }

            result = true;
            return result;
        }

        @Override
        public int hashCode() {
            // Name must be non-null; a null bundle adds 0, so EventBase("x", null) hashes to
            // "x".hashCode() * 31.
            int result = this.name.hashCode() * 31;
            Map<String, Object> bundle = this.bundle;
            return result + (bundle == null ? 0 : bundle.hashCode());
        }

        @Override
        public String toString() {
            return "EventBase(name=" + this.name + ", bundle=" + this.bundle + ')';
        }

        public EventBase(String name, Map<String, ? extends Object> bundle) {
            this.name = name;
            // The caller's map is stored as is, not copied, so later changes to it show through
            // getBundle.
            this.bundle = (Map<String, Object>) bundle;
        }

        // Default-argument constructor: bit 2 of mask makes bundle null.
        public EventBase(String name, Map bundle, int mask, DefaultConstructorMarker marker) {
            this(name, (mask & 2) != 0 ? null : bundle);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public EventHandler(Object context) {
        this.context = context;
        // Runs after context is set, so onInit may call getContext, but subclass fields are not
        // yet initialized.
        this.onInit();
    }
}
