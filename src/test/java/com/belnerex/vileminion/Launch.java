package com.belnerex.vileminion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.haxe.lime.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import vile.ads.VileAds;
import vile.facebook.VileFacebook;
import vile.speech.VileSpeech;

/**
 * The start: launches MainActivity under Robolectric as the host would, and makes a few of the
 * game's calls. Run it with "mvn -q test -Dtest=Launch"; the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	
	@Test
	public void launch() {
		// setup() takes the activity through create, start and resume, as a launch by the system
		// would.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("Started " + controller.get().getLocalClassName());
		// Each extension is given a plain HaxeObject; what reaches them is read back from the
		// "HaxeObject" log tag at the end.
		VileAds.set_haxe_object(new HaxeObject());
		VileFacebook.set_haxe_object(new HaxeObject());
		VileSpeech.set_haxe_object(new HaxeObject());
		
		// A device always has an ANDROID_ID; Robolectric's has none until one is set.
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e4a2b9c3f7e80");
		String deviceId = VileAds.get_device_id();
		System.out.println("get_device_id() = " + deviceId);
		VileAds.create_ad("banner");
		VileAds.load_ad("banner", new String[] {deviceId});
		VileFacebook.open_session("public_profile");
		System.out.println("start_recording() = " + VileSpeech.start_recording());
		// Runs what the calls above posted to the main looper, so the reads below see the loaded
		// ad and the started login.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("get_ad_width(...) = " + VileAds.get_ad_width("banner"));
		System.out.println("get_session_state() = " + VileFacebook.get_session_state());
		// peek leaves the started login intent in place.
		System.out.println("Login screen: " + shadowOf(controller.get()).peekNextStartedActivityForResult().intent);
		
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HaxeObject")) {
			System.out.println("Haxe received " + item.msg);
		}
		controller.pause().stop().destroy();
		System.out.println("Finished");
	}
}
