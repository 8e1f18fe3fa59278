/*
 * Describes what a Bluetooth LE manager must offer: connecting by device or by address with a GATT
 * callback, writing commands with or without a completion callback, and disconnecting or closing
 * GATT. The type parameter bounds the listener to DeviceStausCallbacks, so BlueService's
 * CmdCallback must be one of its subtypes.
 */
package com.android.lanvofen.blecorelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import com.android.lanvofen.blecorelib.imp.Command;

public abstract interface DeviceControl<C extends DeviceStausCallbacks> {

    public void connect(BluetoothDevice device, BluetoothGattCallback mGattCallback);

    public void connect(String deviceAdd, BluetoothGattCallback mGattCallback);

    public void writeCmd(Command.Callback callback, Command command);

    public void writeCmd(Command command);

    public void disconnect();

    public void closeBluetoothGatt();

    /**
     * Returns the currently connected device.
     */
    public BluetoothDevice GetConnectedDevice();


    public void setManagerCallbacks(C mManagerCallbacks);

    /**
     * BlueService passes this value back into connect, so the manager supplies the callback for
     * its own connections.
     */
    public BluetoothGattCallback getGattCallback();

}
