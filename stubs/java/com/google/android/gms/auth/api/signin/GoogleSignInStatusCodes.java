package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's status codes and their names.
 */
public class GoogleSignInStatusCodes {
	
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SIGN_IN_CANCELLED = 12501;
	
	public static String getStatusCodeString(int statusCode) {
		switch(statusCode){
		case SUCCESS:
			return "SUCCESS";
		case SIGN_IN_REQUIRED:
			return "SIGN_IN_REQUIRED";
		case SIGN_IN_CANCELLED:
			return "SIGN_IN_CANCELLED";
		// Codes that Play services names, such as SIGN_IN_FAILED, end up here in this stub.
		default:
			return "unknown status code: " + statusCode;
		}
	}
	
}
