/*
 * Wraps a NetworkCenter so callers drive the network layer through one object. The constructor
 * gets the center from NetworkCenter.getInstance with the bus address, port, error callback and
 * protocol adapter, then starts it with initNetwork. StopNetServiceProxy tears it down with
 * uninitNetwork. Every other method passes its arguments straight through and returns the center's
 * result unchanged, so return codes and threading rules are those of NetworkCenter.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;

public class NetworkCenterProxy {

    private NetworkCenter mNetworkCenter = null;

    public NetworkCenterProxy(Context context, String busAddress,
                              String busPort, IErrorRespone errorResponse,
                              ProtocolAdapter protocolAdapter) {
        mNetworkCenter = NetworkCenter.getInstance(context, busAddress, busPort, errorResponse,
                protocolAdapter);
        // Initialization happens here, so the network is started as soon as the proxy exists and
        // no separate start call is needed.
        mNetworkCenter.initNetwork();
    }

    /**
     * Pairs with the constructor's initNetwork call. The proxy keeps its NetworkCenter reference
     * afterwards.
     */
    public void StopNetServiceProxy() {
        mNetworkCenter.uninitNetwork();
    }

    public int userValidate(byte[] deviceInfo, INetResult callback) {
        return mNetworkCenter.validate(deviceInfo, callback);
    }

    public int userLoginOut(byte[] data, INetResult callback) {
        return mNetworkCenter.loginOut(data, callback);
    }

    /**
     * 透传方式发送报文数据
     *
     * @param data
     * @param callback
     * @return
     */
    public int sendSocketData(byte[] data, INetResult callback) {
        return mNetworkCenter.sendSocketData(data, callback);
    }

    public void registerNetworkListener(IOnNetworkStateChangeListener l) {
        mNetworkCenter.registerNetworkListener(l);
    }

    public void unregisterNetworkListener(IOnNetworkStateChangeListener l) {
        mNetworkCenter.unregisterNetworkListener(l);
    }

    public int getNetworkFlow() {
        return mNetworkCenter.getNetworkFlow();
    }

    public void setNetworkFlow(int flow) {
        mNetworkCenter.setNetworkFlow(flow);
    }

    public void clearSeqList() {
        mNetworkCenter.clearSeqList();
    }

    public int getNetworkState() {
        return mNetworkCenter.getNetworkState();
    }

    public void cleanConnections(int errCode) {
        mNetworkCenter.cleanNetWorkConnection(errCode);
    }

    public void networkStateChanged(int lastNetworkState) {
        mNetworkCenter.networkStateChanged(lastNetworkState);
    }
}
