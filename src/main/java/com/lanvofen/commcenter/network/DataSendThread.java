package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.io.UnsupportedEncodingException;

/**
 * Singleton looper thread that serialises all outgoing socket writes and drives the heartbeat
 * timer.
 */
class DataSendThread extends Thread {

    private static DataSendThread sendThread = null;
    private OnLineManager mOnLineClient = null;
    private Handler mMainHandler = null;
    private HeartBeatTask mTimerThread;
    public Handler mHandler = null;
    private static final int TIMER_DELAYER = 300000; // 5分钟心跳

    private Protocol mProtocol;

    public static DataSendThread getInstance(Handler mainHandler,
                                             Context context, OnLineManager onLineClient) {
        // A thread starts only once, so one that has already run is replaced.
        if (sendThread == null || sendThread.getState() != State.NEW) {
            sendThread = new DataSendThread(mainHandler, context, onLineClient);
        }
        return sendThread;
    }

    private DataSendThread(Handler mainHandler, Context context, OnLineManager onLineClient) {
        mOnLineClient = onLineClient;
        mMainHandler = mainHandler;
        mProtocol = new Protocol(context);
        mTimerThread = new HeartBeatTask(context);
    }

    public void run() {
        Looper.prepare();
        initHandler();
        Looper.loop();
    }

    /**
     * Reports the byte count to the main handler (MAIN_SEND_DATALEN), which adds it to the traffic
     * counter.
     */
    private boolean send(byte[] data) {
        if(data == null) return false;
        boolean sendData = mOnLineClient.sendData(data);
        mMainHandler.obtainMessage(BaseDefine.MAIN_SEND_DATALEN, data.length, 0).sendToTarget();

        return sendData;
    }

    /**
     * Same as send but without traffic accounting; used for heartbeat packets.
     */
    private boolean send2(byte[] data) {
        if(data == null) return false;
        boolean sendData = mOnLineClient.sendData(data);
        return sendData;
    }

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Stops the alarm before quitting so no heartbeat message is posted to a dead
				// looper.
				case BaseDefine.STOP_THREAD:
					mTimerThread.stopTimer();
					Looper.myLooper().quit();
					break;
				case BaseDefine.SN_SEND_DATA:
					CommCenterLog.d("开始发送数据...");
					if (msg.obj == null) {
						CommCenterLog.w("发送的数据为空！！！");
						return;
					}
					boolean ret = send((byte[]) msg.obj);
					if (!ret) {
						mMainHandler.obtainMessage(BaseDefine.MAIN_SOCKET_ERROR).sendToTarget();
					}
					break;
				// Connect request: connects first, then sends the packet; only a successful send
				// starts the heartbeat and the receive loop.
				case BaseDefine.SN_VALIDATE:
					if (1 != mOnLineClient.connectBusService()) {
						Message mIim = null;
						try {
							mIim = mMainHandler.obtainMessage(BaseDefine.MAIN_CLIENT_CONNBUSS_ERR, -17, 0,
									Integer.toString(-17).getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// If getBytes threw, mIim is still null here and this call throws.
						mIim.sendToTarget();
						return;
					}
					ret = send((byte[]) msg.obj);
					if (ret) {
						// 启动五分钟心跳
						mTimerThread.setTimer(mHandler, BaseDefine.MSG_HEARTBEAT,TIMER_DELAYER);
						// NetworkCenter posts the login only once this session's receive thread
						// has published its handler (MAIN_RECEIVE_THREAD_QUEUE).
						DataReceiveThread.getHandler().obtainMessage(BaseDefine.RV_RECEIVE_NET_DATA).sendToTarget();
					} else {
						CommCenterLog.e("CommCenterService",
								"send fail+++++++++++++++++++++");
						mMainHandler.obtainMessage(BaseDefine.MAIN_SOCKET_ERROR).sendToTarget();
					}
					break;
				// Logout: the send result is ignored and arg1 E_LOGINOUT makes the main thread call
				// errorHandler(E_LOGINOUT) instead of E_NETWORK_DISABLE.
				case BaseDefine.SN_OFF_SOCKET: {
					send((byte[]) msg.obj);
					Message mIim = mMainHandler.obtainMessage(BaseDefine.MAIN_SOCKET_ERROR);
					mIim.arg1 = BaseDefine.E_LOGINOUT;
					mIim.sendToTarget();
				}
					break;
				case BaseDefine.MSG_HEARTBEAT:
					byte[] data = mProtocol.makeHeartbeatPacket();
					boolean result = send2(data);
					if (!result) {
						mMainHandler.obtainMessage(BaseDefine.MAIN_SOCKET_ERROR).sendToTarget();
						CommCenterLog.e("DataSendThread", "heartbeat send fail");
					}
					// The alarm fires only once, so each heartbeat schedules the next one, even
					// after a failed send.
					mTimerThread.setTimer(mHandler, BaseDefine.MSG_HEARTBEAT, TIMER_DELAYER);

					break;
				}
			};
		};
		// Tells the main thread (what 4097) that mHandler is ready; NetworkCenter then sends the
		// login that was posted before this.
		NetworkCenter.getInstance().getMainHandler()
				.sendEmptyMessage(4097);
	}
}
