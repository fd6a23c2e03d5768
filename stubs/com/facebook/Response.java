// Stand-in for the Facebook Android SDK's Response (the SDK is served by no registry here): what
// a Graph request gave back.
package com.facebook;

public class Response {
	
	final Request request;
	final String rawResponse;
	final FacebookRequestError error;
	
	Response(Request request, String rawResponse, FacebookRequestError error) {
		this.request = request;
		this.rawResponse = rawResponse;
		this.error = error;
	}
	
	public Request getRequest() {
		return request;
	}
	
	public String getRawResponse() {
		return rawResponse;
	}
	
	public FacebookRequestError getError() {
		return error;
	}
}
