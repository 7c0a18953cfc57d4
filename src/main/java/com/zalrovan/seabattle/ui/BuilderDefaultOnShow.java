/*
 * Shared no-op callback that AnimatedDialog.Builder installs as onShow, which the close button
 * runs, so without setOnShow that button does nothing.
 */
package com.zalrovan.seabattle.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class BuilderDefaultOnShow extends Lambda implements Function0 {
    public static final BuilderDefaultOnShow INSTANCE = new BuilderDefaultOnShow();

    BuilderDefaultOnShow() {
        super(0);
    }

    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    public final void noOp() {
    }
}
