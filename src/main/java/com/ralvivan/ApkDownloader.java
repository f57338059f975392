/*
 * Downloads an APK on its own thread into a fixed file, then opens the system installer on it. It
 * reports whole-percent progress, completion or failure to the given Handler using UpdateChecker's
 * message codes. run() streams the response in 512-byte chunks. The fileSize passed in is the
 * divisor for progress, so the caller must supply the expected total length.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.support.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloader extends Thread {

	private String tag = "UpdateDownload";
	private Handler handler;
	private long fileSize = -1;
	private String url;
	private Context context;

	public ApkDownloader(Handler handler, String url, long fileSize,
			Context context) {
		this.handler = handler;
		this.url = url;
		this.context = context;
		this.fileSize = fileSize;
	}

	@Override
	public void run() {
		try {
			// The target path is a fixed location under a root read from a system property, with
			// an empty default when the property is unset.
			String target_file = System.getProperty("ralvivan.device.root", "") + "/storage/sdcard0/Bigspeedtest.apk";

			URL url = new URL(this.url);
			LogUtil.error(tag, "url encode:" + url.toString());
			URLConnection con = url.openConnection();
			int downloadFrom = 0;
			LogUtil.error(tag, "downloadFrom start:" + downloadFrom);
			if (downloadFrom != 0) {
				Integer.valueOf(downloadFrom);
				String sProperty = "bytes=" + downloadFrom + "-";
				LogUtil.error(tag, "sProperty" + sProperty);
				con.setRequestProperty("RANGE", sProperty);
			}

			con.setDoInput(true);
			InputStream in = con.getInputStream();

			File target = new File(target_file);
			LogUtil.error(tag, "下载到文件->file:" + target_file);
			// Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so a
			// longer stale file would keep its old tail past the new bytes.
			if (target.exists()) {
				target.delete();
				LogUtil.error(tag, "文件已经存在先删除");
			}
			RandomAccessFile out = new RandomAccessFile(target, "rw");
			out.seek(downloadFrom);
			byte[] buffer = new byte[512];
			long downloadSize = 0;
			int oldRate = 0;

			int length = 0;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				downloadSize += length;

				// Progress is a whole percent: 5120 of 102400 bytes gives rate 0.05 and iRate 5. A
				// message is sent only when iRate rises by at least one over the last one sent,
				// not once per chunk.
				double rate = (double) downloadSize / fileSize;
				int iRate = (int) (100 * rate);
				if ((iRate - oldRate) >= 1) {
					Message msg0 = handler.obtainMessage();
					msg0.what = UpdateChecker.MSG_DOWNLOAD_PROGRESS;
					msg0.arg1 = iRate;
					handler.sendMessage(msg0);
					LogUtil.error(tag, "send Message下载了" + iRate + "%");
					oldRate = iRate;
				}
			}
			out.close();
			in.close();
			LogUtil.error(tag, "下载完成");
			// Completion is posted with arg1 100 before the installer is launched from this worker
			// thread.
			Message msg0 = handler.obtainMessage();
			msg0.what = UpdateChecker.MSG_DOWNLOAD_COMPLETE;
			msg0.arg1 = 100;
			handler.sendMessage(msg0);
			installApk(context, target_file);

		} catch (MalformedURLException e) {
			LogUtil.error(tag, "下载异常");
			handler.sendEmptyMessage(UpdateChecker.MSG_DOWNLOAD_ERROR);
			e.printStackTrace();

		} catch (IOException e) {
			LogUtil.error(tag, "下载异常");
			handler.sendEmptyMessage(UpdateChecker.MSG_DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	// 安装apk
	public static void installApk(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + fileName),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
