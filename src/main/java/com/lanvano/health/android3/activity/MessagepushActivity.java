/*
 * Shows and edits per-app notification switches for the bracelet. bindService registers this
 * activity for the onMessageSwitchReceived callback, then either replays the list cached under
 * "key_msg_switch" or asks the device for it behind a progress dialog. onMessageSwitchReceived
 * keeps that list and binds each entry by type to a field and a checkbox. A row tap flips one
 * entry's mode inside the list, after which the whole list is sent with setMessageSwitch and saved
 * again; onDestroy removes the callback registered at start.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.notice.NotificationService;
import com.lanvano.health.android3.utils.DialogUtil;

import java.util.List;

public class MessagepushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One checkbox per layout row; cbEmail has no matching MsgSwith field and its row toggles
     * nothing.
     */
    private CheckBox cbCall;
    private CheckBox cbSms;
    private CheckBox cbEmail;
    private CheckBox cbWechat;
    private CheckBox cbQQ;
    private CheckBox cbTaobao;
    private CheckBox cbPay;
    private CheckBox cbLine;
    private CheckBox cbTwitter;
    private CheckBox cbSkype;
    private CheckBox cbWhatsapp;
    private CheckBox cbFacebook;
    private CheckBox cbInstagram;
    private CheckBox cbMessenger;
    private CheckBox cbLinkedin;
    private CheckBox cbKakaotalk;
    private CheckBox cbGmail;
    private CheckBox cbSnapchat;
    private CheckBox cbOther;
    /**
     * List last received or loaded; the per-type fields below point at its own elements, so a
     * setMode through a field changes what is later sent and saved. Stays null until
     * onMessageSwitchReceived runs.
     */
    private List<MsgSwith> msgSwithList;

    /**
     * Each stays null until an entry of that type arrives, and its row toggle in onClick is
     * skipped while null, so a type absent from the list leaves its row inert.
     */
    private MsgSwith call;
    private MsgSwith sms;
    private MsgSwith wechat;
    private MsgSwith qq;
    private MsgSwith taobao;
    private MsgSwith airpay;
    private MsgSwith line;
    private MsgSwith twitter;
    private MsgSwith skype;
    private MsgSwith whatsapp;
    private MsgSwith facebook;
    private MsgSwith instagram;
    private MsgSwith messenger;
    private MsgSwith linkedin;
    private MsgSwith kakaotalk;
    private MsgSwith gmail;
    private MsgSwith snapchat;
    private MsgSwith other;

    /**
     * Request code checked in onActivityResult.
     */
    private final int REQUEST_CODE_ASK_WRITE_SETTINGS = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagepush);

        initTitleBar(R.string.settings_app_push);

        cbCall = findViewById(R.id.call_switch);
        cbSms = findViewById(R.id.sms_switch);
        cbEmail = findViewById(R.id.email_switch);
        cbWechat = findViewById(R.id.wechat_switch);
        cbQQ = findViewById(R.id.qq_switch);
        cbTaobao = findViewById(R.id.taobao_switch);
        cbPay = findViewById(R.id.pay_switch);
        cbKakaotalk = findViewById(R.id.takaotalk_switch);
        cbLine = findViewById(R.id.line_switch);
        cbTwitter = findViewById(R.id.twitter_switch);
        cbSkype = findViewById(R.id.skype_switch);
        cbWhatsapp = findViewById(R.id.whatsapp_switch);
        cbFacebook = findViewById(R.id.facebook_switch);
        cbInstagram = findViewById(R.id.instagram_switch);
        cbMessenger = findViewById(R.id.messenger_switch);
        cbLinkedin = findViewById(R.id.linkedin_switch);
        cbGmail = findViewById(R.id.gmail_switch);
        cbSnapchat = findViewById(R.id.snapchat_switch);
        cbOther = findViewById(R.id.other_switch);

        findViewById(R.id.notification_tv).setOnClickListener(l -> {
            NotificationService.openNotificationAccess(MessagepushActivity.this);
        });

        // Must run after every checkbox is looked up: a cached list is bound straight away,
        // because onCreate is on the UI thread and runOnUiThread then executes at once, writing to
        // those checkboxes.
        bindService();
    }

    @Override
    public void onClick(View v) {
        // Each case flips one checkbox and sets the matching entry to ON or OFF to match; the
        // email case does nothing. For example, tapping call_rl while cbCall is unchecked checks
        // it and sets call to ON.
        switch (v.getId()) {
            case R.id.call_rl:
                if (call != null) {
                    boolean isChecked = !cbCall.isChecked();
                    cbCall.setChecked(isChecked);
                    call.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.sms_rl:
                if (sms != null) {
                    boolean isChecked = !cbSms.isChecked();
                    cbSms.setChecked(isChecked);
                    sms.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.email_rl:
                break;
            case R.id.wechat_rl:
                if (wechat != null) {
                    boolean isChecked = !cbWechat.isChecked();
                    cbWechat.setChecked(isChecked);
                    wechat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.qq_rl:
                if (qq != null) {
                    boolean isChecked = !cbQQ.isChecked();
                    cbQQ.setChecked(isChecked);
                    qq.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.taobao_rl:
                if (taobao != null) {
                    boolean isChecked = !cbTaobao.isChecked();
                    cbTaobao.setChecked(isChecked);
                    taobao.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.pay_rl:
                if (airpay != null) {
                    boolean isChecked = !cbPay.isChecked();
                    cbPay.setChecked(isChecked);
                    airpay.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.line_rl:
                if (line != null) {
                    boolean isChecked = !cbLine.isChecked();
                    cbLine.setChecked(isChecked);
                    line.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;

            case R.id.facebook_rl:
                if (facebook != null) {
                    boolean isChecked = !cbFacebook.isChecked();
                    cbFacebook.setChecked(isChecked);
                    facebook.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.twitter_rl:
                if (twitter != null) {
                    boolean isChecked = !cbTwitter.isChecked();
                    cbTwitter.setChecked(isChecked);
                    twitter.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.skype_rl:
                if (skype != null) {
                    boolean isChecked = !cbSkype.isChecked();
                    cbSkype.setChecked(isChecked);
                    skype.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.whatsapp_rl:
                if (whatsapp != null) {
                    boolean isChecked = !cbWhatsapp.isChecked();
                    cbWhatsapp.setChecked(isChecked);
                    whatsapp.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.instagram_rl:
                if (instagram != null) {
                    boolean isChecked = !cbInstagram.isChecked();
                    cbInstagram.setChecked(isChecked);
                    instagram.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.messenger_rl:
                if (messenger != null) {
                    boolean isChecked = !cbMessenger.isChecked();
                    cbMessenger.setChecked(isChecked);
                    messenger.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.linkedin_rl:
                if (linkedin != null) {
                    boolean isChecked = !cbLinkedin.isChecked();
                    cbLinkedin.setChecked(isChecked);
                    linkedin.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.takaotalk_rl:
                if (kakaotalk != null) {
                    boolean isChecked = !cbKakaotalk.isChecked();
                    cbKakaotalk.setChecked(isChecked);
                    kakaotalk.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.gmail_rl:
                if (gmail != null) {
                    boolean isChecked = !cbGmail.isChecked();
                    cbGmail.setChecked(isChecked);
                    gmail.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.snapchat_rl:
                if (snapchat != null) {
                    boolean isChecked = !cbSnapchat.isChecked();
                    cbSnapchat.setChecked(isChecked);
                    snapchat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
            case R.id.other_rl:
                if (other != null) {
                    boolean isChecked = !cbOther.isChecked();
                    cbOther.setChecked(isChecked);
                    other.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                }
                break;
        }

        // Runs after every click, including the email row, and re-sends the full list rather than
        // the one changed entry; nothing is sent or saved while the list is null or no command
        // sender exists.
        if (BraceletManager.getManager().getCmdSender() != null && msgSwithList != null) {
            BraceletManager.getManager().getCmdSender().setMessageSwitch(msgSwithList);
            Settings.bracelet().putObject("key_msg_switch", msgSwithList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reaches ensureCollectorRunning, which is given the application
        // context rather than the activity; other codes get only the base class handling.
        if (requestCode == REQUEST_CODE_ASK_WRITE_SETTINGS) {
            NotificationService.ensureCollectorRunning(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in bindService, using the same name and the same instance.
        unbindService();
    }

    private void bindService() {
        // Registered before loading, so a reply to the readMessageSwitch request below can reach
        // onMessageSwitchReceived.
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);

        // Unchecked cast of the cached object. A cached list wins and no device read is made; only
        // with an empty cache and a live sender is the progress shown and a read requested, and
        // onMessageSwitchReceived closes that progress. With neither, no list arrives and every
        // toggle stays inert.
        List<MsgSwith> list = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        if (list != null) {
            onMessageSwitchReceived(list);
        } else if (BraceletManager.getManager().getCmdSender() != null) {
            DialogUtil.showProgress(this, R.string.loading);
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
        }

        // Hide the entries the connected device does not support
        if (BraceletManager.getManager().getCmdSender() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) {
            // One flag hides the KakaoTalk row; a second hides the Gmail, Snapchat and Other rows
            // together. With no sender, or no function set from it, both checks are skipped and
            // every row stays visible.
            if (!BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableTakaotalk()) {
                findViewById(R.id.takaotalk_rl).setVisibility(View.GONE);
            }
            if (!BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableGmailSnapchat()) {
                findViewById(R.id.gmail_rl).setVisibility(View.GONE);
                findViewById(R.id.snapchat_rl).setVisibility(View.GONE);
                findViewById(R.id.other_rl).setVisibility(View.GONE);
            }
        }
    }

    private void unbindService() {
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
    }


    /**
     * Public callback whose name matches the one registered in bindService, and also called
     * directly with a cached list. msgSwithList is set at once on the calling thread, while field
     * binding and checkbox updates go through runOnUiThread.
     */
    public void onMessageSwitchReceived(final List<MsgSwith> list) {
        msgSwithList = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress opened in bindService; this happens on every delivery,
                // cached or read from the device.
                DialogUtil.closeProgress();
                // Entries are matched by type; a type with no case is ignored, and if a type
                // appears twice the later entry takes the field and the checkbox.
                for (MsgSwith swith : list) {
                    switch (swith.getType()) {
                        case CALL:
                            call = swith;
                            // The checkbox is checked only for ON; any other mode leaves it
                            // unchecked.
                            cbCall.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case SMSS:
                            sms = swith;
                            cbSms.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case WETCHAT:
                            wechat = swith;
                            cbWechat.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case QQ:
                            qq = swith;
                            cbQQ.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case TAOBAO:
                            taobao = swith;
                            cbTaobao.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case ALIPAY:
                            airpay = swith;
                            cbPay.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case LINE:
                            line = swith;
                            cbLine.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case FACEBOOK:
                            facebook = swith;
                            cbFacebook.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case TWITTER:
                            twitter = swith;
                            cbTwitter.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case SKYPE:
                            skype = swith;
                            cbSkype.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case WHATSAPP:
                            whatsapp = swith;
                            cbWhatsapp.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case INSTAGRAM:
                            instagram = swith;
                            cbInstagram.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case MESSENGER:
                            messenger = swith;
                            cbMessenger.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case LINKEDIN:
                            linkedin = swith;
                            cbLinkedin.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case KAKAOTALK:
                            kakaotalk = swith;
                            cbKakaotalk.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case GMAIL:
                            gmail = swith;
                            cbGmail.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case SNAPCHAT:
                            snapchat = swith;
                            cbSnapchat.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                        case OTHER:
                            other = swith;
                            cbOther.setChecked(swith.getMode() == SwithMode.ON);
                            break;
                    }

                }
            }
        });
    }
}
