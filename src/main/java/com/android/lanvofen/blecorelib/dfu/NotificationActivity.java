package com.android.lanvofen.blecorelib.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * This activity is used together with DfuService. In order do show DFU progress
 * of the service in notification area DFU service needs an activity to start.
 */
public class NotificationActivity extends Activity {

	/**
	 * Started by the DFU notification; it only exists to give the notification a target.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTaskRoot();
		// Closes at once so tapping the notification shows no screen.
		finish();
	}
}
