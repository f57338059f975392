/*
 * Checks a server for a newer app version and drives the update flow through a Handler.
 * checkUpdate() sends a JSON request through CommManager with this object as the ResultCallback.
 * onResult hands the reply to parseResponse, which compares the server's versionName with the
 * installed one. It then posts either MSG_NO_UPDATE, or MSG_UPDATE_AVAILABLE with updateInfo,
 * downloadUrl and fileSize in a Bundle. showUpdateDialog takes those same three values and, on
 * confirm, starts an ApkDownloader that reports back with the MSG_DOWNLOAD_* codes defined here.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements ResultCallback {

	// 下载失败
	public static final int MSG_DOWNLOAD_ERROR = 65;
	/**
	 * These codes are shared with ApkDownloader, and both classes post them to the same Handler.
	 */
	public static final int MSG_DOWNLOAD_START = 74;
	public static final int MSG_DOWNLOAD_COMPLETE = 75;
	public static final int MSG_DOWNLOAD_PROGRESS = 76;
	public static final int MSG_UPDATE_AVAILABLE = 78;
	public static final int MSG_NO_UPDATE = 79;

	private Activity activity;
	private Context context;

	private static String TAG = "UpdateManager";
	private Handler handler;

	public UpdateChecker(Context context, Activity act, Handler mHandler) {
		this.context = context;
		this.activity = act;
		this.handler = mHandler;
	}

	/**
	 * The reply does not return here; it arrives later through onResult. A failure while building
	 * the JSON is reported as no update.
	 */
	public void checkUpdate() {
		Log.d(TAG, "开始检测更新");
		CommManager mCommMng = new CommManager(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ver", Preferences.getVersionName(context));
			jsonObject.put("meid", Preferences.getMeid(context));
			jsonObject.put("method", "getST113Config");
			jsonObject.put("region113_type", "dslapk");
			jsonObject.put("software_marker", "GigabitUpdate");
			LogUtil.error(TAG, "request:" + jsonObject.toString());
			mCommMng.request(CommManager.UpdateUrlType.Apk_updata_url.getId(),
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_NO_UPDATE);
		}
	}

	/**
	 * 消息提示框
	 * 
	 * @param update_Info
	 * @param downloadUrl
	 * @param fileSize
	 */
	public void showUpdateDialog(String update_Info, final String downloadUrl,
			final long fileSize) {
		String updateInfo = update_Info;
		// Semicolons in the server text act as line breaks: "a;b" becomes "a\r\nb\r\n".
		if (!updateInfo.equals("") && update_Info.contains(";")) {
			String[] temp = updateInfo.split(";");
			updateInfo = "";
			for (int i = 0; i < temp.length; i++) {
				updateInfo += (temp[i] + "\r\n");
			}
		}
		// The dialog is skipped when the Activity is finishing, since a dialog needs a live
		// window.
		if (!activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, 3) {
			};
			builder.setTitle("版本更新")
					.setMessage(updateInfo)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the update closes the Activity.
									activity.finish();
								}
							});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// START is queued before the thread starts, so the Handler sees it
							// ahead of any progress message.
							handler.sendEmptyMessage(MSG_DOWNLOAD_START);
							new ApkDownloader(handler, downloadUrl, fileSize,
									context).start();
						}
					});
			AlertDialog alert = builder.create();
			// Touching outside does not dismiss the dialog, so the user must pick a button.
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	} 

	public void parseResponse(int what, int sort, String recv) throws Exception {
		// A nonzero sort means the request failed.
		if (sort != 0) {
			handler.sendEmptyMessage(MSG_NO_UPDATE);
		} else {
			Log.d(TAG, "recv:" + recv);
			if (recv.equals("error")) {
				handler.sendEmptyMessage(MSG_NO_UPDATE);
				Log.e(TAG, "MEID未注册");
			} else {
				JSONObject jsonObject = new JSONObject(recv);
				// get() and the casts throw on missing keys or wrong types. onResult catches these
				// and turns them into MSG_NO_UPDATE.
				if (!((String) jsonObject.get("result")).equals("success")) {
					handler.sendEmptyMessage(MSG_NO_UPDATE);
				} else {
					JSONObject jsonObject_data = (JSONObject) jsonObject
							.get("data");
					String versionName = (String) jsonObject_data
							.get("versionName");
					String updateInfo = (String) jsonObject_data
							.get("updateInfo");
					// fileSize arrives as a string. Non-numeric text throws NumberFormatException,
					// which onResult also turns into no update.
					long fileSize = Long.valueOf((String) jsonObject_data
							.get("fileSize"));

					// The literal text "null" is treated as no update notes.
					if (updateInfo.equals("null")) {
						updateInfo = "";
					}
					String downloadUrl = (String) jsonObject_data
							.get("downloadUrl");

					Log.d(TAG, "versionName:" + versionName);
					String curVersionName = Preferences
							.getVersionName(context);

					// Identical version strings skip the numeric comparison.
					if (curVersionName != null
							&& curVersionName.equals(versionName)) {
						Log.d(TAG, "不需要更新");
						handler.sendEmptyMessage(MSG_NO_UPDATE);
					} else if (curVersionName != null
							&& curVersionName.length() > 0 && downloadUrl != null
							&& downloadUrl.length() > 0) {
						// Only an installed version that is strictly newer blocks the update. A
						// result of 0 from different strings, such as "1.0" against "1.0.0", still
						// counts as an update.
						if (compareVersion(curVersionName, versionName) > 0) {
							Log.d(TAG, "不需要更新");
							handler.sendEmptyMessage(MSG_NO_UPDATE);
						} else {
							Log.d(TAG, "需要更新");

							Message msg0 = handler.obtainMessage();
							msg0.what = MSG_UPDATE_AVAILABLE;
							Bundle bundle = new Bundle();
							bundle.putString("updateInfo", updateInfo);
							bundle.putString("downloadUrl", downloadUrl);
							bundle.putLong("fileSize", fileSize);
							msg0.setData(bundle);
							handler.sendMessage(msg0);

						}
					} else {
						// Reached when the installed version name is empty or null, or when the
						// download URL is missing.
						handler.sendEmptyMessage(MSG_NO_UPDATE);
					}
				}

			}
		}
	}

	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0". For example,
	 * "1.10" against "1.9" compares 10 with 9 and returns a positive value. If either part is not
	 * a number, that part is compared as a string, and the first nonzero result is returned.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void onResult(int what, int arg1, int arg2, Object obj) {
		Log.d(TAG, "onNotify what:" + what);
		// Only code 30470 is handled, and other codes are ignored. Any exception from parsing ends
		// the check as MSG_NO_UPDATE.
		switch (what) {

		case 30470:
			String reResult = (String) obj;
			try {
				parseResponse(what, arg1, reResult);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_NO_UPDATE);
			}
			break;

		}
	}
}
