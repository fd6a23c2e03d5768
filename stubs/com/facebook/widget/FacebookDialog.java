// Stand-in for the Facebook Android SDK's FacebookDialog (the SDK is served by no registry here):
// the share dialog of the Facebook app, which it can present only when that app is installed.
// present() starts the app's share screen for a result, with the post's fields as extras.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	
	static final String APP_PACKAGE = "com.facebook.katana";
	
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}
	
	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);
		
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}
	
	public static class PendingCall {
		
		public final int requestCode;
		
		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}
	}
	
	final Activity activity;
	final Intent intent;
	final int requestCode;
	
	FacebookDialog(Activity activity, Intent intent, int requestCode) {
		this.activity = activity;
		this.intent = intent;
		this.requestCode = requestCode;
	}
	
	/**
	 * The features argument is ignored, so any installed copy of the Facebook app counts; the SDK
	 * also checks that the installed app's version supports the features asked for.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public PendingCall present() {
		activity.startActivityForResult(intent, requestCode);
		return new PendingCall(requestCode);
	}
	
	public static class ShareDialogBuilder {
		
		final Activity activity;
		final Bundle fields = new Bundle();
		int requestCode;
		
		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}
		
		public ShareDialogBuilder setName(String name) {
			fields.putString("name", name);
			return this;
		}
		
		public ShareDialogBuilder setCaption(String caption) {
			fields.putString("caption", caption);
			return this;
		}
		
		public ShareDialogBuilder setApplicationName(String applicationName) {
			fields.putString("application_name", applicationName);
			return this;
		}
		
		public ShareDialogBuilder setDescription(String description) {
			fields.putString("description", description);
			return this;
		}
		
		public ShareDialogBuilder setLink(String link) {
			fields.putString("link", link);
			return this;
		}
		
		public ShareDialogBuilder setPicture(String picture) {
			fields.putString("picture", picture);
			return this;
		}
		
		public ShareDialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
		
		public FacebookDialog build() {
			// The SDK starts the Facebook app through its own native dialog protocol; this stub
			// sends a plain ACTION_SEND text intent, with the link as its text and each field as a
			// loose extra.
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(APP_PACKAGE).setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, fields.getString("link"));
			intent.putExtras(fields);
			return new FacebookDialog(activity, intent, requestCode);
		}
	}
}
