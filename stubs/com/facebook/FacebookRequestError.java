// Stand-in for the Facebook Android SDK's FacebookRequestError (the SDK is served by no registry
// here): the error of a Graph request.
package com.facebook;

public final class FacebookRequestError {
	
	final int errorCode;
	final String errorMessage;
	
	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
