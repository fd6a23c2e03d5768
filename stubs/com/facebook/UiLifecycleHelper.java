// Stand-in for the Facebook Android SDK's UiLifecycleHelper (the SDK is served by no registry
// here): it routes the result of a tracked share dialog call to the dialog callback; its lifecycle
// calls have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	
	FacebookDialog.PendingCall pendingCall;
	
	/**
	 * The status callback is ignored in this stub; the SDK's helper reports session changes to it.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}
	
	public void onCreate(Bundle savedInstanceState) {}
	
	public void onResume() {}
	
	public void onPause() {}
	
	public void onStop() {}
	
	public void onDestroy() {}
	
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data, null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.requestCode != requestCode) {
			return;
		}
		pendingCall = null;
		if (callback == null) {
			return;
		}
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new FacebookException("The share dialog was not completed"), extras);
		}
	}
}
