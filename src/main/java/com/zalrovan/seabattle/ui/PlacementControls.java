/*
 * Builds the control panel shown while ships are placed: an auto-place button and a ready button,
 * each with an icon and a translated caption, and a wrapping hint about rotating ships. Each
 * button has its own listener that, on touch-down, calls onButtonClick, which queues a click sound
 * on the application. The caller's listeners, given to the constructor or set later through the
 * setters, are added to the buttons beside these. Orientation decides whether the ready button
 * shares the auto-place row or starts a row of its own.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Scaling;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.SoundUtilsKt;
import kotlin.jvm.functions.Function1;

public final class PlacementControls extends Table {
   private final Assets assets;
   private final PlacementControls.Orientation direction;
   /**
    * Checked before each click sound; the constructor sets it to true and no shown code changes
    * it.
    */
   private boolean soundEnabled;
   private Button autoPlaceButton;
   private Button readyButton;
   private ClickListener autoPlaceListener;
   private ClickListener readyListener;

   public final boolean isSoundEnabled() {
      return this.soundEnabled;
   }

   /**
    * autoPlaceButtonClickListener is a factory called with this panel once layout is done, so the
    * listener it returns can use these controls; readyButtonClickListener is passed in already
    * built.
    */
   public PlacementControls(Assets assets, Function1<? super PlacementControls, ? extends ClickListener> autoPlaceButtonClickListener, ClickListener readyButtonClickListener, PlacementControls.Orientation direction) {
      super();
      this.soundEnabled = true;
      this.assets = assets;
      this.direction = direction;
      Label.LabelStyle style = new Label.LabelStyle();
      style.font = assets.getSkin().getFont("scoreboard-medium");
      style.fontColor = Color.WHITE;
      Button autoPlace = new Button(assets.getSkin(), "buttons-small");
      Image autoPlaceIcon = new Image(assets.getSkin().getDrawable("shuffle-arrows"));
      autoPlaceIcon.setScaling(Scaling.fit);
      autoPlace.add(autoPlaceIcon).pad(5.0F);
      autoPlace.addListener(new AutoPlaceClickListener(autoPlace, this));
      // Equal min and max sizes pin the button cell at exactly 75 by 75.
      this.add(autoPlace).left().maxHeight(75.0F).minHeight(75.0F).minWidth(75.0F).maxWidth(75.0F);
      this.add(new Label(assets.getI18n().get("auto_place"), style)).padLeft(20.0F);
      this.autoPlaceButton = autoPlace;
      Button ready = new Button(assets.getSkin(), "buttons-small");
      Image readyIcon = new Image(assets.getSkin().getDrawable("ok"));
      readyIcon.setScaling(Scaling.fit);
      ready.add(readyIcon).pad(5.0F);
      ready.addListener(new ReadyClickListener(ready, this));
      // VERTICAL moves the ready button to a new row 20 below; otherwise it stays on the first row
      // and gets a left pad of 20 instead.
      if (direction == PlacementControls.Orientation.VERTICAL) {
         this.row().padTop(20.0F);
      }

      Cell cell = this.add(ready);
      cell.left();
      if (direction != PlacementControls.Orientation.VERTICAL) {
         cell.padLeft(20.0F);
      }

      cell.maxHeight(75.0F);
      cell.minHeight(75.0F);
      cell.minWidth(75.0F);
      cell.maxWidth(75.0F);
      cell = this.add(new Label(assets.getI18n().get("ready"), style)).padLeft(20.0F);
      cell.left();
      this.readyButton = ready;
      String hintText = assets.getI18n().get("two_clicks_on_ship_rotate_ship");
      Label.LabelStyle hintStyle = new Label.LabelStyle();
      hintStyle.font = assets.getSkin().getFont("scoreboard-medium");
      hintStyle.fontColor = Color.WHITE;
      Label twoClickInfoLabel = new Label(hintText, hintStyle);
      twoClickInfoLabel.setWrap(true);
      this.row();
      // pack lays out the cells added so far, so getColumnWidth returns real widths for the first
      // two columns; the wrapping hint spans those two columns and needs that fixed width to break
      // its lines.
      this.pack();
      this.add(twoClickInfoLabel).padTop(10.0F).colspan(2).left().width(this.getColumnWidth(0) + this.getColumnWidth(1));
      // The setters add each listener to its button only if that instance isn't already attached.
      this.setAutoPlaceListener(autoPlaceButtonClickListener.invoke(this));
      this.setReadyListener(readyButtonClickListener);
   }

   /**
    * Playback is posted with Gdx.app.postRunnable, so it runs in a later frame rather than inside
    * the input callback.
    */
   private final void scheduleClickSound() {
      PlacementControls controls = this;
      Gdx.app.postRunnable(() -> {
         playClickSound(controls);
      });
   }

   /**
    * Plays nothing when soundEnabled is false or no sound is loaded under sounds/click.wav.
    */
   private static final void playClickSound(PlacementControls controls) {
      if (controls.isSoundEnabled()) {
         Sound clickSound = (Sound)controls.assets.getSounds().get("sounds/click.wav");
         if (clickSound != null) {
            // volume is zero while sound is switched off in the preferences
            SoundUtilsKt.playLooped(clickSound, controls.assets.getPreferences().getMenuSound() ? controls.assets.getPreferences().getVolume() : 0.0F, false);
         }
      }

   }

   /**
    * Disabling a button also silences it, because its own listener checks isDisabled before asking
    * for the sound.
    */
   public final void setButtonsDisabled(boolean disabled) {
      ButtonUtilsKt.setButtonDisabled(this.autoPlaceButton, disabled);
      ButtonUtilsKt.setButtonDisabled(this.readyButton, disabled);
   }

   public final void setReadyDisabled(boolean disabled) {
      ButtonUtilsKt.setButtonDisabled(this.readyButton, disabled);
   }

   /**
    * contains is called with identity comparison, so setting the same instance twice registers it
    * once. A listener set earlier is not removed from the button; the field only records the
    * latest one.
    */
   public final void setAutoPlaceListener(ClickListener autoPlaceListener) {
      DelayedRemovalArray listeners = this.autoPlaceButton.getListeners();
      if (listeners != null && !listeners.contains(autoPlaceListener, false)) {
         this.autoPlaceButton.addListener(autoPlaceListener);
      }

      this.autoPlaceListener = autoPlaceListener;
   }

   /**
    * Follows the same rule as setAutoPlaceListener, applied to the ready button.
    */
   public final void setReadyListener(ClickListener readyListener) {
      DelayedRemovalArray listeners = this.readyButton.getListeners();
      if (listeners != null && !listeners.contains(readyListener, false)) {
         this.readyButton.addListener(readyListener);
      }

      this.readyListener = readyListener;
   }

   // plays the click sound on the render thread
   public static final void onButtonClick(PlacementControls controls) {
      controls.scheduleClickSound();
   }

   /**
    * Read only in the constructor to choose where the ready button goes.
    */
   public static enum Orientation {
      HORIZONTAL,
      VERTICAL;
   }
}
