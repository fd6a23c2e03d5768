// Stand-in for the Google Mobile Ads SDK's AdView (the SDK is served by no registry here; no ad
// service is called): a loaded banner shows as a solid placeholder of its size. A click on it
// reports opened and left application, and the next resume reports closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	
	AdSize adSize;
	String adUnitId;
	AdListener adListener;
	boolean loaded;
	boolean opened;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public AdView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loaded && adListener != null) {
					opened = true;
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
				}
			}
		});
	}
	
	public AdSize getAdSize() {
		return adSize;
	}
	
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(AdRequest request) {
		// A missing unit id fails the load here; the SDK throws IllegalStateException instead.
		final boolean valid = adUnitId != null && !adUnitId.isEmpty();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loaded = valid;
				setBackgroundColor(valid ? Color.rgb(255, 193, 7) : Color.TRANSPARENT);
				if (adListener != null) {
					if (valid) {
						adListener.onAdLoaded();
					} else {
						adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					}
				}
			}
		});
	}
	
	public void resume() {
		if (opened && adListener != null) {
			opened = false;
			adListener.onAdClosed();
		}
	}
	
	public void pause() {}
	
	public void destroy() {
		loaded = false;
		adListener = null;
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
	}
}
