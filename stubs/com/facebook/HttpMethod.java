// Stand-in for the Facebook Android SDK's HttpMethod (the SDK is served by no registry here).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
