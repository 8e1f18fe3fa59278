/*
 * Hands out one shared manager that fetches a file for a URL and reports to a caller's listener. A
 * request first checks whether a file exists at the path MediaUitl derives from the URL and, when
 * a listener is given, reports that path as success. Otherwise, unless a task for that URL is
 * already recorded, it builds a DownLoadTask with ten-second timeouts, records it under the URL
 * and runs it on a shared executor. The task's callbacks drop the URL from the record and pass on
 * the result or progress.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 文件下载管理类。
 */
public class DownladManager {

	private static final String TAG = "FileCacheManager";
	/**
	 * Keeps the Context from the first getInstance call; contexts passed later are ignored.
	 */
	private static DownladManager mFileCacheManager  = null;
	private Context mContext;
	/**
	 * Tasks in progress, keyed by URL; a second request for a running URL returns without calling
	 * its listener.
	 */
	private Map<String, DownLoadTask> mFileDownLoadList = new HashMap<String, DownLoadTask>();

	private DownladManager(Context context){
		mContext = context;
	}

	/**
	 * 获取下载管理类实例
	 */
	public synchronized static DownladManager getInstance(Context context){
		// getInstance is synchronized, so threads cannot create two instances.
		if (mFileCacheManager == null) {
			mFileCacheManager = new DownladManager(context);
		}
		return mFileCacheManager;
	}
	
	/**
	 * 下载文件，根据文件的url.
	 */
	public void downloadFile(final String url, final FileCacheManagerDownLoadListener listener){
		
		// The early failure needs a listener; with none, a null or empty URL continues to the
		// lookup below.
		if ((url == null || url.equals("")) && listener != null) {
			listener.onDownLoadFailure();
			return;
		}
		
		//先从sd卡查找，没找到再从网上下载
		boolean isLoadSuccess = loadFileFromSdcard(url);
		if (isLoadSuccess) {
			Log.d(TAG, "File has download!!!!");
 			if (listener != null) {
 				listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
 				return;
 			}
 		}

		//如果查找不在下载列表中。从网上下载，并将其增加到下载列表中
		DownLoadTask task = mFileDownLoadList.get(url);
		if (task != null) {
			Log.d(TAG, "File:" + url + " is downloading!!!");
			return;
		}
		
		//创建新下载任务，返回结果到downloadListener中
		task = new DownLoadTask(new DownLoadTask.FileLoadListener() {
			
			@Override
			public void onDownLoadSucceed() {
				mFileDownLoadList.remove(url);
				Log.d(TAG, "File download complete!!!");
				if (listener != null) {
					listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
				}
			}
			
			@Override
			public void onDownLoadFailure() {
				Log.d(TAG, "File download failure!!!");
				mFileDownLoadList.remove(url);
				if (listener != null) {
					listener.onDownLoadFailure();
				}
			}
			
			@Override
			public void onDownLoading(int percent) {
				if (listener != null) {
					listener.onDonwLoading(percent);
				}
			}
		}, url, mContext);
		
		//设置下载任务超时时间
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both values are milliseconds, giving ten seconds to connect and ten seconds of socket
		// inactivity.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		task.httpClient = new DefaultHttpClient(httpParameters);
		
		// The task is recorded before it starts, so its callback's remove always finds the entry.
		mFileDownLoadList.put(url, task);

		//任务开始下载
		startDownloadFile(task);
 	}
	
	/**
	 * 多线程下载文件
	 */
	private void startDownloadFile(DownLoadTask task) {
    	//启用多线程下载
		ThreadPoolExecutorManger
		.getInstance()
		.getFileExecutor()
		.execute(task);
	}
    
    private boolean loadFileFromSdcard(String url) {
 		String filePath = MediaUitl.getNetworkDownloadPath(mContext, url);
 		//在SD卡中查找
 		File file = new File(filePath);
 		// Existence alone counts as downloaded; the file's size or completeness is not checked.
 		if (file.exists()) {
 			return true;
 		}
 		return false;
 	}

	/**
	 * 文件下载回调接口。
	 */
	public interface FileCacheManagerDownLoadListener {
		public void onDownLoadSucceed(String url);
		public void onDownLoadFailure();
		public void onDonwLoading(int persent);
	}
	
}
