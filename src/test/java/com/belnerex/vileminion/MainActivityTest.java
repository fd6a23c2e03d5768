/*
 * Launches MainActivity under Robolectric and checks that the launch sets up the extensions'
 * shared state, and that activity results and lifecycle events reach the Haxe side. One
 * RecordingHaxeObject is given to both the ad and the Facebook extension, so its call list holds
 * the events of both, in the order they arrived.
 */
package com.belnerex.vileminion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.haxe.extension.Extension;
import org.haxe.lime.RecordingHaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import vile.ads.VileAds;
import vile.facebook.VileFacebook;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	@Test
	public void launchCreatesEveryExtensionAndHandsOnTheLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertSame(activity, Extension.mainActivity);
		assertSame(activity, Extension.mainContext);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The last child of the decor view is taken as the ad layout; the check below proves only
		// that it is a RelativeLayout.
		ViewGroup adLayout = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(adLayout instanceof RelativeLayout);
		assertNotNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		
		RecordingHaxeObject haxe = new RecordingHaxeObject();
		VileAds.set_haxe_object(haxe);
		VileFacebook.set_haxe_object(haxe);
		VileAds.create_ad("banner");
		VileAds.load_ad("banner", new String[0]);
		VileFacebook.open_session(null);
		// The login intent is taken now so that its result can be handed back later, while the
		// activity is stopped, before the restart.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(Looper.getMainLooper()).idle();
		adLayout.getChildAt(0).performClick();
		controller.pause().stop();
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		// Calls made before the restart are cleared, so the assertion sees only what the resume
		// delivered: the banner closed after its click, and the session opened by the login
		// result.
		haxe.calls.clear();
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onAdClosed[banner]", "onSessionStateChange[OPENED, null]"), haxe.calls);
		
		controller.pause().stop().destroy();
		// After destroy, a click on the banner must add nothing to the two calls already recorded.
		adLayout.getChildAt(0).performClick();
		assertEquals(2, haxe.calls.size());
	}
}
