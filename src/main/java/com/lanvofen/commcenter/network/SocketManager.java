/*
 * Owns the single TCP socket to the business server and the read loop on it. connectBusServer
 * opens the socket from NetWorkParams and sets the connect state to C_STATE_BUSINESS; sendData,
 * getInputStream and reciveData use the socket only while that state is set. reciveData reads into
 * a fixed buffer and hands each chunk to a Decoder_808 built with the OnLineManager, until the
 * stream fails or ends. disConnectBusServer closes the socket and resets the state, so a later
 * connect opens a fresh socket.
 */
package com.lanvofen.commcenter.network;

import android.util.Log;

import com.lanvofen.commcenter.decoder.Decoder;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.entity.BaseDefine.ConnectState;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketManager {

    private static final String TAG = "SocketManager";

    private static final int MAX_READBUF_LEN = 2048;
    /**
     * Shared instance, created by the first getInstance call with non-null params. The no-argument
     * getInstance returns null before that.
     */
    private static SocketManager sSocketManager = null;

    private NetWorkParams mNetWorkParams = null;

    private Decoder mDecoder = null;
    /**
     * Starts as C_STATE_NONE, becomes C_STATE_BUSINESS after a successful connect, and returns to
     * C_STATE_NONE on disconnect.
     */
    private BaseDefine.ConnectState mConnectState;

    // ------------------------------取socket---------------------------
    private Socket mBusSocket = null;

    // 读取数据buff
    private byte[] mReadData = new byte[MAX_READBUF_LEN];

    private SocketManager(OnLineManager netTransactCenter, NetWorkParams netWorkParams) {
        mDecoder = new Decoder_808(netTransactCenter);
        mConnectState = ConnectState.C_STATE_NONE;
        mNetWorkParams = netWorkParams;
    }

    public static SocketManager getInstance() {
        return sSocketManager;
    }

    /**
     * Arguments matter only on the first call. Later calls return the existing instance and ignore
     * them, except that null params always yield null.
     */
    public static SocketManager getInstance(OnLineManager netTransactCenter, NetWorkParams netWorkParams) {
        if (netWorkParams == null) {
            return null;
        }
        if (sSocketManager == null) {
            sSocketManager = new SocketManager(netTransactCenter, netWorkParams);
        }
        return sSocketManager;
    }


    public NetWorkParams getNetWorkParams()
    {
        return mNetWorkParams;
    }

    /**
     * New params take effect at the next connectBusServer, which reads address and port from this
     * field.
     */
    public boolean setNetWorkParams(NetWorkParams params)
    {
        if(null == params) return false;
        mNetWorkParams = params;
        return true;
    }

    public boolean connectBusServer() {
        // The decoder is reset before the early return, so leftover partial-frame bytes are
        // discarded even when the existing socket is kept.
        mDecoder.reset();
        if (mBusSocket != null) {
            return true;
        }
        try {
            CommCenterLog.d(TAG, "ip:" + mNetWorkParams.getBusinessAddress() + ":" + mNetWorkParams.mBusinessPort);
            // A non-numeric port makes Integer.parseInt throw; the catch below treats that like a
            // connection failure and returns false.
            mBusSocket = new Socket(mNetWorkParams.getBusinessAddress(), Integer.parseInt(mNetWorkParams.mBusinessPort));
        } catch (Exception e) {
            mBusSocket = null;
            e.printStackTrace();
            CommCenterLog.e(TAG, "连接业务服务器失败");
            FileUtils.LogWriteByHour("commcenter", "连接业务服务器失败");
            return false;
        }
        mConnectState = ConnectState.C_STATE_BUSINESS;
        CommCenterLog.d(TAG, "连接业务服务器成功");
        FileUtils.LogWriteByHour("commcenter", "连接业务服务器成功");
        return true;
    }

    public void disConnectBusServer() {
        if(null == mBusSocket) return;
        try {
            mBusSocket.shutdownInput();
            mBusSocket.shutdownOutput();
            mBusSocket.close();
            CommCenterLog.d(TAG, "断开与业务服务器的连接");
            FileUtils.LogWriteByHour("commcenter", "断开与业务服务器的连接");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These resets run even if shutdown or close threw, so the manager always ends
        // unconnected.
        mBusSocket = null;
        mConnectState = ConnectState.C_STATE_NONE;
    }

    public boolean sendData(byte[] data, int offset, int len) {
        if (data == null || len <= 0) {
            return false;
        }
        OutputStream os = null;
        Socket mSocket = null;
        // In any state other than C_STATE_BUSINESS the socket is ignored and false is returned.
        if (mConnectState == ConnectState.C_STATE_BUSINESS) {
            mSocket = mBusSocket;
        }

        if (mSocket == null) {
            return false;
        }
        try {
            os = mSocket.getOutputStream();
            os.write(data, offset, len);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public InputStream getInputStream() {
        InputStream iStream = null;
        Socket mSocket = null;
        if (mConnectState == ConnectState.C_STATE_BUSINESS) {
            mSocket = mBusSocket;
        }

        if (null == mSocket) {
            return iStream;
        }
        try {
            iStream = mSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return iStream;
    }

    /**
     * Blocks until the connection ends. Each read of n bytes passes mReadData and n to the
     * decoder, then the loop reads again. When read returns -1 (end of stream), it waits 10 ms,
     * then returns -2 if the local socket is still open or 1 if it was closed. An exception from
     * read or sleep returns -1, and having no business socket returns 0.
     */
    public int reciveData() {
        InputStream mIStream = null;
        int realLen = -1;
        Socket mSocket = null;
        int ret = 2;
        if (mConnectState == ConnectState.C_STATE_BUSINESS) {
            mSocket = mBusSocket;
        }
        if (null == mSocket) {
            return 0;
        }
        try {
            mIStream = mSocket.getInputStream();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
            return ret;
        }
        CommCenterLog.d(TAG, "开始接收数据...");
        while (true) {
            try {
                realLen = mIStream.read(mReadData);
                CommCenterLog.d(TAG, "网络数据长度 Len = " + realLen);
                FileUtils.LogWriteByHour("commcenter", "网络数据长度 Len = " + realLen);
            } catch (Exception e1) {
                ret = -1;
                e1.printStackTrace();
                break;
            }
            if (realLen == -1) {
                // none data
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    ret = -1;
                    e.printStackTrace();
                    break;
                }
                // 0 未连接 1 客户端socket异常 -2 服务器关闭socket， -1接收异常
                if (mSocket != null && !mSocket.isClosed()) {
                    ret = -2;
                    CommCenterLog.e(TAG, "服务器socket已经关闭");
                    FileUtils.LogWriteByHour("commcenter", "服务器socket已经关闭");
                    break;
                }

                if (mSocket != null && mSocket.isClosed()) {
                    ret = 1;
                    CommCenterLog.d(TAG, "客户端socket已经异常");
                    FileUtils.LogWriteByHour("commcenter", "客户端socket已经异常");
                    break;
                }
            } else {
                if (mDecoder != null) {
                    Log.e(TAG, "realLen:" + realLen);
                    mDecoder.decode(mReadData, realLen);
                }
            }

        }
        return ret;
    }

    public BaseDefine.ConnectState getConnectState() {
        return mConnectState;
    }
}
