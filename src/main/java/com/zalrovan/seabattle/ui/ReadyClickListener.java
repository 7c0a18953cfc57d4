/*
 * Plays the placement click sound when the ready button is pressed while it is enabled. The touch
 * then goes to ClickListener.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ReadyClickListener extends ClickListener {
   final Button readyButton;
   final PlacementControls controls;

   @Override
   public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      if (!this.readyButton.isDisabled()) {
         PlacementControls.onButtonClick(this.controls);
      }

      // The base handler still runs when the button is disabled, so press tracking is unaffected
      // by the sound check.
      return super.touchDown(event, x, y, pointer, button);
   }

   ReadyClickListener(Button readyButton, PlacementControls controls) {
      this.readyButton = readyButton;
      this.controls = controls;
   }
}
