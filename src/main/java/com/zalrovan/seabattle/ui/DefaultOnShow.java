package com.zalrovan.seabattle.ui;

import g.m;
import g.r.c.a;
import g.r.d.l;

final class DefaultOnShow extends l implements a {
    public static final DefaultOnShow INSTANCE = new DefaultOnShow();

    DefaultOnShow() {
        super(0);
    }

    public Object a() {
        noOp();
        return m.a;
    }

    public final void noOp() {
    }
}
