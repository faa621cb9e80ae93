/*
 * Draws a group of rooms and, in a static pass, the highlight frames around them. The draw pass
 * draws the inherited content first, then the float images of every room in the shared
 * Room.floatAnimationRooms list, then the animated children of each sub-group. The static
 * highlightRooms pass reads the shared Room.highlightRooms list, which callers must refill before
 * each call because the pass empties it. That pass pauses the SpriteBatch, draws the frames with
 * the stage's ShapeRenderer, and restarts the batch.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.general.RelativePosition;
import com.draviria.monstercastle.stage.GameStage;

import java.util.List;

public class RoomGroup extends AnimatedGroup {
    /**
     * Transform is switched off, so children are drawn in the parent's coordinate space without a
     * per-group matrix push.
     */
    public RoomGroup(String name) {
        super(name);
        this.transform = false;
    }


    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Order matters: float images and animated children are drawn after the base content, so
        // they appear on top of it.
        super.draw(batch, parentAlpha);
        drawFloatAnimations(batch, parentAlpha);
        List<Group> groups = getGroups();
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            drawAnimatedChildren(batch, parentAlpha, group);
        }
    }

    private void drawFloatAnimations(SpriteBatch batch, float parentAlpha) {
        for (int i = 0; i < Room.floatAnimationRooms.size(); i++) {
            Room room = Room.floatAnimationRooms.get(i);
            room.floatImage.draw(batch, parentAlpha);
        }
    }


    /**
     * The batch must be between begin and end when this is called, because the first room ends it
     * and the last room begins it again. With an empty list the batch is never touched.
     */
    public static void highlightRooms(SpriteBatch batch) {
        ShapeRenderer renderer = GameStage.gameStage.renderer;
        for (int i = 0; i < Room.highlightRooms.size(); i++) {
            Room room = Room.highlightRooms.get(i);
            if (i == 0) {
                // A SpriteBatch and a ShapeRenderer cannot draw at the same time, so the batch is
                // ended before shapes begin. The renderer copies the batch's matrices so the
                // frames line up with the sprites.
                batch.end();
                renderer.setProjectionMatrix(batch.getProjectionMatrix());
                renderer.setTransformMatrix(batch.getTransformMatrix());

                renderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
            }
            // The selected room's frame gets blue added to the green; every other highlighted room
            // gets plain green.
            if(GameStage.selectedRoom == room) {
                renderer.setColor(0, 1, 1, 0);
            } else {
                renderer.setColor(0, 1, 0, 0);
            }

            // each border is centred on the room edge, so it is shifted by half the highlight width
            renderer.filledRect(room.x - room.highlightWidth * 1.0f / 2, room.y - room.highlightWidth * 1.0f / 2, room.highlightWidth, room.height + room.highlightWidth);
            // The right, bottom and top bars follow the same centring rule. For example, with x
            // 100, width 200 and highlightWidth 10, the left bar spans x 95 to 105 and the right
            // bar spans x 295 to 305.
            renderer.filledRect(room.x + room.width - room.highlightWidth / 2, room.y - room.highlightWidth *1.0f / 2, room.highlightWidth, room.height + room.highlightWidth);
            renderer.filledRect(room.x - room.highlightWidth * 1.0f / 2, room.y - room.highlightWidth * 1.0f / 2, room.width + room.highlightWidth, room.highlightWidth);
            renderer.filledRect(room.x - room.highlightWidth * 1.0f / 2, room.y + room.height - room.highlightWidth / 2, room.width + room.highlightWidth, room.highlightWidth);

            // Called on every pass for every highlighted room; VacancyArrow.attach only restarts
            // its animation when the room has moved or the arrow was removed.
            room.getVacancyArrow().attach(room, RelativePosition.TOPCENTER);
            if (i == Room.highlightRooms.size() - 1) {
                renderer.end();
                batch.begin();
            }
        }
        // Clearing here means a room stays highlighted only while something keeps adding it to the
        // list on each frame.
        Room.highlightRooms.clear();
    }


}
