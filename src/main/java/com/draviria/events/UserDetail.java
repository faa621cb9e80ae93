package com.draviria.events;

/**
 * The player's details as the server sends them with the user data (json-io typed); the game
 * only carries them into its Facebook events, where they are sent as they came.
 */
public class UserDetail {
}
