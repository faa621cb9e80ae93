// Stands in for the old libGDX engine (0.9.x API): a particle effect. No particles are simulated or drawn; from
// the effect file it reads only each emitter's delay, duration, life and "continuous" option, so that the effect
// runs for as long as the real one and then reports isComplete(). A file it cannot read gives an effect with
// no emitters, which is complete at once.
package com.badlogic.gdx.graphics.g2d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

public class ParticleEffect implements Disposable {
	/** One emitter's timing, in milliseconds. */
	static class Emitter {
		String name;
		float delay, duration, life;
		boolean continuous;

	}

	private final List<Emitter> emitters = new ArrayList<Emitter>();
	private float elapsed;
	private float x, y;
	private boolean allowCompletion;
	public ParticleEffect () {
	}

	public void load (FileHandle effectFile, FileHandle imagesDir) {
		// imagesDir is ignored here; the engine loads each emitter's sprite image from it and
		// fails when that image is missing.
		loadEmitters(effectFile);
	}

	public void loadEmitters (FileHandle effectFile) {
		emitters.clear();
		elapsed = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(effectFile.read()), 512);
			Emitter emitter = null;
			String section = "";
			boolean active = true;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					emitter = null;
					continue;
				}
				if (emitter == null) {
					emitter = new Emitter();
					emitter.name = line;
					emitters.add(emitter);
					section = "";
					continue;
				}
				if (line.startsWith("- ") && line.endsWith(" -")) {
					section = line.substring(2, line.length() - 2).trim();
					active = true;
					continue;
				}
				int colon = line.indexOf(':');
				if (colon == -1) continue;
				String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
				if (key.equals("active")) active = Boolean.parseBoolean(value);
				if (section.equals("Delay") && key.equals("lowMax") && active) emitter.delay = number(value);
				if (section.equals("Duration") && key.equals("lowMax")) emitter.duration = number(value);
				if (section.equals("Life") && (key.equals("highMax") || key.equals("lowMax")))
					emitter.life = Math.max(emitter.life, number(value));
				if (key.equals("continuous")) emitter.continuous = Boolean.parseBoolean(value);
			}
		} catch (IOException ex) {
			// An unreadable effect file leaves no emitters here, where the engine throws a
			// GdxRuntimeException.
			emitters.clear();
		} catch (RuntimeException ex) {
			emitters.clear();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static float number (String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public void start () {
		elapsed = 0;
		allowCompletion = false;
	}

	/** Lets continuous emitters finish their current cycle. */
	public void allowCompletion () {
		allowCompletion = true;
	}

	public void update (float delta) {
		elapsed += delta * 1000;
	}

	public void draw (SpriteBatch spriteBatch) {
	}

	public void draw (SpriteBatch spriteBatch, float delta) {
		update(delta);
	}

	public boolean isComplete () {
		for (Emitter emitter : emitters) {
			if (emitter.continuous && !allowCompletion) return false;
			if (elapsed < emitter.delay + emitter.duration + emitter.life) return false;
		}
		return true;
	}

	public void setDuration (int duration) {
		for (Emitter emitter : emitters) {
			emitter.continuous = false;
			emitter.duration = duration;
		}
	}

	public void setPosition (float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void dispose () {
	}
}
