/*
 * Collects static helpers: reading the local Bluetooth address, turning the adapter on first when
 * needed; the whole-hour UTC offset; mapping a Chinese weather description to its position in a
 * fixed table; parsing an int with a fallback; and removing the bond with a paired device through
 * reflection. The methods share no state except the weather table, which is filled once when the
 * class loads.
 */
package com.android.lanvofen.blecorelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

public class ContextUtil
{
    private  static final String TAG = "ContextUtil";

    public static String getLocalMacAddress()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is null on a device without Bluetooth; there is no address then.
        if (adapter == null)
        {
            return null;
        }
        // A disabled adapter is switched on and, when enable() accepts the request, waited for;
        // the address is read even if enabling was refused.
        if (!adapter.isEnabled())
        {
            boolean isOk = adapter.enable();
            if (isOk)
            {
                // Busy-waits in 100 ms steps until the adapter reports STATE_ON, blocking the
                // caller with no timeout; it stops waiting if the adapter leaves STATE_TURNING_ON
                // without reaching STATE_ON.
                boolean wasTurningOn = false;
                while (true)
                {
                    int state = adapter.getState();
                    if (state == BluetoothAdapter.STATE_TURNING_ON)
                    { // 打开中
                        wasTurningOn = true;
                    } else if (state == BluetoothAdapter.STATE_ON)
                    { // 已打开
                        break;
                    } else if (wasTurningOn)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(100);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } else
            { // 打开失败
            }
        }
        return adapter.getAddress();
    }

    /**
     * <p>Description: 获取当前时区时差</p>
     */
    public static int getTimeZoneHour(){
        // getOffset includes any daylight saving shift in effect at the current instant.
        int timeZoneMili = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero, so minutes are dropped: +5:30 is 19800000 ms and
        // gives 5, and -3:30 is -12600000 ms and gives -3.
        int timeZoneHour = timeZoneMili/1000/60/60;
        return timeZoneHour;
    }
    /**
     * Each entry's position is its weather code, which getWeatherIndex returns, so inserting or
     * reordering entries changes the code of every later entry.
     */
    private static ArrayList<String> weatherList = new ArrayList<>();

    static
    {

        weatherList.add("晴");// 0
        weatherList.add("晴间多云");// 1
        weatherList.add("阴");// 2
        weatherList.add("多云");// 3
        weatherList.add("多云转阴");// 4
        weatherList.add("阴转多云");// 5
        weatherList.add("以晴为主");// 6
        weatherList.add("小雨");// 7
        weatherList.add("大雨");// 8
        weatherList.add("阵雨");// 9
        weatherList.add("可能有暴风雨");// 10
        weatherList.add("小雪");// 11
        weatherList.add("中雪");// 12
        weatherList.add("大雪");// 13
        weatherList.add("雪雨");// 14
        weatherList.add("雪");// 15
        weatherList.add("雨");// 16
        weatherList.add("小雨转晴");// 17
        weatherList.add("小雨转多云");// 18
        weatherList.add("小雨转阴");// 19
        weatherList.add("阴转小雨");// 20
        weatherList.add("多云转小雨");// 21
        weatherList.add("晴转小雨");// 22
        weatherList.add("雾");// 23
        weatherList.add("雷阵雨");// 24
        weatherList.add("雷阵雨转多云");// 25
        weatherList.add("多云转雷阵雨");// 26
        weatherList.add("阴转雷阵雨");// 27
        weatherList.add("雷阵雨转阴");// 28
        weatherList.add("阵雨转雷阵雨");// 29
        weatherList.add("中雨转雷阵雨");// 30
        weatherList.add("雷阵雨转中雨");// 31
        weatherList.add("雷阵雨转小雨");// 32
        weatherList.add("雷阵雨转阵雨");// 33
        weatherList.add("暴雨转雷阵雨");// 34
        weatherList.add("大雨转暴雨");// 35
        weatherList.add("大雨转多云");// 36
        weatherList.add("大雨转小到中雨");// 37
        weatherList.add("大雨转中雨");// 38
        weatherList.add("大雨转大到暴雨");// 39
        weatherList.add("大雨转阵雨");// 40
        weatherList.add("暴雨转中到大雨");// 41
        weatherList.add("中雨转中到大雨");// 42
        weatherList.add("中到大雨转阵雨");// 43
        weatherList.add("中到大雨转暴雨");// 44
        weatherList.add("中到大雨转多云");// 45
        weatherList.add("中到大雨");// 46
        weatherList.add("中到大雨转中雨");// 47
        weatherList.add("多云转中到大雨");// 48
        weatherList.add("中到大雨转小雨");// 49
        weatherList.add("暴雨转中到大雨");// 50
        weatherList.add("暴雨转阵雨");// 51
        weatherList.add("暴雨转大雨");// 52
        weatherList.add("暴雨转中雨");// 53
        weatherList.add("暴雨转多云");// 54
        weatherList.add("暴雨");// 55
        weatherList.add("暴雨转小到中雨");// 56
    }

    public static int getWeatherIndex(String weather){
        // Exact string match; a description not in the table yields -1.
        return weatherList.indexOf(weather);
    }

    /**
     * <p>Description: String 转 int</p>
     */
    public static int toInt(String num, int defValue)
    {
        // Returns defValue when num is null, empty, has surrounding spaces or is outside the int
        // range, since Integer.valueOf throws NumberFormatException for each of those.
        int result = defValue;
        try
        {
            result = Integer.valueOf(num);
        } catch (NumberFormatException nfe)
        {
            return result;
        }
        return result;
    }


    /**
     * 取消与手机的配对关系
     */
    public static void removeBond(String address) {
        // Returns without change for an empty address or a disabled adapter. The address must
        // match a bonded device's address exactly, including letter case, since String.equals is
        // used.
        if (TextUtils.isEmpty(address) || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
        BluetoothDevice mBtDevice = null;
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device:bondedDevices) {
            if (address.equals(device.getAddress())){
                mBtDevice = device;
                break;
            }
        }
        // When no bonded device matches nothing happens, and reflection errors are only printed,
        // so the caller cannot tell whether the bond was removed.
        if (mBtDevice != null){
            try {
                // removeBond 是隐藏 API，只能通过反射调用
                Method m = mBtDevice.getClass().getMethod("removeBond");
                m.invoke(mBtDevice);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
