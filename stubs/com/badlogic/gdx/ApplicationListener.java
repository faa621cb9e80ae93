// Stands in for the old libGDX engine (0.9.x API): the game's life-cycle callbacks.
package com.badlogic.gdx;

public interface ApplicationListener {
	public void create ();

	public void resize (int width, int height);

	public void render ();

	public void pause ();

	public void resume ();

	public void dispose ();
}
