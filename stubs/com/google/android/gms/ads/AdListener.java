// Stand-in for the ad SDK's AdListener (the SDK isn't served here and no ad service is rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
