// Stand-in for Lime's org.haxe.lime.HaxeObject (Lime is served by no registry here): the Haxe
// object that the game hands to an extension. Each call is written to the log under "HaxeObject".
package org.haxe.lime;

import android.util.Log;

import java.util.Arrays;

public class HaxeObject {
	
	public void call(String method, Object[] args) {
		// Only logged in this stub; Lime calls the Haxe method.
		Log.i("HaxeObject", method + Arrays.toString(args));
	}
}
