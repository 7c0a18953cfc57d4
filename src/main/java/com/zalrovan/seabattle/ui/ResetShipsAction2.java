/*
 * Behaves like ResetShipsAction: invoking it sets the captured BooleanRef to true and logs "Reset
 * place ships" with the battlefield's bounds through Timber.
 */
package com.zalrovan.seabattle.ui;

import timber.log.Timber;

import kotlin.jvm.functions.Function0;

final class ResetShipsAction2 extends kotlin.jvm.internal.Lambda implements Function0 {
    final kotlin.jvm.internal.Ref.BooleanRef flag;
    final Battlefield battlefield;

    ResetShipsAction2(kotlin.jvm.internal.Ref.BooleanRef flag, Battlefield battlefield) {
        super(0);
        this.flag = flag;
        this.battlefield = battlefield;
    }

    @Override
    public Object invoke() {
        reset();
        return kotlin.Unit.INSTANCE;
    }

    public final void reset() {
        // The flag is set before logging, so it is raised even if reading the bounds fails.
        this.flag.element = true;
        Timber.d(kotlin.jvm.internal.Intrinsics.stringPlus("Reset place ships ", this.battlefield.getFieldBounds()));
    }
}
