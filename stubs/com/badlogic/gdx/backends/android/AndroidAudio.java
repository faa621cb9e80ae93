// Stands in for the old libGDX engine's Android backend (0.9.x API): Gdx.audio. Music and sounds play nothing;
// they keep their state (playing, looping, volume, ids). A file that does not exist fails as it would on a device.
package com.badlogic.gdx.backends.android;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class AndroidAudio implements Audio {
	public Music newMusic (FileHandle file) {
		if (!file.exists()) throw new GdxRuntimeException("Error loading audio file: " + file);
		return new AndroidMusic();
	}

	public Sound newSound (FileHandle file) {
		if (!file.exists()) throw new GdxRuntimeException("Error loading audio file: " + file);
		return new AndroidSound();
	}

	public static class AndroidMusic implements Music {
		private boolean playing, looping, disposed;
		private float volume = 1;

		public void play () {
			if (!disposed) playing = true;
		}

		public void pause () {
			playing = false;
		}

		public void stop () {
			playing = false;
		}

		public boolean isPlaying () {
			return playing;
		}

		public void setLooping (boolean isLooping) {
			looping = isLooping;
		}

		public boolean isLooping () {
			return looping;
		}

		public void setVolume (float volume) {
			this.volume = volume;
		}

		public float getVolume () {
			return volume;
		}

		public float getPosition () {
			// This is always 0, because no playback advances; libGDX reports the seconds played so
			// far.
			return 0;
		}

		public boolean isDisposed () {
			return disposed;
		}

		public void dispose () {
			playing = false;
			disposed = true;
		}
	}

	public static class AndroidSound implements Sound {
		/** Instances still playing: id to {volume, looping}. */
		private final Map<Long, float[]> instances = new HashMap<Long, float[]>();
		private long nextId = 1;
		private boolean disposed;

		private long start (float volume, boolean looping) {
			if (disposed) return -1;
			long id = nextId++;
			// A one-shot play stays in the map until it is stopped, since nothing ever finishes; a
			// real sound ends once its length has played.
			instances.put(id, new float[] {volume, looping ? 1 : 0});
			return id;
		}

		public long play () {
			return play(1);
		}

		public long play (float volume) {
			return start(volume, false);
		}

		public long loop () {
			return loop(1);
		}

		public long loop (float volume) {
			return start(volume, true);
		}

		public void stop () {
			instances.clear();
		}

		public void stop (long soundId) {
			instances.remove(soundId);
		}

		public void setLooping (long soundId, boolean looping) {
			float[] instance = instances.get(soundId);
			if (instance != null) instance[1] = looping ? 1 : 0;
		}

		public void setVolume (long soundId, float volume) {
			float[] instance = instances.get(soundId);
			if (instance != null) instance[0] = volume;
		}

		public boolean isPlaying (long soundId) {
			return instances.containsKey(soundId);
		}

		public boolean isLooping (long soundId) {
			float[] instance = instances.get(soundId);
			return instance != null && instance[1] == 1;
		}

		public float getVolume (long soundId) {
			float[] instance = instances.get(soundId);
			return instance == null ? 0 : instance[0];
		}

		public void dispose () {
			instances.clear();
			disposed = true;
		}
	}
}
