// Stands in for the old libGDX engine (0.9.x API): a short sound effect; each play or loop gets an id.
package com.badlogic.gdx.audio;

import com.badlogic.gdx.utils.Disposable;

public interface Sound extends Disposable {
	public long play ();

	public long play (float volume);

	public long loop ();

	public long loop (float volume);

	public void stop ();

	public void stop (long soundId);

	public void setLooping (long soundId, boolean looping);

	public void setVolume (long soundId, float volume);

	public void dispose ();
}
