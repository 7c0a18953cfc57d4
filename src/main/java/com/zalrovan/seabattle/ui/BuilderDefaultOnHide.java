/*
 * Shared no-op callback that AnimatedDialog.Builder installs as onHide until setOnHide replaces
 * it; invoke does nothing and returns Unit.
 */
package com.zalrovan.seabattle.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class BuilderDefaultOnHide extends Lambda implements Function0 {
    public static final BuilderDefaultOnHide INSTANCE = new BuilderDefaultOnHide();

    BuilderDefaultOnHide() {
        super(0);
    }

    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    public final void noOp() {
    }
}
