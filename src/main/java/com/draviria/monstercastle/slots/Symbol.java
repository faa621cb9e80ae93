/*
 * Holds one reel symbol: a resource type, its quantity and the nine-patch image drawn for it.
 */
package com.draviria.monstercastle.slots;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.draviria.monstercastle.db.user.ResourceType;

public class Symbol {
  public ResourceType rType;
  public int quantity;
  public NinePatch image;
}
