/*
 * Supplies the default entrance animation that SidePanel.show uses. It is one shared, stateless
 * function that ignores its stage and panel arguments and returns an action that sets alpha to 0
 * and then fades in over 0.4 s with fade interpolation.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FadeInCallback extends Lambda<Action> implements Function2<Stage, SidePanel, Action> {
    public static final FadeInCallback DEFAULT = new FadeInCallback();

    @Override
    public final Action invoke(Stage $noName_0, SidePanel $noName_1) {
        Intrinsics.checkNotNullParameter($noName_0, "$noName_0");
        Intrinsics.checkNotNullParameter($noName_1, "$noName_1");
        return Actions.sequence(Actions.alpha(0.0F), Actions.fadeIn(0.4F, Interpolation.fade));
    }

    FadeInCallback() {
        // The 2 is the function's arity and matches the two parameters of invoke.
        super(2);
    }

}
