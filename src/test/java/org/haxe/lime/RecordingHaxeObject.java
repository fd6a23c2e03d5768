package org.haxe.lime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A HaxeObject that also keeps what the game received, each call as "method[arg, ...]", and the
 * arguments of the latest call.
 */
public class RecordingHaxeObject extends HaxeObject {
	
	public final List<String> calls = new ArrayList<String>();
	public Object[] lastArguments;
	
	@Override
	public void call(String method, Object[] args) {
		super.call(method, args);
		// Arrays.toString forms the entry, e.g. {"", 1} gives "onAdFailedToLoad[, 1]"; null
		// arguments give the method name followed by "null".
		calls.add(method + Arrays.toString(args));
		lastArguments = args;
	}
}
