// Stand-in for the AppFireworks tracking SDK (not served here, and no tracking service is rebuilt):
// each call only writes a log line.
package com.appfireworks.android.track;

import android.content.Context;
import android.util.Log;

public class AppTracker {
	public static void pause(Context context) {
		Log.i("AppTracker", "pause");
	}

	public static void resume(Context context) {
		Log.i("AppTracker", "resume");
	}

	public static void closeSession(Context context, boolean finishing) {
		Log.i("AppTracker", "closeSession");
	}
}
