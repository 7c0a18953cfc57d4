package com.zalrovan.seabattle.ui;

import g.m;
import g.r.c.a;
import g.r.d.l;

final class BuilderDefaultOnShow extends l implements a {
    public static final BuilderDefaultOnShow INSTANCE = new BuilderDefaultOnShow();

    BuilderDefaultOnShow() {
        super(0);
    }

    public Object a() {
        noOp();
        return m.a;
    }

    public final void noOp() {
    }
}
