/*
 * Scanner callbacks: each result, status changes through the enum, and failure messages.
 */
package com.android.lanvofen.blecorelib.scanner;

public interface OnScannerDeviceListener {

	enum ScannerStatus {
		NONE,
		SCANNING,
		SCANS_COMPLETION
	}

	void onScanResult(ExtendedBluetoothDevice device);

	void onScannerStatus(ScannerStatus status);

	void onScanFailure(String message);
}
