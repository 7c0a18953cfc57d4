/*
 * Stage with a scaled viewport that is 720 units high and whose width follows the screen aspect.
 * It also carries an input lock driven by its own listener: actions that report START lock input,
 * and STOP unlocks it.
 */
package com.zalrovan.seabattle.gameplay.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.zalrovan.seabattle.ui.ActionListener;

import kotlin.jvm.internal.Intrinsics;

public class GameStage extends Stage {
   private boolean inputLocked;
   private final ActionListener listener = new ActionListener() {
      public void eventAction(Actor actor, ActionState state) {
         Intrinsics.checkNotNullParameter(actor, "actor");
         Intrinsics.checkNotNullParameter(state, "state");
         boolean locked;
         switch(state) {
         case START:
            locked = true;
            break;
         case STOP:
            locked = false;
            break;
         // Any other action state leaves the lock as it was.
         default:
            return;
         }

         GameStage.setInputLocked(GameStage.this, locked);
      }
   };

   public GameStage() {
      // World height is fixed at 720 and the width scales with the screen, so a 1920x1080 screen
      // gives 1280x720 world units; Scaling.fit keeps that ratio.
      super(new ScalingViewport(Scaling.fit, (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight() * 720.0F, 720.0F, new OrthographicCamera(1280.0F, 720.0F)));
      // Centering the camera puts world point (0,0) at the bottom-left corner instead of at the
      // centre of the view.
      this.getCamera().position.set(this.getCamera().viewportWidth / (float)2, this.getCamera().viewportHeight / (float)2, 0.0F);
      this.getCamera().update();
   }

   public static final void setInputLocked(GameStage gameStage, boolean locked) {
      gameStage.inputLocked = locked;
   }

   public final void fitViewport() {
      float aspectRatio = (float)this.getViewport().getScreenWidth() / (float)this.getViewport().getScreenHeight();
      // Height is derived from the current world width, so landscape and portrait screens come out
      // alike. With width 1280, a 1920x1080 screen (ratio 1.78) gives 1280 / 1.78 = 720, and a
      // 1080x1920 screen (ratio 0.5625) gives 1280 * 0.5625 = 720.
      this.getViewport().setWorldHeight(aspectRatio < 1.0F ? this.getViewport().getWorldWidth() * aspectRatio : this.getViewport().getWorldWidth() / aspectRatio);
   }

   public final ActionListener getListener() {
      return this.listener;
   }

   public final boolean isInputLocked() {
      return this.inputLocked;
   }

   /**
    * Empty hook that subclasses can override to react to an input code.
    */
   public void onInput(int code) {
   }
}
