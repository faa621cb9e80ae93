/*
 * Checks which log calls pass the level filter. It switches Config to desktop mode, where Log
 * prints to System.out, and captures that stream.
 */
package com.draviria.Log;

import static org.junit.Assert.assertEquals;

import com.draviria.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The level filter, seen through the console form the DESKTOP mode prints. */
public class LogLevelTest {

	private PrintStream out;
	private ByteArrayOutputStream printed;

	@Before
	public void captureConsole() {
		// Mode and level are global statics, so restore puts both back (ANDROID and LOG_LVL2) to
		// keep other tests unaffected.
		Config.MODE = Config.RunningMode.DESKTOP;
		out = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(out);
		Config.MODE = Config.RunningMode.ANDROID;
		Log.setLogLevel(LOG_LEVEL.LOG_LVL2);
	}

	private String logAll() {
		printed.reset();
		Log.v("t", "v");
		Log.d("t", "d");
		Log.i("t", "i");
		Log.w("t", "w");
		Log.e("t", "e");
		// Carriage returns are removed so the expected text also matches Windows line endings.
		return printed.toString().replace("\r", "");
	}

	@Test
	public void levelTwoDropsDebugAndVerbose() {
		Log.setLogLevel(LOG_LEVEL.LOG_LVL2);
		assertEquals("I/t : i\nW/t : w\nE/t : e\n", logAll());
	}
}
