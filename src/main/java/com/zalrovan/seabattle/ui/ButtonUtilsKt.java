/*
 * Shows a button as disabled by halving its alpha and blocking touch, or restores full alpha and
 * touch. It also sets the disabled flag, so listeners that check isDisabled skip their work.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public final class ButtonUtilsKt {
   public static final void setButtonDisabled(Button button, boolean disabled) {
      // getColor returns the actor's own Color, so setting its alpha fades the button in place.
      Color color = button.getColor();
      Touchable touchable;
      if (disabled) {
         color.a = 0.5F;
         touchable = Touchable.disabled;
      } else {
         color.a = 1.0F;
         touchable = Touchable.enabled;
      }

      button.setTouchable(touchable);
      button.setDisabled(disabled);
   }
}
