package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in's client: the intent of the sign-in screen, which is the host's, and
 * a silent sign-in with the kept account.
 */
public class GoogleSignInClient {
	
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	
	private final Activity m_activity;
	
	/**
	 * Options are ignored; Play services' client uses them.
	 */
	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		m_activity = activity;
	}
	
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}
	
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(account == null){
			return Task.forException(new Exception(GoogleSignInStatusCodes.getStatusCodeString(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
		}
		return Task.forResult(account);
	}
	
}
