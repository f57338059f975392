package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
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
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OnuCommandApi extends OnuConfigurator {
    CommandManager commandChannel;
    private final String tag = this.getClass().getName().toString();


    public OnuCommandApi(Context context) {
        super(context);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException,
            InterruptedException {
        super.getLoidAuthInfo();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_GET_XPON_LOID_AUTH_INFO
                .ordinal());
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) commandChannel.execute(cmd,
                OnuStatus.getInstance().getPonType());
        
        String pwd = loidAuthInfo.getPassword();
        if ("\"\"".equals(pwd)) {
        	loidAuthInfo.setPassword("");
        }
        return loidAuthInfo;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException,
            InterruptedException {
        super.setLoidAuthInfo(info);
        String loid = info.getLoid();
        String pwd = info.getPassword();
        boolean bloid = false;
        if (!TextUtils.isEmpty(loid)) {
            AbstractCommand cmd = commandChannel
                    .findCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            bloid = (Boolean) commandChannel.execute(cmd, loid);
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = "\"\"";
        }
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
        boolean bpwd = (Boolean) commandChannel.execute(cmd, pwd);

        return bloid && bpwd;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException,
            InterruptedException {
        super.getLoidAuthStatus();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (LoidAuthStatus) commandChannel.execute(cmd);
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException,
            InterruptedException {
        ErrorNO errorNO;
        if(hasWan(getWans(),wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        if ("1".equals(wan.getIndex())) {
            errorNO = Wan.ErrorNO.SUCCESS;
        } else {
            AbstractCommand cmd = commandChannel
                    .findCommand(CommandId.EG_CREATE_WAN.ordinal());
            errorNO = (ErrorNO) commandChannel.execute(cmd, wan);
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                AbstractCommand cmdGetWan = commandChannel
                        .findCommand(CommandId.EG_GET_WAN_INFO.ordinal());
                ArrayList<Wan> wanArrayListCreated = (ArrayList<Wan>) commandChannel.execute(cmdGetWan);
                if (wanArrayListCreated == null || wanArrayListCreated.size() == 0) {
                    errorNO = Wan.ErrorNO.FAIL;
                } else {
                    for (Wan wanCreated : wanArrayListCreated) {
                        if (wanCreated.getServiceModel() == wan
                                .getServiceModel()) {
                            Wan.NetInfo netInfo = wanCreated.getNetInfo();
                            netInfo.copy(wan.getNetInfo());
                            wanCreated.setNetInfo(netInfo);
                            super.createWan(wanCreated);
                            break;
                        }
                    }
                }
            }
        }
        return errorNO;
    }

    //according to if wan is exist ,then delete , else return fail
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException,
            InterruptedException {
        super.deleteWan(wan);
        Wan.ErrorNO result;
        if(!hasWan(getWans(),wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }

        if ("1".equals(wan.getIndex())) {
            result = Wan.ErrorNO.SUCCESS;
        } else {
            AbstractCommand cmd = commandChannel
                    .findCommand(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
            result = (ErrorNO) commandChannel.execute(cmd, wan);
        }
        return result;
    }


    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException,
            InterruptedException {
        super.modifyWan(wan);
        Wan.ErrorNO result;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {

            result = Wan.ErrorNO.FAIL;
            Wan.ErrorNO initial = ErrorNO.FAIL;

            AbstractCommand cmd = null;
            switch (wan.netModel) {
                case PPPOE:
                    cmd = commandChannel.findCommand(CommandId.EG_MODI_WAN_VLAN.ordinal());
                    Wan.ErrorNO vlan = (ErrorNO) commandChannel.execute(cmd, wan);

                    cmd = commandChannel.findCommand(CommandId.EG_MODI_WAN_PPPOE.ordinal());
                    Wan.ErrorNO other = (ErrorNO) commandChannel.execute(cmd, wan);
                    if (vlan == ErrorNO.SUCCESS && other == ErrorNO.SUCCESS) {
                        result = ErrorNO.SUCCESS;
                    }else{
                        result = ErrorNO.FAIL;
                    }
                    break;
                case DHCP:
                case BRIDGE:
                    cmd = commandChannel.findCommand(CommandId.EG_MODI_WAN_VLAN.ordinal());
                    
                    result = (ErrorNO) commandChannel.execute(cmd, wan);

                    break;

                case STATIC:
                    cmd = commandChannel.findCommand(CommandId.EG_MODI_WAN_VLAN.ordinal());
                    
                    vlan = (ErrorNO) commandChannel.execute(cmd, wan);

                    cmd = commandChannel.findCommand(CommandId.EG_MODI_WAN_STATICIP.ordinal());
                    
                    other = (ErrorNO) commandChannel.execute(cmd, wan);
                    if (vlan == ErrorNO.SUCCESS && other == ErrorNO.SUCCESS) {
                        result = ErrorNO.SUCCESS;
                    }else{
                        result = ErrorNO.FAIL;
                    }
                    break;
            }
        } else {
            Wan.ErrorNO errorNO = deleteWan(wan);
            result = errorNO == ErrorNO.SUCCESS ? createWan(wan) : errorNO;
        }
        return result;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> wanArrayList = new ArrayList<Wan>();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> fetched = (ArrayList<Wan>) commandChannel.execute(cmd);
        if (fetched != null && fetched.size() != 0) {
            wanArrayList.addAll(fetched);
        }
        return wanArrayList;
    }

    private boolean hasWan(List<Wan> wanList, Wan wan) {
        if(wanList != null && wan != null ){
            for(Wan w : wanList){
                if(w.getIndex().equalsIgnoreCase(wan.getIndex()) ||
                        w.getServiceModel() == wan.getServiceModel())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean setSimulationMode(SimulationMode mode) throws IOException,
            InterruptedException {
        super.setSimulationMode(mode);
        String interfacename = Wan.ServiceModel.INTERNET.toString();
        switch (mode) {
            case INTERNET:
                interfacename = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                interfacename = Wan.ServiceModel.OTHER.toString();
                break;
            default:
                break;
        }
        List<Wan> wanList = getWans();
        boolean result = false;
        for (Wan wan : wanList) {
            if (wan.getInterfaceName().contains(interfacename)) {
                AbstractCommand cmd = commandChannel
                        .findCommand(CommandId.EG_SET_LANMODE.ordinal());
                result = (Boolean) commandChannel.execute(cmd, wan);
                break;
            }
        }
        return result;
    }

    @Override
    public SimulationMode getSimulationMode() throws IOException,
            InterruptedException {
        super.getSimulationMode();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_GET_LANMODE
                .ordinal());
        commandChannel.execute(cmd);
        return SimulationMode.INTERNET;
    }

    @Override
    public boolean setPonType(PonType type) throws IOException,
            InterruptedException {
        super.setPonType(type);
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean result = (Boolean) commandChannel.execute(cmd, type);
        if (result) {
            result = resetDevice();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        return (PonType) commandChannel.execute(cmd);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        DeviceInfo mDeviceInfo = new DeviceInfo();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo mextendver = (DeviceInfo) commandChannel.execute(cmd);

        cmd = commandChannel
                .findCommand(CommandId.EG_GET_DEVICE_INFO_OPERATOR.ordinal());
        DeviceInfo moper = (DeviceInfo) commandChannel.execute(cmd);

        cmd = commandChannel.findCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        PonType ponType = (PonType) commandChannel.execute(cmd);

        mDeviceInfo.extendVersion = mextendver.extendVersion;
        mDeviceInfo.operator = moper.operator;
        mDeviceInfo.areaCode = WanConfigFactory.AreaCode.COMMON.toString();
        mDeviceInfo.ponType = ponType;

        return mDeviceInfo;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo)
            throws IOException, InterruptedException {
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;
        boolean booleanValue = false;
        if (!TextUtils.isEmpty(oui) && !TextUtils.isEmpty(sn)) {
            AbstractCommand cmd = commandChannel
                    .findCommand(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean bOui = (Boolean) commandChannel.execute(cmd, oui);
            if (bOui) {
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
                booleanValue = (Boolean) commandChannel.execute(cmd, sn);
            }

        }
        return booleanValue;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException,
            InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo mItmsAuthInfo = new ItmsAuthInfo();

        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo itmsauthinfo = (ItmsAuthInfo) commandChannel.execute(cmd);

        cmd = commandChannel
                .findCommand(CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String sn = (String) commandChannel.execute(cmd);

        cmd = commandChannel
                .findCommand(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) commandChannel.execute(cmd);

        mItmsAuthInfo.hardwareVersion = itmsauthinfo.hardwareVersion;
        mItmsAuthInfo.softwareVersion = itmsauthinfo.softwareVersion;
        mItmsAuthInfo.modelName = itmsauthinfo.modelName;
        mItmsAuthInfo.serialNumber = sn;
        mItmsAuthInfo.manufacturerOUI = oui;

        return mItmsAuthInfo;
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
    public WanStatistics getWanStatistics() throws IOException,
            InterruptedException {
        super.getWanStatistics();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_PON_RTX_STATIC.ordinal());
        return (WanStatistics) commandChannel.execute(cmd);
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException,
            InterruptedException {
        super.getGPONAuthInfo();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) commandChannel.execute(cmd);

        cmd = commandChannel.findCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String pwd = (String) commandChannel.execute(cmd);

        return new GponAuthInfo(sn, pwd);
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo GPONAuthInfo)
            throws IOException, InterruptedException {
        super.setGPONAuthInfo(GPONAuthInfo);
        AbstractCommand cmd = commandChannel.findCommand(CommandId.G_SET_GPON_SN
                .ordinal());
        boolean bSn = (Boolean) commandChannel.execute(cmd, GPONAuthInfo);
        cmd = commandChannel
                .findCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean bPwd = (Boolean) commandChannel.execute(cmd, GPONAuthInfo);
        return bSn && bPwd;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException,
            InterruptedException {
        super.getEponAuthInfo();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.E_GET_BASE_MAC.ordinal());
        String mac = (String) commandChannel.execute(cmd);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException,
            InterruptedException {
        super.getEponAuthStatus();
        if (OnuStatus.getInstance().getPonType() != PonType.EPON) {
            return null;
        }
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) commandChannel.execute(cmd);
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo)
            throws IOException, InterruptedException {
        super.setEponAuthInfo(eponAuthInfo);
        return true;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (OnuStatus.getInstance().getPonType() != PonType.GPON) {
            return null;
        }
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        AbstractCommand cmd = commandChannel.findCommand(
                CommandId.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus auth = (GponAuthStatus) commandChannel.execute(cmd);

        cmd = commandChannel.findCommand(CommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus reg = (GponAuthStatus) commandChannel.execute(cmd);
        gponAuthStatus.setRegStatus(
                reg.getRegStatus());
        gponAuthStatus.setRegisterAuthState(auth.getRegisterAuthState());
        return gponAuthStatus;
    }

    @Override
    public boolean setItmsConfig(ItmsConfig itmsConfig) throws IOException,
            InterruptedException {
        super.setItmsConfig(itmsConfig);
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_SET_TR069ACS_URL.ordinal());
        Boolean burl = (Boolean) commandChannel.execute(cmd, itmsConfig.getUrl());

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
        Boolean buser = (Boolean) commandChannel.execute(cmd,
                itmsConfig.getAcsUser());

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
        Boolean bpwd = (Boolean) commandChannel.execute(cmd,
                itmsConfig.getAcsPassword());

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        Boolean brequser = (Boolean) commandChannel.execute(cmd,
                itmsConfig.getRequestUser());

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        Boolean breqpwd = (Boolean) commandChannel.execute(cmd,
                itmsConfig.getRequestPassword());

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
        Boolean bcommit = (Boolean) commandChannel.execute(cmd);

        cmd = commandChannel
                .findCommand(CommandId.EG_SET_ITMSCONFIG_SAVE.ordinal());
        Boolean bsave = (Boolean) commandChannel.execute(cmd);

        return burl && buser && bpwd && brequser && breqpwd && bcommit
                && bsave;
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_ITMSCONFIG.ordinal());
        return (ItmsConfig) commandChannel.execute(cmd);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException,
            InterruptedException {
        super.getOpticalPower();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_GET_DDMI1
                .ordinal());
        return (OpticalPower) commandChannel.execute(cmd);
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException,
            InterruptedException {
        super.getOtherStatistics();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_GET_DDMI2
                .ordinal());
        return (OtherStatistics) commandChannel.execute(cmd);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_GET_ENTRY_CWMP
                .ordinal());
        ItmsStatus mInform = (ItmsStatus) commandChannel.execute(cmd);

        cmd = commandChannel
                .findCommand(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus mIssue = (ItmsStatus) commandChannel.execute(cmd);

        return new ItmsStatus(mInform.getInformState(),
                mIssue.getIssueResult(), mInform.getReqState());
    }

    @Override
    public boolean clearConfig() throws IOException, InterruptedException {
        super.clearConfig();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_CLEAR.ordinal());
        return (Boolean) commandChannel.execute(cmd);
    }

    @Override
    public boolean update(String fileName) throws IOException,
            InterruptedException {
        super.update(fileName);
        AbstractCommand cmd = commandChannel.findCommand(CommandId.EG_TFTP_UPDATE_VERSION
                .ordinal());
        boolean result = (Boolean) commandChannel.execute(cmd);
        Thread.sleep(15 * 1000);
        return result;
    }

    @Override
    public boolean resetDevice() throws IOException, InterruptedException {
        super.resetDevice();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_RESET.ordinal());
        boolean bRet = (Boolean) commandChannel.execute(cmd);
        SystemClock.sleep(10000);
        return bRet;
    }

    @Override
    public boolean rebootDevice() throws IOException, InterruptedException {
        super.rebootDevice();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_REBOOT.ordinal());
        return (Boolean) commandChannel.execute(cmd);
    }


    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_SET_ACS_REGISTE.ordinal());
        boolean result = (Boolean) commandChannel.execute(cmd);
        return result;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_HEARTBEAT.ordinal());
        boolean result = (Boolean) commandChannel.execute(cmd);
        return result;
    }

    @Override
    public RegisterProcess getRegisterStatus() throws IOException,
            InterruptedException {
        super.getRegisterStatus();
        RegisterProcess loidauth;
        Log.e(tag, "getRegisterStatus: acs reg olt");
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        loidauth = (RegisterProcess) commandChannel.execute(cmd);

        if (loidauth.registerState == REGISTER_STATE.REGISTER_OLT_OK) {

            Log.e(tag, "getRegisterStatus: acs reg acsconn");
            cmd = commandChannel
                    .findCommand(CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            RegisterProcess tr069wan = (RegisterProcess) commandChannel.execute(cmd);

            if (tr069wan.registerState == REGISTER_STATE.REGISTER_CHANNEL_OK) {

                Log.e(tag, "getRegisterStatus: acs reg complete");
                cmd = commandChannel
                        .findCommand(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                RegisterProcess completereg = (RegisterProcess) commandChannel.execute(cmd);

                Log.e(tag, "getRegisterStatus: acs reg return completereg");
                return completereg;
            } else {
                Log.e(tag, "getRegisterStatus: acs reg return tr069");
                return tr069wan;
            }
        } else {
            Log.e(tag, "getRegisterStatus: acs reg return loidauth");
            return loidauth;
        }

    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        new VoIP();
        AbstractCommand cmd = commandChannel
                .findCommand(CommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP voip = (VoIP) commandChannel.execute(cmd);
        switch (voip.getVoIPSIPProtocol()) {
            case SIP:
            case IMSSIP:
                cmd = commandChannel
                        .findCommand(CommandId.EG_GET_VOIPBASICENTRY0.ordinal());
                VoIP voipentry0 = (VoIP) commandChannel.execute(cmd);

                cmd = commandChannel
                        .findCommand(CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
                VoIP voipadvanced = (VoIP) commandChannel.execute(cmd);

                voip.setVoIPAdvancedSIPDomain(voipadvanced.getVoIPAdvancedSIPDomain());
                voip.setVoIPBasicSIPDisplayNumber(voipentry0.getVoIPBasicSIPDisplayNumber());
                voip.setVoIPBasicSIPAuthenticationName(voipentry0.getVoIPBasicSIPAuthenticationName());
                voip.setVoIPBasicSIPPassword(voipentry0.getVoIPBasicSIPPassword());
                voip.setVoIPBasicSIPDisplayName(voipentry0.getVoIPBasicSIPDisplayName());
                voip.setVoIPBasicPortEnable(voipentry0.isVoIPBasicPortEnable());
                break;
            case H248:
                cmd = commandChannel
                        .findCommand(CommandId.EG_GET_VOIPH248_COMMON.ordinal());
                VoIP voiph248common = (VoIP) commandChannel.execute(cmd);

                cmd = commandChannel
                        .findCommand(CommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
                VoIP voiph248entry0 = (VoIP) commandChannel.execute(cmd);

                voip.setVoIPH248DeviceID(voiph248common.getVoIPH248DeviceID());
                voip.setVoIPH248MGPort(voiph248common.getVoIPH248MGPort());
                voip.setVoIPH248MGControler(voiph248common.getVoIPH248MGControler());
                voip.setVoIPH248MGControlerPort(voiph248common.getVoIPH248MGControlerPort());
                voip.setVoIPH248SBMGControler(voiph248common.getVoIPH248SBMGControler());
                voip.setVoIPH248SBMGControlerPort(voiph248common.getVoIPH248SBMGControlerPort());
                voip.setVoIPH248EphemeralTermIDNum(voiph248common.getVoIPH248EphemeralTermIDNum());
                voip.setVoIPH248EphemeralTermIDUniform(voiph248common.isVoIPH248EphemeralTermIDUniform());
                voip.setVoIPH248PhysicalTermID(voiph248entry0.getVoIPH248PhysicalTermID());
                break;
            default:
                break;
        }
        return voip;
    }

    @Override
    public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
        AbstractCommand cmd;
        switch (voip.getVoIPSIPProtocol()) {
            case SIP:
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SAVE.ordinal());
                return (Boolean) commandChannel.execute(cmd);
            case IMSSIP:
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SAVE.ordinal());
                return (Boolean) commandChannel.execute(cmd);
            case H248:
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!(Boolean) commandChannel.execute(cmd, voip)) {
                    return false;
                }
                cmd = commandChannel
                        .findCommand(CommandId.EG_SET_VOIPBASIC_SAVE.ordinal());
                return (Boolean) commandChannel.execute(cmd, voip);
            default:
                return false;
        }
    }

    @Override
    public boolean isAvailable() throws IOException, InterruptedException {
        super.isAvailable();
        return true;
    }

    @Override
    public WanConfigFactory.AreaCode getAreaCode() throws IOException, InterruptedException {
        super.getAreaCode();
        return WanConfigFactory.AreaCode.COMMON;
    }

    @Override
    public boolean setAreaCode(WanConfigFactory.AreaCode areaCode) throws IOException, InterruptedException {
        super.setAreaCode(areaCode);
        return true;
    }

    @Override
    public void setManager(CommandManager manager) {
        if (manager == null) return;
        commandChannel = manager;
        //心跳
        new HeartbeatCommand2().setManager(manager);

        //PON 信息-
        new CheckPonTypeCommand().setManager(manager);
        //设备信息-
        new GetDeviceInfoCommand().setManager(manager);
        //TR069注册状态
        new GetSerialNumberCommand().setManager(manager);
        //kickinform
        new ItmsAuthInfoCmd().setManager(manager);
        new ExtendVersionCmd().setManager(manager);
        new GetDdmiCommand().setManager(manager);
        new GetOpticalPowerCommand().setManager(manager);

        //重启-
        new RebootCommand2().setManager(manager);
        //恢复出厂设置-
        new ResetCommand().setManager(manager);
        //清除配置
        new ClearCommand().setManager(manager);
        //保存配置
        new SaveDbCommand().setManager(manager);
        //切换PON
        new ActivePartitionCommand2().setManager(manager);
        //设置VoipH248
        new VoipAdvancedCommitValues().setManager(manager);
        new GetVoipCommonCommand().setManager(manager);
        new VoipSipProxyPortValues().setManager(manager);

        //设置GPON SN
        new SetXponSnCommand().setManager(manager);
        //获取GPON SN
        new GetGponSnCommand().setManager(manager);
        //设置GPON PASSWORD
        new SetXponPasswordCommand().setManager(manager);
        //获取GPON PASSWORD
        new GetGponPasswordCommand().setManager(manager);
        //MAC地址
        new MacQueryCmd().setManager(manager);
        //loid认证查询
        new LoidAuthInfoQuery().setManager(manager);
        //获取TR069WAN信息
        new CwmpEntryCmd().setManager(manager);
        //获取ACS账号密码
        new DeviceAccountCmd().setManager(manager);
        //创建WAN信息
        new CreateWanCommand2().setManager(manager);
        //删除WAN信息
        new DeleteWanCommand2().setManager(manager);
        //查询Wan信息
        new WanInfoQuery().setManager(manager);
        new SetWanActiveCommand().setManager(manager);
        //获取切换模式
        new LanModeCmd().setManager(manager);
        //配置WAN信息-固定IP
        new WanStaticIpModify().setManager(manager);
        //配置WAN信息-桥接类型
        new WanVlanModify().setManager(manager);
        //配置WAN信息-自动获取IP注册
        new WanPppoeModify().setManager(manager);
        new SetWanPppoeCommand().setManager(manager);
        //配置Tr069
        new ItmsConfigCmd().setManager(manager);
        //获取VoipSetting
        new GetVoipCommand().setManager(manager);
        //TR069注册
        new AcsRegisterCommand().setManager(manager);
        //TR069状态
        new TcapiCommitCwmpCommand().setManager(manager);
        //设置ACS密码
        new SetTr069AcsPasswordCommand().setManager(manager);
        //设置ACS密码
        new SetTr069ConnReqPasswordCommand().setManager(manager);
        //设置ACS用户名
        new SetTr069ConnReqUsernameCommand().setManager(manager);
        //保存配置-
        new SaveConfigCommand2().setManager(manager);
        //设置ACS URL
        new SetTr069AcsUrlCommand().setManager(manager);
        //设置ACS用户名
        new SetTr069AcsUsernameCommand().setManager(manager);
        //设置运营商OUI
        new SetManufacturerOuiCommand2().setManager(manager);
        //设置运营商SN
        new SetManufacturerSnCommand().setManager(manager);
        //获取投影方式
        new GetManufacturerOuiCommand().setManager(manager);
        //获取注册状态
        new GetPonRtxStatCommand().setManager(manager);
        //获取授权状态
        new GetAuthStatusCommand().setManager(manager);
        //获取授权信息
        new GetGponRegCommand().setManager(manager);
        //获取Loid授权信息
        new LoidAuthStatusQuery().setManager(manager);
        //OLT注册
        new OltRegisterProgressCmd().setManager(manager);
        //ACS连接
        new AcsConnectionCmd().setManager(manager);
        //查询ACS注册进度
        new AcsRegisterProgressCommand().setManager(manager);

        //提交VOIP信息-
        new CommitVoipBasicCommand().setManager(manager);
        //设置VOIP端口开启
        new SetVoipPortEnableCommand().setManager(manager);
        //设置VOIP前缀号码
        new SetVoipSipPrePrxServerCommand().setManager(manager);
        //设置Registrar服务器端口
        new SetVoipRegistrarServerPortCommand().setManager(manager);
        //设置Registrar服务器
        new SetVoipRegistrarServerCommand().setManager(manager);
        //设置认证密码
        new VoipSipPasswordValues().setManager(manager);
        //设置认证用户名
        new SetVoipSipAuthNameCommand().setManager(manager);
        //Voip号码名称
        new SetVoipSipDisplayNameCommand().setManager(manager);
        //设置Voip出站代理地址
        new SetVoipSipOutboundProxyAddrCommand().setManager(manager);
        //设置Voip代理端口
        new SetVoipSipOutboundProxyPortCommand().setManager(manager);
        //设置Voip协议
        new SetVoipSipProtocolCommand().setManager(manager);
        //设置注册用户名
        new LoidValues().setManager(manager);
        //设置注册服务器
        new LoidPwdValues().setManager(manager);
        //设置代理服务器
        new VoipSipProxyAddrValues().setManager(manager);
        //设置MGPort
        new VoipH248MgPortValues().setManager(manager);
        //设置域名
        new SetVoipSipDomainCommand().setManager(manager);
        //设置Voip号码
        new SetVoipSipDisplayNumberCommand().setManager(manager);
        //获取Epon授权信息-?
        new AuthStatusValues().setManager(manager);
        //VoipBasic信息
        new VoipBasicQuery().setManager(manager);
        //获取Gpon授权信息-?
        new VoipSaveValues().setManager(manager);
        //VoipH248基本配置
        new VoipH248CommonQuery().setManager(manager);
        //VoipH248配置
        new VoipH248EntryQuery().setManager(manager);

        //设置VoipH248短暂配置
        new VoipH248EphemeralTermIdNumValues().setManager(manager);
        //设置VoipH248物理配置
        new VoipH248PhysicalTermIdValues().setManager(manager);
        //设置VoipH248发送端口
        new VoipH248MgControlerPortValues().setManager(manager);
        //设置VoipH248设备ID
        new VoipH248DeviceIdValues().setManager(manager);
        //提交VoipH248配置-分开
        new VoipH248CommitValues().setManager(manager);
        //设置VoipH248入站发送代理端口
        new VoipH248SbMgControlerValues().setManager(manager);
        //设置VoipH248入站发送代理地址
        new VoipH248MgControlerValues().setManager(manager);
        //设置短暂信息标识
        new VoipH248EphemeralTermIdUniformValues().setManager(manager);
        //入站端口
        new VoipH248SbMgControlerPortValues().setManager(manager);
        //启用VoipSIP
        new TftpUpdateVersionValues().setManager(manager);
    }


}
