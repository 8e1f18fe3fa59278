/*
 * Drives a firmware update over Bluetooth LE as a chain of GATT callbacks. conn2App connects to
 * the running device through appCallback, enables notifications on the control characteristic and
 * writes startCommand. When that link drops or errors, the service cache is refreshed and
 * conn2Bootloader reconnects through bootloaderCallback. That callback repeats the setup, then
 * moves the static state field through the start packet, init data, firmware chunks and finish
 * command, each step set off by a write completion or a control notification. Both callbacks share
 * the characteristic fields and the gatt handle, and loadArchive must have filled the streams and
 * imageSize before the bootloader starts writing.
 */
package pointer.no.nrfota.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.dfu.internal.ArchiveInputStream;

import java.io.IOException;

public class OTAImpl extends OTAInitializer {
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Resolved again by each callback's onServicesDiscovered, so after the reconnect they refer to
     * the bootloader's characteristics; every later write goes through these fields.
     */
    private BluetoothGattCharacteristic controlCharacteristic, dataCharacteristic, versionCharacteristic;
    /**
     * bootloaderRequested turns a later app-side disconnect or error into a reconnect;
     * bootloaderReady records that the bootloader link came up; finished records that
     * finishCommand was sent, so the closing disconnect is not reported as a failure.
     */
    private boolean bootloaderRequested, bootloaderReady, finished;

    private String address;
    private Context context;
    // current step of the DFU sequence, advanced from the write callbacks
    private static byte state;

    /**
     * Keeps context and address for the later bootloader connection and reports code 2 as soon as
     * the connect request is issued; appCallback works with the gatt passed to each of its
     * callbacks.
     */
    public void conn2App(Context context, String address) {
        this.context = context;
        this.address = address;
        adapter.getRemoteDevice(address).connectGatt(context, false, appCallback);
        callback.onCode(2);
    }

    /**
     * Opens a second connection to the stored address through bootloaderCallback and keeps the
     * handle in gatt, which the write helpers below use; code 4 is reported right after the
     * request.
     */
    public void conn2Bootloader() {
        Log.e("debug", "kaishi   ---- next");
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, bootloaderCallback);
        callback.onCode(4);
    }

    public OTAImpl(OTAHelper.InnerCallback callback) {
        super(callback);
        adapter = BluetoothAdapter.getDefaultAdapter();
        controlCharacteristic = null;
        dataCharacteristic = null;
        versionCharacteristic = null;
        bootloaderReady = false;
        finished = false;
    }

    /**
     * Handles the link to the device's application; its part ends once startCommand is written and
     * the link goes away.
     */
    private BluetoothGattCallback appCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("debug_app_status", "status_连接状态:" + status + "__app__" + newState + this);
            if (status == BluetoothGatt.GATT_SUCCESS){
                if (newState == BluetoothGatt.STATE_CONNECTED){
                    // Set first so that any disconnect or error from here on hands over to the
                    // bootloader connection instead of reporting failure.
                    bootloaderRequested = true;
                    callback.onCode(3);

                    try {
                        // Blocks the callback thread for 500 ms before service discovery starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED){
                    // A drop after the link was up is the hand-over: the cache is refreshed and
                    // this handle closed before reconnecting, so the new connection discovers
                    // fresh services; a drop before connecting reports code 5 and stops.
                    if(bootloaderRequested) {
                        callback.onCode(3);
                        Log.e("debug_ss", "dis???");
                        refreshGattCache(gatt);
                        gatt.close();
                        conn2Bootloader();
                    } else {
                        callback.onCode(5);
                        return;
                    }
                }
            } else {
                // An error status after connecting also hands over to the bootloader; before
                // connecting it is reported as a failure.
                if (bootloaderRequested) {
                    callback.onCode(3);
                    refreshGattCache(gatt);
                    gatt.close();
                    conn2Bootloader();
                } else {
                    callback.onFailure();
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // All three characteristics come from one service; the version read is issued first
            // and its completion continues the setup.
            controlCharacteristic = gatt.getService(serviceUuid).getCharacteristic(controlUuid);
            dataCharacteristic = gatt.getService(serviceUuid).getCharacteristic(dataUuid);
            versionCharacteristic = gatt.getService(serviceUuid).getCharacteristic(versionUuid);
            gatt.readCharacteristic(versionCharacteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            byte[] data = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder();
            // Logs the value as dash-separated hex: each byte is appended with a trailing dash and
            // the last dash removed, so bytes 0x01 and 0x08 give 01-08.
            for (byte b: data)
                stringBuilder.append(String.format("%02X-",(b & 0xff)));
            Log.e("debug_app_read_callback", characteristic.getUuid().toString().toUpperCase() + "___" + status + "____数据是" + stringBuilder.deleteCharAt(stringBuilder.length() -1).toString());

            // Enables notifications locally and by writing ENABLE_NOTIFICATION_VALUE to the
            // control characteristic's descriptor; the completion in onDescriptorWrite sends the
            // next command.
            gatt.setCharacteristicNotification(controlCharacteristic, true);
            BluetoothGattDescriptor descriptor = controlCharacteristic.getDescriptor(descriptorUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            characteristic.getValue();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            descriptor.getValue();
            // On the app link nothing else reacts to this write or to notifications, so only the
            // following disconnect or error moves the update on.
            state = 1;
            controlCharacteristic.setValue(startCommand);
            gatt.writeCharacteristic(controlCharacteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Handles the connection to the bootloader, where the transfer itself runs.
     */
    private BluetoothGattCallback bootloaderCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("debug_status", "status_连接状态:" + status + "_bootLoader___" + newState + this);

            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // The handle is also stored in the outer gatt field, which the write helpers
                    // and the notification handler write through.
                    bootloaderReady = true;
                    OTAImpl.this.gatt = gatt;

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gatt.discoverServices();
                    return;
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // A disconnect before the link was up reports code 5; after it, the cache is
                    // refreshed and the handle closed, and unless finished is set, control reaches
                    // onFailure at the end.
                    if (bootloaderReady) {
                        refreshGattCache(gatt);
                        gatt.close();
                        if (finished) {
                            return;
                        }
                    } else {
                        callback.onCode(5);
                        return;
                    }
                } else {
                    // Other connection states are ignored.
                    return;
                }
            } else {
                // An error status ends in onFailure unless the link was up and finished is set.
                if (bootloaderReady) {
                    refreshGattCache(gatt);
                    gatt.close();
                    if (finished) {
                        return;
                    }
                }
            }
            callback.onFailure();

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Same lookup as on the app link, now filling the fields with the bootloader's
            // characteristics.
            controlCharacteristic = gatt.getService(serviceUuid).getCharacteristic(controlUuid);
            dataCharacteristic = gatt.getService(serviceUuid).getCharacteristic(dataUuid);
            versionCharacteristic = gatt.getService(serviceUuid).getCharacteristic(versionUuid);

            gatt.readCharacteristic(versionCharacteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            byte[] data = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b: data)
                stringBuilder.append(String.format("%02X-",(b & 0xff)));
            Log.e("debug_read_callback", characteristic.getUuid().toString().toUpperCase() + "___" + status + "____数据是" + stringBuilder.deleteCharAt(stringBuilder.length() -1).toString());
            // Same notification setup as on the app link; onDescriptorWrite below restarts the
            // sequence at state 1.
            gatt.setCharacteristicNotification(controlCharacteristic, true);
            BluetoothGattDescriptor descriptor = controlCharacteristic.getDescriptor(descriptorUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Each write completion advances one step: 1 sends the start packet; 3 streams init
            // data and then falls into 4, which writes sendCommand; 5 and 6 write the notification
            // and receive commands; 7 and 8 send the next firmware chunk. States without a case
            // wait for a control notification.
            switch (state){
                case 1: {
                    // start packet: softdevice size, bootloader size, application size
                    state = 2;
                    // Three little-endian uint32 values at offsets 0, 4 and 8, the first two zero;
                    // for imageSize 24000 the last four bytes are C0-5D-00-00.
                    dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    dataCharacteristic.setValue(new byte[12]);
                    dataCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                    dataCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                    dataCharacteristic.setValue(imageSize, BluetoothGattCharacteristic.FORMAT_UINT32, 8);
                    OTAImpl.this.gatt.writeCharacteristic(dataCharacteristic);
                    break;
                }
                case 3: {
                    Log.e("debug_w", "接下来开始写json配置信息");
                    byte[] buffer = new byte[20];
                    int size;
                    try {
                        // Init data goes out in 20-byte no-response writes, one per write
                        // completion; the stream end moves on to the next step. A short final
                        // read is copied so that only its bytes are sent.
                        if ((size = initStream.read(buffer, 0, buffer.length)) != -1) {
                            // Example: 45 bytes of init data go out as writes of 20, 20 and 5
                            // bytes, and the next completion reads -1 and falls through.
                            byte[] chunk;
                            if (buffer.length != size) {
                                chunk = new byte[size];
                                System.arraycopy(buffer, 0, chunk, 0, size);
                            } else {
                                chunk = buffer;
                            }

                            dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            dataCharacteristic.setValue(chunk);
                            OTAImpl.this.gatt.writeCharacteristic(dataCharacteristic);
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error breaks out without issuing a write and leaves the state at
                        // 3.
                        break;
                    }
                    // end of init data: continue with the next step below
                }
                case 4 : {
                    // Reached by falling through once the init data stream is exhausted.
                    state = 5;
                    controlCharacteristic.setValue(sendCommand);
                    OTAImpl.this.gatt.writeCharacteristic(controlCharacteristic);
                    break;
                }
                case 5 : {
                    write_PACKET_CRECIPT_NOTITY_REQUEST();
                    break;
                }
                case 6: {
                    write_RECEIVE_FIRMWARE_IMAGE();
                    break;
                }
                case 7:{
                    writeFirmwareChunk();
                    break;
                }
                // State 8 repeats for every chunk: each completion of a no-response data write
                // sends the next 20 bytes.
                case 8: {
                    writeFirmwareChunk();
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A null descriptor value stops here without sending startCommand.
            byte[] value = descriptor.getValue();

            if(value == null){
                return;
            }

            state = 1;
            controlCharacteristic.setValue(startCommand);
            gatt.writeCharacteristic(controlCharacteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            // data[0] chooses the handler; values other than 16 and 17 are ignored.
            int key = data[0];

            switch (key){
                case 16: {
                    // response to a control point request, data[1] names the request
                    if (data[2] != 1) {
                        callback.onFailure();
                        break;
                    }
                    switch (data[1]){
                        // Request 1 matches the first byte of startCommand; state is set to 3
                        // before writing prepareCommand so that its completion starts the init
                        // data.
                        case 1: {
                            state = 3;
                            controlCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            controlCharacteristic.setValue(prepareCommand);
                            OTAImpl.this.gatt.writeCharacteristic(controlCharacteristic);
                            break;
                        }
                        // Request 3 matches the first byte of receiveCommand; state 9 has no
                        // write-completion case, so after the single-byte write the sequence waits
                        // for the next notification.
                        case 3: {
                            state = 9;
                            controlCharacteristic.setValue(new byte[]{0x04});
                            OTAImpl.this.gatt.writeCharacteristic(controlCharacteristic);
                            break;
                        }
                        case 4: {
                            // Request 4 ends the transfer: progress is forced to 100,
                            // finishCommand is written, and finished is set so the following
                            // disconnect skips onFailure.
                            callback.onProgress("100");
                            state = 16;
                            controlCharacteristic.setValue(finishCommand);
                            OTAImpl.this.gatt.writeCharacteristic(controlCharacteristic);

                            finished = true;
                            callback.onSuccess();

                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }

                case 17: {
                    // packet receipt notification carrying the number of bytes received
                    float ss = ((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)) * 100f / imageSize;
                    String result = String.format("%.02f", ss);
                    callback.onProgress(result);

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Sets state 6 so the completion of this acknowledged write sends receiveCommand;
     * notifyCommand is a shared static array and is changed in place.
     */
    public void write_PACKET_CRECIPT_NOTITY_REQUEST(){
        state = 6;
        // receipt notification every 12 packets, little-endian
        notifyCommand[1] = 12;
        notifyCommand[2] = 0;

        controlCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        controlCharacteristic.setValue(notifyCommand);
        gatt.writeCharacteristic(controlCharacteristic);
    }

    /**
     * Reused by writeFirmwareChunk for full 20-byte reads; a shorter final read is copied into a
     * new array of exact length.
     */
    private byte[] buffer = new byte[20];
    /**
     * Sets state 7 so the completion of this acknowledged write sends the first firmware chunk.
     */
    public void write_RECEIVE_FIRMWARE_IMAGE(){
        state = 7;
        controlCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        controlCharacteristic.setValue(receiveCommand);
        gatt.writeCharacteristic(controlCharacteristic);
    }
    /**
     * Reads up to 20 bytes from dataStream and sends them as a no-response write, whose completion
     * calls here again through state 8; at end of stream it only logs and writes nothing, so no
     * further completion comes from this path.
     */
    private void writeFirmwareChunk(){
        state = 8;
        byte[] buffer = this.buffer;

        int length = 0;
        try {
            length = dataStream.read(buffer);
            if (length <= 0) {
                Log.e("debug_data_size", "length:" + length);
            } else {
                // Example: a 1005-byte image goes out as 50 full writes and a final 5-byte write.
                if (buffer.length != length) {
                    byte[] temp = new byte[length];
                    System.arraycopy(buffer, 0, temp, 0, length);
                    buffer = temp;
                }
                dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                dataCharacteristic.setValue(buffer);
                gatt.writeCharacteristic(dataCharacteristic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
