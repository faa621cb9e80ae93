// Stands in for the old libGDX engine (0.9.x API): a tagged logger that writes through Gdx.app.
package com.badlogic.gdx.utils;

import com.badlogic.gdx.Gdx;

public class Logger {
	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int DEBUG = 3;

	private final String tag;
	private int level;

	public Logger (String tag) {
		this(tag, ERROR);
	}

	public Logger (String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	public void debug (String message) {
		// Drops the message while Gdx.app is null; the libGDX Logger calls Gdx.app with no such
		// check.
		if (level >= DEBUG && Gdx.app != null) Gdx.app.debug(tag, message);
	}

	public void info (String message) {
		if (level >= INFO && Gdx.app != null) Gdx.app.log(tag, message);
	}

	public void error (String message) {
		if (level >= ERROR && Gdx.app != null) Gdx.app.error(tag, message);
	}

	public void error (String message, Throwable exception) {
		if (level >= ERROR && Gdx.app != null) Gdx.app.error(tag, message, exception);
	}

	public void setLevel (int level) {
		this.level = level;
	}

	public int getLevel () {
		return level;
	}
}
