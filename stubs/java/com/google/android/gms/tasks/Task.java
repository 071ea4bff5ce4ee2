package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task: a task that has already finished, with a result or an
 * exception, and calls each listener as it is added.
 */
public class Task<TResult> {
	
	private final TResult m_result;
	private final Exception m_exception;
	
	private Task(TResult result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}
	
	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(result, null);
	}
	
	public static <TResult> Task<TResult> forException(Exception exception) {
		return new Task<TResult>(null, exception);
	}
	
	public boolean isSuccessful() {
		return m_exception == null;
	}
	
	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if(isSuccessful()){
			listener.onSuccess(m_result);
		}
		return this;
	}
	
	/**
	 * Calls listener inline, activity ignored; Play services posts it.
	 */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
	
}
