/*
 * One-shot heartbeat timer. setTimer arms an exact wake-up alarm that sends a private broadcast
 * after the delay, and the AlarmReceiver, registered on first use, turns that broadcast into a
 * message carrying the stored id on the stored handler. A repeating beat needs the handler to call
 * setTimer again each time. stopTimer cancels the alarm and unregisters the receiver; a later
 * setTimer registers it again.
 */
package com.lanvofen.commcenter.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

class HeartBeatTask {

	private Context mContext;
	private static final String ACTION_HEARTBEAT = "com.android.lanvofen.action.heartbeat";
	private AlarmManager mAlarmManager;
	private PendingIntent mSender;
	private Handler mMainHandler;
	/**
	 * Zero means no id has been set, and the receiver posts nothing while it stays zero.
	 */
	private int mnTimerId = 0;
	private AlarmReceiver mAlarmReceiver;

	public HeartBeatTask(Context pContext) {
		mContext = pContext;
	}

	public void setTimer(Handler mainThreadHandler, int timerId, int delayMillis) {
		mMainHandler = mainThreadHandler;
		mnTimerId = timerId;
		mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent mIiIntent = new Intent(ACTION_HEARTBEAT);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so an
		// alarm armed by an earlier call no longer delivers.
		mSender = PendingIntent.getBroadcast(mContext, 0, mIiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + delayMillis, mSender);
		registerReceivers();
	}

	private void registerReceivers() {
		if (mAlarmReceiver != null) {
			return;
		}
		mAlarmReceiver = new AlarmReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HEARTBEAT);
		mContext.registerReceiver(mAlarmReceiver, filter);
	}

	public class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_HEARTBEAT.equals(intent.getAction())) {
				if (mMainHandler != null && mnTimerId != 0) {
					mMainHandler.obtainMessage(mnTimerId).sendToTarget();
				}
			}
		}

	}

	public void stopTimer() {
		if (mAlarmManager != null && mSender != null) {
			mAlarmManager.cancel(mSender);
		}
		if (mAlarmReceiver != null) {
			mContext.unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}
}
