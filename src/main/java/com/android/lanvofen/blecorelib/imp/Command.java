/*
 * Describes one GATT operation for CmdHandler's queue: service and characteristic UUIDs, the kind
 * of operation, the bytes to write, a tag for logs and an optional delay.
 */
package com.android.lanvofen.blecorelib.imp;

import java.util.UUID;

/**
 * One GATT operation for CmdHandler's queue, with the callback that hears its result.
 */
public class Command {

    public enum CommandType {
        WRITE,
        WRITE_NO_RESPONSE,
        READ,
        ENABLE_NOTIFY
    }

    /**
     * success gets the value written or read, or for a notification the characteristic itself.
     * timeout returns true to send the command again.
     */
    public interface Callback {
        void success(CmdHandler handler, Command command, Object obj);

        void error(CmdHandler handler, Command command, String message);

        boolean timeout(CmdHandler handler, Command command);
    }

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public byte[] data;
    public String tag;
    /**
     * Milliseconds to wait before the command is sent.
     */
    public int delay;
    /**
     * Set by CmdHandler.sendCommand each time the command is queued, so it cannot be set from
     * outside the package.
     */
    Callback callback;

    public static Command newInstance() {
        return new Command();
    }
}
