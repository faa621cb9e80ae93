/*
 * Spin stages of a reel, switched on by SlotSpinner.act().
 */
package com.draviria.monstercastle.slots;

public enum SlotWheelState {
    IDLE, STOPPED, STARTING, STARTED, STOPPING, REVERSING
}
