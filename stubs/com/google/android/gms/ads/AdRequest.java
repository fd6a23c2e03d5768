// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is served by no registry here): a
// request that holds its test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	
	static final int ERROR_CODE_INVALID_REQUEST = 1;
	
	final List<String> testDevices;
	
	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}
	
	public static final class Builder {
		
		final List<String> testDevices = new ArrayList<String>();
		
		public Builder addTestDevice(String device) {
			testDevices.add(device);
			return this;
		}
		
		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(testDevices));
		}
	}
}
