/*
 * No-op onShow that the core AnimatedDialog constructor assigns, so a close button on a dialog
 * made without a Builder does nothing until setOnShow.
 */
package com.zalrovan.seabattle.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class DefaultOnShow extends Lambda implements Function0 {
    public static final DefaultOnShow INSTANCE = new DefaultOnShow();

    DefaultOnShow() {
        super(0);
    }

    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    public final void noOp() {
    }
}
