/*
 * Builds the game's shared UI pieces: confirm dialogs, pinned toast panels, textures split into
 * tiles, and rounded-rectangle pixmaps, plus helpers that measure a group's extent and pick random
 * integers. Dialog creation runs through DialogBuilder, which stores size, texts and zero-argument
 * callbacks. buildDialog then attaches each callback to its button as the payload, and a result
 * listener runs whichever payload comes back. RoundedRectBuilder collects size, colour, radius,
 * style and corner settings and draws them into a Pixmap in build.
 */
package com.zalrovan.seabattle.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.zalrovan.seabattle.ui.AnimatedDialog;
import com.zalrovan.seabattle.ui.SidePanel;
import com.zalrovan.seabattle.ui2.MenuScreen;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class WidgetFactory {
  public static final WidgetFactory INSTANCE = new WidgetFactory();

  private WidgetFactory() {
    // private constructor to enforce Singleton pattern
  }

  /**
   * Variant with default arguments: bit 64 of the mask means negativeButtonText was left out and
   * becomes null, and bit 128 means negativeClickListener was left out and becomes a no-op. Other
   * mask bits and the marker are ignored.
   */
  public static AnimatedDialog createDialog$default(WidgetFactory widgetFactory, Assets assets, float width, float height, String dialogName, String message, Function1 click, String negativeButtonText, Function1 negativeClickListener, int mask, Object marker) {
    if ((mask & 64) != 0) {
      negativeButtonText = null;
    }
    if ((mask & 128) != 0) {
      negativeClickListener = (Function1<DialogBuilder, Unit>) it -> {
        Intrinsics.checkNotNullParameter(it, "it");
        return Unit.INSTANCE;
      };
    }
    return widgetFactory.createDialog(assets, width, height, dialogName, message, click, negativeButtonText, negativeClickListener);
  }

  /**
   * Returns a named dialog whose positive and negative buttons call the given functions with the
   * builder that made them. A null negativeButtonText produces a dialog with only the positive
   * button.
   */
  public final AnimatedDialog createDialog(Assets assets, float width, float height, String dialogName, String message, Function1<? super DialogBuilder, Unit> click, String negativeButtonText, Function1<? super DialogBuilder, Unit> negativeClickListener) {
    Intrinsics.checkNotNullParameter(assets, "assets");
    Intrinsics.checkNotNullParameter(dialogName, "dialogName");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(click, "click");
    Intrinsics.checkNotNullParameter(negativeClickListener, "negativeClickListener");
    final DialogBuilder builder = new DialogBuilder(assets);
    // Width and height pass through MenuScreen.factory's scaling first, so callers give unscaled
    // sizes.
    builder.withWidth(MenuScreen.factory.scaleWidth(width));
    builder.withHeight(MenuScreen.factory.scaleHeight(height));
    builder.withMessage(message);
    // Each wrapper closes over the final builder so the one-argument callbacks can be stored as
    // the zero-argument listeners the builder expects.
    builder.withPositiveClickListener(new Function0<Unit>(){

      @Override
      public Unit invoke() {
        click.invoke(builder);
        return Unit.INSTANCE;
      }
    });
    builder.withNegativeText(negativeButtonText);
    builder.withNegativeClickListener(new Function0<Unit>(){

      @Override
      public Unit invoke() {
        negativeClickListener.invoke(builder);
        return Unit.INSTANCE;
      }
    });
    // Cast to AnimatedDialog, because createDialog's return type needs it.
    AnimatedDialog dialog = (AnimatedDialog) builder.build();
    dialog.setName(dialogName);
    dialog.setDimBackground(false);
    return dialog;
  }

  /**
   * Cuts a texture into rows × columns equal tiles and flattens them row by row into one list.
   * Tile size uses integer division, so a 100×50 texture with 3 columns and 2 rows gives 33×25
   * tiles, and the last pixel column is left out. A zero row or column count throws
   * ArithmeticException.
   */
  public final List<TextureRegion> splitTextures(int rows, int columns, Texture texture) {
    Intrinsics.checkNotNullParameter(texture, "texture");
    List<TextureRegion> lineList = new ArrayList<TextureRegion>();
    TextureRegion[][] textureRegions = TextureRegion.split(texture, texture.getWidth() / columns, texture.getHeight() / rows);
    Intrinsics.checkNotNullExpressionValue(textureRegions, "split(texture, texture.width / columns, texture.height / rows)");
    for (TextureRegion[] array : textureRegions) {
      Intrinsics.checkNotNullExpressionValue(array, "it");
      for (TextureRegion textureRegion : array) {
        Intrinsics.checkNotNullExpressionValue(textureRegion, "textureRegion");
        lineList.add(textureRegion);
      }
    }
    return lineList;
  }

  /**
   * Makes a pinned SidePanel on the given side, holding a single white label that uses the skin's
   * "scoreboard-medium" font.
   */
  public final SidePanel createToast(Assets assets, String message, SidePanel.Side pinSide) {
    Intrinsics.checkNotNullParameter(assets, "assets");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(pinSide, "pinSide");
    SidePanel toastPanel = new SidePanel.Builder(assets).withSide(pinSide).withPinned(true).build();
    Table table = toastPanel.getContentTable();
    Label.LabelStyle labelStyle = new Label.LabelStyle();
    labelStyle.font = assets.getSkin().getFont("scoreboard-medium");
    Color white = Color.WHITE;
    labelStyle.fontColor = white;
    Label toastLabel = new Label(message, labelStyle);
    // 1 is the libGDX center alignment value.
    toastLabel.setAlignment(1);
    // The name lets other code find the label in the panel later.
    toastLabel.setName("toast-message");
    table.add((Actor)toastLabel);
    return toastPanel;
  }

  /**
   * Returns the vertical span of a group's children, recursing into child groups. The lowest start
   * is tracked only below zero, and the highest top is tracked only above zero, so the result
   * always spans the group's origin. For example, children at y=-5 with height 10 and at y=20 with
   * height 15 give 5 + 35 = 40. A single child at y=10 with height 5 gives 15, not 5. An empty
   * group gives 0.
   */
  public final float measureHeight(Group group) {
    Intrinsics.checkNotNullParameter(group, "group");
    float minHeight = 0.0f;
    float maxHeight = 0.0f;
    if (group.getChildren().size > 0) {
      int n = 0;
      Array<Actor> children = group.getChildren();
      int childrenCount = children.size;
      do {
        int n2 = n;
        ++n;
        Actor actor = children.get(n2);
        float y = actor.getY();
        // A nested group's own height is not used. Its measured child span is used instead, which
        // ignores any layout size set on it.
        float bottomMinY = actor instanceof Group ? this.measureHeight((Group)actor) : actor.getHeight();
        float maxY = y + bottomMinY;
        if (y < minHeight) {
          minHeight = y;
        }
        if (!(maxY > maxHeight)) continue;
        maxHeight = maxY;
      } while (n < childrenCount);
    }
    // Taking the absolute value of minHeight turns the distance below the origin into a positive
    // amount before adding the part above.
    return Math.abs(minHeight) + Math.abs(maxHeight);
  }

  /**
   * The horizontal twin of measureHeight: x positions and widths are combined the same way, with
   * recursion into child groups. The result is the span from the leftmost point below zero, or
   * from zero, to the rightmost edge. Children at x=-3 with width 6 and at x=10 with width 4 give
   * 3 + 14 = 17.
   */
  public final float measureWidth(Group group) {
    Intrinsics.checkNotNullParameter(group, "group");
    float minWidth = 0.0f;
    float maxWidth = 0.0f;
    if (group.getChildren().size > 0) {
      int n = 0;
      Array<Actor> children = group.getChildren();
      int childrenCount = children.size;
      do {
        int n2 = n;
        ++n;
        Actor actor = children.get(n2);
        float x = actor.getX();
        float rightMinX = actor instanceof Group ? this.measureWidth((Group)actor) : actor.getWidth();
        float maxX = x + rightMinX;
        if (x < minWidth) {
          minWidth = x;
        }
        if (!(maxX > maxWidth)) continue;
        maxWidth = maxX;
      } while (n < childrenCount);
    }
    return Math.abs(minWidth) + Math.abs(maxWidth);
  }

  /**
   * Returns a value in the range rangeMin to rangeMax, with both ends included. For 1 and 6 it
   * calls nextInt(6) + 1, giving 1 to 6. If rangeMax < rangeMin, the bound is zero or negative and
   * Random.nextInt throws IllegalArgumentException. A new Random is made on each call.
   */
  public final int randomInt(int rangeMin, int rangeMax) {
    Random r = new Random();
    return r.nextInt(rangeMax - rangeMin + 1) + rangeMin;
  }

  /**
   * Mutable builder for AnimatedDialog. Its fields are read only when build runs, so setters
   * called after build have no effect on dialogs already made.
   */
  public static final class DialogBuilder {
    private float height;
    private float width;
    private String positiveText;
    private String negativeText;
    private String message;
    private Function0<Unit> positiveClickListener;
    private Function0<Unit> negativeClickListener;
    private final Assets assets;

    /**
     * The positive text defaults to the "ok" entry from the asset i18n bundle. Both listeners
     * start as no-ops, so a button never holds a null payload.
     */
    public DialogBuilder(Assets assets) {
      Intrinsics.checkNotNullParameter(assets, "assets");
      this.assets = assets;
      String string = assets.getI18n().get("ok");
      Intrinsics.checkNotNullExpressionValue(string, "assets.i18n[\"ok\"]");
      this.positiveText = string;
      this.positiveClickListener = new Function0<Unit>(){

        @Override
        public Unit invoke() {
          return Unit.INSTANCE;
        }
      };
      this.negativeClickListener = new Function0<Unit>(){

        @Override
        public Unit invoke() {
          return Unit.INSTANCE;
        }
      };
    }

    /**
     * Builds the dialog at the stored size and adds the positive button. The negative button is
     * added only when a negative text is set. Below the buttons it adds a wrapped, centered
     * message label.
     */
    private final Dialog buildDialog(final DialogBuilder builder) {
      AnimatedDialog.Builder dialogBuilder = new AnimatedDialog.Builder(builder.assets, builder.width, builder.height);
      // The dialog reports the clicked button's payload here. Any payload that is not a
      // zero-argument function is ignored without error.
      dialogBuilder.setResultListener(new AnimatedDialog.ResultListener(){

        @Override
        public void onResult(AnimatedDialog.Result data) {
          Intrinsics.checkNotNullParameter(data, "data");
          Object payload = data.getPayload();
          Function0 click = null;
          // the button payload is the click listener to run
          if (TypeIntrinsics.isFunctionOfArity(payload, 0)) {
            click = (Function0)payload;
          }
          if (click != null) {
            click.invoke();
          }
        }
      });
      Dialog animatedDialog = dialogBuilder.build();
      // The listener object itself becomes the button's result payload. This is what lets onResult
      // above run the right callback without a lookup.
      animatedDialog.button(builder.getPositiveText(), (Object)this.getPositiveClickListener(), this.getAssets().getSkin().get("buttons", TextButton.TextButtonStyle.class));
      if (this.getNegativeText() != null) {
        animatedDialog.button(builder.getNegativeText(), (Object)this.getNegativeClickListener(), this.getAssets().getSkin().get("buttons", TextButton.TextButtonStyle.class));
      }
      Label label = new Label(builder.getMessage(), builder.getAssets().getSkin(), "dialog-widget");
      label.setAlignment(1);
      label.setWrap(true);
      // The label wraps at 40 units narrower than the dialog, with 20 units of padding above and
      // below.
      animatedDialog.getContentTable().add(label).center().prefWidth(builder.getWidth2() - 40.0f).padTop(20.0f).padBottom(20.0f);
      return animatedDialog;
    }

    /**
     * Passes itself to buildDialog, so builder and this are the same object there.
     */
    public final Dialog build() {
      return this.buildDialog(this);
    }

    public final DialogBuilder withHeight(float height) {
      this.setHeight(height);
      return this;
    }

    public final DialogBuilder withWidth(float width) {
      this.setWidth(width);
      return this;
    }

    public final DialogBuilder withMessage(String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      this.setMessage(message);
      return this;
    }

    /**
     * A null text here means no negative button is built.
     */
    public final DialogBuilder withNegativeText(String text) {
      this.setNegativeText(text);
      return this;
    }

    public final DialogBuilder withPositiveClickListener(Function0<Unit> positiveClickListener) {
      Intrinsics.checkNotNullParameter(positiveClickListener, "positiveClickListener");
      this.setPositiveClickListener(positiveClickListener);
      return this;
    }

    public final DialogBuilder withNegativeClickListener(Function0<Unit> negativeClickListener) {
      Intrinsics.checkNotNullParameter(negativeClickListener, "negativeClickListener");
      this.setNegativeClickListener(negativeClickListener);
      return this;
    }

    public final Assets getAssets() {
      return this.assets;
    }

    public final String getNegativeText() {
      return this.negativeText;
    }

    public final void setNegativeText(String string) {
      this.negativeText = string;
    }

    public final String getPositiveText() {
      return this.positiveText;
    }

    public final Function0<Unit> getPositiveClickListener() {
      return this.positiveClickListener;
    }

    public final void setPositiveClickListener(Function0<Unit> listener) {
      Intrinsics.checkNotNullParameter(listener, "<set-?>");
      this.positiveClickListener = listener;
    }

    public final Function0<Unit> getNegativeClickListener() {
      return this.negativeClickListener;
    }

    public final void setNegativeClickListener(Function0<Unit> listener) {
      Intrinsics.checkNotNullParameter(listener, "<set-?>");
      this.negativeClickListener = listener;
    }

    public final String getMessage() {
      return this.message;
    }

    public final void setMessage(String string) {
      this.message = string;
    }

    /**
     * Returns the width set through withWidth or setWidth, which sizes both the dialog and the
     * message label's wrap width.
     */
    public final float getWidth2() {
      return this.width;
    }

    public final void setWidth(float f) {
      this.width = f;
    }

    public final void setHeight(float f) {
      this.height = f;
    }
  }

  /**
   * Draws a solid or outlined rectangle into a new RGBA8888 Pixmap. It defaults to a black LINE
   * rectangle with radius 0 and no rounded corners. The caller owns the returned Pixmap and must
   * dispose it.
   */
  public static final class RoundedRectBuilder {
    private float width;
    private float height;
    private int radius;
    private Color color;
    private RectStyle type;
    private EnumSet<Corner> corners;

    public RoundedRectBuilder() {
      Color BLACK = Color.BLACK;
      Intrinsics.checkNotNullExpressionValue(BLACK, "BLACK");
      this.color = BLACK;
      this.type = RectStyle.LINE;
      EnumSet<Corner> noneOf = EnumSet.noneOf(Corner.class);
      Intrinsics.checkNotNullExpressionValue(noneOf, "noneOf(Corner::class.java)");
      this.corners = noneOf;
    }

    public final Pixmap build() {
      // Fractional width and height are cut off by the int cast.
      Pixmap pixmap = new Pixmap((int)this.width, (int)this.height, Pixmap.Format.RGBA8888);
      pixmap.setColor(this.getColor());
      // A positive radius with no corners chosen rounds all four corners. Because withCorners adds
      // to the set, this also changes the builder for later builds.
      if (this.getRadius() > 0 && this.getCorners().isEmpty()) {
        this.withCorners(CornerSetKt.plus(CornerSetKt.plus(Corner.LEFT_BOTTOM.with(Corner.LEFT_TOP), Corner.RIGHT_TOP), Corner.RIGHT_BOTTOM));
      }
      switch (this.getType()) {
        case FILL: {
          // draw the shape into a mask, then copy every covered pixel into the result
          Pixmap border = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
          Pixmap fill = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
          border.setColor(this.getColor());
          // Each corner gets a circle of the radius or a 2r square. For width 100, height 40 and
          // radius 10, circles sit at (10,10), (89,10), (10,29) and (89,29). The minus one keeps
          // the right and bottom circles inside the last pixel.
          if (this.getCorners().contains(Corner.LEFT_TOP)) {
            border.fillCircle(this.getRadius(), this.getRadius(), this.getRadius());
          } else {
            border.fillRectangle(0, 0, this.getRadius() * 2, this.getRadius() * 2);
          }
          if (this.getCorners().contains(Corner.RIGHT_TOP)) {
            border.fillCircle(pixmap.getWidth() - this.getRadius() - 1, this.getRadius(), this.getRadius());
          } else {
            border.fillRectangle(pixmap.getWidth() - this.getRadius() * 2, 0, this.getRadius() * 2, this.getRadius() * 2);
          }
          if (this.getCorners().contains(Corner.LEFT_BOTTOM)) {
            border.fillCircle(this.getRadius(), pixmap.getHeight() - this.getRadius() - 1, this.getRadius());
          } else {
            border.fillRectangle(0, pixmap.getHeight() - this.getRadius() * 2, this.getRadius() * 2, this.getRadius() * 2);
          }
          if (this.getCorners().contains(Corner.RIGHT_BOTTOM)) {
            border.fillCircle(pixmap.getWidth() - this.getRadius() - 1, pixmap.getHeight() - this.getRadius() - 1, this.getRadius());
          } else {
            border.fillRectangle(pixmap.getWidth() - this.getRadius() * 2, pixmap.getHeight() - this.getRadius() * 2, this.getRadius() * 2, this.getRadius() * 2);
          }
          // These two bands fill the middle: one runs full height between the side insets, and the
          // other runs full width between the top and bottom insets. Together with the corners
          // they cover the whole shape.
          border.fillRectangle(this.getRadius(), 0, pixmap.getWidth() - this.getRadius() * 2, pixmap.getHeight());
          border.fillRectangle(0, this.getRadius(), pixmap.getWidth(), pixmap.getHeight() - this.getRadius() * 2);
          fill.setColor(this.getColor());
          int pixmapWidth = pixmap.getWidth();
          for (int x = 0; x < pixmapWidth; x++) {
            int pixmapHeight = pixmap.getHeight();
            for (int y = 0; y < pixmapHeight; y++) {
              int pixel = border.getPixel(x, y);
              // Only nonzero pixels are copied, so a fully transparent black colour leaves the
              // result empty.
              if (pixel == 0) continue;
              fill.drawPixel(x, y);
            }
          }
          // Both the mask and the original pixmap are disposed here. Only fill leaves this method,
          // so callers must not expect the first pixmap.
          border.dispose();
          pixmap.dispose();
          return fill;
        }
        case LINE:
          if (this.getRadius() > 0) {
            pixmap.dispose();
            throw sneakyThrow(new Exception("Not implemented rectangle with round corners (" + (Object)RectStyle.LINE + " type)"));
          }
          pixmap.drawRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
          break;
        default:
          break;
      }
      return pixmap;
    }

    public final RoundedRectBuilder withColor(Color color) {
      Intrinsics.checkNotNullParameter(color, "color");
      this.setColor(color);
      return this;
    }

    /**
     * Adds to the existing corner set rather than replacing it, so corners chosen earlier cannot
     * be removed this way.
     */
    public final RoundedRectBuilder withCorners(EnumSet<Corner> types) {
      Intrinsics.checkNotNullParameter(types, "types");
      this.getCorners().addAll(types);
      return this;
    }

    public final RoundedRectBuilder withRadius(int radius) {
      this.setRadius(radius);
      return this;
    }

    public final Color getColor() {
      return this.color;
    }

    public final EnumSet<Corner> getCorners() {
      return this.corners;
    }

    public final int getRadius() {
      return this.radius;
    }

    public final RectStyle getType() {
      return this.type;
    }

    public final RoundedRectBuilder withHeight(float height) {
      this.setHeight(height);
      return this;
    }

    public final void setColor(Color color) {
      Intrinsics.checkNotNullParameter(color, "<set-?>");
      this.color = color;
    }

    public final void setRadius(int radius) {
      this.radius = radius;
    }

    public final void setHeight(float height) {
      this.height = height;
    }

    public final void setType(RectStyle type) {
      Intrinsics.checkNotNullParameter(type, "<set-?>");
      this.type = type;
    }

    public final void setWidth(float width) {
      this.width = width;
    }

    public final RoundedRectBuilder withType(RectStyle typeRectangle) {
      Intrinsics.checkNotNullParameter(typeRectangle, "typeRectangle");
      this.setType(typeRectangle);
      return this;
    }

    public final RoundedRectBuilder withWidth(float width) {
      this.setWidth(width);
      return this;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    public static enum RectStyle {
      FILL,
      LINE;
    }

    public static enum Corner implements Serializable
    {
      LEFT_BOTTOM,
      LEFT_TOP,
      RIGHT_TOP,
      RIGHT_BOTTOM;


      /**
       * Returns a new two-element set, or a one-element set when other equals this, which
       * CornerSetKt.plus can then extend.
       */
      public final EnumSet<Corner> with(Corner other) {
        Intrinsics.checkNotNullParameter(other, "other");
        EnumSet<Corner> plusOf = EnumSet.of(this, other);
        Intrinsics.checkNotNullExpressionValue(plusOf, "of(this, other)");
        return plusOf;
      }
    }
  }

}
