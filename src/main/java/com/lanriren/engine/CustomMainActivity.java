package com.lanriren.engine;

import android.os.Bundle;

/**
 * The launcher activity: builds the game layout and starts the engine, sign-in and billing.
 */
public class CustomMainActivity extends MainActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set as the content view before postCreate, sign-in and billing start.
		super.onCreate(savedInstanceState);
		m_gameLayout = new CustomRelativeLayout(this);
		setContentView(m_gameLayout);
		postCreate();
		setupGoogleSigninClient();
		startIAB();
	}
	
}
