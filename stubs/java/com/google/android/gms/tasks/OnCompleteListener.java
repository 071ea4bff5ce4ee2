package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' completion listener of a Task.
 */
public interface OnCompleteListener<TResult> {
	
	void onComplete(Task<TResult> task);
	
}
