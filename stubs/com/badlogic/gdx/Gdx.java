// Stands in for the old libGDX engine (0.9.x API): the static access points the backend sets.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GLCommon;

public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Audio audio;
	public static Input input;
	public static Files files;
	public static GLCommon gl;
}
