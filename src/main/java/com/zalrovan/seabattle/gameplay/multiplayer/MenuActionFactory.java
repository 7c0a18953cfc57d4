/*
 * Single shared two-argument function that BattlePhase passes to SidePanel.showWith when the
 * second player starts placing; given a stage and a panel, it returns that panel's toggle action
 * for the stage.
 */
package com.zalrovan.seabattle.gameplay.multiplayer;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zalrovan.seabattle.ui.SidePanel;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MenuActionFactory extends Lambda<Action> implements Function2<Stage, SidePanel, Action> {
    public static final MenuActionFactory INSTANCE = new MenuActionFactory();

    MenuActionFactory() {
        super(2);
    }

    @Override
    public final Action invoke(Stage stage, SidePanel menu) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(menu, "menu");
        // Both arguments are null-checked first, so a null stage or panel throws before the toggle
        // action is built.
        return SidePanel.createToggleAction$default(menu, stage, null, 2, null);
    }
}
