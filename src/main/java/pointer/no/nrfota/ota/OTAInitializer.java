/*
 * Holds what the update needs before any connection: fixed command arrays, the service,
 * characteristic and descriptor UUIDs, the status callback, and firmware streams read from an
 * archive file. loadArchive must run before the bootloader sequence writes its start packet, since
 * it sets imageSize and both streams; refreshGattCache is called by both connection callbacks
 * before closing a link.
 */
package pointer.no.nrfota.ota;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import no.nordicsemi.android.dfu.internal.ArchiveInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class OTAInitializer {

    /**
     * The subclass sends these in order: startCommand after notifications are enabled,
     * prepareCommand, sendCommand after the init data, notifyCommand, receiveCommand, and
     * finishCommand after the last response.
     */
    protected static final byte[] startCommand = {0x01, 0x04};
    protected static final byte[] prepareCommand = {0x02, 0x00};
    protected static final byte[] sendCommand = {0x02, 0x01};
    protected static final byte[] notifyCommand = {0x08, 0x00, 0x00};
    protected static final byte[] receiveCommand = {0x03};
    protected static final byte[] finishCommand = {0x05};

    /**
     * Looked up by both connection callbacks; descriptorUuid is the descriptor that receives
     * ENABLE_NOTIFICATION_VALUE.
     */
    protected static final UUID serviceUuid = new UUID(23296205844446L, 1523193452336828707L);
    protected static final UUID controlUuid = new UUID(23300500811742L, 1523193452336828707L);
    protected static final UUID dataUuid = new UUID(23304795779038L, 1523193452336828707L);
    protected static final UUID versionUuid = new UUID(23313385713630L, 1523193452336828707L);
    protected static final UUID descriptorUuid = new UUID(45088566677504L, -9223371485494954757L);

    OTAHelper.InnerCallback callback;

    /**
     * dataStream feeds the firmware writes and initStream the init data writes; imageSize feeds
     * the start packet and the progress percentage.
     */
    protected InputStream dataStream = null;
    protected InputStream initStream = null;
    protected int imageSize;

    public OTAInitializer(OTAHelper.InnerCallback callback) {
        this.callback = callback;
    }

    protected final void loadArchive(File file) {
        // bufsize is parsed from the fixed text 4096; a negative result would be clamped to 0, and
        // a parse error keeps the default.
        int bufsize = 4096;
        try {
            bufsize = Integer.parseInt("4096");
            if (bufsize < 0)
                bufsize = 0;
        } catch (NumberFormatException e) {
        }


        try {
            InputStream stream = openArchiveStream(file, bufsize);
            // Two streams are opened on the same file: the first only supplies the init data and
            // image size, so the second is still unread for the firmware chunks.
            dataStream = openArchiveStream(file, bufsize);
            ArchiveInputStream is = (ArchiveInputStream) stream;
            initStream = new ByteArrayInputStream(is.getApplicationInit());
            imageSize = is.applicationImageSize();

            Log.e("debug", "chushihua ok");
            callback.onCode(1);
        } catch (IOException e) {
            e.printStackTrace();
            // An open or read error reports failure instead of code 1.
            callback.onFailure();
        }

    }


    private static InputStream openArchiveStream(final File file, final int bufsize) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        return new ArchiveInputStream(fis, bufsize, 4);
    }

    /**
     * Looks up a public no-argument method named refresh on the runtime class of gatt and calls
     * it; any exception, including a missing method, is ignored, so callers go on to close either
     * way.
     */
    protected static void refreshGattCache(BluetoothGatt gatt) {
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                method.invoke(gatt);
            }
        } catch (Exception e) {
        }
    }
}
