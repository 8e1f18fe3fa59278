/*
 * Uploads locally stored protocol records to the server as socket packets and reports the outcome
 * on EventBus. addProtocolModel saves each record through LitePal; start reads all saved rows, has
 * WristbandProtocol pack them, and sends each packet through HoinIOT. Each packet's callback
 * deletes that packet's rows on success and counts down a shared AtomicInteger. REFRESH_FINISH is
 * posted when the count reaches zero, and REFRESH_FAIL on the first failed result or after the
 * 20-second timeout. The isUploading flag turns away a second start while a batch is running.
 */
package com.lanvano.health.android3.service;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.database.ProtocolModelItem;
import com.lanvano.health.android3.event.EvenActingMessag;
import com.lanvano.health.android3.event.EventMessageType;
import com.lanvano.health.android3.protocol.WristbandProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class DataUploader {

    private Context mContext;
    private static final String TAG = "DataUploader";
    /**
     * Process-wide singleton; only the context given on the first getInstance call is kept.
     */
    private static DataUploader instance;

    /**
     * Set while a batch is in flight and cleared by finish, failure or timeout; it is read and
     * written from the callbacks and the main-thread handler without synchronization.
     */
    private boolean isUploading;
    private final int MSG_TIMEOUT = 1;
    private final int TIMEOUT_DELAY = 20000;
    /**
     * Runs on the main looper, so the timeout fires there even though the net callbacks may arrive
     * on other threads.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FAIL));
                isUploading = false;
            }
        }
    };

    private DataUploader(Context context) {
        this.mContext = context;
    }

    public static synchronized DataUploader getInstance(Context context) {
        if (instance == null) {
            instance = new DataUploader(context);
        }
        return instance;
    }

    /**
     * A call while a batch is running posts REFRESH_FINISH at once instead of starting another
     * batch, so listeners still get an end event.
     */
    public void start() {
        if (isUploading){
            DebugLogger.e(TAG, "DataUploader models isUploading");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }
        List<ProtocolModelItem> models = DataSupport.findAll(ProtocolModelItem.class);
        if (models.isEmpty()) {
            DebugLogger.d(TAG, "DataUploader models is empty");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }
        
        WristbandProtocol protocol = new WristbandProtocol(mContext);
        // If this returns an empty list, no packet is sent and no callback runs, so only the
        // timeout ends the batch, with REFRESH_FAIL.
        List<byte[]> packets = protocol.makeDataPackets(models);
        if (packets == null) {
            DebugLogger.d(TAG, "DataUploader packets is null");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }
        
        // One timeout covers the whole batch; it is cancelled once every packet has a result or
        // one packet fails.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
        int size = packets.size();
        AtomicInteger pending = new AtomicInteger(size);
        // The short loop index doubles as the key into protocol.mapLists, which the callback uses
        // to find the rows behind each packet.
        for (short i = 0; i < size; i++) {
            isUploading = true;
            byte[] data = packets.get(i);
            // Effectively final copy of the index so the anonymous callback can capture it.
            int i1 = i;
            HoinIOT.getInstance(mContext).sendSocketData(data, new INetResult() {
                
                @Override
                public IBinder asBinder() {
                    return null;
                }
                
                @Override
                public void onNetResult(int arg0, int arg1, byte[] arg2) throws RemoteException {
                    String str = "arg0:" + arg0 + "   arg1:" + arg1;
                    DebugLogger.e(TAG, "upload1，Result:" + str);
                    // On success (the ack's result, arg1, is 0) the stored rows that went into
                    // this packet are deleted so they are not sent again. Failed packets keep their
                    // rows for the next start.
                    if (arg1 == 0) {
                        if (null != protocol.mapLists) {
                            // mapLists is filled by makeDataPackets and read here after the send,
                            // so the same protocol instance must be kept for the whole batch.
                            WristbandProtocol._SubPacket subPacket = protocol.mapLists.get((short)i1);
                            if (null != subPacket) {
                                for (int i = 0; i < subPacket.lists.size(); i++) {
                                    subPacket.lists.get(i).delete();
                                }
                            }
                        }
                        // Completion is judged by counting results, so FINISH is posted only
                        // after every packet of the batch has been acknowledged.
                        if (pending.decrementAndGet() == 0) {
                            mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
                            isUploading = false;
                        }
                    }else {
                        // getAndSet(0) lets only the first failure post REFRESH_FAIL; with 3
                        // packets, a failure on packet 1 sets the count to 0, and a later success
                        // on packet 2 decrements it to -1, which never equals 0, so FINISH is not
                        // posted as well.
                        if (pending.getAndSet(0) > 0) {
                            mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FAIL));
                            isUploading = false;
                        }
                    }
                }
            });
        }
        
    }

    /**
     * The where clause makes a record with the same code and Base64 data update the existing row
     * instead of adding a duplicate.
     */
    public void addProtocolModel(ProtocolModel model) {
        ProtocolModelItem item = new ProtocolModelItem(model);
        item.saveOrUpdate("code=? AND database64=?", String.valueOf(item.getCode()), item.getDataBase64());
    }
}
