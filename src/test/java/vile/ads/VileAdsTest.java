/*
 * Tests the ad extension against a launched MainActivity: the device id, creating, loading,
 * clicking, sizing, moving, hiding and removing banners, and how activity lifecycle events reach
 * them. Each test starts from a fresh setup in launch, with a RecordingHaxeObject receiving the
 * events, and reads the extension's static adLayout and adViews directly. Tests call idle() before
 * asserting, so work queued on the main looper has run by then.
 */
package vile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.belnerex.vileminion.MainActivity;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.haxe.lime.RecordingHaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VileAdsTest {
	
	RecordingHaxeObject haxe = new RecordingHaxeObject();
	ActivityController<MainActivity> controller;
	
	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		VileAds.set_haxe_object(haxe);
		VileAds.set_debug(true);
	}
	
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * Creates, loads and idles a banner, then returns the AdView the extension keeps under that
	 * id.
	 */
	static AdView loadedBanner(String adUnitId) {
		VileAds.create_ad(adUnitId);
		VileAds.load_ad(adUnitId, new String[0]);
		idle();
		return VileAds.adViews.get(adUnitId);
	}
	
	@Test
	public void deviceIdIsTheUpperCaseMd5OfTheAndroidId() {
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertEquals("4032AF8D61035123906E58E067140CC5", VileAds.get_device_id());
	}
	
	@Test
	public void aRepeatedIdMakesNoSecondBanner() {
		VileAds.create_ad("banner");
		VileAds.create_ad("banner");
		idle();
		// Creating the same id twice leaves one child in the layout, and the AdView kept under the
		// id is that child.
		assertEquals(1, VileAds.adLayout.getChildCount());
		assertSame(VileAds.adLayout, VileAds.adViews.get("banner").getParent());
	}
	
	@Test
	public void loadAdReportsLoadedOrFailed() {
		VileAds.create_ad("banner");
		VileAds.create_ad("");
		VileAds.load_ad("banner", new String[] {"4032AF8D61035123906E58E067140CC5", "EMULATOR"});
		VileAds.load_ad("", new String[0]);
		VileAds.load_ad("unknown", new String[0]);
		idle();
		// Only two events are expected: the banner loads, the empty id reports a failure with
		// argument 1, and an id that was never created reports nothing.
		assertEquals(Arrays.asList("onAdLoaded[banner]", "onAdFailedToLoad[, 1]"), haxe.calls);
	}
	
	@Test
	public void aClickThenResumeOpensLeavesAndCloses() {
		AdView banner = loadedBanner("banner");
		haxe.calls.clear();
		banner.performClick();
		// A click followed by pause and resume must give opened, left-application and closed, in
		// that order.
		controller.pause().resume();
		idle();
		assertEquals(Arrays.asList("onAdOpened[banner]", "onAdLeftApplication[banner]", "onAdClosed[banner]"), haxe.calls);
	}
	
	@Test
	public void positionSizeAndVisibilityReadBack() {
		VileAds.create_ad("banner");
		VileAds.set_ad_width("banner", 640);
		VileAds.set_ad_height("banner", 100);
		loadedBanner("banner");
		assertEquals(640, VileAds.get_ad_width("banner"), 0.001);
		assertEquals(100, VileAds.get_ad_height("banner"), 0.001);
		float width = VileAds.get_ad_width("banner");
		assertTrue(width > 0);
		// set_ad_width returns the width it set, here double the loaded banner's width.
		assertEquals(2 * width, VileAds.set_ad_width("banner", 2 * width), 0.001);
		assertEquals(2 * width, VileAds.get_ad_width("banner"), 0.001);
		VileAds.set_ad_height("banner", 25);
		assertEquals(25, VileAds.get_ad_height("banner"), 0.001);
		VileAds.set_ad_x("banner", 10);
		VileAds.set_ad_y("banner", 20);
		assertEquals(10, VileAds.get_ad_x("banner"), 0.001);
		assertEquals(20, VileAds.get_ad_y("banner"), 0.001);
		assertTrue(VileAds.get_ad_visible("banner"));
		VileAds.set_ad_visible("banner", false);
		assertFalse(VileAds.get_ad_visible("banner"));
		
		// An unknown id must be ignored by the setters and by remove_ad, and must read back as 0
		// or false.
		VileAds.set_ad_x("unknown", 10);
		assertEquals(0, VileAds.get_ad_x("unknown"), 0);
		assertEquals(0, VileAds.get_ad_width("unknown"), 0);
		assertFalse(VileAds.get_ad_visible("unknown"));
		VileAds.remove_ad("unknown");
		assertEquals(1, VileAds.adLayout.getChildCount());
	}
	
	@Test
	public void removeAdTakesTheBannerOut() throws Exception {
		AdView banner = loadedBanner("banner");
		// remove_ad is called from another thread and the main looper is idled afterwards, so this
		// covers a removal asked for off the main thread.
		Executors.newSingleThreadExecutor().submit(() -> VileAds.remove_ad("banner")).get();
		idle();
		assertNull(banner.getParent());
		assertFalse(VileAds.adViews.containsKey("banner"));
	}
	
	@Test
	public void theActivitysLifecycleReachesEveryBanner() {
		AdView first = loadedBanner("first");
		AdView second = loadedBanner("second");
		first.performClick();
		second.performClick();
		haxe.calls.clear();
		controller.pause().resume();
		idle();
		assertEquals(2, haxe.calls.size());
		assertTrue(haxe.calls.containsAll(Arrays.asList("onAdClosed[first]", "onAdClosed[second]")));
		// After destroy, clicks on either banner must add no calls.
		controller.pause().stop().destroy();
		first.performClick();
		second.performClick();
		idle();
		assertEquals(2, haxe.calls.size());
	}
}
