// Stand-in for the ad SDK's AdRequest (the SDK isn't served here and no ad service is rebuilt).
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
