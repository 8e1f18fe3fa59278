/*
 * Sits between NetworkCenter and SocketManager. It opens and closes the business server
 * connection, sends raw frames and runs the receive call. Socket results and incoming frames
 * become messages posted to the center's main handler. Every post first checks getMainHandler for
 * null, so without a handler these events are dropped silently.
 */
package com.lanvofen.commcenter.network;

import android.os.Message;

import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.utils.CommCenterLog;

public class OnLineManager {

    private static final String TAG = "OnLineManager";

    private NetworkCenter mNetCenter;
    private SocketManager mSocketManager;

    /**
     * A null center leaves both fields unset, and SocketManager is created only for a non-null
     * center.
     */
    public OnLineManager(NetworkCenter netCenter, NetWorkParams netWorkParams) {
        if (netCenter == null) {
            CommCenterLog.e(TAG, "OnLineManager == null");
            return;
        }
        mNetCenter = netCenter;
        // The socket manager is shared: getInstance builds it from this manager and the params
        // only on the first call, and returns null if the params are null.
        mSocketManager = SocketManager.getInstance(this, netWorkParams);
    }

    public int connectBusService() {
        // On failure the connection state is cleaned with E_NETWORK_DISABLE before returning, so
        // callers get 0 for failure and 1 for success rather than a boolean.
        if (!mSocketManager.connectBusServer()) {
            CommCenterLog.e("CommCenterService", "cleanNetWorkConnection connectBusService");
            mNetCenter.cleanNetWorkConnection(BaseDefine.E_NETWORK_DISABLE);
            return 0;
        }
        return 1;
    }

    public void disConnectBusinessService() {
        CommCenterLog.d(TAG, "断开与业务服务器的连接");
        mSocketManager.disConnectBusServer();
    }

    /**
     * A null frame posts MAIN_PARSE_ERROR and a real frame posts MAIN_RESPONSE_CLIENT_DATA with the
     * data. With no main handler the frame is dropped and false is returned.
     */
    public boolean onTransactData(byte[] data) {
        if (data == null) {
            if (mNetCenter.getMainHandler() != null) {
                Message msg = mNetCenter.getMainHandler().obtainMessage(BaseDefine.MAIN_PARSE_ERROR);
                msg.sendToTarget();
            }
            return false;
        } else {
            if (mNetCenter.getMainHandler() != null) {
                Message msg = mNetCenter.getMainHandler().obtainMessage(BaseDefine.MAIN_RESPONSE_CLIENT_DATA, data);
                msg.sendToTarget();
                return true;
            }
            return false;
        }
    }

    /**
     * Sends the whole array; a null array returns false without touching the socket.
     */
    public boolean sendData(byte[] data) {
        if (data == null) {
            return false;
        } else {
            return mSocketManager.sendData(data, 0, data.length);
        }
    }

    // ret 0 未连接 1 客户端socket异常 -2 服务器关闭socket， -1接收异常
    public int receiveNetData() {
        // Returns only when SocketManager's read loop ends, so this call blocks for the life of
        // the connection. Results 0 and 1 post nothing and are left to the caller.
        int ret = mSocketManager.reciveData();
        if (ret == -2) {
            // socket被服务器关闭
            if (mNetCenter.getMainHandler() != null) {
                CommCenterLog.d("接收网络数据 ret == -2");
                Message msg = mNetCenter.getMainHandler().obtainMessage(BaseDefine.MAIN_DISCONNECT);
                msg.sendToTarget();
            }
        } else if (ret == -1) {
            // 接收异常
            if (mNetCenter.getMainHandler() != null) {
                CommCenterLog.e("CommCenterService", "receiveNetData ret == -1");
                Message msg = mNetCenter.getMainHandler().obtainMessage(BaseDefine.MAIN_SOCKET_ERROR);
                msg.sendToTarget();
            }
        }
        return ret;
    }
}
