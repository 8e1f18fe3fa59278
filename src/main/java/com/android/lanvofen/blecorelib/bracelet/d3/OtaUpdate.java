/*
 * Drives a firmware image transfer over one BLE characteristic as a chain of commands, each sent
 * from the success callback of the one before. sendOtaStartCommand writes the start command, then
 * image packets from the parser go out one per acknowledged write while progress is reported. When
 * the parser has no packets left, a read is issued, then the closing 6-byte packet and the end
 * command. The parser and writeCount are the shared state. Every failure or timeout clears the
 * parser and reports ERROR, except on the end step, which reports FINISH.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.utils.Arrays;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.UUID;

public class OtaUpdate {

    private final String TAG = "OtaUpdate";

    /**
     * Every command this class sends targets this one service and characteristic.
     */
    private final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");// 0x1912
    private final UUID CHARACTERISTIC_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");// 0x2B12

    /**
     * Tags mark which step a command belongs to, so the shared callback can choose the next step
     * from command.tag.
     */
    private final static String TAG_OTA_PRE_READ = "4";
    private final static String TAG_OTA_WRITE = "1";
    private final static String TAG_OTA_READ = "2";
    private final static String TAG_OTA_LAST = "3";
    private final static String TAG_OTA_START_REQ = "5";
    private final static String TAG_OTA_START_RSP = "6";
    private final static String TAG_OTA_START = "7";
    private final static String TAG_OTA_END = "8";
    private final static String TAG_OTA_ENABLE_NOTIFICATION = "9";
    private final static String TAG_OTA_LAST_READ = "10";


    /**
     * These values match the 0x01 0xFF and 0x02 0xFF start and end payloads below, read as
     * little-endian words.
     */
    public final static int OTA_START_REQ = 0xFF03;
    public final static int OTA_START_RSP = 0xFF04;
    public final static int OTA_START = 0xFF01;
    public final static int OTA_END = 0xFF02;

    /**
     * One callback instance receives the result of every command sent here, so the step chain
     * depends on the tag set on each command.
     */
    private OtaCommandCallback mOtaCallback = new OtaCommandCallback();

    /**
     * Numerator of the progress value; set from the parser after each packet write.
     */
    private int writeCount;

    private OtaPacketParser otaPacketParser = new OtaPacketParser();

    private Device bleManager;

    /**
     * Hands the whole image to the parser up front; nothing is sent until sendOtaStartCommand is
     * called.
     */
    public OtaUpdate(Device bleMangaer, byte[] data) {
        bleManager = bleMangaer;
        otaPacketParser.set(data);
    }

    private long delay = 20;

    public void sendOtaStartCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_START;
        command.data = new byte[]{0x01, (byte) 0xFF};
        bleManager.sendCommand(mOtaCallback, command);
    }

    private void sendOtaEndCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_END;
        command.data = new byte[]{0x02, (byte) 0xFF};
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**
     * Sends at most one packet per call; the next call comes only from the callback after this
     * write succeeds, so packets never overlap. With no packet left it switches to the final read.
     */
    private void sendNextOtaPacketCommand(int d) {
        if (otaPacketParser == null)
            return;
        if (otaPacketParser.hasNextPacket()) {
            DebugLogger.i(TAG, "sendNextOtaPacketCommand");
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = CHARACTERISTIC_UUID;
            command.type = Command.CommandType.WRITE_NO_RESPONSE;
            command.data = otaPacketParser.getNextPacket();
            command.tag = TAG_OTA_WRITE;
            command.delay = d;
            bleManager.sendCommand(mOtaCallback, command);
            writeCount = otaPacketParser.getNextPacketIndex();
        } else {
            sendLastReadCommand();
        }
    }

    private void sendLastReadCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.READ;
        command.tag = TAG_OTA_LAST_READ;
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**
     * Payload is type 0x02 0xFF, then the current index as little-endian low and high bytes, then
     * each byte's complement. Example: idx 0x0123 gives 02 FF 23 01 DC FE, since 0xFF & ~0x123 is
     * 0xDC and 0xFF - 0x01 is 0xFE.
     */
    private void sendOTALastCommand() {
        DebugLogger.i(TAG, "sendOTALastCommand");
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_LAST;
        command.delay = 0;
        byte[] data = new byte[6];

        data[0] = 0x02;//type
        data[1] = (byte) 0xFF;
        int idx = otaPacketParser.getCurIndex();
        int fidx = 0xFF & ~idx;
        data[2] = (byte) (idx & 0xFF);
        data[3] = (byte) ((idx >> 8) & 0xFF);
        data[4] = (byte) (fidx & 0xFF);
        data[5] = (byte) (0xFF - ((idx >> 8) & 0xFF));
        command.data = data;
        bleManager.sendCommand(mOtaCallback, command);
    }

    /**
     * Requests a read only when the written length, counted as 16 bytes per packet, is a positive
     * multiple of 64. Example: index 8 gives 128 and returns true after sending; index 5 gives 80
     * and returns false.
     */
    private boolean validateOta() {
        int len = otaPacketParser.getNextPacketIndex() * 16;
        DebugLogger.i(TAG, "ota onCommandSampled byte length : " + len);
        if (len > 0 && len % 64 == 0) {
            DebugLogger.i(TAG, "onCommandSampled ota read packet " + otaPacketParser.getNextPacketIndex());
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = CHARACTERISTIC_UUID;
            command.type = Command.CommandType.READ;
            command.tag = TAG_OTA_READ;
            bleManager.sendCommand(mOtaCallback, command);
            return true;
        }
        return false;
    }

    private final class OtaCommandCallback implements Command.Callback {

        @Override
        public void success(CmdHandler connection, Command command, Object data) {
            // Each tag's success starts the next step: start leads to packets, each write to the
            // next packet, the last read to the closing packet, the closing packet to the end
            // command, and end to FINISH.
            if (command.tag.equals(TAG_OTA_PRE_READ)) {
                DebugLogger.d(TAG, "read =========> " + Arrays.bytesToHexString((byte[]) data, "-"));
            } else if (command.tag.equals(TAG_OTA_START)) {
                sendNextOtaPacketCommand(0);
            } else if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                onOtaSuccess(connection);
            } else if (command.tag.equals(TAG_OTA_LAST)) {
                sendOtaEndCommand();
            } else if (command.tag.equals(TAG_OTA_WRITE)) {
                sendNextOtaPacketCommand(0);
                setOtaProgressChanged(connection);
            } else if (command.tag.equals(TAG_OTA_READ)) {
                sendNextOtaPacketCommand(0);
            } else if (command.tag.equals(TAG_OTA_LAST_READ)) {
                sendOTALastCommand();
            }
        }

        @Override
        public void error(CmdHandler connection, Command command, String errorMsg) {
            DebugLogger.d(TAG, "error packet : " + command.tag + " errorMsg : " + errorMsg);

            // A failed end command is still reported as FINISH; any other failure clears the
            // parser and reports ERROR with the value 100.
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                onOtaSuccess(connection);
            } else {
                resetOta();
                onOtaFailure(connection);
            }
        }

        @Override
        public boolean timeout(CmdHandler connection, Command command) {
            DebugLogger.d(TAG, "timeout : " + Arrays.bytesToHexString(command.data, ":"));
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                onOtaSuccess(connection);
            } else {
                resetOta();
                onOtaFailure(connection);
            }
            return false;
        }
    }

    private void onOtaFailure(CmdHandler dev) {
        dev.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 100);
    }

    private void onOtaSuccess(CmdHandler dev) {
        dev.getCallbacks().onOtaUpdateReceived(OtaMode.FINISH, 100);
    }

    private void setOtaProgressChanged(CmdHandler dev) {
        float progress = writeCount / otaPacketParser.getTotal() * 100.0F;
        dev.getCallbacks().onOtaUpdateReceived(OtaMode.PROGRESS, progress);
    }

    /**
     * Clears the parser, so a later sendNextOtaPacketCommand on this instance depends on what the
     * parser holds after clear.
     */
    private void resetOta() {
        otaPacketParser.clear();
    }
}
