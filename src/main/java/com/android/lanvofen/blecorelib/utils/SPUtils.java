/*
 * Persists settings in one private SharedPreferences file, reached through a shared instance that
 * Global rebuilds whenever the LitePal application context changes. Each typed put writes a single
 * key and commits synchronously, and each get returns the caller's default when the key is absent.
 * putObject and getObject store a value as a Base64 string of its Java serialization, so those
 * keys hold text that only getObject turns back into an object.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.litepal.LitePalApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtils {
    private static SPUtils mSettings;
    private SharedPreferences sharedPreferences;

    public final static String KEY_BRACELET_CODE = "key_bracelet_code";
    public final static String KEY_HISTORY_SYNC_DATE = "key_history_sync_data";
    public final static String KEY_HISTORY_SYNC_TIME = "key_history_sync_time";


    /**
     * This is created lazily from the application context, which is there from the application's
     * start; a new application (as in each test of the host) gets a new store.
     */
    public static SPUtils Global(){
        Context context = LitePalApplication.getContext();
        // The instance is compared by context identity, so a new application context yields a new
        // instance bound to its own preferences.
        if (mSettings == null || mSettings.context != context) {
            mSettings = new SPUtils(context);
        }
        return mSettings;
    }

    /**
     * Kept so that Global can detect a changed application context.
     */
    private final Context context;

    private SPUtils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("ble_sputil",
                Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes on the calling thread and returns a success flag, which is dropped here,
        // as it is in the other simple setters and in remove and clear.
        editor.commit();
    }

    public int getInt(String key, int defvalue) {
        return sharedPreferences.getInt(key, defvalue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defalut) {
        return sharedPreferences.getLong(key, defalut);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key, float defalut) {
        return sharedPreferences.getFloat(key, defalut);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defvalue) {
        return sharedPreferences.getBoolean(key, defvalue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defvalue) {
        return sharedPreferences.getString(key, defvalue);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 保存对象
     *
     * @param value 要保存的对象
     * @param mKey  保存对象的key值，
     */
    public <T> boolean putObject(String mKey, T value) {
        if (value == null) { // 当保存的对象为空时，删除该key
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(mKey);
            return editor.commit();
        }
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os;
        try {
            // 创建对象输出流，并封装字节流
            os = new ObjectOutputStream(baos);
            os.writeObject(value);// 将对象写入字节流

        } catch (IOException e) {
            // A value that cannot be serialized, for example one that is not Serializable, throws
            // here. The method then returns false and leaves the stored entry untouched.
            e.printStackTrace();
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 将字节流编码成base64的字符窜，使用base64编码
        String oAuth_Base64 = new String(Base64.encode(baos.toByteArray(),
                Base64.DEFAULT));
        // The encoded string is already built at this point, so a failure to close is only logged
        // and does not change the result.
        try {
            baos.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.putString(mKey, oAuth_Base64);

        return editor.commit();
    }


    @SuppressWarnings("unchecked")
    public <T> T getObject(String mKey) {
        try {
            // A missing key reads as the empty string and returns null, which is the same result
            // as a stored value that fails to decode or deserialize.
            String string = sharedPreferences.getString(mKey, "");
            if (null == string || string.equals("")) {
                return null;
            }
            byte[] mobileBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream bis = new ObjectInputStream(bais);
            // The cast is unchecked because of erasure, so a value of another type is not caught
            // here. It fails with ClassCastException where the caller assigns the result.
            T t = (T) bis.readObject();
            bais.close();
            bis.close();
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
