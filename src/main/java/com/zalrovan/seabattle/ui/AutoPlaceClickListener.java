/*
 * Plays the placement click sound when the auto-place button is pressed while it is enabled. It
 * then passes the touch to ClickListener.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class AutoPlaceClickListener extends ClickListener {
   final Button autoPlaceButton;
   final PlacementControls controls;

   @Override
   public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      if (!this.autoPlaceButton.isDisabled()) {
         PlacementControls.onButtonClick(this.controls);
      }

      // The base handler runs even for a disabled button, so its press tracking and return value
      // stay the same whether or not the sound played.
      return super.touchDown(event, x, y, pointer, button);
   }

   AutoPlaceClickListener(Button autoPlaceButton, PlacementControls controls) {
      this.autoPlaceButton = autoPlaceButton;
      this.controls = controls;
   }
}
