/*
 * Process-wide singleton facade over CommCenterService. getInstance builds it once from the first
 * Context, and the constructor fills the static action strings with that app's package prefix.
 * initialize starts and binds the service, and the ServiceConnection stores the service and
 * reports to the InitializeListener. The login, logout, checkin and update methods return
 * RETCODE_FAIL while no service is bound, so callers should wait for onInitializeSuccess before
 * using them.
 */
package com.lanvofen.commcenter.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.Utils;

import java.util.HashMap;

public class HoinIOT {
	// 第三方登录类型
	public static final String WEIBO_LOGIN = "WEIBO";
	public static final String WECHAT_LOGIN = "WECHAT";
	public static final String QQ_LOGIN = "QQ";

	// 登陆协议请求签到：com.android.hoin.action.checkin
	// 登陆协议请求成功：com.android.hoin.action.access
	public static String ACTION_CHECKIN;    
	/**
	 * These action strings are null until the constructor runs. Each one is then the package
	 * prefix followed by a fixed suffix.
	 */
	public static String ACTION_ACCESS; 
	//登录成功广播
	public static String ACTION_LOGIN_SUCC;
	//登录失败广播
	public static String ACTION_LOGIN_FAIL;
	//退出登陆广播
	public static String ACTION_LOGOUT; 
	//Service 名称
	public static String SERVICE_NAME;
	
	public static String ACTION_CHECK_UPGRADE;
	
	/**
	 * The package name with a trailing dot, for example "x.y" becomes "x.y.", prefixed to every
	 * action string.
	 */
	private static String BASE_ACTION;

	public static final String KEY_UPDATE_FLAG = "_apk_update_flag";
	public static final String KEY_UPDATE_URL = "_apk_update_url";
	
	public static final int RETCODE_FAIL = -1;
	public static final int RETCODE_SUCCESS = 0;


    /**
     * Created once under getInstance's lock and never replaced.
     */
    private static HoinIOT instance;
    
    /**
     * Static and set by the constructor. initialize reads it to start and bind the service.
     */
    static Context mContext;
    
    private InitializeListener mListener;
    
    private boolean isInitialize = false;
    
    /**
     * Null until onServiceConnected accepts a ServiceBinder, and most methods check it first.
     */
    private CommCenterService mService;
    
    /**
     * 初始化：启动并绑定通信服务
     */
    public void initialize(InitializeListener listener) {
    	mListener = listener;
    	// The same Intent both starts and binds the service. A started service keeps running after
    	// its binding ends.
    	Intent i = new Intent(mContext, CommCenterService.class);
		mContext.startService(i);
    	// Binding completes asynchronously, so mService is still null when initialize returns.
    	mContext.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }
    
    private ServiceConnection connection = new ServiceConnection(){
    	/**
    	 * 服务绑定成功时回调
    	 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a CommCenterService.ServiceBinder is accepted. Any other binder is logged,
			// mService stays null and the listener is not called.
			if (service instanceof CommCenterService.ServiceBinder) {
				CommCenterService.ServiceBinder serviceBinder = (CommCenterService.ServiceBinder) service;
				mService = serviceBinder.getService();
				isInitialize = true;
				if (mListener != null) {
					mListener.onInitializeSuccess();
				}
				Log.d("HoinIOT", "onServiceConnected initialize");
			}else {
				Log.e("HoinIOT", "onServiceConnected service not instanceof ServiceBinder");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the flag and reports failure. mService keeps its last reference.
			isInitialize = false;
			if (mListener != null) {
				mListener.onInitializeFailure();
			}
		}
    };
    
    /**
     * A Context passed to a later call is ignored once the instance exists.
     */
    public static synchronized HoinIOT getInstance(Context context) {
    	
		if (instance == null) {
			instance = new HoinIOT(context);
		}
		
		return instance;
	}
    
    
    private HoinIOT(Context context) {
    	mContext = context;
    	BASE_ACTION = Utils.getAppPackName(mContext) + ".";
    	ACTION_CHECKIN = BASE_ACTION + "com.android.hoin.action.checkin"; 
    	ACTION_ACCESS = BASE_ACTION + "com.android.hoin.action.access"; 
    	ACTION_LOGIN_SUCC = BASE_ACTION + "com.hoin.commcenter.action.loginSuccess";
    	ACTION_LOGIN_FAIL = BASE_ACTION + "com.hoin.commcenter.action.loginFail";
    	ACTION_LOGOUT = BASE_ACTION + "com.android.hoin.action.logout"; 
    	SERVICE_NAME = BASE_ACTION + "com.lanvofen.commcenter.service.REMOTE_SERVICE";
    	ACTION_CHECK_UPGRADE = BASE_ACTION + "com.lanvofen.action.check_upgrade";
    }
    
    public void registerDataChangeListener(ResultListener resultListener) {
    	// No null check here, so this needs a successful initialize first.
    	mService.registerDataChangeListener(resultListener);
    }

    public void unRegisterDataChangeListener() {
    	mService.unRegisterDataChangeListener();
    }
    
    public void sendSocketData(byte[] sendData,INetResult instance) {
    	// While unbound, the data is dropped without any result being reported.
    	if(mService != null){
    		mService.sendSocketData(sendData, instance);
    	}
    }
    
    /**
     * If you logged in last time then you can auto login next time
     * @return 0 success; else -1
     */
    public int autoLogin() {
    	
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	mService.autoLogin();
    	
    	return RETCODE_SUCCESS;
    }
    
    /**
     * Login by Userid
     * @param userId
     */
    public int loginByUid(String userId) {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	mService.loginByUid(userId);
    	return RETCODE_SUCCESS;
    }
    
    /**
     * Login by Userid
     * @param userId
     */
    public int loginByUid(String mobileNo, String userId) {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByUid(mobileNo, userId);
    	return RETCODE_SUCCESS;
    }
    
    public int loginByThirdParty(HashMap<String, String> loginParams) {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	mService.loginByThirdParty(loginParams);
    	return RETCODE_SUCCESS;
    }

    
    /**
     *  Login by ICCID
     */
    public int loginByICCID() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByICCID();
    	return RETCODE_SUCCESS;
    }
    
    /**
     * Login by IMSI
     */
    public int loginByIMSI() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByIMSI();
    	return RETCODE_SUCCESS;
    }
    /**
     * Login by device ID
     */
    public int loginByDeviceId() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByDeviceId();
    	return RETCODE_SUCCESS;
    }
    /**
     * Logout
     */
    public int logout() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.logout();
    	return RETCODE_SUCCESS;
    }
    
    /**
     * isConnect
     * @return true login successful
     *         false not or unsuccessful login
     */
    public boolean isConnect() {
    	
    	if (mService != null) {
    		return mService.isConnect();
    	}
    	
    	return false;
    }
    
    /**
     * checkin
     */
    public int checkin() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	// The service checkin runs only when not connected. RETCODE_SUCCESS is returned either
    	// way.
    	if (this.isConnect() == false) {
			mService.checkin(true);
		}
    	return RETCODE_SUCCESS;
    }
    
    
    /**
     * update
     */
    public int update() {
    	if (mService == null) {
			CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	mService.update();
    	
    	return RETCODE_SUCCESS;
    }
}
