/*
 * Stage listener that turns Escape or Android Back into either closing the visible chat dialog or
 * toggling the battle pause, and does nothing for those keys while the stage has input locked.
 */
package com.zalrovan.seabattle.ui2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalrovan.seabattle.ui.AnimatedDialog;
import com.zalrovan.seabattle.ui.DialogAnimationsKt;

public final class BackKeyListener extends ClickListener {
    final BattleStage stage;
    final GameScreen screen;

    @Override
    public boolean keyDown(InputEvent event, int keycode) {
        // 111 is Escape, 4 is Android Back.
        boolean backPressed = event != null && event.getKeyCode() == 111;
        if (!backPressed) {
            backPressed = event != null && event.getKeyCode() == 4;
        }

        // Both keys are ignored while input is locked, but the event still reaches the superclass
        // call at the end.
        if (backPressed && !this.stage.isInputLocked()) {
            boolean chatOpen = false;
            Group root = this.screen.getStage().getRoot();
            if (root != null) {
                // The chat dialog is looked up by actor name; if it is missing or hidden, Back
                // toggles pause instead.
                AnimatedDialog chatDialog = (AnimatedDialog) root.findActor("chat-modal-dialog");
                if (chatDialog != null) {
                    chatOpen = chatDialog.isVisible();
                }
            }

            if (chatOpen) {
                // The top of the dialog stack is popped and faded out on the assumption that it is
                // the visible chat dialog; an empty pop leaves nothing to hide.
                Dialog dialog = (Dialog) this.stage.getDialogStack().pop();
                if (dialog != null) {
                    DialogAnimationsKt.hideWithFade(dialog, this.stage.getListener());
                }
            } else {
                this.stage.togglePause();
            }
        }

        return super.keyDown(event, keycode);
    }

    BackKeyListener(BattleStage stage, GameScreen screen) {
        this.stage = stage;
        this.screen = screen;
    }
}
