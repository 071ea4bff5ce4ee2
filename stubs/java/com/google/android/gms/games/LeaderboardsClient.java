package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play games' leaderboards: a submitted score is recorded on its board in the
 * app's shared preferences "leaderboards", keyed by the leaderboard id; the board's screen is the
 * host's.
 */
public class LeaderboardsClient {
	
	public static final String PREFS_NAME = "leaderboards";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
	
	private final Activity m_activity;
	
	LeaderboardsClient(Activity activity) {
		m_activity = activity;
	}
	
	public void submitScore(String leaderboardId, long score) {
		// Overwrites any earlier score; Play Games keeps the player's best.
		m_activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(leaderboardId, score).apply();
	}
	
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
	}
	
}
