/*
 * Stand-in for Play services' OnCompleteListener (a push-service stand-in, see README).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
