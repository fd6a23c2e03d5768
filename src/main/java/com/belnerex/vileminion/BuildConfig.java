package com.belnerex.vileminion;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
