package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the result of the sign-in screen: the account on success, else a failed status.
 */
public class GoogleSignInResult {
	
	private final GoogleSignInAccount m_account;
	private final Status m_status;
	
	public GoogleSignInResult(GoogleSignInAccount account, Status status) {
		m_account = account;
		m_status = status;
	}
	
	public boolean isSuccess() {
		return m_status.getStatusCode() == GoogleSignInStatusCodes.SUCCESS;
	}
	
	public GoogleSignInAccount getSignInAccount() {
		return m_account;
	}
	
	public Status getStatus() {
		return m_status;
	}
	
}
