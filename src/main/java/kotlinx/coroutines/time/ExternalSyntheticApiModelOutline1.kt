/*
 * Relays MTU and PHY change events to the given DFU GATT callback, with one static overload per
 * event and each argument passed through unchanged.
 */
package kotlinx.coroutines.time

import android.bluetooth.BluetoothGatt
import no.nordicsemi.android.dfu.DfuCallback

object `TimeKt$$ExternalSyntheticApiModelOutline1` {
    @JvmStatic
    fun m(dfuGattCallback: DfuCallback.DfuGattCallback, bluetoothGatt: BluetoothGatt, mtu: Int, status: Int) {
        dfuGattCallback.onMtuChanged(bluetoothGatt, mtu, status)
    }

    /**
     * txPhy and rxPhy give the PHY for each direction, and status reports whether the update
     * succeeded.
     */
    @JvmStatic
    fun m(dfuGattCallback: DfuCallback.DfuGattCallback, bluetoothGatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        dfuGattCallback.onPhyUpdate(bluetoothGatt, txPhy, rxPhy, status)
    }
}
