/*
 * Activity class for the app; it adds nothing to the Lime GameActivity it extends.
 */
package com.belnerex.vileminion;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity {
	
}
