/*
 * Manages banner ads for a Lime app, keyed by ad unit id, and is driven from Haxe through its
 * static methods. The static fields hold the shared state: the map of banners, the overlay layout
 * every banner sits in, and the Haxe object that receives events. The Haxe side calls
 * set_haxe_object, then create_ad, load_ad and the position, size and visibility accessors, and
 * finally remove_ad. An instance must have been constructed and onCreate run before create_ad,
 * since these set up the map and the overlay. Ad events reach Haxe on the UI thread through
 * callHaxe.
 */
package vile.ads;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.haxe.extension.Extension;
import org.haxe.lime.HaxeObject;

public class VileAds extends Extension {
	
	/**
	 * Receives every event that callHaxe forwards, and must be set before any banner fires one.
	 */
	static HaxeObject haxeObject;
	/**
	 * Full-window overlay created in onCreate that holds every banner.
	 */
	static RelativeLayout adLayout;
	/**
	 * Holds at most one AdView per ad unit id, because create_ad skips ids that are already
	 * present.
	 */
	static HashMap<String, AdView> adViews;
	static boolean debug = false;
	
	/**
	 * Each construction replaces the static map with an empty one.
	 */
	public VileAds() {
		super();
		adViews = new HashMap<String, AdView>();
	}
	
	@Override
	public void onResume() {
		for (AdView adView : adViews.values()) {
			adView.resume();
		}
	}
	
	@Override
	public void onPause() {
		for (AdView adView : adViews.values()) {
			adView.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		for (AdView adView : adViews.values()) {
			adView.destroy();
		}
	}
	
	@Override
	public void onCreate(Bundle state) {
		
		// The overlay is added to the decor view at MATCH_PARENT, so banner positions are relative
		// to the whole window.
		FrameLayout view = (FrameLayout) mainActivity.getWindow().getDecorView();
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		adLayout = new RelativeLayout(mainContext);
		view.addView(adLayout, adParams);
		
	}
	
	public static void set_debug(boolean inDebug) {
		debug = inDebug;
	}
	
	public static void set_haxe_object(HaxeObject inHaxeObject) {
		haxeObject = inHaxeObject;
	}
	
	/**
	 * Gives 32 uppercase hex characters, or an empty string if md5 fails.
	 */
	public static String get_device_id() {
		String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return md5(androidId).toUpperCase();
	}
	
	/**
	 * The map entry exists at once, but the view is attached later on the UI thread. Pivot 0,0
	 * makes the scaling in set_ad_width and set_ad_height grow from the top-left corner, so setX
	 * and setY keep marking that corner.
	 */
	public static void create_ad(final String adUnitId) {
		if (!adViews.containsKey(adUnitId)) {
			final AdView adView = new AdView(mainContext);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adUnitId);
			adView.setPivotX(0);
			adView.setPivotY(0);
			adViews.put(adUnitId, adView);
			Extension.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adLayout.addView(adView);
				};
			});
			adView.setAdListener(new CustomAdListener(adUnitId));
		}
	}
	
	/**
	 * Does nothing for an unknown id. Each device string is added as a test device before the
	 * request is built and loaded on the UI thread.
	 */
	public static void load_ad(String adUnitId, String[] devices) {
		final AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			for (String device : devices) {
				adRequestBuilder.addTestDevice(device);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView.loadAd(adRequestBuilder.build());
				};
			});
		}
	}
	
	/**
	 * Does nothing for an unknown id. Once the id is removed, create_ad can make a new banner with
	 * it.
	 */
	public static void remove_ad(final String adUnitId) {
		final AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			// As in create_ad, the view hierarchy is touched on the UI thread, while the map entry
			// goes at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adLayout.removeView(adView);
					adView.destroy();
				};
			});
			adViews.remove(adUnitId);
		}
	}
	
	/**
	 * Each setter returns the requested value even when the id is unknown, while each getter
	 * returns 0 or false for unknown ids.
	 */
	public static float set_ad_x(final String adUnitId, final float x) {
		AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			adView.setX(x);
		}
		return x;
	}
	
	public static float get_ad_x(final String adUnitId) {
		AdView adView = adViews.get(adUnitId);
		return adView != null ? adView.getX() : 0;
	}
	
	public static float set_ad_y(final String adUnitId, final float y) {
		AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			adView.setY(y);
		}
		return y;
	}
	
	public static float get_ad_y(final String adUnitId) {
		AdView adView = adViews.get(adUnitId);
		return adView != null ? adView.getY() : 0;
	}
	
	public static float set_ad_width(final String adUnitId, final float width) {
		AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			// Size is set by scaling, not layout, against the ad size, which is known before the
			// banner is measured. For example, a 320 px banner given 640 gets a scale of 2.
			adView.setScaleX(width / adView.getAdSize().getWidthInPixels(mainContext));
		}
		return width;
	}
	
	/**
	 * Uses the measured width, so it returns 0 until layout has run. For example, a measured 320
	 * at scale 2 returns 640.
	 */
	public static float get_ad_width(final String adUnitId) {
		AdView adView = adViews.get(adUnitId);
		return adView != null ? adView.getWidth() * adView.getScaleX() : 0;
	}
	
	public static float set_ad_height(final String adUnitId, final float height) {
		AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			// For example, a 50 px banner given 100 gets a scale of 2.
			adView.setScaleY(height / adView.getAdSize().getHeightInPixels(mainContext));
		}
		return height;
	}
	
	public static float get_ad_height(final String adUnitId) {
		AdView adView = adViews.get(adUnitId);
		return adView != null ? adView.getHeight() * adView.getScaleY() : 0;
	}
	
	public static boolean set_ad_visible(final String adUnitId, final boolean visible) {
		AdView adView = adViews.get(adUnitId);
		if (adView != null) {
			// INVISIBLE keeps the banner laid out and in the map.
			adView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		return visible;
	}
	
	public static boolean get_ad_visible(final String adUnitId) {
		AdView adView = adViews.get(adUnitId);
		return adView != null && adView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Each byte is masked with 0xFF to a value from 0 to 255 and printed as two lowercase hex
	 * digits, so the 16 digest bytes give 32 characters.
	 */
	static String md5(String text) {
		String hashtext = "";
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hexString.append(String.format("%02x", 0xFF & digest[i]));
			hashtext = hexString.toString();
		}
		catch (java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashtext;
	}
	
	/**
	 * Posting to the UI thread means Haxe always receives events on one thread, whichever thread
	 * the listener ran on.
	 */
	static void callHaxe(final String method, final Object... args) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				haxeObject.call(method, args);
			};
		});
	}
	
	static void runOnUiThread(Runnable runnable) {
		mainActivity.runOnUiThread(runnable);
	}
	
	/**
	 * Logs only when set_debug has turned debug on.
	 */
	static void trace(String s) {
		if (debug) {
			Log.i("VileAds", "hx: " + s);
		}
	}
}
