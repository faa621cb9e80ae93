/*
 * Holds a gift from a neighbor as a state id, a position and a start time, and turns it into a
 * NeighborGift actor.
 */
package com.draviria.monstercastle.db.user;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.market.RoomItem;

public class UserNeighborGift {
    public int assetStateId;
    public long id;
    public long stateStartTime;
    public int xpos;
    public int ypos;

    /**
     * Returns null when the asset state id isn't in the object cache; otherwise the gift id is
     * passed as text and the start time, stored in seconds, is converted to milliseconds.
     */
    public Actor createGift(long currTimeInMillis) {

        AssetState assetState = DbObjectCache.getInstance(AssetState.class, assetStateId);
        Actor actor = null;
        if (assetState == null) {
            return actor;
        } else {
            Asset asset = assetState.getAsset();
            long startTime = stateStartTime * 1000; //in millis.
            actor = new NeighborGift(Long.toString(id), RoomItem.getInstance(asset), assetState, xpos, ypos, startTime);
        }
        return actor;
    }
}
