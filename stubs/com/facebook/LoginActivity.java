// Stand-in for the Facebook Android SDK's login screen (the SDK is served by no registry here; no
// sign-in service is called): it names the permissions asked for; "Log in" answers RESULT_OK and
// "Cancel" or back answers RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
	
	static final String PERMISSIONS = "com.facebook.permissions";
	static final String ACCESS_TOKEN = "com.facebook.access_token";
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Log in to Facebook with the permissions " + getIntent().getStringExtra(PERMISSIONS));
		layout.addView(text);
		Button login = new Button(this);
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(login);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
