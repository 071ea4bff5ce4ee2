/*
 * Drives the app's Google sign-in through the stubbed Play services, with the test acting as the
 * host's sign-in screen by answering the activity's pending request. Each test launches
 * CustomMainActivity and calls startGoogleSignInIntent. signInScreenAnswers then checks that the
 * sign-in request was started and feeds back a result. The assertions read what followed: the next
 * activity started for a result, the scores kept in the leaderboards preferences, and whether a
 * silent sign-in finds a kept account.
 */
package com.lanriren.engine;

import static com.lanriren.engine.EngineTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	
	@Test
	public void signingInShowsTheLeaderboard() {
		CustomMainActivity activity = launch(CustomMainActivity.class).get();
		assertFalse(activity.isGoogleSignedIn());
		
		// After this call the sign-in screen must be the next activity started for a result, which
		// signInScreenAnswers checks.
		activity.startGoogleSignInIntent(true, -1);
		signInScreenAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, new GoogleSignInAccount("player@example.com")));
		
		assertEquals(MainActivity.RC_LEADERBOARD_UI, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertTrue(activity.isGoogleSignedIn());
	}
	
	@Test
	public void signingInSubmitsTheScoreUnlessThePlayerBacksOut() {
		CustomMainActivity activity = launch(CustomMainActivity.class).get();
		SharedPreferences boards = activity.getSharedPreferences(LeaderboardsClient.PREFS_NAME, Context.MODE_PRIVATE);
		
		activity.startGoogleSignInIntent(false, 1200);
		// A cancel carries no account, so the stub Auth keeps none and no score is recorded.
		signInScreenAnswers(activity, Activity.RESULT_CANCELED, null);
		assertTrue(boards.getAll().isEmpty());
		// With nothing kept, the silent sign-in fails and the player stays signed out.
		activity.googleSignInSilently();
		assertFalse(activity.isGoogleSignedIn());
		
		activity.startGoogleSignInIntent(false, 1200);
		signInScreenAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, new GoogleSignInAccount("player@example.com")));
		// The score given to startGoogleSignInIntent is recorded only after a successful sign-in,
		// and with false no leaderboard screen follows.
		assertEquals(1200, boards.getLong(activity.getLeaderboardID(), -1));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The stub's silent sign-in reads the account kept by the OK result, so the player now
		// counts as signed in.
		activity.googleSignInSilently();
		assertTrue(activity.isGoogleSignedIn());
	}
	
	/** The sign-in screen, which is the host's, was started and answers. */
	private static void signInScreenAnswers(Activity activity, int resultCode, Intent data) {
		// Taking the next started activity consumes it, so a later getNextStartedActivityForResult
		// sees only what was started after it.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.RC_SIGN_IN, signIn.requestCode);
		// receiveResult matches signIn.intent to its request code and passes the result to the
		// activity's onActivityResult.
		shadowOf(activity).receiveResult(signIn.intent, resultCode, data);
	}
	
}
