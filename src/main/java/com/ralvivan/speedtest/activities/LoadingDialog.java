/*
 * Full-screen loading dialog with an animated image and a message line, built through the static
 * create factory. The factory keeps the newly built dialog in a static field, and the focus, title
 * and message methods all work on that stored dialog. A back key press is passed to the owner as a
 * cancelMessage on the supplied Handler, so the owner decides what cancelling means.
 */
package com.ralvivan.speedtest.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;

public class LoadingDialog extends Dialog {
    /**
     * Message code the owner's Handler receives when the user presses back while this dialog has
     * focus.
     */
    public static final int cancelMessage = 0x44ff;
    private Context appContext = null;
    private Handler handler;
    public LoadingDialog(Context context, int theme, Handler hd) {
        super(context, theme);
        handler = hd;
    }
    /**
     * Overwritten by every create call, so setMessageText and setTitleText return and change the
     * most recently created dialog, not necessarily the receiver.
     */
    private static LoadingDialog instance = null;

    public LoadingDialog(Context context, Handler hd) {
        super(context);
        appContext = context;
        handler = hd;
    }

    public static LoadingDialog create(Context context, Handler hd) {
        // Applies the custom style and layout, centres the window, and keeps the dialog open when
        // the user touches outside it.
        instance = new LoadingDialog(context, R.style.CustomProgressDialog, hd);
        instance.setContentView(R.layout.customprogressdialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;

        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts the spinner only after the window gains focus, because the frame animation in the
        // image background is started here; nothing happens before create has run.
        if (  instance  == null ){
            return ;
        }

        ImageView imageView = (ImageView) instance .findViewById(R.id.loadingImageView);

        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();

        animationDrawable.start();



    }

    /**
     *
     * [Summary]
     *       标题不做设置,直接返回实例
     *
     */
    public LoadingDialog setTitleText(String strTitle) {
        return instance;
    }

    /**
     *
     * [Summary]
     *       setMessage 提示内容
     *
     */
    public LoadingDialog setMessageText(String strMessage) {
        TextView tvMsg = (TextView)instance.findViewById(R.id.id_tv_loadingmsg );
        if (null != tvMsg) {
            tvMsg.setText(strMessage);
        }
        return instance;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Only the back key notifies the owner; every other key is ignored.
                handler.sendEmptyMessage(cancelMessage);
                break;
            }
            default:
                break;
        }
        // Returns false for every key, so the event is reported as not consumed.
        return false;
    }

}
