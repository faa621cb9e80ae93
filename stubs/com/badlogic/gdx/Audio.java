// Stands in for the old libGDX engine (0.9.x API): the audio factory (Gdx.audio). Plays nothing.
package com.badlogic.gdx;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public interface Audio {
	public Music newMusic (FileHandle file);

	public Sound newSound (FileHandle fileHandle);
}
