// Stand-in for Lime's org.haxe.extension.Extension (Lime is served by no registry here): the base
// class of the app's Android extensions, with the members that they use.
package org.haxe.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Extension {
	
	public static Activity mainActivity;
	public static Context mainContext;
	
	public void onCreate(Bundle savedInstanceState) {}
	
	public void onStart() {}
	
	public void onRestart() {}
	
	public void onResume() {}
	
	public void onPause() {}
	
	public void onStop() {}
	
	public void onDestroy() {}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}
}
