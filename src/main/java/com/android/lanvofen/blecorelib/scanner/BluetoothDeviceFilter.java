package com.android.lanvofen.blecorelib.scanner;

import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.List;

/**
 * Subclasses decide acceptance; the helpers below do the UUID, name prefix and address matching.
 */
public abstract class BluetoothDeviceFilter {

	/**
	 * @param device scanned device
	 * @return true if the device passes this filter
	 */
	public abstract boolean accept(ExtendedBluetoothDevice device);

	/**
	 * compare 128 bit uuid
	 * 
	 * @param device scanned device
	 * @param uuid service uuid to look for
	 * @return true if the device advertises the service uuid
	 */
    public static boolean compareUUID(ExtendedBluetoothDevice device, String uuid) {
        if(device.scanRecord == null) {
            return false;
        }
        // From API 21 the record must be the platform ScanRecord; below that only this package's
        // ScanRecord is accepted.
        if(Build.VERSION.SDK_INT >= 21) {
        	
            if(!(device.scanRecord instanceof android.bluetooth.le.ScanRecord)) {
                return false;
            } else {
            	android.bluetooth.le.ScanRecord scanRes = (android.bluetooth.le.ScanRecord)device.scanRecord;
            	List<ParcelUuid> fl = scanRes.getServiceUuids();
            	if(fl == null) {
            		return false;
            	}
                // uuid must be in full 128-bit form, or ParcelUuid.fromString throws.
                if(fl.contains(ParcelUuid.fromString(uuid))) {
                    DebugLogger.d("BluetoothDeviceUUIDFilter", "contains!!!!!!!!!!!");
                    return true;
                }
                return false;
            }
        }
        if(!(device.scanRecord instanceof ScanRecord)) {
            return false;
        } else {
        	ScanRecord scanRes = (ScanRecord)device.scanRecord;
            List<ParcelUuid> fl = scanRes.getServiceUuids();
            if(fl == null) {
            	return false;
            }
            if(fl.contains(ParcelUuid.fromString(uuid))) {
                DebugLogger.d("BluetoothDeviceUUIDFilter", "contains!!!!!!!!!!!");
                return true;
            }
            return false;
        }
    }

    /**
     * @param bluetoothdevice scanned device
     * @param name name prefix, or comma separated prefixes
     * @return true if the device name starts with one of the prefixes
     */
    public  boolean compareName(ExtendedBluetoothDevice bluetoothdevice, String name) {
   	 	if(bluetoothdevice.device == null) {
   			 return false;
   		 }
   		 if(TextUtils.isEmpty(bluetoothdevice.name)) {
   			 return false;
   		 }
   		 // Prefixes are split but not trimmed, so "AB, CD" checks for " CD" with the space; an
   		 // empty piece matches every name.
   		 if (name.contains(",")) {
   			String checkname[] = name.split(",");
   			for (String realchecked : checkname) {
   				if (bluetoothdevice.name.startsWith(realchecked)) {
					return true;
				}
			}
		} else {
			// Case-sensitive, unlike compareMac.
			return bluetoothdevice.name.startsWith(name);
		}
   		 return false;
   	 }

    /***
     * @param bluetoothdevice scanned device
     * @param mac address, or comma separated addresses
     * @return true if the device address matches one of them, ignoring case
     */
    public  boolean compareMac(ExtendedBluetoothDevice bluetoothdevice, String mac) {
    	if(bluetoothdevice.device == null) {
  			 return false;
  		 }
  		 if(TextUtils.isEmpty(bluetoothdevice.address)) {
  			 return false;
  		 }else {
  			// Entries are compared whole and without trimming; a blank entry never matches because
  			// an empty address is rejected first.
  			if (mac.contains(",")) {
  				String checkname[] = mac.split(",");
  				for (String realchecked : checkname) {
  					if (bluetoothdevice.address.equalsIgnoreCase(realchecked)) {
  						return true;
  					}
  				}
			} else {
				return bluetoothdevice.address.equalsIgnoreCase(mac);
			}
  			
		}
  		 return false;
    }

}
