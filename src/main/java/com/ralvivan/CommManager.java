/*
 * Sends a JSON string by HTTP POST on a new background thread and reports the outcome through the
 * ResultCallback given to the constructor. The caller passes a numeric id, which UpdateUrlType
 * maps to a target URL. HttpCommunication does the transfer. Its outcome is reduced to one of the
 * RESULT_ codes and handed to the callback on the worker thread, not on the caller's thread.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import java.net.SocketTimeoutException;

public class CommManager {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_TIMEOUT = 1;
	public static final int RESULT_UNUSED = 2;
	public static final int RESULT_FAILED = 3;

	/**
	 * Read from the system property speedtest.update.url, with a built-in default when it is
	 * unset.
	 */
	public static final String UPDATE_URL = System.getProperty("speedtest.update.url", "http://update.ralvivan.com.cn:8080/SenterMarket/meid.action"); // 更新

	public static String TAG = "CommManger";

	public enum UpdateUrlType {
		/**
		 * The id is 30464 + 6 = 30470, equal to APK_UPDATE_ID, so request(APK_UPDATE_ID, ...)
		 * resolves to UPDATE_URL.
		 */
		Apk_updata_url(UPDATE_URL, 30464 + 6);
		private String url;
		private int id;

		private UpdateUrlType(String url, int index) {
			this.url = url;
			this.id = index;
		}
		
		/**
		 * Linear scan over the constants; an id that matches none returns null.
		 */
		public static String urlForId(int id){
			for(UpdateUrlType type:values()){
				if(type.getId()==id) return type.url;
			}
			return null;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Changes the one shared enum constant, so every later lookup sees the new value.
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		public int getId() {
			return id;
		}

		public void setId(int index) {
			this.id = index;
		}
	};

	public HttpCommunication httpComm = new HttpCommunication();
	public ResultCallback notifier;
	public CommManager peer;
	public static final int APK_UPDATE_ID = 30470;//更新请求的ID

	public CommManager(ResultCallback notify) {
		setNotifier(notify);
	}

	private void setNotifier(ResultCallback notifier) {
		if (notifier != null)
			this.notifier = notifier;

	}

	/**
	 * Each call starts its own thread; synchronized guards only the thread start, not the request
	 * itself.
	 */
	public synchronized void request(final int urltype, final String param) {
		Thread reqTh = new Thread() {
			@Override
			public void run() {
				String rveSring = "";
				int resultCode; 
				try {
					// The callback gets the body on success, null for a non-200 status, and the
					// empty string when an exception was thrown before assignment.
					rveSring = httpComm.sendJsonCommand(UpdateUrlType.urlForId(urltype), param);
					if (rveSring == null) {
						resultCode = RESULT_FAILED;
						LogUtil.error(TAG + "收到为空");
					} else {
						resultCode = RESULT_SUCCESS;
						LogUtil.verbose(TAG + rveSring.toString());
					}

				} catch (SocketTimeoutException e) {
					resultCode = RESULT_TIMEOUT;
					Log.e("CommManager", "rSocketTimeoutException出了问题" + e.getMessage());
					LogUtil.error(TAG + "rSocketTimeoutException出了问题" + e.getMessage());

				} catch (Exception e) {
					resultCode = RESULT_FAILED;
					Log.e("CommManager", "requestPOST那里出了问题" + e);
					LogUtil.error(TAG + "requestPOST那里出了问题" + e.getMessage());
					e.printStackTrace();
				}
				/**
				 * 通过回调接口返回请求结果UrlType.
				 */
				notifier.onResult(urltype, resultCode, 0, rveSring);
			}

		};
		reqTh.start();

	}

}
