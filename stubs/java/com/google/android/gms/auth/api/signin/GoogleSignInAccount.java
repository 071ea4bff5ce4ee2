package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Stand-in for a Google account that signed in. The sign-in screen, which is the host's, hands it
 * back in its result intent under EXTRA_ACCOUNT.
 */
public class GoogleSignInAccount implements Serializable {
	
	public static final String EXTRA_ACCOUNT = "googleSignInAccount";
	
	private final String m_email;
	
	public GoogleSignInAccount(String email) {
		m_email = email;
	}
	
	public String getEmail() {
		return m_email;
	}
	
}
