/*
 * Stand-in for Play services' Task (a push-service stand-in, see README): a task that is already
 * done when it is handed out; listeners hear of it on the main thread, as with the real one.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

	private final T m_result;
	private final Exception m_exception;

	public Task(T result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}

	public boolean isSuccessful() {
		return m_exception == null;
	}

	public T getResult() {
		return m_result;
	}

	public Exception getException() {
		return m_exception;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
