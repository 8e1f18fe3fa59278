/*
 * Receives every posted notification once the user has granted notification access, and forwards
 * those from other apps to the bracelet. Packages map to a MessageMode, with the default SMS app
 * as SMSS and unknown apps as OTHER. Own-app, dialer and filtered texts are skipped, and the rest
 * is sent as one string with emoji removed. The static helpers check and request access and ask
 * the system to rebind the listener.
 */
package com.lanvano.health.android3.notice;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知监听: posted notifications of known apps go to the bracelet as "title: text".
 */
public class NotificationService extends NotificationListenerService {

    /** OtaActivity turns forwarding off while the bracelet updates. */
    public static boolean isReceiveNotice = true;

    /**
     * Package name to MessageMode, filled once in the static block below.
     */
    private static final Map<String, MessageMode> MODES = new HashMap<>();

    static {
        // Each second entry must name a MessageMode constant exactly; valueOf throws otherwise and
        // the class would fail to load.
        String[][] apps = {{"com.tencent.mobileqq", "QQ"}, {"com.tencent.mm", "WETCHAT"},
                {"com.facebook.katana", "FACEBOOK"}, {"com.twitter.android", "TWITTER"},
                {"com.whatsapp", "WHATSAPP"}, {"com.instagram.android", "INSTAGRAM"},
                {"com.linkedin.android", "LINKEDIN"}, {"com.facebook.orca", "MESSENGER"},
                {"com.skype.raider", "SKYPE"}, {"jp.naver.line.android", "LINE"},
                {"com.eg.android.AlipayGphone", "ALIPAY"}, {"com.taobao.taobao", "TAOBAO"},
                {"com.kakao.talk", "KAKAOTALK"}, {"com.snapchat.android", "SNAPCHAT"},
                {"com.google.android.gm", "GMAIL"}};
        for (String[] app : apps) {
            MODES.put(app[0], MessageMode.valueOf(app[1]));
        }
    }

    public static boolean isEnabled(Context context) {
        // True only when this package is among the enabled notification listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationAccess(Activity activity) {
        // The caller's onActivityResult receives request code 111 when the user returns from
        // settings.
        activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 111);
    }

    public static void ensureCollectorRunning(Context context) {
        // requestRebind exists only from Android N on, and rebinding is only allowed once access
        // is granted.
        if (isEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(context, NotificationService.class));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // Dialer notifications are skipped because CallService already sends calls; the static
        // flag lets another screen pause forwarding.
        if (!isReceiveNotice || pkg.equals(getPackageName()) || pkg.equals(ContextUtil.getCallPackageName(this))) {
            return;
        }
        // The default SMS app is checked first; any other unlisted package gives null here.
        MessageMode mode = pkg.equals(ContextUtil.getSmsPackageName(this)) ? MessageMode.SMSS : MODES.get(pkg);
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // No text means nothing to show; WETCHAT texts get an extra filter of their own.
        if (TextUtils.isEmpty(text) || ValidationUtils.isNeedFilter(text.toString())
                || (mode == MessageMode.WETCHAT && ValidationUtils.isNeedFilterWechet(text.toString()))) {
            return;
        }
        // A title "Team" and text "hello" give "Team: hello"; an empty title sends the text alone.
        String content = TextUtils.isEmpty(title) ? text.toString() : title + ": " + text;
        // The emoji filter replaces matches with an empty string.
        NoticeUtils.sendMessageNotice(mode == null ? MessageMode.OTHER : mode, ContextUtil.filterEmoji(content, ""));
    }
}
