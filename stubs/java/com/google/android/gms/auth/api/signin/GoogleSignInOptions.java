package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: what the sign-in asks for.
 */
public class GoogleSignInOptions {
	
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false);
	
	/**
	 * Only the email flag is kept here, while the real options also carry scopes and more.
	 */
	private final boolean m_requestEmail;
	
	private GoogleSignInOptions(boolean requestEmail) {
		m_requestEmail = requestEmail;
	}
	
	public static class Builder {
		
		private boolean m_requestEmail;
		
		public Builder(GoogleSignInOptions options) {
			m_requestEmail = options.m_requestEmail;
		}
		
		public Builder requestEmail() {
			m_requestEmail = true;
			return this;
		}
		
		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(m_requestEmail);
		}
	}
	
}
