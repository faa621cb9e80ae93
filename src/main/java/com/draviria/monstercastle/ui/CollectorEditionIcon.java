/*
 * Shows a badge with the number of a collector edition's items still remaining and opens the
 * collector edition popup when clicked. In draw, once more than 2 units of server time have passed
 * since the last change, a drop in the remaining count is animated from the old number to the new
 * one. It is applied only after all three digit animators have reported back as synced through
 * setSynced. The three flags are cleared before each new animation starts, so a new change cannot
 * begin while digits are still moving.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.actors.CollectorEditionUIAnimator;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.stage.GameStage;

public class CollectorEditionIcon extends NumberPackIcon implements Comparable, IClickListener, ICEAnimation{
    CollectorEdition collectorEdition;
    long lastUpdatedTime;
    int tmpCount;
    /**
     * One flag per digit animator, written by the animator through setSynced and clearSynced at
     * indexes 0 to 2.
     */
    boolean[] syncedArray = {false, false, false};

    public CollectorEditionIcon(CollectorEdition cEdition, Asset asset) {
        super(cEdition.getRemaining(), FixedGameAsset.NEW_SKIN, cEdition.assetid,
                Direction.RIGHT, Alignment.RIGHT_TOP, "iconcebadge", "mcquesttimerbg");
        collectorEdition = cEdition;
        setListener(this);
        lastUpdatedTime = GameStage.getServerTime();
        //update the number
        CollectorEditionUIAnimator.updateAnimations(this, digitAnimators, count, true, this);
    }

    @Override
    public void click(String buttonName) {
        super.click(buttonName);
        CollectorEditionPopup.getInstance(collectorEdition);
    }

    /**
     * draw returns early when the icon is not active, so this reference is not used after it is
     * cleared.
     */
    @Override
    public void deactive() {
        super.deactive();
        collectorEdition = null;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (!active || !isTable)
            return;
        if (Config.PREVIEW_MODE || Config.VISITING_NEIGHBOR)
            return;

        // The icon hides itself when nothing remains, but this frame still goes on to draw.
        if (count < 1) {
            hide();
        }
        //refresh the number as number of CE may change dynamically

        long currentTime = GameStage.getServerTime();
        if (currentTime - lastUpdatedTime > 2) {
            // Only decreases are applied. If the remaining count rises above the shown count, the
            // badge keeps the old number.
            if (count > collectorEdition.getRemaining() && isCurrentNumberSynced()) {
                tmpCount = collectorEdition.getRemaining();
                clearSyncArray();
                
                CollectorEditionUIAnimator.updateAnimations(this, digitAnimators, 
                        tmpCount, true, false, count, this);
                
                count = tmpCount;
                lastUpdatedTime = GameStage.getServerTime();
            }
        }

        super.draw(batch, parentAlpha);
    }

    private void clearSyncArray() {
        syncedArray[0] = false;
        syncedArray[1] = false;
        syncedArray[2] = false;
    }

    private boolean isCurrentNumberSynced() {
        return syncedArray[0] && syncedArray[1] && syncedArray[2];
    }

    @Override
    public boolean[] getDigitsSynced() {
        return syncedArray;
    }

    @Override
    public void setSynced(int index) {
        syncedArray[index] = true;
    }

    @Override
    public void clearSynced(int index) {
        syncedArray[index] = false;
    }
}
