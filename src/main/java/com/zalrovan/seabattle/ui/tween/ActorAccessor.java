/*
 * Lets the Universal Tween Engine animate a scene2d Actor through four tween types. XY uses two
 * values, the x and y position, while ROTATION, SCALE and A (colour alpha) use one value each.
 * getValues fills the start values and returns how many it wrote, and setValues applies the
 * interpolated ones.
 */
package com.zalrovan.seabattle.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ActorAccessor implements TweenAccessor<Actor> {
   /**
    * These constants match the case numbers in both switches and are passed to the engine as the
    * tween type.
    */
   public static final int A = 4;
   public static final int SCALE = 3;
   public static final int ROTATION = 2;
   public static final int XY = 1;
   public static final ActorAccessor.Companion Companion = new ActorAccessor.Companion(null);

   @Override
   public int getValues(Actor target, int tweenType, float[] returnValues) {
      switch(tweenType) {
      case 1:
         returnValues[0] = target.getX();
         returnValues[1] = target.getY();
         return 2;
      case 2:
         returnValues[0] = target.getRotation();
         return 1;
      case 3:
         // Only scaleX is read, but setValues applies the value to both axes, so a scale tween
         // starts from the X scale.
         returnValues[0] = target.getScaleX();
         return 1;
      case 4:
         returnValues[0] = target.getColor().a;
         return 1;
      default:
         // For an unknown type, -1 is returned and returnValues is left untouched.
         return -1;
      }
   }

   @Override
   public void setValues(Actor target, int tweenType, float[] newValues) {
      switch(tweenType) {
      case 1:
         target.setPosition(newValues[0], newValues[1]);
         break;
      case 2:
         target.setRotation(newValues[0]);
         break;
      case 3:
         target.setScale(newValues[0]);
         break;
      case 4:
         // Changes the actor's own Color alpha in place.
         target.getColor().a = newValues[0];
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
