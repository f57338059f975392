/*
 * Implements the ONU service by turning each configurator call into one or more device commands,
 * each fetched from a CommandManager by OnuCommand ordinal, run through execute and cast to the
 * type the caller expects. Most overrides first call the superclass method of the same name and
 * then read or write the device, combining several command replies into one bean or one boolean.
 * setManager must run first: it stores the manager and creates each command object, handing it
 * that manager. The LOID, GPON and EPON auth-status reads branch on the pon type cached in the
 * OnuStatus singleton, while getPonType reads it afresh from the device. getRegisterStatus chains
 * LOID authentication, the WAN list and two TR-069 issue readings into one registration stage
 * built by buildRegisterProcess.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.WanConfigFactory.AreaCode;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.ConnReqState;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.InformState;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.IssueResult;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Final, so none of these command sequences can be overridden again; where an override calls its
 * superclass method, that call runs before any device command, even when the device step later
 * rejects the request.
 */
public final class OnuServiceImpl extends OnuConfigurator {
    /**
     * Tag for the Log.e tracing in getRegisterStatus; built from the class name so every line of
     * that trace shares one tag.
     */
    private final String logTag = OnuServiceImpl.class.getName().toString();
    /**
     * Null until setManager receives a non-null value; every device method dereferences it, so
     * calling one before setManager throws NullPointerException.
     */
    CommandManager manager;

    /**
     * Only passes the context up to OnuConfigurator; no commands exist until setManager is called.
     */
    public OnuServiceImpl(Context context) {
        super(context);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) manager.execute(cmd);
        // With the literal on the left of equals, a null password does not throw; it is simply
        // returned as null.
        String pwd = loidAuthInfo.getPassword();

        // an empty password comes back as a pair of quotes
        if ("\"\"".equals(pwd))
            loidAuthInfo.setPassword("");
        return loidAuthInfo;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);

        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_LOID_PWD.ordinal());
        return (Boolean) manager.execute(cmd, loidAuthInfo);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        AbstractCommand cmd = null;
        switch (OnuStatus.getInstance().getPonType()) {
            case EPON:
                cmd = manager.getCommand(OnuCommand.E_GET_LOID_AUTH.ordinal());
                break;
            case GPON:
                cmd = manager.getCommand(OnuCommand.G_GET_LOID_AUTH.ordinal());
                break;
        }
        return (LoidAuthStatus) manager.execute(cmd);
    }

    @Override
    public ErrorNO createWan(Wan wanConfig) throws IOException, InterruptedException {
        ErrorNO status;
        // getWans is a fresh device read, so the duplicate check reflects the device and not any
        // local cache.
        if (containsWan(getWans(), wanConfig))
            status = ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        else {
            AbstractCommand cmd = manager.getCommand(OnuCommand.EG_CREATE_WAN.ordinal());
            status = (ErrorNO) manager.execute(cmd, wanConfig);
            if (status == ErrorNO.SUCCESS) {
                AbstractCommand cmdGetWan = manager.getCommand(OnuCommand.EG_GET_WAN_INFO.ordinal());
                // The list is read again after creation because the request object does not carry
                // what the device assigned to the new WAN.
                ArrayList<Wan> wanArrayListCreated = (ArrayList<Wan>) manager.execute(cmdGetWan);
                if (wanArrayListCreated != null && wanArrayListCreated.size() != 0) {
                    // The first device WAN whose service model equals the request is taken as the
                    // new one; if none matches, status stays SUCCESS but the superclass is never
                    // told of the WAN.
                    for (Wan wanCreated : wanArrayListCreated)
                        if (wanCreated.getServiceModel() == wanConfig.getServiceModel()) {
                            super.createWan(wanCreated);// 创建WAN接口成功
                            break;
                        }
                } else {
                    // A create that the device reported as successful still ends as FAIL when the
                    // re-read list comes back null or empty.
                    status = ErrorNO.FAIL;
                }
            }
        }
        return status;
    }

    @Override
    public ErrorNO deleteWan(Wan wanConfig) throws IOException, InterruptedException {
        super.deleteWan(wanConfig);
        ErrorNO status;
        if (!containsWan(getWans(), wanConfig))
            status = ErrorNO.FAIL_WAN_NO_EXIST;
        else {
            AbstractCommand cmd = manager.getCommand(OnuCommand.EG_DEL_WAN.ordinal());
            status = (ErrorNO) manager.execute(cmd, wanConfig);
        }
        return status;

    }

    @Override
    public ErrorNO modifyWan(Wan wanConfig) throws IOException, InterruptedException {
        ErrorNO status;
        status = deleteWan(wanConfig);
        if (status == ErrorNO.SUCCESS)
            status = createWan(wanConfig);
        return status;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> wanArray = new ArrayList<>();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> tmp1 = (ArrayList<Wan>) manager.execute(cmd);
        if (tmp1 != null && tmp1.size() != 0) {
            cmd = manager.getCommand(OnuCommand.EG_GET_WAN_NAME.ordinal());
            ArrayList<Wan> tmp2 = (ArrayList<Wan>) manager.execute(cmd);
            if (tmp2 != null) {
                // For each named entry, the first unnamed WAN in list order whose interface name
                // is contained in the named entry's interface name takes that name. For example a
                // named interface "ifA.2" matches an unnamed "ifA", so a shorter interface name
                // can match more than one longer one.
                for (Wan bNamed : tmp2) {
                    for (Wan bUnNamed : tmp1) {
                        if (bNamed.getInterfaceName().contains(bUnNamed.getInterfaceName())) {
                            bUnNamed.setName(bNamed.getName());
                            break;
                        }
                    }
                }
            }
            // Unmatched WANs are still returned, just without a name set by this method; a null
            // reply from the name command leaves all names untouched.
            wanArray.addAll(tmp1);
        }
        return wanArray;
    }


    @Override
    public boolean setPonType(PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_ACTIVE_PARTITION.ordinal());
        Boolean bAP = (Boolean) manager.execute(cmd, ponType);
        cmd = manager.getCommand(OnuCommand.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean bSRWT = (Boolean) manager.execute(cmd, ponType);
        // resetDevice blocks for five seconds after its command, so this method cannot return
        // faster than that.
        boolean bRS = resetDevice();
        return bAP && bSRWT && bRS;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        return deviceInfo;
    }

    @Override
    public PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        return deviceInfo.ponType;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = (String) manager.execute(cmd);
        return itmsAuthInfo;
    }

    @Override
    public boolean restoreConfig() throws IOException, InterruptedException {
        return super.restoreConfig();
    }

    @Override
    public boolean isRegistered() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean bmanufact = (Boolean) manager.execute(cmd, itmsAuthInfo.manufacturerOUI);
        cmd = manager.getCommand(OnuCommand.EG_SET_CPE_SN.ordinal());
        boolean bsn = (Boolean) manager.execute(cmd, itmsAuthInfo.serialNumber);
        return bmanufact && bsn;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_PON_STAT.ordinal());
        return (WanStatistics) manager.execute(cmd);

    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        AbstractCommand cmd = manager.getCommand(OnuCommand.G_GET_GPON_SN.ordinal());
        String strSN = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.G_GET_GPON_PASSWORD.ordinal());
        String strPassword = (String) manager.execute(cmd);
        return new GponAuthInfo(strSN, strPassword);
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        super.setGPONAuthInfo(gponAuthInfo);
        AbstractCommand cmd = manager.getCommand(OnuCommand.G_SET_GPON_SN.ordinal());
        boolean bSN = (Boolean) manager.execute(cmd, gponAuthInfo.getSn());

        cmd = manager.getCommand(OnuCommand.G_SET_GPON_PASSWORD.ordinal());
        boolean bPwd = (Boolean) manager.execute(cmd, gponAuthInfo.getPassword());

        return bSN && bPwd;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (OnuStatus.getInstance().getPonType() != PonType.GPON)
            return null;
        else {
            AbstractCommand cmd = manager.getCommand(OnuCommand.G_GET_GPON_REG.ordinal());
            return (GponAuthStatus) manager.execute(cmd);
        }
    }

    @Override
    public boolean setItmsConfig(ItmsConfig acsConfig) throws IOException, InterruptedException {
        super.setItmsConfig(acsConfig);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_TR069ACS_URL.ordinal());
        boolean bURL = (Boolean) manager.execute(cmd, acsConfig.getUrl());

        cmd = manager.getCommand(OnuCommand.EG_SET_TR069ACS_USERNAME.ordinal());
        boolean bAcsUser = (Boolean) manager.execute(cmd, acsConfig.getAcsUser());

        cmd = manager.getCommand(OnuCommand.EG_SET_TR069ACS_PASSWORD.ordinal());
        boolean bAcsPwd = (Boolean) manager.execute(cmd, acsConfig.getAcsPassword());

        cmd = manager.getCommand(OnuCommand.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        boolean bConnName = (Boolean) manager.execute(cmd, acsConfig.getRequestUser());

        cmd = manager.getCommand(OnuCommand.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        boolean bConnPwd = (Boolean) manager.execute(cmd, acsConfig.getRequestPassword());

        return bURL && bAcsUser && bAcsPwd && bConnName && bConnPwd;
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_TR069ACS_URL.ordinal());
        String strURL = (String) manager.execute(cmd);

        cmd = manager.getCommand(OnuCommand.EG_GET_TR069ACS_USERNAME.ordinal());
        String strUsername = (String) manager.execute(cmd);

        cmd = manager.getCommand(OnuCommand.EG_GET_TR069ACS_PASSWORD.ordinal());
        String strPwd = (String) manager.execute(cmd);

        cmd = manager.getCommand(OnuCommand.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String strConnUser = (String) manager.execute(cmd);

        cmd = manager.getCommand(OnuCommand.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String strConnPwd = (String) manager.execute(cmd);

        return new ItmsConfig(strURL, strUsername, strPwd, strConnUser, strConnPwd);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_TR069_STATUS_INFORM.ordinal());
        InformState informState = (InformState) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ConnReqState connReqState = (ConnReqState) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        IssueResult issueResult = (IssueResult) manager.execute(cmd);
        ItmsStatus itmsStatus = new ItmsStatus(informState, issueResult, connReqState);
        return itmsStatus;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_LASER_RX.ordinal());
        String RX = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_LASER_TX.ordinal());
        String TX = (String) manager.execute(cmd);
        OpticalPower mOpticalPower = new OpticalPower();
        mOpticalPower.setRxPower(RX);
        mOpticalPower.setTxPower(TX);
        return mOpticalPower;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_BASE_MAC.ordinal());
        String Mac = (String) manager.execute(cmd);
        return new EponAuthInfo(Mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (OnuStatus.getInstance().getPonType() != PonType.EPON)
            return null;
        else {
            AbstractCommand cmd = manager.getCommand(OnuCommand.E_GET_EPON_REG.ordinal());
            return (EponAuthStatus) manager.execute(cmd);
        }
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo epnAuthInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(epnAuthInfo);
        return true;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_TEMPERATURE.ordinal());
        String Temperature = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_VOLTAGE.ordinal());
        String Voltage = (String) manager.execute(cmd);
        cmd = manager.getCommand(OnuCommand.EG_GET_BIAS.ordinal());
        String Bias = (String) manager.execute(cmd);
        OtherStatistics mOtherStatistics = new OtherStatistics();
        mOtherStatistics.setTemperature(Temperature);
        mOtherStatistics.setVoltage(Voltage);
        mOtherStatistics.setBias(Bias);
        return mOtherStatistics;
    }

    @Override
    public boolean resetDevice() throws IOException, InterruptedException {
        super.resetDevice();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_RESET.ordinal());
        boolean bret = (Boolean) manager.execute(cmd);
        SystemClock.sleep(5000);
        return bret;
    }

    @Override
    public boolean register(LoidAuthInfo loidAuth) throws IOException, InterruptedException {
        super.register(loidAuth);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_ACS_REGISTER.ordinal());
        return (Boolean) manager.execute(cmd, loidAuth);
    }

    @Override
    public boolean setSimulationMode(SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_SIMULATION_MODE.ordinal());
        return (Boolean) manager.execute(cmd, simulationMode);
    }

    @Override
    public SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_SIMULATION_MODE.ordinal());
        return (SimulationMode) manager.execute(cmd);
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_HEARTBEAT.ordinal());
        return (Boolean) manager.execute(cmd);

    }

    /**
     * Wraps one REGISTER_STATE in an anonymous RegisterProcess whose getRegisterProcess works out
     * the stage on each call from the inherited registerState instead of storing a stage.
     */
    private AcsRegStatus.RegisterProcess buildRegisterProcess(REGISTER_STATE registerstate) {
        RegisterProcess regprocess = new RegisterProcess(registerstate) {

            @Override
            public REGISTER_PROCESS getRegisterProcess() {
                REGISTER_PROCESS registerProcess;

                // Maps each state to the stage it belongs to, not to an outcome:
                // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR reports REGISTER_OLT just as
                // REGISTER_OLT_OK does, and REGISTER_POK_TIMEOUT is grouped with the business
                // startup states.
                switch (this.registerState) {
                    case REGISTER_POK:
                        registerProcess = REGISTER_PROCESS.START;
                        break;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        registerProcess = REGISTER_PROCESS.REGISTER_OLT;
                        break;
                    // 连接到ACS过程
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        registerProcess = REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                        break;
                    // 注册ACS过程
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        registerProcess = REGISTER_PROCESS.REGISTER_ACS;
                        break;
                    // 启动业务过程
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_POK_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        registerProcess = REGISTER_PROCESS.DOWN_BUSINESS;
                        break;

                    case REGISTER_OK:
                        registerProcess = REGISTER_PROCESS.SUCCESS;
                        break;
                    // A state not listed above yields null, so callers of getRegisterProcess must
                    // allow for a null stage.
                    default:
                        registerProcess = null;
                        break;
                }
                return registerProcess;
            }
        };
        return regprocess;
    }

    @Override
    public RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        Log.e(logTag, "getRegisterStatus: ");
        LoidAuthStatus loidauth = getLoidAuthStatus();
        // REGISTER_POK is kept when the auth status is none of the six cases handled below, and
        // buildRegisterProcess then reports START; each failure case maps to a REGISTER_OLT stage.
        REGISTER_STATE loidauthstate = REGISTER_STATE.REGISTER_POK;
        Log.e(logTag, "getRegisterStatus: " + loidauth.getAuthStatus().toString());
        switch (loidauth.getAuthStatus()) {
            case SUCCESS:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_OK;
                break;
            case FAIL:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_FAIL;
                break;
            case FAIL_AUTH_LOID_CONFLICT:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                break;
            case FAIL_AUTH_LOID_NOT_EXIST:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                break;
            case FAIL_AUTH_PASSWORD_ERROR:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                break;
            case FAIL_AUTH_REGISTER_COMPLETE:
                loidauthstate = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                break;

        }
        RegisterProcess regproloidauth = buildRegisterProcess(loidauthstate);
        // Only REGISTER_OLT_OK moves on to the channel check; any other LOID result is returned as
        // built just above.
        if (loidauthstate == REGISTER_STATE.REGISTER_OLT_OK) {
            REGISTER_STATE tr069wanstatus = REGISTER_STATE.REGISTER_CHANNEL_FAIL;
            RegisterProcess regprotr069wan;
            Log.e(logTag, "getRegisterStatus: request wan");
            boolean isTR069Wan = false;

            // getWans returns an empty list rather than null, so with no WANs the loop is skipped
            // and the channel counts as failed.
            List<Wan> wan = getWans();
            if (wan != null)
                for (Wan w : wan)
                    if (w.getServiceModel() == ServiceModel.TR069) {
                        isTR069Wan = true;
                        break;
                    }

            if (isTR069Wan)
                tr069wanstatus = REGISTER_STATE.REGISTER_CHANNEL_OK;
            else
                tr069wanstatus = REGISTER_STATE.REGISTER_CHANNEL_FAIL;

            Log.e(logTag, "getRegisterStatus: " + tr069wanstatus.toString());
            regprotr069wan = buildRegisterProcess(tr069wanstatus);
            // Without a TR-069 WAN the state stays REGISTER_CHANNEL_FAIL, which
            // buildRegisterProcess reports as DOWN_MANAGER_CHANNEL.
            if (tr069wanstatus == REGISTER_STATE.REGISTER_CHANNEL_OK) {
                Log.e(logTag, "getRegisterStatus: 上报状态");
                AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_TR069_STATUS_ISSUESTATE.ordinal());
                IssueResult result = IssueResult.ITMS_ISSUED_FAIL;
                IssueResult issuestate = (IssueResult) manager.execute(cmd);
                // istate and iResult reduce the two IssueResult readings to local codes: issuing
                // 0, success 1, fail 2, timeout 4, success without work 5, not issued 99. The
                // issue-state switch handles six values; the issue-result switch below handles
                // four, so a result of ITMS_ISSUED_TIMEOUT or ITMS_ISSUED_SUCCESS_NOWORK keeps its
                // starting code 99.
                int istate = 99;
                switch (issuestate) {
                    case ITMS_IS_ISSUING_CONFIG:
                        istate = 0;
                        break;
                    case ITMS_ISSUED_SUCCESS:
                        istate = 1;
                        break;
                    case ITMS_ISSUED_FAIL:
                        istate = 2;
                        break;
                    case ITMS_ISSUED_SUCCESS_NOWORK:
                        istate = 5;
                        break;
                    case ITMS_ISSUED_TIMEOUT:
                        istate = 4;
                        break;
                    case ITMS_NOT_ISSUE_CONFIG:
                        istate = 99;
                        break;
                }

                Log.e(logTag, "getRegisterStatus: " + issuestate.toString() + istate);
                // The issue result is a separate command from the issue state read above; both are
                // read on every pass that reaches this branch.
                cmd = manager.getCommand(OnuCommand.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
                IssueResult result1 = IssueResult.ITMS_ISSUED_FAIL;
                IssueResult issueresult = (IssueResult) manager.execute(cmd);
                int iResult = 99;
                switch (issueresult) {
                    case ITMS_IS_ISSUING_CONFIG:
                        iResult = 0;
                        break;
                    case ITMS_ISSUED_SUCCESS:
                        iResult = 1;
                        break;
                    case ITMS_ISSUED_FAIL:
                        iResult = 2;
                        break;
                    case ITMS_NOT_ISSUE_CONFIG:
                        iResult = 99;
                        break;
                }
                Log.e(logTag, "getRegisterStatus: " + issueresult.toString() + iResult);

                REGISTER_STATE issueresultstate = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                // While the state code is 0, the result code decides: 0 gives REGISTER_DOWN_INIT,
                // 1 gives REGISTER_OK (stage SUCCESS), 2 gives REGISTER_DOWN_BUSINESS_FAIL and 99
                // gives REGISTER_DOWN_BUSINESS_NO. For example issuing plus success gives SUCCESS.
                if (istate == 0)
                    switch (iResult) {

                        case 0:
                            issueresultstate = REGISTER_STATE.REGISTER_DOWN_INIT;
                            break;
                        case 1:
                            issueresultstate = REGISTER_STATE.REGISTER_OK;
                            break;
                        case 2:
                            issueresultstate = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                            break;
                        case 99:
                            issueresultstate = REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                            break;
                    }
                else if (istate == 5) {
                    if (iResult == 0) {
                        issueresultstate = REGISTER_STATE.REGISTER_REGISTED;
                    }
                } else if (istate == 4) {
                    issueresultstate = REGISTER_STATE.REGISTER_TIMEOUT;
                } else
                    issueresultstate = REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                Log.e(logTag, "getRegisterStatus: " + issueresultstate.toString());
                // Once the TR-069 channel exists, the ITMS-based process replaces the LOID one, so
                // REGISTER_OLT_OK itself is never returned from this path.
                regproloidauth = buildRegisterProcess(issueresultstate);
            } else {
                Log.e(logTag, "getRegisterStatus: return tr069wan");
                // With the channel down, the caller sees the channel stage rather than the
                // successful LOID stage.
                regproloidauth = regprotr069wan;
            }
        } else {
            Log.e(logTag, "getRegisterStatus: return loidauth");
        }
        // Holds whichever step stopped the chain: the LOID stage, the channel stage or the ITMS
        // issue stage.
        return regproloidauth;
    }

    @Override
    public VoIP getVoIP() {
        return null;
    }

    @Override
    public boolean setVoIP(VoIP voIP) {
        return false;
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        super.isNeedSetConfig();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_IS_RESET_CONFIG_BOOT.ordinal());
        boolean z = false;
        try {
            z = (Boolean) manager.execute(cmd);
        } catch (Exception e) {
        }
        return z;
    }

    @Override
    public boolean update(String path) throws IOException, InterruptedException {
        super.update(path);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_TFTP_UPDATE_VERSION.ordinal());
        // The pon type comes from the OnuStatus cache, not a fresh device read, and is sent with
        // the file path in one command.
        return (Boolean) manager.execute(cmd, OnuStatus.getInstance().getPonType(), path);
    }

    @Override
    public boolean rebootDevice() throws IOException, InterruptedException {
        super.rebootDevice();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_REBOOT.ordinal());
        return (Boolean) manager.execute(cmd);
    }

    @Override
    public AreaCode getAreaCode() throws IOException, InterruptedException {
        super.getAreaCode();
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_GET_AREA_CODE.ordinal());
        AreaCode areaCodeResult;
        try {
            areaCodeResult = (AreaCode) manager.execute(cmd);
        } catch (Exception e) {
            areaCodeResult = AreaCode.COMMON;
        }
        return areaCodeResult;
    }

    @Override
    public boolean setAreaCode(AreaCode areaCode) throws IOException, InterruptedException {
        super.setAreaCode(areaCode);
        AbstractCommand cmd = manager.getCommand(OnuCommand.EG_SET_AREA_CODE.ordinal());

        boolean z = false;
        try {
            z = (Boolean) manager.execute(cmd, areaCode);
        } catch (Exception e) {
        }

        return z;
    }

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            this.manager = manager;
            // register every command with the manager
            GponRegCommand gpnrg = new GponRegCommand();
            gpnrg.setManager(manager);
            RegisterLoidCommand EG_SET_ACS_REGISTER = new RegisterLoidCommand();
            EG_SET_ACS_REGISTER.setManager(manager);

            GetEponRegStatusCommand E_GET_EPON_REG = new GetEponRegStatusCommand();
            E_GET_EPON_REG.setManager(manager);
            ResetPonStatsCommand EG_RESET_PON_STAT = new ResetPonStatsCommand();
            EG_RESET_PON_STAT.setManager(manager);
            ResetConfigBootCommand EG_GET_IS_RESET_CONFIG_BOOT = new ResetConfigBootCommand();
            EG_GET_IS_RESET_CONFIG_BOOT.setManager(manager);

            SetGponSnCommand G_SET_GPON_SN = new SetGponSnCommand();
            G_SET_GPON_SN.setManager(manager);
            GponSnCommand G_GET_GPON_SN = new GponSnCommand();
            G_GET_GPON_SN.setManager(manager);

            SetGponPasswordCommand G_SET_GPON_PASSWORD = new SetGponPasswordCommand();
            G_SET_GPON_PASSWORD.setManager(manager);
            GponPasswordCommand G_GET_GPON_PASSWORD = new GponPasswordCommand();
            G_GET_GPON_PASSWORD.setManager(manager);

            BaseMacCommand E_GET_BASE_MAC = new BaseMacCommand();
            E_GET_BASE_MAC.setManager(manager);
            SetBaseMacCommand E_SET_MAC = new SetBaseMacCommand();
            E_SET_MAC.setManager(manager);

            SetLoidPasswordCommand EG_SET_LOID_PWD = new SetLoidPasswordCommand();
            EG_SET_LOID_PWD.setManager(manager);
            OnuModuleLoid EG_GET_LOID_INFO = new OnuModuleLoid();
            EG_GET_LOID_INFO.setManager(manager);
            LoidAuthStatusCommand EG_GET_LOID_REGISTER_STATUS = new LoidAuthStatusCommand();
            EG_GET_LOID_REGISTER_STATUS.setManager(manager);
            LoidAuthStateCommand E_GET_LOID_AUTH = new LoidAuthStateCommand();
            E_GET_LOID_AUTH.setManager(manager);


            SetManufacturerCommand EG_SET_CPE_MANUFACTURER = new SetManufacturerCommand();
            EG_SET_CPE_MANUFACTURER.setManager(manager);
            SetManufacturerOuiCommand EG_SET_CPE_MANUFACTUREROUI = new SetManufacturerOuiCommand();
            EG_SET_CPE_MANUFACTUREROUI.setManager(manager);
            SetModelNameCommand EG_SET_CPE_MODEL_NAME = new SetModelNameCommand();
            EG_SET_CPE_MODEL_NAME.setManager(manager);
            SetProductClassCommand EG_SET_CPE_PRODUCT_CLASS = new SetProductClassCommand();
            EG_SET_CPE_PRODUCT_CLASS.setManager(manager);
            SetSerialNumberCommand EG_SET_CPE_SERIALNUMBER = new SetSerialNumberCommand();
            EG_SET_CPE_SERIALNUMBER.setManager(manager);
            HardwareVersionCommand EG_GET_CPE_HARDWAREVERSION = new HardwareVersionCommand();
            EG_GET_CPE_HARDWAREVERSION.setManager(manager);
            SoftwareVersionCommand EG_GET_CPE_SOFTWAREVERSION = new SoftwareVersionCommand();
            EG_GET_CPE_SOFTWAREVERSION.setManager(manager);
            ManufacturerOuiCommand EG_GET_CPE_MANUFACTUREROUI = new ManufacturerOuiCommand();
            EG_GET_CPE_MANUFACTUREROUI.setManager(manager);
            ModelNameCommand EG_GET_CPE_MODELNAME = new ModelNameCommand();
            EG_GET_CPE_MODELNAME.setManager(manager);
            SerialNumberCommand EG_GET_CPE_SN = new SerialNumberCommand();
            EG_GET_CPE_SN.setManager(manager);
            ProductClassCommand EG_GET_CPE_PRODUCT_CLASS = new ProductClassCommand();
            EG_GET_CPE_PRODUCT_CLASS.setManager(manager);
            PonStatisticsCommand EG_GET_PON_STAT = new PonStatisticsCommand();
            EG_GET_PON_STAT.setManager(manager);

            InformStateCommand EG_GET_TR069_STATUS_INFORM = new InformStateCommand();
            EG_GET_TR069_STATUS_INFORM.setManager(manager);
            ConnReqStateCommand EG_GET_TR069_STATUS_CONNREQSTATE = new ConnReqStateCommand();
            EG_GET_TR069_STATUS_CONNREQSTATE.setManager(manager);
            WanInfoCommand EG_GET_WAN_INFO = new WanInfoCommand();
            EG_GET_WAN_INFO.setManager(manager);
            WanNameCommand EG_GET_WAN_NAME = new WanNameCommand();
            EG_GET_WAN_NAME.setManager(manager);
            CreateWanCommand EG_CREATE_WAN = new CreateWanCommand();
            EG_CREATE_WAN.setManager(manager);
            DeleteWanCommand EG_DEL_WAN = new DeleteWanCommand();
            EG_DEL_WAN.setManager(manager);
            RestoreDefaultCommand EG_RESTORE_DEFAULT = new RestoreDefaultCommand();
            EG_RESTORE_DEFAULT.setManager(manager);
            RebootCommand EG_REBOOT = new RebootCommand();
            EG_REBOOT.setManager(manager);
            GetPonInfoLlidCommand EG_GET_PON_INFO_LLID = new GetPonInfoLlidCommand();
            EG_GET_PON_INFO_LLID.setManager(manager);
            TcontCountCommand EG_GET_TCONT_COUNT = new TcontCountCommand();
            EG_GET_TCONT_COUNT.setManager(manager);
            TcontAllocIdCommand EG_GET_TCONT_ALLOCID = new TcontAllocIdCommand();
            EG_GET_TCONT_ALLOCID.setManager(manager);
            SaveConfigCommand EG_AUTO_SAVE_CONFIG = new SaveConfigCommand();
            EG_AUTO_SAVE_CONFIG.setManager(manager);
            AcsUrlCommand EG_GET_TR069ACS_URL = new AcsUrlCommand();
            EG_GET_TR069ACS_URL.setManager(manager);
            AcsUsernameCommand EG_GET_TR069ACS_USERNAME = new AcsUsernameCommand();
            EG_GET_TR069ACS_USERNAME.setManager(manager);
            AccessTypeCommand EG_GET_ACCESS_TYPE = new AccessTypeCommand();
            EG_GET_ACCESS_TYPE.setManager(manager);
            AcsPasswordCommand EG_GET_TR069ACS_PASSWORD = new AcsPasswordCommand();
            EG_GET_TR069ACS_PASSWORD.setManager(manager);
            AcsConnectionRequestUsernameCommand EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME = new AcsConnectionRequestUsernameCommand();
            EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.setManager(manager);
            SetAcsUrlCommand EG_SET_TR069ACS_URL = new SetAcsUrlCommand();
            EG_SET_TR069ACS_URL.setManager(manager);
            SetAcsUsernameCommand EG_SET_TR069ACS_USERNAME = new SetAcsUsernameCommand();
            EG_SET_TR069ACS_USERNAME.setManager(manager);
            SetAcsPasswordCommand EG_SET_TR069ACS_PASSWORD = new SetAcsPasswordCommand();
            EG_SET_TR069ACS_PASSWORD.setManager(manager);
            SetAcsConnectionRequestUsernameCommand EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME = new SetAcsConnectionRequestUsernameCommand();
            EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.setManager(manager);
            SetAcsConnectionRequestPasswordCommand EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD = new SetAcsConnectionRequestPasswordCommand();
            EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.setManager(manager);
            AcsConnectionRequestPasswordCommand EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD = new AcsConnectionRequestPasswordCommand();
            EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.setManager(manager);
            AcsRegisterStatusCommand EG_GET_AUTO_ACS_REGISTER_STATUS = new AcsRegisterStatusCommand();
            EG_GET_AUTO_ACS_REGISTER_STATUS.setManager(manager);
            AcsRegisterResultCommand EG_GET_ACS_REGISTER_RESULT = new AcsRegisterResultCommand();
            EG_GET_ACS_REGISTER_RESULT.setManager(manager);
            RegisterLoidCommand EG_SET_ACS_REGISTER0 = new RegisterLoidCommand();
            EG_SET_ACS_REGISTER0.setManager(manager);
            TemperatureCommand EG_GET_TEMPERATURE = new TemperatureCommand();
            EG_GET_TEMPERATURE.setManager(manager);
            LaserRxCommand EG_GET_LASER_RX = new LaserRxCommand();
            EG_GET_LASER_RX.setManager(manager);
            BiasCommand EG_GET_BIAS = new BiasCommand();
            EG_GET_BIAS.setManager(manager);
            VoltageCommand EG_GET_VOLTAGE = new VoltageCommand();
            EG_GET_VOLTAGE.setManager(manager);
            LaserTxCommand EG_GET_LASER_TX = new LaserTxCommand();
            EG_GET_LASER_TX.setManager(manager);

            HeartbeatCommand EG_HEARTBEAT = new HeartbeatCommand();
            EG_HEARTBEAT.setManager(manager);
            ActivePartitionCommand EG_ACTIVE_PARTITION = new ActivePartitionCommand();
            EG_ACTIVE_PARTITION.setManager(manager);
            ActiveShowCommand EG_ACTIVE_SHOW = new ActiveShowCommand();
            EG_ACTIVE_SHOW.setManager(manager);
            ActiveShowRealCommand EG_ACTIVE_SHOW_REAL = new ActiveShowRealCommand();
            EG_ACTIVE_SHOW_REAL.setManager(manager);
            AreaCodeCommand EG_GET_AREA_CODE = new AreaCodeCommand();
            EG_GET_AREA_CODE.setManager(manager);
            SetAreaCodeCommand EG_SET_AREA_CODE = new SetAreaCodeCommand();
            EG_SET_AREA_CODE.setManager(manager);
            DevInfoCommand EG_GET_DEV_INFO = new DevInfoCommand();
            EG_GET_DEV_INFO.setManager(manager);
            TftpUpdateVersionCommand EG_TFTP_UPDATE_VERSION = new TftpUpdateVersionCommand();
            EG_TFTP_UPDATE_VERSION.setManager(manager);
            RdpaWanTypeCommand EG_SET_PSP_SET_RDPAWANTYPE = new RdpaWanTypeCommand();
            EG_SET_PSP_SET_RDPAWANTYPE.setManager(manager);
            SetSimulationModeCommand EG_SET_SIMULATION_MODE = new SetSimulationModeCommand();
            EG_SET_SIMULATION_MODE.setManager(manager);
            SimulationModeCommand EG_GET_SIMULATION_MODE = new SimulationModeCommand();
            EG_GET_SIMULATION_MODE.setManager(manager);
            SetOpticalMappingToLanCommand EG_SET_OPTICAL_MAPPING_2_LAN = new SetOpticalMappingToLanCommand();
            EG_SET_OPTICAL_MAPPING_2_LAN.setManager(manager);
            PullOmciCommand EG_PULL_OMCI = new PullOmciCommand();
            EG_PULL_OMCI.setManager(manager);
            OmciDebugCommand EG_OMCI_DEBUG = new OmciDebugCommand();
            EG_OMCI_DEBUG.setManager(manager);
            IssueResultCommand EG_GET_TR069_STATUS_ISSUERESULT = new IssueResultCommand();
            EG_GET_TR069_STATUS_ISSUERESULT.setManager(manager);
            IssueStateCommand EG_GET_TR069_STATUS_ISSUESTATE = new IssueStateCommand();
            EG_GET_TR069_STATUS_ISSUESTATE.setManager(manager);
            ManufacturerCommand EG_GET_CPE_MANUFACTURER = new ManufacturerCommand();
            EG_GET_CPE_MANUFACTURER.setManager(manager);
        }
    }

    // a WAN counts as present when its index or its service model matches
    private boolean containsWan(List<Wan> wanArray, Wan wanConfig) {
        // A null list or a null request is treated as not present rather than throwing; otherwise
        // the first match in list order ends the search.
        if (wanArray != null && wanConfig != null) {
            for (Wan w : wanArray) {
                if (w.getIndex().equalsIgnoreCase(wanConfig.getIndex()) || w.getServiceModel() == wanConfig.getServiceModel()) {
                    return true;
                }
            }
        }
        return false;
    }
}
