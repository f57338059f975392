package com.ralvivan;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

/**
 * ST327A platform: the ST327 controls, with the network card, DHCP and PPPoE driven by the root network
 * daemon behind the local socket (OperateBean requests, OperateResultBean replies).
 */
class SystemCtlSt327A extends SystemCtlSt327 {

    private static final String TAG = "SystemCtlSt327A";
    private static final int TIMEOUT_MS = 10 * 1000;
    /** PPPoE dial answered by the daemon within its own 60 s limit. */
    private static final int DIAL_TIMEOUT_MS = 70 * 1000;
    static final int ERROR_NETCARD_NOT_OPEN = -225;
    static final int ERROR_WRITE_ACCOUNT = -226;
    static final int ERROR_START_PPPOE = -227;

    SystemCtlSt327A() {
    }

    private static OperateResultBean operate(OperateType type, InnerPPPoEAccount account, int timeoutMs) {
        OperateBean request = new OperateBean();
        request.setType(type);
        request.setPppoeAccount(account);
        try {
            return LocalSocketClient.send(request, OperateResultBean.class, timeoutMs);
        } catch (IOException e) {
            LogUtil.error(TAG, type, ":", e);
            return null;
        }
    }

    @Override
    public void startNetcard() {
        operate(OperateType.enableEthernet, null, TIMEOUT_MS);
    }

    @Override
    public void stopNetcard() {
        operate(OperateType.disableEthernet, null, TIMEOUT_MS);
    }

    @Override
    public void startDhcp() {
        operate(OperateType.startDHCP, null, TIMEOUT_MS);
    }

    @Override
    public int dialPppoeWithCredentials(String strUser, String strPwd) {
        OperateResultBean result = operate(OperateType.startPPPoE, new InnerPPPoEAccount(strUser, strPwd), DIAL_TIMEOUT_MS);
        if (result == null) {
            return ERROR_START_PPPOE;
        }
        return result.isOk() ? 0 : result.getMsgCode();
    }

    @Override
    public void stopPppoeDial() {
        operate(OperateType.stopPPPoE, null, TIMEOUT_MS);
    }
}
