/*
 * Tests the Facebook extension against a launched MainActivity and the stub SDK: the key hash,
 * login through the stub login screen, permission requests, Graph requests against a local HTTP
 * server, the share dialog and the report on resume. launch clears the SDK's static active session
 * by reflection before each test, so a session from an earlier test cannot carry over. answerLogin
 * drives each login: it runs the started LoginActivity, clicks one of its buttons and feeds the
 * result back to MainActivity.
 */
package vile.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import com.belnerex.vileminion.MainActivity;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.haxe.lime.RecordingHaxeObject;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VileFacebookTest {
	
	RecordingHaxeObject haxe = new RecordingHaxeObject();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	HttpServer graph;
	final List<String> requests = new ArrayList<String>();
	
	@Before
	public void launch() throws Exception {
		java.lang.reflect.Field active = Session.class.getDeclaredField("activeSession");
		active.setAccessible(true);
		active.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		VileFacebook.set_haxe_object(haxe);
		VileFacebook.set_debug(true);
	}
	
	@After
	public void stopGraph() {
		// graph is set only by tests that call serveGraph, so a server is stopped only when one
		// was started.
		if (graph != null) {
			graph.stop(0);
		}
	}
	
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Answers the started login screen with its button: 1 "Log in", 2 "Cancel". */
	ShadowActivity.IntentForResult answerLogin(int button) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The login screen is built from the intent MainActivity actually started, so it sees the
		// extras the extension put in.
		Activity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
		// The screen's result code and data go back to MainActivity as if the screen had returned,
		// and the looper is then idled so that posted callbacks run.
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
		return started;
	}
	
	void openSession() {
		VileFacebook.open_session("public_profile");
		answerLogin(1);
		// Clears the OPENING and OPENED reports, so a test counts only what comes after login.
		haxe.calls.clear();
	}
	
	@Test
	public void keyHashIsTheBase64Sha1OfTheSignature() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.belnerex.signed";
		info.signatures = new Signature[] {new Signature("cafebabe")};
		shadowOf(activity.getPackageManager()).installPackage(info);
		// The expected value is the Base64 SHA-1 of the installed signature, ending in a newline;
		// a package that is not installed gives null.
		assertEquals("FGXa0SbTK/eqXTuVpcfDMc3/NN8=\n", VileFacebook.get_key_hash("com.belnerex.signed"));
		assertNull(VileFacebook.get_key_hash("com.belnerex.missing"));
	}
	
	@Test
	public void openSessionLogsInThroughTheLoginScreen() {
		assertEquals("CLOSED", VileFacebook.get_session_state());
		VileFacebook.open_session("public_profile");
		answerLogin(1);
		assertEquals(Arrays.asList("onSessionStateChange[OPENING, null]", "onSessionStateChange[OPENED, null]"), haxe.calls);
		assertEquals("OPENED", VileFacebook.get_session_state());
		assertEquals("[public_profile]", VileFacebook.get_granted_permissions());
		assertEquals("[]", VileFacebook.get_declined_permissions());
		haxe.calls.clear();
		VileFacebook.close_session();
		idle();
		assertEquals("CLOSED", VileFacebook.get_session_state());
		// close_session changes the state, but no onSessionStateChange reaches Haxe.
		assertTrue(haxe.calls.isEmpty());
	}
	
	@Test
	public void aCancelledLoginFails() {
		VileFacebook.open_session(null);
		answerLogin(2);
		assertEquals("CLOSED_LOGIN_FAILED", VileFacebook.get_session_state());
		// Index 1 is the report that follows OPENING; its exception argument is a
		// FacebookException.
		assertTrue(haxe.calls.get(1).startsWith("onSessionStateChange[CLOSED_LOGIN_FAILED, com.facebook.FacebookException"));
	}
	
	@Test
	public void requestedPermissionsAreGrantedOrDeclined() {
		openSession();
		VileFacebook.request_permissions("email", false);
		assertEquals(VileFacebook.PERMISSION_REQUEST_CODE, answerLogin(1).requestCode);
		VileFacebook.request_permissions("publish_actions", true);
		answerLogin(2);
		// Granting email gives a token update and then the new lists; cancelling publish_actions
		// puts it in the declined list without a state change.
		assertEquals(Arrays.asList("onSessionStateChange[OPENED_TOKEN_UPDATED, null]",
				"onPermissionsChanged[[public_profile, email], []]",
				"onPermissionsChanged[[public_profile, email], [publish_actions]]"), haxe.calls);
	}
	
	void serveGraph() throws Exception {
		// Binding to port 0 lets the system pick a free port, which then goes into
		// facebook.graph.url, the base address the stub Request reads.
		graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		graph.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			boolean good = exchange.getRequestURI().getPath().equals("/me");
			// /me answers 200 with an id; any other path answers 404 with a Graph-style error
			// object whose message holds escaped quotes.
			byte[] body = (good ? "{\"id\":\"7\"}" : "{\"error\":{\"message\":\"Bad \\\"path\\\"\",\"code\":803}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(good ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		graph.start();
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
	}
	
	Object[] graphResponse() throws InterruptedException {
		// Polls up to 200 times, 25 ms apart (5 s in all), idling the main looper each time so
		// that the response handed back on it reaches Haxe.
		for (int i = 0; i < 200 && haxe.calls.isEmpty(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(haxe.calls.remove(0).startsWith("onGraphPathResponse["));
		return haxe.lastArguments;
	}
	
	@Test
	public void graphPathRequestsReachTheGraphApi() throws Exception {
		serveGraph();
		// Without an open session the request is refused.
		assertFalse(VileFacebook.graph_path_request("me", "{}", "GET"));
		openSession();
		
		assertTrue(VileFacebook.graph_path_request("me", "{fields => id}", "GET"));
		// The response arrives as path, raw body and a null error; the parameter string was sent
		// as the query fields=id.
		assertEquals(Arrays.asList("me", "{\"id\":\"7\"}", null), Arrays.asList(graphResponse()));
		assertEquals("GET /me?fields=id", requests.get(0));
		
		assertTrue(VileFacebook.graph_path_request("/nowhere", "{}", "DELETE"));
		// For the 404 the third argument is the error as JSON, carrying the code and message from
		// the server's error object.
		JSONObject error = new JSONObject((String) graphResponse()[2]);
		assertEquals(803, error.getInt("code"));
		assertEquals("Bad \"path\"", error.getString("message"));
		assertEquals("DELETE /nowhere", requests.get(1));
	}
	
	@Test
	public void theShareDialogIsTheFacebookAppsOrTheFeedDialog() {
		assertFalse(VileFacebook.show_share_dialog("Minion", "c", "d", "http://l", "http://p"));
		openSession();
		
		assertTrue(VileFacebook.show_share_dialog("Minion", "c", "d", "http://l", "http://p"));
		Dialog feed = ShadowDialog.getLatestDialog();
		// Without the Facebook app installed, sharing shows a WebDialog feed dialog.
		assertTrue(feed instanceof WebDialog && feed.isShowing());
		
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		assertTrue(VileFacebook.show_share_dialog("Minion", "c", "d", "http://l", "http://p"));
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VileFacebook.SHARE_DIALOG_REQUEST_CODE, share.requestCode);
		// With com.facebook.katana installed, sharing starts an activity for result in that
		// package, with the name as an extra.
		assertEquals("com.facebook.katana", share.intent.getPackage());
		assertEquals("Minion", share.intent.getStringExtra("name"));
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		// The share result is checked only through the extension's debug log, which launch turned
		// on.
		assertTrue(ShadowLog.getLogsForTag("VileFacebook").stream().anyMatch(log -> log.msg.contains("onShareDialogCallback.onComplete")));
	}
	
	@Test
	public void resumeReportsAnOpenSession() {
		openSession();
		controller.pause().resume();
		idle();
		// Resuming with an open session reports OPENED once more.
		assertEquals(Arrays.asList("onSessionStateChange[OPENED, null]"), haxe.calls);
	}
}
