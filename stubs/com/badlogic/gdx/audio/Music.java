// Stands in for the old libGDX engine (0.9.x API): a streamed music track.
package com.badlogic.gdx.audio;

import com.badlogic.gdx.utils.Disposable;

public interface Music extends Disposable {
	public void play ();

	public void pause ();

	public void stop ();

	public boolean isPlaying ();

	public void setLooping (boolean isLooping);

	public boolean isLooping ();

	public void setVolume (float volume);

	public float getVolume ();

	/** Playback position in seconds. */
	public float getPosition ();

	public void dispose ();
}
