// Stand-in for Play services' OnCompleteListener: hears a Task finish, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
