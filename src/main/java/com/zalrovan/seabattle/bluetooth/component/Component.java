/*
 * Base for UI components that hold an opaque context object and an enabled flag (true from
 * construction) and offer empty lifecycle hooks (init, show, hide, pause, visibility change) for
 * subclasses to override.
 */
package com.zalrovan.seabattle.bluetooth.component;

public class Component {
    private boolean loaded;
    private Object context;
    private boolean enabled;

    public final boolean isLoaded() {
        return this.loaded;
    }

    protected final Object getContext() {
        return this.context;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    protected void onInit() {}

    public void onShow() {}

    public void onHide() {}

    public void onPause() {}

    public void onVisibilityChanged(boolean isVisible) {}

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Component(Object context) {
        this.context = context;
        this.enabled = true;
        // onInit runs inside this constructor, so a subclass override sees its own fields still at
        // their defaults.
        this.onInit();
    }
}
