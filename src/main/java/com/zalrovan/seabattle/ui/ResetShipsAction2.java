package com.zalrovan.seabattle.ui;

import timber.log.Timber;

import g.r.c.a;

final class ResetShipsAction2 extends g.r.d.l implements a {
    final g.r.d.r flag;
    final Battlefield battlefield;

    ResetShipsAction2(g.r.d.r flag, Battlefield battlefield) {
        super(0);
        this.flag = flag;
        this.battlefield = battlefield;
    }

    @Override
    public Object a() {
        reset();
        return g.m.a;
    }

    public final void reset() {
        this.flag.c = true;
        Timber.d(g.r.d.k.k("Reset place ships ", this.battlefield.getFieldBounds()));
    }
}
