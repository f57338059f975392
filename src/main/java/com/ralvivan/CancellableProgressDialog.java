/*
 * Keeps one shared progress dialog that can be shown, updated and dismissed through static calls.
 * The first show call creates the dialog and stores its back listener. Later calls only change the
 * message and show it again, until dismissSafely drops the instance so the next show builds a new
 * one. Pressing back calls the stored listener only when Preferences allows that key.
 */
package com.ralvivan;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;

public class CancellableProgressDialog extends ProgressDialog {
	static public final int WAIT_DIALOG_ID=0x44FF;
	public static abstract class BackClickListener {
		abstract public void onBack();
	}

	/**
	 * The single live dialog; null until the first show and again after dismissSafely.
	 */
	private static CancellableProgressDialog sInstance = null;

	/**
	 * Set only when a new dialog is created, so a listener passed while a dialog is already live
	 * is ignored.
	 */
	private static BackClickListener sBackListener = null;
	private Context context = null;

	public CancellableProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static void show(Context context, String Message, BackClickListener clickBackListener) {
		if (sInstance == null) {
			sBackListener = clickBackListener;
			sInstance = new CancellableProgressDialog(context);
			sInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
			sInstance.setCanceledOnTouchOutside(false);
			sInstance.setCancelable(true);
			sInstance.setMessage(Message);
		} else {
			CancellableProgressDialog.updateMessage(Message);
		}
        sInstance.show();
	}

	public static void dismissSafely() {
		if (sInstance != null) {
			sInstance.dismiss();
			sInstance = null;
		}
	}

	public static void updateMessage(String strMessage) {
		if (sInstance != null) {
			sInstance.setMessage(strMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns false in every case, so the key is reported as not handled.
			if(Preferences.isKeyAllowed(KeyEvent.KEYCODE_BACK)){
				sBackListener.onBack();
			}
			break;
		}
		return false;
	}

}
