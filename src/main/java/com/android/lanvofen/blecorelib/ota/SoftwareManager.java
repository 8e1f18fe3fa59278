/*
 * Holds the version info of the device firmware and UI, plus the latest versions from the server.
 * Compares each pair to decide whether an upgrade is needed. Static parsers turn version strings
 * from the device, the server or the UI into SoftwareInfo. One shared instance comes from
 * getManager. reSet replaces it, so a reference kept from before a reset points to a stale object.
 * Storing device firmware info through deviceSoftwareInfo also tells the registered listener.
 */
package com.android.lanvofen.blecorelib.ota;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

public class SoftwareManager {
    private static SoftwareManager manager = new SoftwareManager();
    private SoftwareInfo deviceSoftwareInfo, deviceUiSoftwareInfo;// 单片机的版本号，表盘的版本号
    private SoftwareInfo lastSoftwareInfo;// 服务器最新固件
    private SoftwareInfo lastUiSoftwareInfo;// 最新UI软件
    private OnSoftwareUpdateListener listener;
    private String url;


    public void url(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    private SoftwareManager() {
    }

    public static SoftwareManager getManager() {
        return manager;
    }

    /**
     * The fields are cleared on the old object as well. The new instance has no listener and no
     * url, so callers must register them again after a reset.
     */
    public static void reSet() {
        if (manager != null) {
            manager.lastSoftwareInfo = null;
            manager.lastUiSoftwareInfo = null;
            manager.deviceSoftwareInfo = null;
            manager.deviceUiSoftwareInfo = null;

        }
        manager = new SoftwareManager();
    }

    /**
     * 更新服务器的最新软件
     *
     * @param info
     */
    public void setLastFirmware(SoftwareInfo info) {
        this.lastSoftwareInfo = info;
    }

    /**
     * 更新服务器的最新软件
     *
     * @param info
     */
    public void setLastUiSoftwareInfo(SoftwareInfo info) {
        this.lastUiSoftwareInfo = info;

    }

    /**
     * 获取服务器的最新软件
     */
    public SoftwareInfo getLastFirmware() {
        return lastSoftwareInfo;
    }

    public SoftwareInfo getLastUiSoftwareInfo() {
        return lastUiSoftwareInfo;
    }

    /**
     * 更新本地设备软件版本号
     *
     * @param info
     */
    public void deviceSoftwareInfo(SoftwareInfo info) {

        // Store first, so firmWareChange reads the new info. Passing null stores it but sends no
        // callback.
        this.deviceSoftwareInfo = info;
        firmWareChange();

    }


    public static final class SoftwareInfo {
        private String protocolVersion;
        private String versionCode;
        /**
         * Compared in order main, then major, then minor by the update checks. firmwareCode is not
         * part of that comparison.
         */
        private int main, major, minor;// 主版本.次版本.末版本
        private int deviceSeq;// 单片机标识
        private boolean isNeedDecode;// 是否需要解密
        private int firmwareCode;

        public String getProtocolVersion() {
            return protocolVersion;
        }

        public void setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public int getDeviceSeq() {
            return deviceSeq;
        }

        public void setDeviceSeq(int deviceSeq) {
            this.deviceSeq = deviceSeq;
        }

        public int getMain() {
            return main;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getFirmwareCode() {
            return firmwareCode;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public boolean isNeedDecode() {
            return isNeedDecode;
        }
    }

    /**
     * 手表版本号回调,如果固件发生变更,需要执行该方法
     */
    public void firmWareChange() {
        // The listener gets versionCode, which is null for info from parserFromService when the
        // string was not four characters long.
        if (listener != null && deviceSoftwareInfo != null) {
            listener.update(deviceSoftwareInfo.versionCode);
        }

    }

    public SoftwareInfo getDeviceSoftwareInfo() {
        return deviceSoftwareInfo;
    }

    /**
     * 判定手表版本号是否是最新的，是否需要升级
     *
     * @return
     */
    public boolean isNeedUpdate() {
        // Returns false if either side is missing. Example: latest 1.2.3 against device 1.2.1
        // gives true; latest 1.1.9 against device 1.2.0 gives false, since major 1 < 2.
        if (lastSoftwareInfo != null && deviceSoftwareInfo != null) {
            if (lastSoftwareInfo.main > deviceSoftwareInfo.main) {
                return true;
            } else if (lastSoftwareInfo.main == deviceSoftwareInfo.main) {
                if (lastSoftwareInfo.major > deviceSoftwareInfo.major) {
                    return true;
                } else if (lastSoftwareInfo.major == deviceSoftwareInfo.major) {
                    if (lastSoftwareInfo.minor > deviceSoftwareInfo.minor) {
                        return true;
                    }
                }

            }

        }
        return false;

    }

    /**
     * 判定UI是否是最新的
     *
     * @return
     */
    public boolean isNeedUpdateUI() {
        // Reads the field directly, not through getDeviceUiSoftwareInfo. Before that getter or the
        // setter runs, the result is false; after the getter's default is created, any latest
        // above 0.0.0 counts as newer.
        if (lastUiSoftwareInfo != null && deviceUiSoftwareInfo != null) {
            if (lastUiSoftwareInfo.main > deviceUiSoftwareInfo.main) {
                return true;
            } else if (lastUiSoftwareInfo.main == deviceUiSoftwareInfo.main) {
                if (lastUiSoftwareInfo.major > deviceUiSoftwareInfo.major) {
                    return true;
                } else if (lastUiSoftwareInfo.major == deviceUiSoftwareInfo.major) {
                    if (lastUiSoftwareInfo.minor > deviceUiSoftwareInfo.minor) {
                        return true;
                    }
                }
            }

        }
        return false;

    }

    /**
     * 从设备中获取固件版本号
     *
     * @param data  以点分隔的版本号
     * @param index 单片机标识
     * @return
     */
    public static final SoftwareInfo parserFromDevice(String data, int index) {
        SoftwareInfo info = new SoftwareInfo();
        info.deviceSeq = index;
        // data must be non-null, because the split runs outside the try.
        String[] arr = data.split("\\.");
        int offset = 0;
        try {
            // With four or more parts the first is firmwareCode. Otherwise firmwareCode stays 0.
            if (arr.length >= 4) {
                info.firmwareCode = Integer.valueOf(arr[offset++]);
            }
            info.main = Integer.valueOf(arr[offset++]);
            int major = Integer.valueOf(arr[offset++]);
            info.major = major >= 10 ? major / 10 : major;
            info.minor = major >= 10 ? major % 10 : Integer.valueOf(arr[offset++]);
            info.versionCode = String.format("%d.%d.%d.%d", info.firmwareCode, info.main, info.major, info.minor);
        } catch (Exception e) {
            // A bad number or too few parts, such as "1.2", falls here. The fields already parsed
            // keep their values and versionCode becomes the raw string.
            info.versionCode = data;
        }
        DebugLogger.e("debug_version", data);
        return info;
    }

    public static final SoftwareInfo parserFromService(boolean isNeedDecode, String versionCode) {
        SoftwareInfo info = new SoftwareInfo();
        info.isNeedDecode = isNeedDecode;
        // Only a four-character string is parsed, one digit per field: "1203" gives firmwareCode
        // 1, main 2, major 0, minor 3. Any other length leaves every number 0 and versionCode
        // null.
        if (versionCode.length() == 4) {
            try {
                info.firmwareCode = Integer.valueOf(versionCode.substring(0, 1));
                info.main = Integer.valueOf(versionCode.substring(1, 2));
                info.major = Integer.valueOf(versionCode.substring(2, 3));
                info.minor = Integer.valueOf(versionCode.substring(3, 4));

            } catch (Exception e) {

            }
            // Set even when a non-digit stopped parsing, so versionCode can hold a string whose
            // fields were only partly filled.
            info.versionCode = versionCode;
        }
        DebugLogger.e("debug_version", versionCode);
        return info;
    }

    public static final SoftwareInfo parserUiVersion(String data) {
        SoftwareInfo info = new SoftwareInfo();
        String[] arr = data.split("\\.");
        int offset = 0;
        try {
            if (arr != null && arr.length >= 4) {
                info.firmwareCode = Integer.valueOf(arr[offset++]);// 位数兼容位数不对的情况
            } else {
                // With fewer than four parts, firmwareCode defaults to 1.
                info.firmwareCode = 1;// 位数兼容位数不对的情况
            }

            info.main = Integer.valueOf(arr[offset++]);
            info.major = Integer.valueOf(arr[offset++]);
            info.minor = Integer.valueOf(arr[offset++]);
            info.versionCode = String.format("%d%d%d%d", 1, info.main, info.major, info.minor);
        } catch (Exception e) {
            info.versionCode = data;
        }

        DebugLogger.e("debug_version", data);
        return info;
    }

    public SoftwareInfo getDeviceUiSoftwareInfo() {
        // Created lazily and stored, with firmwareCode 1, versionCode "1000" and main, major and
        // minor all 0.
        if (deviceUiSoftwareInfo == null) {
            deviceUiSoftwareInfo = new SoftwareInfo();
            deviceUiSoftwareInfo.firmwareCode = 1;
            deviceUiSoftwareInfo.versionCode = "1000";
        }
        return deviceUiSoftwareInfo;
    }


    public void setDeviceUiSoftwareInfo(SoftwareInfo info) {
        // Unlike deviceSoftwareInfo, this does not notify the listener.
        this.deviceUiSoftwareInfo = info;
    }

    /**
     * 版本号回调
     *
     * @param listener
     */
    public void setOnSoftwareUpdateListener(OnSoftwareUpdateListener listener) {
        // Only one listener is held; a new one replaces the previous one.
        this.listener = listener;
    }

    /**
     * 移除版本号回调
     */
    public void removeOnSoftwareUpdateListener() {
        this.listener = null;
    }

    /**
     * 软件上层软件版本号回调接口
     */
    public interface OnSoftwareUpdateListener {
        void update(String version);
    }
}
