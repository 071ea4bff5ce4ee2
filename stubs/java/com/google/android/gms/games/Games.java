package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google Play games services: the leaderboards of the signed-in account.
 */
public class Games {
	
	/**
	 * Ignores the account, unlike Play Games.
	 */
	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(activity);
	}
	
}
