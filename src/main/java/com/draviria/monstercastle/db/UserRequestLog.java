/*
 * Read-only holder of a duration (default 0) and a flag for sending diff data to the server
 * (default false).
 */
package com.draviria.monstercastle.db;

public class UserRequestLog {

	private int duration = 0;
	private boolean sendDiffDataToServer = false ;

	public int getDuration() {
		return duration;
	}
	
	public boolean sendDiffDataToServer() {
		return sendDiffDataToServer;
	}
}
