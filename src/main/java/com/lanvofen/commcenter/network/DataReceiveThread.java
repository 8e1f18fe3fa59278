package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.entity.BaseDefine;

/**
 * Lazily created singleton looper thread that asks OnLineManager to read network data when it
 * receives RV_RECEIVE_NET_DATA; STOP_THREAD quits its looper.
 */
class DataReceiveThread extends Thread{
    private static DataReceiveThread receiveThread = null;
	private OnLineManager mOnLineClient = null;
	private static Handler receiveHandler = null;

    public static DataReceiveThread getInstance() {
        return receiveThread;
    }

	public static Handler getHandler() {
		return receiveHandler;
	}

    /**
     * Arguments only matter while the instance has not started; a thread that has already run is
     * replaced, since a thread starts only once.
     */
    public static DataReceiveThread getInstance(Handler mainHandler,
                                                OnLineManager onLineClient) {
        if (receiveThread == null || receiveThread.getState() != State.NEW) {
            receiveThread = new DataReceiveThread(mainHandler, onLineClient);
        }

        return receiveThread;
    }

    private DataReceiveThread(Handler mainHandler, OnLineManager onLineClient) {
        mOnLineClient = onLineClient;
    }
    
	public void run(){
        Looper.prepare();
        // Created after Looper.prepare() so the handler binds to this thread's looper rather than
        // the caller's.
        receiveHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BaseDefine.STOP_THREAD:
                    	Looper.myLooper().quit();
                        break;
                    case BaseDefine.RV_RECEIVE_NET_DATA:
						if( mOnLineClient != null){
							mOnLineClient.receiveNetData();
						}
                        break;
                    default:
                        break;
                }
            };
        };
        // Hands the handler to the main thread (MAIN_RECEIVE_THREAD_QUEUE) so NetworkCenter can
        // later post the quit message to it.
        NetworkCenter.postMainThreadMessage(BaseDefine.MAIN_RECEIVE_THREAD_QUEUE, receiveHandler);
        Looper.loop();
	}
}
