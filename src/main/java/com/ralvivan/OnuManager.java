/*
 * Configures and shuts down an ONU through the shared OnuController singleton. The private
 * constructor registers an adapter that forwards controller state events to an optional caller
 * listener, and a destroy event clears the singleton so the next getInstance builds and registers
 * a fresh one. configureOnu first validates and copies the caller's parameters, then builds a
 * config with a single PPPoE internet WAN plus the access credentials and starts initialization.
 * closeOnu runs the controller's close call off the calling thread and brackets it with the
 * caller's pre and post hooks.
 */
package com.ralvivan;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuController;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StOnuInspect;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class OnuManager {
    /**
     * Created lazily by getInstance and reset to null by the adapter's onDestroy.
     */
    private static OnuManager instance = null;
    /**
     * May stay null; each forwarding path and each validation failure checks it first, so events
     * are silently dropped until setListener is called.
     */
    private SpeedTestOpenApi.MyONUStateListener listener = null;
    // 参数
    private OnuState.ONUTYPE onuType;
    private String pppoeUser;
    private String pppoePassword;
    /**
     * Starts at -2 and is overwritten by validateParams; -1 passes validation as a separate value
     * next to the 1..4094 range.
     */
    private int vlanId = -2;
    private String loid;
    private String sn;
    private String snPassword;
    private String mac;
    // 核心
    private OnuController onuCore;

    public static OnuManager getInstance() {
        if (instance == null) {
            instance = new OnuManager();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance; registering the adapter here means
     * each new instance replaces the controller's state listener.
     */
    private OnuManager() {
        onuCore = OnuController.getInstance();

        StOnuInspect.OnuStateListener localStateListener = new StOnuInspect.OnuStateListener() {
            @Override
            public void onInitializing(int progress) {
                if (listener != null)
                    listener.onInitializing(progress);
            }

            @Override
            public void onInitFailed(StOnuInspect.ONU_ERROR_NUM reason) {
                if (listener != null)
                    listener.onInitFailed(reason);
            }

            @Override
            public void onInitCanceled() {
                if (listener != null)
                    listener.onInitCanceled();
            }

            @Override
            public void onInitSuccess() {
                if (listener != null)
                    listener.onInitSuccess();
            }

            @Override
            public void onPPPoEStateChanged(ConstOnu.PppoeStatus pppoeState) {
                if (listener != null)
                    listener.onPPPoEStateChanged(pppoeState);
            }

            @Override
            public void onDestroy() {
                // Cleared before notifying so that a listener calling getInstance from onDestroy
                // already gets a new manager.
                instance = null;
                if (listener != null)
                    listener.onDestroy();
            }
        };
        onuCore.setOnuStateListener(localStateListener);
    }

    public void setListener(SpeedTestOpenApi.MyONUStateListener listener) {
        this.listener = listener;
    }

    /**
     * Copies every field before checking, so a rejected call still overwrites the stored values;
     * checks run in order PPPoE, VLAN, loid, then the type-specific field, and only the first
     * failure is reported.
     */
    private boolean validateParams(SpeedTestOpenApi.OnuParamBean bean) {
        this.onuType = bean.onuType;
         this.pppoeUser = bean.pppoeUser;
        this.pppoePassword = bean.pppoePassword;
        this.vlanId = bean.pppoeVid;
        this.loid = bean.loid;
        this.sn = bean.sn;
        this.snPassword = bean.snPassword;
        this.mac =  bean.mac;

        if (TextUtils.isEmpty(pppoeUser) || TextUtils.isEmpty(pppoePassword)) {
            if (listener != null)
                listener.onIllegalParameters("PPPoE账号不能为空");
            return false;
        } else if (vlanId != -1 && (vlanId < 1 || vlanId > 4094)) {
            if (listener != null)
                listener.onIllegalParameters("VLAN ID不合法，范围1~4094或者空");
            return false;
        } else if (TextUtils.isEmpty(loid)) {
            if (listener != null)
                listener.onIllegalParameters("loid不能为空");
            return false;
        }
        // A null onuType makes this switch throw NullPointerException; types other than EPON and
        // GPON skip both checks.
        switch (onuType) {
            case EPON:
                if (TextUtils.isEmpty(mac)) {
                    if (listener != null)
                        listener.onIllegalParameters("MAC不能为空");
                    return false;
                }
                break;
            case GPON:
                if (TextUtils.isEmpty(sn)) {
                    if (listener != null)
                        listener.onIllegalParameters("SN不能为空");
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Invalid input only triggers onIllegalParameters and returns; nothing reaches the controller.
     */
    public void configureOnu(SpeedTestOpenApi.OnuParamBean bean) {
        if (!validateParams(bean)) {
            return;
        }

        BeanOnuConfig config = new BeanOnuConfig();
        // 添加一路虚拟wan口
        BeanOnuWanInstance wan = new BeanOnuWanInstance();
        ArrayList<ConstOnu.BusinessMode> bsmodels = new ArrayList<ConstOnu.BusinessMode>();
        bsmodels.add(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET);
        wan.setNetMode(ConstOnu.NetMode.ONU_NET_PPPOE);
        wan.setBusinessMode(bsmodels);
        wan.setPppoeUser(pppoeUser);
        wan.setPppoePwd(pppoePassword);
        wan.setVlanID(vlanId);
        ArrayList<BeanOnuWanInstance> wans = new ArrayList<BeanOnuWanInstance>();
        wans.add(wan);
        config.setWans(wans);
        // 这是接入参数
        config.setOnyType(bean.onuType);
        config.setLoid(loid);
        config.setLoidPwd(bean.loidPassword);
        config.setSn(bean.sn);
        config.setSnPwd(bean.snPassword);
        config.setMac(bean.mac);

        // ====================启动配置========================
        onuCore.startInit(DeviceController.PinType.ONU2Pin, config, true, true);
    }

    /**
     * Each call creates a new cached thread pool to run one task, so the close work never runs on
     * the calling thread.
     */
    public void closeOnu(SpeedTestOpenApi.ONUCloser closer, boolean isPowered) {
        new CloseOnuTask(closer, isPowered).executeOnExecutor(
                Executors.newCachedThreadPool());
    }

    private class CloseOnuTask extends AsyncTask<Void, Void, Void> {
        SpeedTestOpenApi.ONUCloser closer;
        boolean isPowered = false;

        /**
         * Defaults isPowered to false.
         */
        public CloseOnuTask(SpeedTestOpenApi.ONUCloser closer) {
            this(closer, false);
        }

        public CloseOnuTask(SpeedTestOpenApi.ONUCloser closer, boolean isPowered) {
            this.closer = closer;
            this.isPowered = isPowered;
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask runs this on the thread that called executeOnExecutor, before the
            // background step starts.
            closer.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            onuCore.closeOnu(isPowered);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the controller's close call returns.
            closer.onPostExecute();
        }
    }

}
