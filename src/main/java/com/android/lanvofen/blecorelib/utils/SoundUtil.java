/*
 * Sounds the find-phone alert through the alarm stream. It uses the device's default alarm sound,
 * and falls back to a 3-second generated tone when no ringtone can be obtained.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

/**
 * Plays the find-phone alert: the default alarm sound, or a beep tone when there is none.
 */
public class SoundUtil {
    private final Context context;

    private SoundUtil(Context context) {
        this.context = context;
    }

    public static SoundUtil getUtil(Context context) {
        // Keeps the application context, so the util never holds on to an Activity.
        return new SoundUtil(context.getApplicationContext());
    }

    public void playFind() {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        } else {
            new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 3000);
        }
    }
}
