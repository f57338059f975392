package com.ralvivan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 全局唯一的提示对话框，记录当前对话框类型，按钮事件交给DialogListener
 */
public class DialogHelper {

    /**
     * 当前显示的对话框类型
     */
    public static int currentType = -1;

    private static AlertDialog dialog = null;

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public static synchronized void showDialog(Context context, String message, String title,
                                               String negativeText, String positiveText, View extraView,
                                               final DialogListener listener, int type) {
        dismiss();
        currentType = type;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (extraView != null) {
            builder.setView(extraView);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static synchronized AlertDialog getDialog() {
        return dialog;
    }
}
