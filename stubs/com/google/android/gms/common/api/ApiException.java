// Stand-in for Play services' ApiException: a failed call, carrying its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(Status status) {
		super(status.toString());
	}
}
