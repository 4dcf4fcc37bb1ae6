package com.dorlatec.adam.aplicacion.FloattingWindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlatec.adam.aplicacion.FirstActivity;

/**
 * Floating window over other apps that shows the image the user picked (FirstActivity.imageFromUser).
 * A tap on it closes it.
 */
public class WidgetsWindow extends Service {
	WindowManager windowManager;
	ImageView image;

	// Starts the window's service. The id is the window's number; only one window is shown.
	public static void show(Context context, Class<? extends WidgetsWindow> cls, int id) {
		context.startService(new Intent(context, cls));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		image = new ImageView(this);
		image.setImageBitmap(FirstActivity.imageFromUser);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopSelf();
			}
		});
		// A third of the screen each way, so the game under it stays usable; the image is scaled
		// into it.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				metrics.widthPixels / 3, metrics.heightPixels / 3,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(image, params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		windowManager.removeView(image);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
