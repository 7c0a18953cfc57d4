/*
 * Shared base for game screens that own a GameStage subclass. The stage must be set with setStage
 * before getStage or dispose is called, and dispose disposes it. show catches key code 4 so the
 * game sees that key instead of the platform, and the other lifecycle hooks do nothing.
 */
package com.zalrovan.seabattle.gameplay.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.zalrovan.seabattle.SeaBattleGame;

import ktx.assets.DisposablesKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseScreen<T extends GameStage> implements Screen {
   private SeaBattleGame game;
   public T stage;

   public BaseScreen(SeaBattleGame game) {
      Intrinsics.checkNotNullParameter(game, "game");
      this.game = game;
   }

   public abstract InputProcessor createInputProcessor();

   /**
    * Throws UninitializedPropertyAccessException while no stage has been set, instead of returning
    * null.
    */
   public T getStage() {
      T stage = this.stage;
      if (stage == null) {
         Intrinsics.throwUninitializedPropertyAccessException("stage");
         throw null;
      }

      return stage;
   }

   public final SeaBattleGame getGame() {
      return this.game;
   }

   public void setStage(T stage) {
      Intrinsics.checkNotNullParameter(stage, "<set-?>");
      this.stage = stage;
   }

   public void dispose() {
      DisposablesKt.disposeSafely(this.getStage());
   }

   public void hide() {
   }

   public void pause() {
   }

   public void resume() {
   }

   public void show() {
      Gdx.input.setCatchKey(4, true);
   }
}
