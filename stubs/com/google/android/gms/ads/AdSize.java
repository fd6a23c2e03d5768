// Stand-in for the Google Mobile Ads SDK's AdSize (the SDK is served by no registry here): a
// banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	
	public static final AdSize BANNER = new AdSize(320, 50);
	
	final int width;
	final int height;
	
	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public int getWidthInPixels(Context context) {
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}
	
	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
