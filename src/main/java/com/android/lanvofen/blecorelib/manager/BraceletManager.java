/*
 * A single process-wide facade over one BLEService. init builds that service from a Context, and
 * getManager returns the facade, throwing until init has run. Connect and disconnect calls go to
 * the service's BleManager. The status getters read fields straight from the service, so they show
 * whatever the service last stored. Callbacks are kept in the service's callbackMap as lists keyed
 * by a sender string.
 */
package com.android.lanvofen.blecorelib.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.BLEService;

import java.util.ArrayList;
import java.util.List;

public class BraceletManager {

    /**
     * Set once by init and never cleared here, so the first Context passed to init stays bound to
     * the service.
     */
    private static BraceletManager manager;
    private final String TAG = "BraceletManager";
    private BLEService service;

    private BraceletManager(Context context) {
        service = new BLEService();
        service.onCreate(context);
    }

    /**
     * 获取蓝牙管理实例
     *
     * @return
     */
    public static BraceletManager getManager() {

        // Callers must run init first; until then every call fails fast instead of returning null.
        if (manager == null) {
            throw new RuntimeException("Not init Bracelet manage");
        }
        return manager;
    }

    /**
     * 初始化设置
     * @param context
     */
    public static void init(Context context) {
        // Repeated calls do nothing, so a later Context is ignored.
        if (manager == null) {
            manager = new BraceletManager(context);
        }
    }

    /**
     * 连接设备
     *
     * @param device
     */
    public void connect(BluetoothDevice device) {
        // A null device is ignored. Otherwise the name and address are stored on the service
        // before connecting, so getDeviceName and getDeviceAddress report them right away.
        if (device != null) {
            service.mDeviceName = device.getName();
            service.mDeviceAddress = device.getAddress();
            service.BleManager.connect(device, service.BleManager.getGattCallback());
        }
    }

    /**
     * 连接设备
     *
     * @param address
     */
    public void connect(String address) {
        // Unlike the device overload, this leaves mDeviceName and mDeviceAddress unchanged, so
        // they may still hold the previous device's values.
        if (address != null) {
            service.BleManager.connect(address, service.BleManager.getGattCallback());
        }
    }

    /**
     * 断开连接
     */
    public final void disconnect() {
        // The flag is raised first, so it is already set while the service handles the disconnect
        // and its state is reset.
        BLEService.UserDisconnectedFlag = true;
        service.onDeviceDisconnected();
        service.BleManager.disconnect();
        service.resetStatus();
    }

    /**
     * 获取已连接设备
     * @return
     */
    public BluetoothDevice getConnectedDevice() {
        return service.BleManager.GetConnectedDevice();
    }

    /**
     * 获取设备名称
     * @return
     */
    public String getDeviceName() {
        return service.mDeviceName;
    }

    /**
     * 获取设备地址
     * @return
     */
    public String getDeviceAddress() {
        return service.mDeviceAddress;
    }

    /**
     * 是否已连接
     * @return
     */
    public boolean isConnected() {
        return service.mConnected;
    }

    /**
     * 是否配对
     * @return
     */
    public boolean isBonded() {return service.mbonded;}

    /**
     * 获取命令发送工具类对象
     * @return
     */
    public CmdSend getCmdSender() { return service.cmdSender;}

    /**
     * 获取电池状态
     * @return
     */
   public int getBattery() {
        return service.battery;
   }

    /**
     * 注册回调函数
     * key指发送方,value对应回调函数
     * @param key
     * @param callBack
     */
  public void addCallback(String key,Object callBack) {
        // A key's list is created the first time that key is used. The same callback is added once
        // per key, compared with equals, but it can sit under several keys.
        List<Object> mCallBackList = service.callbackMap.get(key);
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<>();
            service.callbackMap.put(key, mCallBackList);
        }else if(mCallBackList.contains(callBack)){
            return;
        }
      mCallBackList.add(callBack);
  }

    /**
     * 取消回调函数
     * key指发送方,value对应回调函数
     * @param key
     * @param callBack
     */
    public void removeCallback(String key,Object callBack) {
        List<Object> mCallBackList = service.callbackMap.get(key);
        if (mCallBackList != null) {
            // Removes the first equal entry only. An emptied list stays in the map under its key.
            mCallBackList.remove(callBack);
        }

    }
}
