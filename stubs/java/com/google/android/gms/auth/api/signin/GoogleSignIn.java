package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google sign-in: the last account that signed in is kept in the app's shared
 * preferences, as the real service keeps it on the device.
 */
public class GoogleSignIn {
	
	private static final String PREFS_NAME = "googleSignIn";
	private static final String KEY_EMAIL = "email";
	
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}
	
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(!prefs.contains(KEY_EMAIL)){
			return null;
		}
		return new GoogleSignInAccount(prefs.getString(KEY_EMAIL, ""));
	}
	
	public static void keepAccount(Context context, GoogleSignInAccount account) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_EMAIL, account.getEmail()).apply();
	}
	
}
