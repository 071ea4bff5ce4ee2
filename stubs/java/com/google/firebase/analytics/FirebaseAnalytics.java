package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics: one instance for the app, which sends nothing.
 */
public class FirebaseAnalytics {
	
	private static FirebaseAnalytics s_instance = null;
	
	private FirebaseAnalytics() {
	}
	
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if(s_instance == null){
			s_instance = new FirebaseAnalytics();
		}
		return s_instance;
	}
	
}
