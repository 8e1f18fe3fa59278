/*
 * Contract for the user account plugin: authorization state, two login overloads, profile updates,
 * and string, drawable and extension lookups by key. The EXTEND_KEY_ constants are fixed key
 * strings. The two nested enums choose which login overload runs: LoginWay carries an int index
 * and Type does not.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

public interface UserInterface extends PluginInterface {
    public static final String EXTEND_KEY_PLAYER_ID = "PID";
    public static final String EXTEND_KEY_LAST_LOGIN_USER_ID = "LAST_LOGIN_USER_ID";
    public static final String EXTEND_KEY_LAST_LOGIN_NICK_NAME = "LAST_LOGIN_NICK_NAME";
    public static final String EXTEND_KEY_GAME_ID = "GID";
    public static final String EXTEND_KEY_NICK_NAME = "NICK_NAME";
    public static final String EXTEND_KEY_PLAYER_AVATAR_URL = "PLAYER_AVATAR_URL";
    public static final String EXTEND_KEY_PLAYER_PHONE = "PLAYER_PHONE_NUMBER";


    public static final String EXTEND_KEY_PLAYER_PHONE_ACTIVATE = "PLAYER_PHONE_ACTIVATE";

    public static final String EXTEND_KEY_PLAYER_UDID = "PLAYER_UDID";


    boolean isAuthorized();

    /**
     * Chosen by passing a LoginWay; the other overload takes a Type, so the enum argument alone
     * decides which one is called.
     */
    void login(Activity activity, String udid, LoginWay loginWay, PluginResultHandler loginWayResult);


    void login(Activity activity, String udid, Type type, PluginResultHandler onAccountSwitchListener);

    void updateUser(String nick, String url, String phoneNum, PluginResultHandler handler);

    public String getString(String key);

    Drawable getDrawable(String key);

    PluginResult getSkynetUser();



    boolean isPhoneLoginSuccessd();

    Object getExtendValue(String key);

    boolean hasUserPasswordSet();

    /**
     * Each constant keeps its constructor argument, returned by getIndex: 30 for the first
     * constant and 32 for the second.
     */
    enum LoginWay {
        LOGING_WAYS_OTHER(30),
        LOGING_WAYS_QIHOO(32);
        private int index;

        LoginWay(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    enum Type {
        BACKGROUND_LOGIN_FROM_INIT(0),
        BACKGROUND_LOGIN(1),
        SWITCH_ACCOUNT(2);

        /**
         * The constructor drops its int, so a Type exposes no numeric value; its ordinal happens
         * to run 0, 1, 2, matching the arguments.
         */
        Type(int value) {
        }
    }
}
