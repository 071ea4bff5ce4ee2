package com.google.android.gms.auth.api;

import android.app.ActivityThread;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google's auth API: reads the sign-in screen's result and keeps its account as the
 * last signed-in one.
 */
public class Auth {
	
	public static final SignInApi GoogleSignInApi = new SignInApi();
	
	public static class SignInApi {
		
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount)data.getSerializableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
			// A missing account always counts as cancelled here, whereas Play services reads the
			// status that the intent carries.
			if(account == null){
				return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
			}
			GoogleSignIn.keepAccount(ActivityThread.currentApplication(), account);
			return new GoogleSignInResult(account, new Status(GoogleSignInStatusCodes.SUCCESS));
		}
	}
	
}
