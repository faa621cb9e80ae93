/*
 * Builds a HUD pack icon from the numberpackicon layout and puts two monster-log skin images in
 * its icon and time-label cells. Both images send their clicks to this same listener, as the icon
 * itself does. The icon draws only while it is active, is laid out as a table, and preview mode is
 * off.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.actors.CollectorEditionUIAnimator;
import com.draviria.monstercastle.assets.FixedGameAsset;

public class NumberPackIcon extends PackIcon implements IClickListener, Comparable {

    private static final String ICON = "icon";
    private static final String TIME_LABEL = "timelabel";
    private static final String CE_BADGE = "ui/cebadge.png";
    private static final String ANIMATION_ZERO_CELL= "animatorzero";
    private static final String ANIMATION_ONE_CELL= "animatorone";
    private static final String ANIMATION_TWO_CELL = "animatortwo";



    /**
     * The count given to the constructor, stored as is.
     */
    int count;

    /**
     * Three slots for digit animators, public so callers can reach them.
     */
    public CollectorEditionUIAnimator[] digitAnimators = new CollectorEditionUIAnimator[3];


    public NumberPackIcon(int count,
                          Skin skin,
                          String name,
                          Direction direction,
                          Alignment alignment, String iconImage, String timeLabelImage) {

        super(skin,"layouts/hud/numberpackicon", name, direction, alignment);
        setClickListener(this);

        this.count = count;

        Cell cell = getCell(ICON);
        // The image name is looked up as a NinePatch in the monster-log skin.
        Image icon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(iconImage, NinePatch.class));
        cell.setWidget(icon);
        icon.setClickListener(this);

        cell = getCell(TIME_LABEL);
        Image timeLabel = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(timeLabelImage, NinePatch.class));
        cell.setWidget(timeLabel);
        timeLabel.setClickListener(this);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (this.active && isTable && !Config.PREVIEW_MODE)
            super.draw(batch, parentAlpha);
    }

}
