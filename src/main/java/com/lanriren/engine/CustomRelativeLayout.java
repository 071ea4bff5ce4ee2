package com.lanriren.engine;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The game's root layout, which holds the GL view.
 */
public class CustomRelativeLayout extends RelativeLayout {
	
	/**
	 * Built in code only; there is no constructor for XML inflation.
	 */
	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
}
