// Stand-in for the games service (leaderboards, achievements and the achievements overlay) that the
// store build reports to; its host is not on this machine. It keeps the last score per leaderboard,
// the progress per achievement and whether the overlay was asked for, readable by tests.
package com.draviria.stub.games;

import java.util.HashMap;
import java.util.Map;

public class GamesService {
	private static final Map<String, Long> scores = new HashMap<String, Long>();
	private static final Map<String, Float> progress = new HashMap<String, Float>();
	private static boolean overlayShown;

	public static synchronized void submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public static synchronized void updateProgress(String achievementId, float percentComplete) {
		progress.put(achievementId, percentComplete);
	}

	public static synchronized void showAchievementsOverlay() {
		overlayShown = true;
	}

	public static synchronized Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}

	public static synchronized Float getProgress(String achievementId) {
		return progress.get(achievementId);
	}

	public static synchronized boolean isOverlayShown() {
		return overlayShown;
	}

	/** Test hook: forgets everything kept so far. */
	public static synchronized void reset() {
		scores.clear();
		progress.clear();
		overlayShown = false;
	}
}
