// Stand-in for the Facebook Android SDK's WebDialog (the SDK is served by no registry here; no
// Facebook page is loaded): the feed dialog shows the post's fields as plain text. "Share"
// completes with the fields; "Cancel" or back completes with a FacebookException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}
	
	WebDialog(Context context, final Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle("Share on Facebook");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : params.keySet()) {
			TextView field = new TextView(context);
			field.setText(key + ": " + params.getString(key));
			layout.addView(field);
		}
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (listener != null) {
					// On success the SDK passes the values returned by the feed page, such as the
					// post's id; this stub passes back the request's own params.
					listener.onComplete(params, null);
				}
			}
		});
		layout.addView(share);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		layout.addView(cancel);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					// The SDK reports a cancel as FacebookOperationCanceledException, whereas this
					// stub gives a plain FacebookException.
					listener.onComplete(null, new FacebookException("The feed dialog was cancelled"));
				}
			}
		});
		setContentView(layout);
	}
	
	public static class FeedDialogBuilder {
		
		final Context context;
		final Bundle params;
		OnCompleteListener listener;
		
		/**
		 * The session is ignored here; the SDK uses it to sign the feed request.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}
		
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}
		
		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
