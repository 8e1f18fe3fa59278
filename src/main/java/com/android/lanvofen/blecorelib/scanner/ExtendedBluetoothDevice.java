/*
 * Wraps a scanned BluetoothDevice with its RSSI, raw scan record and bond flag. The name and
 * address are copied once at construction. Two wrappers are equal when their addresses match.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public String address;
    public String name;
    /**
     * scan record of the advertisement
     */
    public Object scanRecord;
    public boolean isBonded;
    public int rssi;

    public ExtendedBluetoothDevice(BluetoothDevice device, int rssi, Object scanRecord, boolean isBonded) {
        this.device = device;
        this.rssi = rssi;
        this.isBonded = isBonded;
        this.scanRecord = scanRecord;
        // The device must be non-null. The name and address keep the values read here.
        this.name = device.getName();
        this.address = device.getAddress();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ExtendedBluetoothDevice) {
            ExtendedBluetoothDevice temp = (ExtendedBluetoothDevice) obj;
            // RSSI and scan record are ignored, so a rescan of the same device compares equal to
            // its earlier entry.
            return  this.address.equals(temp.address);
        }
        return super.equals(obj);
    }

}
