// Stands in for the old libGDX engine (0.9.x API): touch and key input (Gdx.input), y down as on a screen.
package com.badlogic.gdx;

public interface Input {
	public static class Buttons {
		public static final int LEFT = 0;
		public static final int RIGHT = 1;
		public static final int MIDDLE = 2;
	}

	/** Key codes, the same numbers as Android's KeyEvent codes (ESCAPE as the old engine numbers it). */
	public static class Keys {
		public static final int ANY_KEY = -1;
		public static final int NUM_0 = 7, NUM_1 = 8, NUM_2 = 9, NUM_3 = 10, NUM_4 = 11, NUM_5 = 12, NUM_6 = 13, NUM_7 = 14,
			NUM_8 = 15, NUM_9 = 16;
		public static final int A = 29, B = 30, C = 31, D = 32, E = 33, F = 34, G = 35, H = 36, I = 37, J = 38, K = 39, L = 40,
			M = 41, N = 42, O = 43, P = 44, Q = 45, R = 46, S = 47, T = 48, U = 49, V = 50, W = 51, X = 52, Y = 53, Z = 54;
		public static final int HOME = 3;
		public static final int BACK = 4;
		public static final int CALL = 5;
		public static final int ENDCALL = 6;
		public static final int STAR = 17;
		public static final int POUND = 18;
		public static final int DPAD_UP = 19, UP = 19;
		public static final int DPAD_DOWN = 20, DOWN = 20;
		public static final int DPAD_LEFT = 21, LEFT = 21;
		public static final int DPAD_RIGHT = 22, RIGHT = 22;
		public static final int DPAD_CENTER = 23, CENTER = 23;
		public static final int VOLUME_UP = 24;
		public static final int VOLUME_DOWN = 25;
		public static final int POWER = 26;
		public static final int CAMERA = 27;
		public static final int CLEAR = 28;
		public static final int COMMA = 55;
		public static final int PERIOD = 56;
		public static final int ALT_LEFT = 57, ALT_RIGHT = 58;
		public static final int SHIFT_LEFT = 59, SHIFT_RIGHT = 60;
		public static final int TAB = 61;
		public static final int SPACE = 62;
		public static final int SYM = 63;
		public static final int EXPLORER = 64;
		public static final int ENVELOPE = 65;
		public static final int ENTER = 66;
		public static final int DEL = 67, BACKSPACE = 67;
		public static final int GRAVE = 68;
		public static final int MINUS = 69;
		public static final int EQUALS = 70;
		public static final int LEFT_BRACKET = 71, RIGHT_BRACKET = 72;
		public static final int BACKSLASH = 73;
		public static final int SEMICOLON = 74;
		public static final int APOSTROPHE = 75;
		public static final int SLASH = 76;
		public static final int AT = 77;
		public static final int NUM = 78;
		public static final int HEADSETHOOK = 79;
		public static final int FOCUS = 80;
		public static final int PLUS = 81;
		public static final int MENU = 82;
		public static final int NOTIFICATION = 83;
		public static final int SEARCH = 84;
		public static final int MEDIA_PLAY_PAUSE = 85, MEDIA_STOP = 86, MEDIA_NEXT = 87, MEDIA_PREVIOUS = 88;
		public static final int MUTE = 91;
		public static final int PAGE_UP = 92, PAGE_DOWN = 93;
		public static final int FORWARD_DEL = 112;
		public static final int CONTROL_LEFT = 129, CONTROL_RIGHT = 130;
		public static final int ESCAPE = 131;
		public static final int END = 132;
		public static final int INSERT = 133;
		public static final int F1 = 244, F2 = 245, F3 = 246, F4 = 247, F5 = 248, F6 = 249, F7 = 250, F8 = 251, F9 = 252,
			F10 = 253, F11 = 254, F12 = 255;
	}

	public int getX ();

	public int getX (int pointer);

	public int getY ();

	public int getY (int pointer);

	public boolean isTouched ();

	public boolean justTouched ();

	public boolean isTouched (int pointer);

	public boolean isKeyPressed (int key);

	public long getCurrentEventTime ();

	public void setCatchBackKey (boolean catchBack);

	public boolean isCatchBackKey ();

	public void setCatchMenuKey (boolean catchMenu);

	public void setInputProcessor (InputProcessor processor);

	public InputProcessor getInputProcessor ();

}
