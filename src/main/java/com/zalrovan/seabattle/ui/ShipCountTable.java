/*
 * Shows one entry per ship class in the battle rules: a ship icon as tall as the table, next to a
 * count label on a translucent rounded background. Counts are kept in a mutable copy of the rules'
 * map. countShips rebuilds that copy from a list of class and flag pairs, and updateCounts writes
 * each number into its label, found by name. It also sinks the icon of any class whose count is
 * zero.
 */
package com.zalrovan.seabattle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.BattleRules.ShipClass;
import com.zalrovan.seabattle.util.Assets;
import com.zalrovan.seabattle.util.WidgetFactory.RoundedRectBuilder;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShipCountTable extends Table {
   private final Assets assets;
   /**
    * This is a new map, so recounting never changes BattleRules. Its key order sets the
    * left-to-right order of entries, and only the classes in it are ever counted.
    */
   private final Map<ShipClass, Integer> shipCounts;

   public final Assets getAssets() {
      return this.assets;
   }

   public ShipCountTable(Assets assets, Pair<Float, Float> size, BattleRules battleRules) {
      super();
      this.assets = assets;
      this.shipCounts = MapsKt.toMutableMap(battleRules.getShipCounts());
      this.setWidth(((Number)size.getFirst()).floatValue());
      this.setHeight(((Number)size.getSecond()).floatValue());
      Iterator<ShipClass> iterator = this.shipCounts.keySet().iterator();

      while(iterator.hasNext()) {
         ShipClass shipClass = iterator.next();
         HorizontalGroup element = new HorizontalGroup();
         element.space(10.0F);
         ShipActor.ShipFactory factory = new ShipActor.ShipFactory(this.getAssets(), shipClass, null, 4);
         // The cell size is the table height set just above, so each icon fits the single row.
         factory.setCellSize((int)this.getHeight());
         ShipActor shipActor = factory.create();
         // updateCounts finds the icon by this "ship_" name and the label by the class name, so
         // both names must stay in step with those lookups.
         shipActor.setName("ship_" + shipClass);
         element.addActor(shipActor);
         Label.LabelStyle style = new Label.LabelStyle();
         style.font = this.getAssets().getSkin().getFont("scoreboard-medium");
         style.fontColor = Color.WHITE;
         // The "-" placeholder is replaced by the count when updateCounts runs at the end of the
         // constructor.
         Label label = new Label("-", style);
         label.setTouchable(Touchable.disabled);
         label.setName(shipClass.name());
         Label.LabelStyle labelStyle = label.getStyle();
         RoundedRectBuilder builder = new RoundedRectBuilder();
         Color backgroundColor = Color.BLACK.cpy();
         backgroundColor.a = 0.45F;
         // A 5 by 5 pixmap with radius-2 corners becomes a nine-patch with 2-pixel borders, so the
         // corners keep their shape while the middle stretches to fit the label.
         Pixmap pixmap = builder.withColor(backgroundColor).withWidth(5.0F).withHeight(5.0F).withType(RoundedRectBuilder.RectStyle.FILL).withRadius(2).build();
         BaseDrawable labelBackground = new NinePatchDrawable(
            new NinePatch(
               new Texture(pixmap),
               2, 2, 2, 2
            )
         );
         pixmap.dispose();
         // Left and right padding of 10 keep the digits clear of the rounded ends.
         labelBackground.setLeftWidth(10.0F);
         labelBackground.setRightWidth(10.0F);
         labelStyle.background = labelBackground;
         element.addActor(label);
         // No row() is ever called, so all entries share one row and expand splits the spare width
         // among them.
         this.add(element).left().expand();
      }

      this.updateCounts();
   }

   /**
    * Resets every known class to 0, then adds 1 for each pair flagged true; pairs whose class
    * isn't in the map are skipped. For example, counts {A:2, B:1} and the pairs [(A,true),
    * (A,false), (B,true)] give A=1, B=1.
    */
   public final void countShips(List<? extends Pair<? extends ShipClass, Boolean>> shipClass) {
      Map<ShipClass, Integer> counts = this.shipCounts;
      Map<ShipClass, Integer> resetCounts = new LinkedHashMap<>(MapsKt.mapCapacity(counts.size()));
      Iterator<Map.Entry<ShipClass, Integer>> iterator = counts.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<ShipClass, Integer> entry = iterator.next();
         resetCounts.put(entry.getKey(), 0);
      }

      // putAll only overwrites existing keys, so the key set and its order stay the same.
      counts.putAll(resetCounts);

      for (Pair<? extends ShipClass, Boolean> ship : shipClass) {
         if (ship.getSecond()) {
            Number count = this.shipCounts.get(ship.getFirst());
            if (count == null) {
               continue;
            }
            this.shipCounts.put(ship.getFirst(), count.intValue() + 1);
         }
      }

      this.updateCounts();
   }

   /**
    * A zero count sinks the icon and turns off its mist, but a count that later rises above zero
    * does not undo this here.
    */
   private final void updateCounts() {
      Iterator<Map.Entry<ShipClass, Integer>> iterator = this.shipCounts.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<ShipClass, Integer> entry = iterator.next();
         Label counter = (Label)this.findActor(entry.getKey().toString());
         if (counter != null) {
            // The count is read back through the label's name, which the constructor set to
            // shipClass.name().
            counter.setText(String.valueOf(this.shipCounts.get(ShipClass.valueOf(counter.getName()))));
         }

         Integer count = this.shipCounts.get(entry.getKey());
         if (count != null && count == 0) {
            ShipActor shipActor = (ShipActor)this.findActor("ship_" + entry.getKey());
            if (shipActor != null) {
               shipActor.sink(true);
               shipActor.setMistEnabled(false);
            }
         }
      }

   }
}
