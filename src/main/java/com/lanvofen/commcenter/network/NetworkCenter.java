/*
 * Runs one business-server connection from the main looper. initNetwork builds the main handler
 * and starts the send and receive looper threads. validate, sendSocketData and loginOut record a
 * callback under the serial number read from each packet, then post the bytes to the send thread.
 * Data posted back as MAIN_RESPONSE_CLIENT_DATA is decoded and split packets are joined. The
 * command id then sends it to a waiting callback, or to the adapter for pushes, or gets it an
 * unknown-message reply. A login made before both threads publish their handlers waits in
 * mPendingValidate.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NetworkCenter {

	private static final String TAG = "NetworkCenter";

	public Context mContext;

	/**
	 * Set by the first five-argument getInstance call; getInstance() and postMainThreadMessage
	 * read it, so that call must come first.
	 */
	private static NetworkCenter sNetworkCenter;

	private DataReceiveThread mReceiveThread = null;
	public DataSendThread mSendThread = null;

	private Handler mMainHandler = null;
	private Handler mSendHandler = null;
	/**
	 * Set when the receive thread posts MAIN_RECEIVE_THREAD_QUEUE and cleared by
	 * closeReceiveThread; validate treats null as the receive thread not being ready.
	 */
	private Handler mReceiveHandler = null;
	private Handler mHttpHandler = null;

	private OnLineManager mOnLineClient = null;

	/**
	 * Requests waiting for a server ack, matched by serial number. It stays null until validate
	 * first runs, so earlier requests record no callback. Every access is under mNetQueueMutex.
	 */
	private List<RequestItem> mNetWaitResponseQueue = null;
	private Object mNetQueueMutex = new Object();

	private Object mHttpQueueMutex = new Object();
	private ProtocolAdapter mAdapter;
	private IErrorRespone monError = null;

	private int mNetworkState = BaseDefine.NetworkState.C_NETWORK_NONE;
	private INetResult onConnectBussError = null;
	/**
	 * Login packet kept when validate could not post it; the ready messages from both threads
	 * retry validate with it, and a successful post clears it.
	 */
	private byte[] mPendingValidate = null;
	/**
	 * Static byte counter for sent and received traffic, fed by MAIN_SEND_DATALEN and
	 * MAIN_RECEIVE_DATALEN and reset through setNetworkFlow.
	 */
	private static int sNetworkFlow = 0;

	private static final int HTTP_THREAD_CAPACITY = 5;
	private RemoteCallbackList<IOnNetworkStateChangeListener> networkStateListeners = new RemoteCallbackList<IOnNetworkStateChangeListener>();

	private NetworkCenter(Context context, String strSocketAddr,
			String businessPort, IErrorRespone onError, ProtocolAdapter adapter) {

		mContext = context;

		NetWorkParams mParams = new NetWorkParams(strSocketAddr, businessPort);

		mOnLineClient = new OnLineManager(NetworkCenter.this, mParams);

		monError = onError;

		mAdapter = adapter;
	}

	private int callingId = 0;

	private synchronized int getCallingId() {
		return callingId++;
	}

	public void registerNetworkListener(
			IOnNetworkStateChangeListener listener) {

		networkStateListeners.register(listener);
	}

	public void unregisterNetworkListener(
			IOnNetworkStateChangeListener listener) {
		networkStateListeners.unregister(listener);
	}

	/**
	 * Listeners already called in the current pass, cleared after each pass so that no listener is
	 * called twice in one pass.
	 */
	private List<IOnNetworkStateChangeListener> listeners = new ArrayList<IOnNetworkStateChangeListener>();

	public synchronized void networkStateChanged(int networkState) {
		mNetworkState = networkState;
		try {
			// beginBroadcast is paired with finishBroadcast below; the outer catch prints and
			// swallows every exception, so callers never see a failed broadcast.
			int n = networkStateListeners.beginBroadcast();

			for (int i = 0; i < n; i++) {
				IOnNetworkStateChangeListener listener = networkStateListeners
						.getBroadcastItem(i);
				if (listener != null) {
					try {

						if (!listeners.contains(listener)) {
							listener.onNetworkStateChange(networkState);
							listeners.add(listener);
						}

					} catch (RemoteException e) {
						e.printStackTrace();
						networkStateListeners.unregister(listener);
						networkStateChanged(networkState);
					}
				}
			}
			listeners.clear();
			networkStateListeners.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int validate(byte[] packet, INetResult iCallback) {
		synchronized (mNetQueueMutex) {
			// The queue is replaced before the callback check, so any login attempt, even one
			// rejected with -1, drops earlier waiting callbacks without calling them.
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		if (iCallback == null) {
			return -1;
		}

		onConnectBussError = iCallback;

		// The login also waits for this session's receive thread (MAIN_RECEIVE_THREAD_QUEUE): once
		// it is sent, the send thread starts the receive loop through that thread's handler.
		int currentSerialNumber = mReceiveHandler == null ? -1
				: postSendThreadMessage(packet, BaseDefine.SN_VALIDATE, iCallback);
		// For example, a login made before the receive thread reports ready returns -1 to its
		// caller; the packet is kept here and sent when MAIN_RECEIVE_THREAD_QUEUE arrives.
		mPendingValidate = currentSerialNumber == -1 ? packet : null;
		if (currentSerialNumber != -1) {
			// C_B_SERVICE_ING is broadcast only when the connect message was actually queued.
			networkStateChanged(BaseDefine.NetworkState.C_B_SERVICE_ING);
		}
		return currentSerialNumber;

	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	/* 处理网络异常 */
	private void errorHandler(int error) {
		try {
			// The connection is closed before the state changes and before monError hears of the
			// error; an exception in any of these steps is swallowed.
			mOnLineClient.disConnectBusinessService();
			// Listeners hear about the change to none only when the state was not
			// C_A_ERVICE_SUCCESS; from that state the field is changed without a broadcast.
			if (mNetworkState != BaseDefine.NetworkState.C_A_ERVICE_SUCCESS) {
				networkStateChanged(BaseDefine.NetworkState.C_NETWORK_NONE);
			} else {
				mNetworkState = BaseDefine.NetworkState.C_NETWORK_NONE;
			}
			monError.onErrorRespone(error);

		} catch (Exception ex) {

		}
	}

	public static NetworkCenter getInstance() {
		return sNetworkCenter;
	}

	public static NetworkCenter getInstance(Context context,
			String strSocketAddr, String businessPort, IErrorRespone onError,
			ProtocolAdapter adapter) {
		// Once the instance exists, the arguments of later calls are ignored.
		if (sNetworkCenter == null) {
			sNetworkCenter = new NetworkCenter(context, strSocketAddr,
					businessPort, onError, adapter);
		}
		return sNetworkCenter;
	}

	private int addNetCallBack(byte[] data, INetResult callBack) {
		synchronized (mNetQueueMutex) {
			// Returns -1 when no callback is given or no login has created the queue yet;
			// postSendThreadMessage still posts the data in that case.
			if (callBack == null || mNetWaitResponseQueue == null) {
				return -1;
			}
			RequestItem item = new RequestItem(data, callBack);

			mNetWaitResponseQueue.add(item);
			CommCenterLog.d(TAG, " seq = " + item.serialNumber);
			return item.serialNumber;
		}
	}

	public static boolean postMainThreadMessage(int what, Object obj) {
		if (sNetworkCenter.mMainHandler == null)
			return false;

		Message mainThreadMessage = sNetworkCenter.mMainHandler
				.obtainMessage(what);
		mainThreadMessage.obj = obj;
		mainThreadMessage.sendToTarget();
		return true;
	}

	private int postSendThreadMessage(byte[] data, int what, INetResult callBack) {
		// Read fresh on each call because the send thread creates its handler only after its
		// looper starts; until then -1 is returned and nothing is posted.
		mSendHandler = mSendThread.mHandler;
		if (mSendHandler == null)
			return -1;

		int currentSerialNumber = addNetCallBack(data, callBack);
		Message sendThreadMessage = mSendHandler.obtainMessage(what);
		sendThreadMessage.obj = data;
		sendThreadMessage.sendToTarget();
		return currentSerialNumber;
	}

	private void initHandler() {
		// Bound to the context's main looper, so every case below runs on the main thread.
		mMainHandler = new Handler(mContext.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The receive thread is ready: send the login that was posted before it was.
				case BaseDefine.MAIN_RECEIVE_THREAD_QUEUE:
					mReceiveHandler = (Handler) msg.obj;
					// The retry posts only if the send handler also exists; otherwise the packet
					// stays pending until the send thread's 4097.
					if (mPendingValidate != null) {
						validate(mPendingValidate, onConnectBussError);
					}
					break;
				case BaseDefine.MAIN_RESPONSE_CLIENT_DATA:
					if (msg.obj == null)
						return;

					byte[] recivedata = (byte[]) msg.obj;

					NetDataDecode mNddDecoder = new NetDataDecode();
					Protocol.HeadInfo head = new Protocol.HeadInfo();
					byte[] result = mNddDecoder.getRealData(recivedata,
							recivedata.length, head);
					// Split packets are cached by serial number and handled once all have arrived.
					if (head.needSub()) {
						NetPacket packet = cachePacket.get((int) head.serialNumber);
						if (packet == null) {
							packet = new NetPacket();
							// the count is the option's first short, low byte first
							packet.packetSize = (head.option >>> 24) | (head.option >>> 8 & 0xFF00);
							cachePacket.put((int) head.serialNumber, packet);
						}
						// Returns false until the number of parts reaches packetSize, so this
						// message stops here and handling waits for a later part.
						if (!packet.put(result)) {
							break;
						}
						cachePacket.remove((int) head.serialNumber);
						ByteArrayOutputStream whole = new ByteArrayOutputStream();
						// Parts are joined in the order they arrived, with no reordering by
						// position.
						for (byte[] part : packet.datas) {
							whole.write(part, 0, part.length);
						}
						result = whole.toByteArray();
					}
					// A platform ack's body is serial, cid and the result byte.
					handlerResponse(head.cid, head.cid == Protocol.CID_RESPONE_SERVER_TO_CLIENT
							&& result != null && result.length > 4 ? result[4] : 0, head.serialNumber, result);
					break;
				// The send thread is ready: send the login that was posted before it was.
				case 4097:
					if (mPendingValidate != null) {
						validate(mPendingValidate, onConnectBussError);
					}
					break;
				case BaseDefine.MAIN_DISCONNECT:
					errorHandler(BaseDefine.E_NETWORK_DISCONN);
					break;

				// socket产生的异常
				case BaseDefine.MAIN_CLIENT_CONNBUSS_ERR:
					// The login callback saved by validate gets serial 0 and the error code from
					// arg1.
					try {
						onConnectBussError.onNetResult(0, msg.arg1,
								(byte[]) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (mNetQueueMutex) {
						mNetWaitResponseQueue.clear();
					}
					break;

				// arg1 E_LOGINOUT marks a logout; any other send failure is reported as
				// E_NETWORK_DISABLE.
				case BaseDefine.MAIN_SOCKET_ERROR:
				case BaseDefine.MAIN_CLEAN_CONNCONNS:
					synchronized (mNetQueueMutex) {
						// Replacing the queue drops every waiting callback without a reply.
						mNetWaitResponseQueue = new LinkedList<RequestItem>();
					}
					if (msg.arg1 == BaseDefine.E_LOGINOUT) {
						errorHandler(BaseDefine.E_LOGINOUT);
					} else {
						CommCenterLog.e("CommCenterService", msg.what
								+ "+++++++++++++++++++++");
						errorHandler(BaseDefine.E_NETWORK_DISABLE);
					}
					break;

				case BaseDefine.MAIN_SEND_DATALEN:
				case BaseDefine.MAIN_RECEIVE_DATALEN:
					sNetworkFlow += msg.arg1;
					break;

				}
			}
		};
	}

	public boolean initNetwork() {
		// The main handler must exist before the threads start: the send thread is given it, and
		// the receive thread posts to it as soon as its looper is ready.
		initHandler();
		// 启动发送，接收线程；
		startSendThread();
		startReceiveThread();
		return true;
	}

	public void uninitNetwork() {
		mOnLineClient.disConnectBusinessService();
		closeSendThread();
		closeReceiveThread();
	}

	private void startSendThread() {
		mSendThread = DataSendThread.getInstance(mMainHandler,
				mContext, mOnLineClient);
		mSendThread.start();
	}

	private boolean closeSendThread() {
		// Without a handler no stop message can be delivered, so the reference is kept and false
		// is returned.
		if (mSendThread != null && mSendThread.mHandler != null) {
			CommCenterLog.i(TAG, "closeSendThread");
			mSendThread.mHandler.obtainMessage(BaseDefine.STOP_THREAD).sendToTarget();
			mSendThread = null;
			return true;
		}
		return false;
	}

	private void startReceiveThread() {
		mReceiveThread = DataReceiveThread.getInstance(mMainHandler,
				mOnLineClient);
		mReceiveThread.start();
	}

	private boolean closeReceiveThread() {
		if (mReceiveThread != null && mReceiveHandler != null) {
			CommCenterLog.i(TAG, "关闭接收线程");
			mReceiveHandler.obtainMessage(BaseDefine.STOP_THREAD).sendToTarget();
			mReceiveThread = null;
			// With the handler cleared, a later validate waits for the next receive thread's
			// MAIN_RECEIVE_THREAD_QUEUE.
			mReceiveHandler = null;
			return true;
		}
		return false;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single hex digits get a leading zero, e.g. {0x0A, 0xFF} becomes "0aff".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public int loginOut(byte[] loginOut, INetResult iCallback) {
		// Whatever the send result, the send thread then reports MAIN_SOCKET_ERROR with
		// E_LOGINOUT, which closes the connection.
		return postSendThreadMessage(loginOut, BaseDefine.SN_OFF_SOCKET, iCallback);
	}

	public int sendSocketData(byte[] data, INetResult callBack) {
		// A result of -1 can mean either that the data was posted with no callback recorded or
		// that the send handler did not exist and nothing was posted.
		return postSendThreadMessage(data, BaseDefine.SN_SEND_DATA, callBack);
	}

	public void cleanNetWorkConnection(int error) {
		synchronized (mNetQueueMutex) {
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		errorHandler(error);
	}

	public int getNetworkFlow() {
		return sNetworkFlow;
	}

	public int getNetworkState() {
		return mNetworkState;
	}

	public void setNetworkFlow(int flow) {
		sNetworkFlow = flow;
	}

	// 网络数据调用方法
	private boolean handlerResponse(short cmdId, int orgId, short seqnum,
			byte[] data) {
		RequestItem calling = null;

		// The ack is sent before decoding: RESPONSE_ERROR when data is null, otherwise
		// RESPONSE_SUCC, and then the decoded payload goes to the adapter with orgId.
		if (cmdId == -28415) { // P2P推送
			// 检查data;
			if (data == null) {
				CommCenterLog.d(TAG, "数据为空 ,cmdId:" + cmdId);
				FileUtils.LogWriteByHour("commcenter", "cmdId:" + cmdId);
				byte[] responeData = mAdapter.getProtocol()
						.makeResponsePacket(seqnum, cmdId,
								RESPONSE_ERROR);

				sendSocketData(responeData, null);

				return false;
			}

			byte[] responeData = mAdapter.getProtocol().makeResponsePacket(
					seqnum, cmdId, RESPONSE_SUCC);

			sendSocketData(responeData, null);

			FileUtils.LogWriteByHour("commcenter", "收到消息应答服务器：");

			CommCenterLog.d(TAG, "发送P2P应答服务器协议!");

			mAdapter.onReciveData(orgId, mAdapter.getProtocol()
					.decodeRecivePacket(data));

			return true;
		}

		// Any command that is neither the push nor the ack is answered with RESPONSE_UKNOW and
		// counted as handled.
		if (cmdId != -32767) { // 不支持的消息
			CommCenterLog.d(TAG, "消息不支持");
			// 发送一个应答
			byte[] responeData = mAdapter.getProtocol().makeResponsePacket(
					seqnum, cmdId, RESPONSE_UKNOW);

			sendSocketData(responeData, null);

			return true;

		} else {// 响应包
			synchronized (mNetQueueMutex) {
				// The first waiting item whose serial equals the ack's is removed and its callback
				// is called inside the lock; no match returns false.
				int size = mNetWaitResponseQueue.size();

				for (int i = 0; i < size; ++i) {
					if (mNetWaitResponseQueue.get(i).serialNumber == seqnum) {
						calling = mNetWaitResponseQueue.remove(i);
						CommCenterLog.d(TAG, "find call back!");
						break;
					}
				}

				if (calling == null) {
					return false;
				}

				try {
					// orgId is the result byte taken from the ack body in the
					// MAIN_RESPONSE_CLIENT_DATA case, or 0 when that body has four bytes or fewer.
					calling.mICallBack.onNetResult(seqnum, orgId, data);
				} catch (RemoteException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * 保存协议序号的结构体
	 * 
	 */
	class RequestItem {
		public Object mNetData;
		public INetResult mICallBack;
		public short serialNumber = 0;
		public short cid = 0;
		public long mTickCount = SystemClock.elapsedRealtime();

		public RequestItem(byte[] pBuf, INetResult ICallBack) {
			mNetData = pBuf;
			mICallBack = ICallBack;

			init(pBuf);
		}

		/**
		 * Reads a descaped copy in this order: one byte, the cid short, a skipped short and a
		 * 10-byte field, so the serial short starts at offset 15.
		 */
		private void init(byte[] buf) {
			byte[] socketdata = null;
			socketdata = new byte[buf.length];
			System.arraycopy(buf, 0, socketdata, 0, buf.length);

			byte[] buffer = ByteUtils.descape(socketdata);
			RecPacketOper mHeadOper = new RecPacketOper(buffer, buffer.length);

			mHeadOper.readByte();
			cid = mHeadOper.readShort();
			mHeadOper.readShort();
			byte[] mUidBytes = new byte[10];
			mHeadOper.readPacket(mUidBytes, mUidBytes.length);
			serialNumber = mHeadOper.readShort();
		}

	}

	public void clearSeqList() {
	}

	class NetPacket {
		int length;
		int packetSize;
		List<byte[]> datas = new ArrayList<byte[]>();

		public boolean isFull() {
			// With packetSize zero or less, the first part already counts as full.
			return datas.size() >= packetSize;
		}

		// 分包合并
		public boolean put(byte[] data) {
			datas.add(data);
			if (isFull()) {

				return true;
			}
			return false;
		}
	}

	private Map<Integer, NetPacket> cachePacket = new HashMap<Integer, NetworkCenter.NetPacket>();

	private ExecutorService executorService = Executors
			.newFixedThreadPool(HTTP_THREAD_CAPACITY);

	private static final byte RESPONSE_SUCC = 0;
	private static final byte RESPONSE_FAIL = 1;
	private static final byte RESPONSE_ERROR = 2;
	private static final byte RESPONSE_UKNOW = 3;
}
