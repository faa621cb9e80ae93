/*
 * Shows a bobbing arrow image above a room to mark it. All arrows share one lazily created texture
 * asset, and the static shouldShowArrow flag gates every attach call. attach is called once per
 * frame for each highlighted room. The lastPoint and isArrowShown fields stop it from re-adding
 * the arrow and restarting its animation unless the room moved or the arrow was removed. The
 * static removeVacancyArrows methods detach the arrows of whole room groups, reset their shown
 * state so the next attach re-adds them, and turn the global flag off.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.draviria.general.RelativePosition;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.List;

public class VacancyArrow extends TextureAssetImage {
    private static GameAssetManager.TextureAsset tAsset;
    public static boolean shouldShowArrow = false;
    public static int arrowWidth = 230;
    public static boolean reattachPointer = false;
    private boolean isArrowShown;

    public static String IMAGE_PATH = "ui/vacancyarrow.png";
    public boolean isOverlayAdded = false;
    Vector2 lastPoint = new Vector2();

    /**
     * The arrow is a square of arrowWidth (230) on each side.
     */
    public VacancyArrow() {
        super(loadTexture());
        width = arrowWidth;
        height = arrowWidth;
        isOverlayAdded = false;
        isArrowShown = false;
    }

    /**
     * Static so it can run inside the super() argument, before any instance code. It creates the
     * asset once and starts an asynchronous load only when the asset is not loaded yet.
     */
    private static GameAssetManager.TextureAsset loadTexture() {
        if(tAsset == null) {
            tAsset = new GameAssetManager.TextureAsset(IMAGE_PATH, arrowWidth, arrowWidth);
        }
        if (!tAsset.isLoaded()) {
            tAsset.asyncLoad();
        }
        return tAsset;
    }

    public void attach(Actor point, RelativePosition position) {
        boolean drawOnGameStage = true;
        // Nothing changes while the arrow flag is off or while GuidedTaskGroup reports the FUE
        // active, so an arrow already placed stays where it was.
        if (shouldShowArrow && !GuidedTaskGroup.isFueActive()) {
            if(!drawOnGameStage) {
                Vector2 point2 = UiStage.uiStage.toStageCoordinates(point, position);
                if (!GuidedTaskGroup.shouldShowArrow(point, point2.y)) {
                    this.visible = false;
                    return;
                } else {
                    this.visible = true;
                }
                if (!point2.epsilonEquals(lastPoint, 0.0f) || reattachPointer) {
                    if (reattachPointer) {
                        reattachPointer = false;
                    }
                    this.x = point2.x - width / 2;
                    this.y = point2.y;
                    showArrowAnimation();
                    lastPoint = point2;
                    UiStage.uiStage.addActor(this);
                }
            } else {
                // Copies the target's corner into a new vector because lastPoint keeps it between
                // calls. An exact comparison, with epsilon 0, triggers a re-place on any movement.
                Vector2 lastPoint2 = new Vector2(point.x, point.y);
                this.visible = true;
                if(!lastPoint2.epsilonEquals(lastPoint, 0.0f) || !isArrowShown) {
                    // Centres the arrow over the target and rests its bottom on the target's top
                    // edge. For example, a room at x 100 with width 400 gives x = 100 + 200 - 115
                    // = 185.
                    this.x = point.x + point.width / 2 - this.width / 2;
                    this.y = point.y + point.height;
                    showArrowAnimation();
                    lastPoint = lastPoint2;
                    GameStage.gameStage.addActor(this);
                    isArrowShown = true;
                }
            }
        }
    }

    /**
     * Earlier actions are cleared first so repeated placements do not stack moves. Each two-second
     * cycle goes up 12, down 24 and up 12, which nets to zero, so the arrow stays centred on the
     * spot set by attach.
     */
    private void showArrowAnimation() {
        this.clearActions();
        this.action(Forever.$(Sequence.$(
                MoveBy.$(0, 12, 0.5f),
                MoveBy.$(0, -24, 1),
                MoveBy.$(0, 12, 0.5f)
        )));
    }

    /**
     * Every actor in the room's group is cast to Room, so that group must contain only Room
     * actors.
     */
    public static void removeVacancyArrows(Room room) {
        Group group = GameStage.gameStage.getGroupForActor(room);
        for(Actor r : group.getActors()) {
            ((Room)r).getVacancyArrow().isArrowShown = false;
            ((Room)r).getVacancyArrow().remove();
        }
        shouldShowArrow = false;
    }

    /**
     * Covers every room group plus the nurseries group, then clears the global flag so no arrow is
     * attached until something sets it again.
     */
    public static void removeVacancyArrows() {
        List<Group> roomGroups = GameStage.roomsGroup.getGroups();
        for(Group group : roomGroups) {
            removeVacancyArrows(group);
        }
        removeVacancyArrows(GameStage.nurseriesGroup);
        shouldShowArrow = false;
    }



    private static void removeVacancyArrows(Group group) {
        for(Actor r : group.getActors()) {
            ((Room)r).getVacancyArrow().isArrowShown = false;
            ((Room)r).getVacancyArrow().remove();
        }
    }
}
