/*
 * Brings an ONU to a working telnet session and keeps it alive. init powers the unit if needed,
 * replaces any earlier session, opens the channel and connects. When a PON type is requested, init
 * also switches the unit to it and restores configuration if needed. The idle callback sends
 * heartbeats and reconnects when they fail, unless init was called with a null PON type.
 * getOperations goes through the session's CommandManager, so init must create a session first.
 */
package com.ralvivan;

import android.content.Context;
import android.util.Log;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ObjectUtils;

import java.io.IOException;
import java.net.SocketException;

public final class OnuControllerImpl implements OnuController {


    private final String logTag = getClass().getName().toString();
    private PowerController powerController;
    private TransmissionChannel channel;
    private Session session;
    private OnuOperations operations;
    /**
     * Cleared once init is called with a null PON type; nothing here sets it back to true.
     */
    private boolean autoReconnect = true;
    private OnuCallback listener = new OnuCallback() {
        @Override
        public void onStart() {
            Log.d(logTag, "sessionCreated: ");
        }

        @Override
        public void onCancel() {
            Log.d(logTag, "sessionOpened: ");
        }

        @Override
        public void onPause() {
            Log.d(logTag, "sessionClosed: ");
        }

        // On idle it sends up to two heartbeats; if both fail, it runs up to two
        // disconnect-and-connect rounds and stops at the first SUCCESS. Nothing happens before
        // init has set operations.
        @Override
        public void onStop() {
            if (autoReconnect) {
                LogUtil.debug(logTag, "sessionIdle: ");
                if (operations != null) {
                    int retryHeartMax = 2;
                    while (retryHeartMax > 0) {
                        if (sendHeartbeat()) {
                            break;
                        } else {
                            retryHeartMax--;
                            continue;
                        }
                    }
                    // True only when both heartbeats failed, since a success breaks out with the
                    // counter still above zero.
                    if (retryHeartMax <= 0) {
                        if (session != null) {
                            int retryReconnectMax = 2;
                            while (retryReconnectMax > 0) {
                                session.disconnect();
                                OnuConst.ErrorNO state = session.connect();
                                if (state == OnuConst.ErrorNO.SUCCESS) {
                                    return;
                                }
                                retryReconnectMax--;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e(logTag, "exceptionCaught: ", e);
        }

        @Override
        public void onSuccess(Object messageReceived) {
            LogUtil.debug(logTag, "messageReceived: " + messageReceived);
        }

        @Override
        public void onProgress(Object messageSent) {
            LogUtil.debug(logTag, "messageSent: " + messageSent);
        }
    };
    private Context context;

    public OnuControllerImpl(Context context, PowerController iPower, TransmissionChannel connect) {
        this.context = context;
        this.powerController = ObjectUtils.checkNotNull(iPower);
        this.channel = ObjectUtils.checkNotNull(connect);
    }

    @Override
    public OnuConst.ErrorNO init(OnuConst.PonType reCofigType) {
        if (reCofigType == null) {
            autoReconnect = false;
        }

        LogUtil.debug(logTag, "ControlImpl init");
        OnuStatus onuStatus = OnuStatus.getInstance();
        // Marks the ONU as logged out in the shared status before any step that can fail.
        onuStatus.setLoggedIn(false);
        if(!powerController.isReady()){
            if(!powerController.powerOn()){
                return OnuConst.ErrorNO.FAIL_POWER_ON_ERROR;
            }
        }

        OnuConst.ErrorNO errorNO;

        // A repeated init disconnects the previous session before creating its replacement.
        if (session != null) {
            session.disconnect();
        }

        try {
            session = new OnuTelnetSession(context, listener, channel);
        } catch (SocketException e) {
            e.printStackTrace();
            errorNO = OnuConst.ErrorNO.FAIL;
            return errorNO;
        }
        if (!channel.isConnected()) {
            if (!openChannel()) {
                powerController.powerOff();
                channel.close();
                errorNO = OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
                return errorNO;
            }
        }

        // Two passes allow a reconnect after a PON type change. Trace: pass one connects, finds a
        // different type, sets it, disconnects and continues; pass two reconnects and breaks if
        // the type now matches.
        int tryTimes = 2;
        while (tryTimes-- > 0) {

            // A failed connect returns at once, with no retry.
            errorNO = session.connect();
            if (errorNO != OnuConst.ErrorNO.SUCCESS) {
                return errorNO;
            }
            operations = getOperations();
            if (reCofigType != null) {
                try {
                    if (reCofigType != operations.getPonType()) {
                        boolean success = operations.setPonType(reCofigType);
                        session.disconnect();
                        if (!success) {
                            return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
                        }else{
                            continue;
                        }
                    }
                } catch (IOException  | InterruptedException e) {
                    LogUtil.error(logTag,e);
                    return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
                }
            }
            break;
        }
        // tryTimes is 1 after a break on the first pass and 0 after one on the second; it reaches
        // -1 only when both passes ended in continue, that is, the type still differed after being
        // set twice.
        if (tryTimes < 0) {
            return OnuConst.ErrorNO.FAIL_INIT_TIMEOUT;
        }

        if (reCofigType != null) {
            afterInit();
        }

        // With a null PON type init ends after connecting: it changes no type and restores
        // nothing.
        if (reCofigType != null) {
            if (!restoreIfNeeded()) {
                errorNO = OnuConst.ErrorNO.FAIL_RESTORE_CONFIG;
                return errorNO;
            }
        }

        errorNO = OnuConst.ErrorNO.SUCCESS;
        return errorNO;
    }

    /**
     * Disconnects and drops the session, so getOperations throws until init runs again; the result
     * is always true.
     */
    @Override
    public synchronized boolean release() {
        beforeRelease();

        if (session != null) {
            session.disconnect();
            session = null;
        }
        return true;
    }

    @Override
    public OnuOperations getOperations() {
        if (session == null){
            throw  new IllegalStateException("Session is not created,PLS init first.");
        }
        return session.getCommandManager().getOperations();
    }

    private void afterInit() {

    }

    private void beforeRelease() {

    }

    /**
     * Returns true when no restore is needed; an exception during the restore counts as failure.
     */
    private boolean restoreIfNeeded() {
        boolean result = true;
        if (needsConfig()) {
            try {
                result = operations.restoreConfig();
            } catch (IOException| InterruptedException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * If the query fails, configuration is assumed to be needed, so restoreIfNeeded still attempts
     * a restore.
     */
    private boolean needsConfig() {
        boolean result = true;
        try {
            result = operations.isNeedSetConfig();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    private boolean openChannel() {
        boolean result = true;
        try {
            channel.open();
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    private OnuConst.PonType queryPonType() {
        OnuConst.PonType ponType = OnuConst.PonType.GPON;
        try {
            ponType = operations.getPonType();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            ponType = OnuConst.PonType.GPON;
        }
        return ponType;
    }

    /**
     * Any exception, runtime ones included, counts as a failed heartbeat so the idle loop moves on
     * to its next try.
     */
    private boolean sendHeartbeat() {
        boolean result = true;
        try {
            result = operations.sendHeartbeat();
        } catch (Exception e1) {
            Log.e(logTag, "sendHeart: ", e1);
            result = false;
        }
        return result;
    }


}
