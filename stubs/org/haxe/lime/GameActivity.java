// Stand-in for Lime's org.haxe.lime.GameActivity (Lime is served by no registry here): shows a
// plain view for the game's surface and runs the extensions that the manifest names in its
// "lime.extensions" meta-data, handing each lifecycle call and activity result on to them.
package org.haxe.lime;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.haxe.extension.Extension;

public class GameActivity extends Activity {
	
	private final ArrayList<Extension> extensions = new ArrayList<Extension>();
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Extension.mainActivity = this;
		Extension.mainContext = this;
		View surface = new View(this);
		surface.setBackgroundColor(Color.BLACK);
		setContentView(surface);
		try {
			// Lime fills this list from code generated at build time, not from manifest meta-data;
			// without the "lime.extensions" key, creation fails here with the RuntimeException
			// below.
			String names = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("lime.extensions");
			for (String name : names.split(",")) {
				extensions.add((Extension) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot create the extensions", e);
		}
		for (Extension extension : extensions) {
			extension.onCreate(state);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for (Extension extension : extensions) {
			extension.onStart();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		for (Extension extension : extensions) {
			extension.onRestart();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		for (Extension extension : extensions) {
			extension.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		for (Extension extension : extensions) {
			extension.onStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Extension extension : extensions) {
			// Lime stops at the first extension that returns false and then skips the super call;
			// this stub ignores the returned value and always goes on.
			extension.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
