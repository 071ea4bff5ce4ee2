package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's player account, which sends nothing.
 */
public class TDGAAccount {
	
	private final String m_accountId;
	
	private TDGAAccount(String accountId) {
		m_accountId = accountId;
	}
	
	public static TDGAAccount setAccount(String accountId) {
		return new TDGAAccount(accountId);
	}
	
}
