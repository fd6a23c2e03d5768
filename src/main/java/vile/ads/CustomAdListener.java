/*
 * Forwards each banner ad event to Haxe through VileAds.callHaxe, tagged with the ad unit id so
 * the Haxe side can tell banners apart.
 */
package vile.ads;

import com.google.android.gms.ads.AdListener;

class CustomAdListener extends AdListener {
	
	String adUnitId;
	
	public CustomAdListener(String adUnitId) {
		super();
		this.adUnitId = adUnitId;
	}
	
	@Override
	public void onAdLoaded() {
		VileAds.callHaxe("onAdLoaded", this.adUnitId);
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Only the failure event carries an extra argument, the SDK error code as a plain int.
		VileAds.callHaxe("onAdFailedToLoad", this.adUnitId, errorCode);
	}
	
	@Override
	public void onAdOpened() {
		VileAds.callHaxe("onAdOpened", this.adUnitId);
	}
	
	@Override
	public void onAdClosed() {
		VileAds.callHaxe("onAdClosed", this.adUnitId);
	}
	
	@Override
	public void onAdLeftApplication() {
		VileAds.callHaxe("onAdLeftApplication", this.adUnitId);
	}
	
}
