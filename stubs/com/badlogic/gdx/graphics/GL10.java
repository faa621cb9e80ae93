// Stands in for the old libGDX engine (0.9.x API): the GL ES 1.0 interface. Calls draw nothing.
package com.badlogic.gdx.graphics;

/**
 * Adds none of the engine's GL ES 1.0-only calls.
 */
public interface GL10 extends GLCommon {
}
