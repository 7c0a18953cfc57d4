/*
 * Turns press, drag and release on the enemy field into an aim point for the shooter base class.
 * touchDown and touchDragged move the field's back sight to the pointer and fade it in. touchUp
 * stores the release point as the target and fades the sight out. getLastShot later turns that
 * stored target into a shot. The dragging flag is set by a press over the enemy field and cleared
 * by every release, and it is what links these handlers; each handler also passes the event to the
 * superclass.
 */
package com.zalrovan.seabattle.battle.controller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.zalrovan.seabattle.BattleRules;
import com.zalrovan.seabattle.gameplay.battle.AbstractShooter;
import com.zalrovan.seabattle.ui.Battlefield;
import com.zalrovan.seabattle.ui.BombImage;

import java.util.Objects;

/**
 * Touch handler for battle field which allows shooting using drag-and-drop.
 * Based on {@link AbstractShooter}.
 * @see AbstractShooter
 */
public abstract class BattleFieldTouchHandler extends AbstractShooter {
    private Timer.Task touchTimer;
    private boolean dragging;

    public BattleFieldTouchHandler(Battlefield battleField, Battlefield ownBattleField, BattleRules.UserRole userRole) {
        super(battleField, ownBattleField, userRole);
    }

    /**
     * True only when the stage's topmost touchable actor at this stage point is the enemy field or
     * lies inside it, and the point is also within the field's bounds. Without a stage the hit
     * result stays null, so the check fails.
     */
    private final boolean isOverEnemyField(float x, float y) {
        Stage stage = getEnemyField().getStage();
        Battlefield intersectedBattleField = null;
        if (stage != null) {
            Actor intersectActor = stage.hit(x, y, true);
            if (intersectActor != null) {
                intersectedBattleField = intersectActor.firstAscendant(Battlefield.class);
            }
        }
        return Objects.equals(intersectedBattleField, getEnemyField()) && getEnemyField().getFieldBounds().contains(x, y);
    }

    @Override
    public BombImage.BombCharacteristics getLastShot() {
        // A target is cleared only when calculateShot returns a shot, so a target that yields no
        // shot stays set and is tried again on the next call. With no target the method returns
        // null.
        Vector2 targetPosition = getTargetPosition();
        BombImage.BombCharacteristics lastShot = null;
        if (targetPosition != null) {
            BombImage.BombCharacteristics shot = calculateShot(targetPosition.x, targetPosition.y, getEnemyField(), getUserRole(), false);
            if (shot != null) {
                setTarget(null);
                lastShot = shot;
            }
        }
        return lastShot;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (isOverEnemyField(x, y)) {
            Battlefield.BackSight backSight = getEnemyField().getBackSight();
            if (backSight != null) {
                // The sight is placed in the field's local coordinates, converted from the stage
                // point.
                backSight.setCenterCoordinate(getEnemyField().stageToLocalCoordinates(new Vector2(x, y)));
                backSight.addAction(Actions.fadeIn(0.05F));
            }
            // Only a press that starts over the enemy field enables the drag updates in
            // touchDragged.
            dragging = true;
        }
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        if (isOverEnemyField(x, y) && dragging) {
            Battlefield.BackSight backSight = getEnemyField().getBackSight();
            if (backSight != null) {
                backSight.setCenterCoordinate(getEnemyField().stageToLocalCoordinates(new Vector2(x, y)));
                // A fade starts only while the sight is fully transparent, so repeated drag events
                // do not stack a new fade action each time.
                if (backSight.getColor().a == 0.0F) {
                    backSight.addAction(Actions.fadeIn(0.05F));
                }
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        // Cleared before the field check, so a release anywhere ends the drag.
        dragging = false;
        if (isOverEnemyField(x, y)) {
            // The release point, not the press point, becomes the target, stored in the enemy
            // field's local coordinates.
            setTarget(getEnemyField().stageToLocalCoordinates(new Vector2(x, y)));
            Timer.Task touchTimer = this.touchTimer;
            if (touchTimer != null) {
                touchTimer.cancel();
            }
        }
        // The sight fades out on every release, whether or not a target was set.
        Battlefield.BackSight backSight = getEnemyField().getBackSight();
        if (backSight != null) {
            backSight.addAction(Actions.fadeOut(0.05F));
        }
    }

    public Vector2 getTargetPosition() {
        return getTarget();
    }
}
