/*
 * Draws the boundary tiles and the room highlights, then recomputes the highlight width Boundary
 * reads, so outlines stay visible as the camera zooms out.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.monstercastle.stage.GameStage;

public class BoundaryGroup extends AnimatedGroup {

    public BoundaryGroup(String id) {
        super(id);
        transform = false;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        drawAnimatedChildren(batch, parentAlpha, this);
        RoomGroup.highlightRooms(batch);
        float defaultHighlightWidth = Boundary.defaultHighlightWidth;
        // Zoom 5 gives max(1, 2) × 10 = 20; any zoom up to 2.5 keeps the base width of 10.
        Boundary.highlightWidth = Math.max(1, ((OrthographicCamera) GameStage.gameStage.getCamera()).zoom / 2.5f) * defaultHighlightWidth;
    }

}
