// Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is served by no registry here):
// banner events, doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	
	public void onAdLoaded() {}
	
	public void onAdFailedToLoad(int errorCode) {}
	
	public void onAdOpened() {}
	
	public void onAdClosed() {}
	
	public void onAdLeftApplication() {}
}
