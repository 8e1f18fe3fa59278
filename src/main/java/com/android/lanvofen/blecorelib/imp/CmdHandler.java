/*
 * Runs GATT operations strictly one at a time, because Android BLE allows only one outstanding
 * request per connection. sendCommand appends to a queue, and next takes the head as current.
 * execute issues the read, write or notification setup and starts a 5-second timeout. The subclass
 * forwards the GATT results to onWrite, onRead and onDescriptor, which call complete; complete
 * reports to the command's callback and moves on. The queue, current and notifyCommands form state
 * shared between the caller's thread and the GATT callback thread. The methods that touch them are
 * therefore synchronized on the handler.
 */
package com.android.lanvofen.blecorelib.imp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Serial GATT command queue: one command at a time on bluetoothGatt, completed by the GATT
 * callbacks that the subclass passes to onWrite, onRead and onDescriptor. Notifications go to the
 * ENABLE_NOTIFY command of their characteristic.
 */
public abstract class CmdHandler {
    protected String TAG = "CmdHandler";
    private static final int TIMEOUT = 5000;
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it turns
     * notifications on at the device.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public BluetoothGatt bluetoothGatt;
    protected int mConnState;
    protected CmdCallback Callbacks;
    public CmdSend cmdSender;

    private final LinkedList<Command> queue = new LinkedList<>();
    /**
     * ENABLE_NOTIFY commands stay here after they complete, so later notifications reach their
     * callback. The key is only the characteristic UUID, so a second enable on the same
     * characteristic replaces the first.
     */
    private final HashMap<UUID, Command> notifyCommands = new HashMap<>();
    /**
     * The command awaiting its GATT result; null means the queue is idle and the next sendCommand
     * starts at once.
     */
    private Command current;
    /**
     * Bound to the main looper, so command delays and timeouts fire on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public void setCallbacks(CmdCallback callbacks) {
        Callbacks = callbacks;
    }

    public CmdCallback getCallbacks() {
        return Callbacks;
    }

    public synchronized void sendCommand(Command.Callback callback, Command command) {
        command.callback = callback;
        queue.add(command);
        // When a command is already in flight, the new one just waits; complete or the timeout
        // will start it.
        if (current == null) {
            next();
        }
    }

    /**
     * Removes every posted runnable, so pending delayed sends and the timeout are cancelled. A
     * GATT result that arrives afterwards finds current null and is ignored.
     */
    public synchronized void clear() {
        queue.clear();
        notifyCommands.clear();
        current = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void next() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        final Command command = current;
        // current is already set during the delay, so later sendCommand calls queue behind this
        // command instead of overtaking it.
        if (command.delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (CmdHandler.this) {
                        // Skips the send if clear ran or the queue moved on during the delay.
                        if (current == command) {
                            execute(command);
                        }
                    }
                }
            }, command.delay);
        } else {
            execute(command);
        }
    }

    private void execute(Command command) {
        BluetoothGattService service = bluetoothGatt == null ? null : bluetoothGatt.getService(command.serviceUUID);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(command.characteristicUUID);
        // A missing connection, service or characteristic fails the command at once, and the queue
        // continues with the next one.
        if (ch == null) {
            complete(null, "no characteristic " + command.characteristicUUID);
            return;
        }
        // Posted before the GATT call, so a fast result's complete can remove it.
        handler.postDelayed(timeoutTask, TIMEOUT);
        boolean sent;
        switch (command.type) {
            case READ:
                sent = bluetoothGatt.readCharacteristic(ch);
                break;
            case ENABLE_NOTIFY:
                notifyCommands.put(ch.getUuid(), command);
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
                // The && chain stops at the first failure; a characteristic without the CCCD
                // descriptor counts as refused.
                sent = bluetoothGatt.setCharacteristicNotification(ch, true) && descriptor != null
                        && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        && bluetoothGatt.writeDescriptor(descriptor);
                break;
            default:
                // WRITE asks for a write response, while WRITE_NO_RESPONSE does not. onWrite
                // completes the command in both cases.
                ch.setWriteType(command.type == Command.CommandType.WRITE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                ch.setValue(command.data);
                sent = bluetoothGatt.writeCharacteristic(ch);
        }
        // The GATT callback may already have completed this command and started the next one.
        if (!sent && current == command) {
            complete(null, "GATT refused " + command.tag);
        }
    }

    /**
     * Ends the head command with success (obj is the value) or an error, then sends the next one.
     */
    private synchronized void complete(Object obj, String error) {
        Command command = current;
        if (command == null) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        if (command.callback != null) {
            if (error == null) {
                command.callback.success(this, command, obj);
            } else {
                command.callback.error(this, command, error);
            }
        }
        // The callback may have called clear or otherwise changed current; next then runs only
        // when this command is still the head.
        if (current == command) {
            next();
        }
    }

    /**
     * When the callback returns true, the same command is sent again with a new timeout. Otherwise
     * the queue moves on without calling error. With no callback, the command is simply dropped.
     */
    private synchronized void onTimeout() {
        Command command = current;
        if (command == null) {
            return;
        }
        DebugLogger.e(TAG, "command timeout " + command.tag);
        if (command.callback != null && command.callback.timeout(this, command)) {
            execute(command);
        } else {
            next();
        }
    }

    /**
     * Whatever command is current gets this result; only one request is outstanding, so it must
     * belong to the head.
     */
    protected void onWrite(BluetoothGattCharacteristic characteristic, int status) {
        complete(characteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS ? null : "write status " + status);
    }

    protected void onRead(BluetoothGattCharacteristic characteristic, int status) {
        complete(characteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS ? null : "read status " + status);
    }

    protected void onDescriptor(BluetoothGattDescriptor descriptor, int status) {
        complete(descriptor.getValue(), status == BluetoothGatt.GATT_SUCCESS ? null : "descriptor status " + status);
    }

    /**
     * The map lookup is locked, but the callback runs outside the lock, so notification handling
     * never waits on the queue. An ENABLE_NOTIFY callback therefore gets one success with the
     * descriptor value and then one per notification, each with the characteristic.
     */
    protected void onNotify(BluetoothGattCharacteristic characteristic) {
        Command command;
        synchronized (this) {
            command = notifyCommands.get(characteristic.getUuid());
        }
        if (command != null && command.callback != null) {
            command.callback.success(this, command, characteristic);
        }
    }
}
