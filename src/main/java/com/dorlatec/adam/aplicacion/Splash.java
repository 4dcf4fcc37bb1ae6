package com.dorlatec.adam.aplicacion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows a Splash screen at the start of the application
 */
public class Splash extends Activity {
	/** Time in milliseconds the splash screen stays visible */
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	/** Holds the delayed start until it runs or the splash is destroyed */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.firstscreen);
		// Same rule as the other screens: portrait on phones, landscape on large screens.
		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Start the next activity once the splash delay has elapsed
		handler.postDelayed(new Runnable() {	
			@Override
			public void run() {
				// Runs 2000 ms later on the main thread. finish() keeps the splash out of the back
				// stack.
				final Intent mainIntent = new Intent(Splash.this,
						FirstActivity.class);
				startActivity(mainIntent);
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the delay, or a recreation, must not start the next activity.
		handler.removeCallbacksAndMessages(null);
	}
	//Metodo para saber si es dispositivo tablet o celular.
	private boolean isTablet() {
		// LARGE and XLARGE screen layouts count as a tablet.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
