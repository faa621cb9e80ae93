/*
 * Three states; NetworkMonitor treats every value except NO_ERROR as blocked.
 */
package com.draviria.backend;

/**
 * Why play is blocked: no error, the network could not be reached, or the game server answered
 * with something the client cannot use.
 */
public enum ConnectionErrorType {
	NO_ERROR, NETWORK, SERVER_IMPROPER_RESPONSE
}
