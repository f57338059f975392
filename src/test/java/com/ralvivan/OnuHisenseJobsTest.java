package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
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
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IConfigure / OnuOperations jobs on a Hisense ONU (OnuCommandApi, Hisense "tc" shell of the stand-in ONU)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuHisenseJobsTest {

    private OnuShellStub onu;
    private ONUHelper helper;
    private OnuOperations ops;

    @Before
    public void setUp() throws Exception {
        onu = new OnuShellStub(OnuShellStub.Kind.HISENSE);
        helper = OnuBroadcomJobsTest.login(onu);
        ops = (OnuOperations) helper.getConfigure();
    }

    @After
    public void tearDown() throws IOException {
        helper.destroy();
        onu.close();
    }

    @Test
    public void deviceInfoAndItmsAuthInfo() throws Exception {
        DeviceInfo info = ops.getDeviceInfo();
        assertEquals("V2.0.1_EXT", info.extendVersion);
        assertEquals("CTCC", info.operator);
        assertEquals(OnuConst.PonType.GPON, info.ponType);

        ItmsAuthInfo auth = new ItmsAuthInfo();
        auth.manufacturerOUI = "00D0D0";
        auth.serialNumber = "00D0D0000123";
        assertTrue(ops.setItmsAuthInfo(auth));
        ItmsAuthInfo read = ops.getItmsAuthInfo();
        assertEquals("53454E", read.manufacturerOUI); // the OUI setter always writes the fixed OUI
        assertEquals("00D0D0000123", read.serialNumber);
        assertEquals("HN8145", read.modelName);
        assertEquals("V2.0.1", read.softwareVersion);
    }

    @Test
    public void loidSetReadAndStatus() throws Exception {
        assertTrue(ops.setLoidAuthInfo(new LoidAuthInfo("loid-c", "pw c")));
        LoidAuthInfo read = ops.getLoidAuthInfo();
        assertEquals("loid-c", read.getLoid());
        assertEquals("pw c", read.getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, ops.getLoidAuthStatus().getAuthStatus());
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL, ops.getRegisterStatus().getRegisterProcess());
        assertTrue(ops.register(read));
        assertEquals(AcsRegStatus.REGISTER_PROCESS.SUCCESS, ops.getRegisterStatus().getRegisterProcess());
    }

    @Test
    public void gponAndEponAuth() throws Exception {
        assertTrue(ops.setGPONAuthInfo(new GponAuthInfo("HWTC87654321", "gpw")));
        GponAuthInfo read = ops.getGPONAuthInfo();
        assertEquals("HWTC87654321", read.getSn());
        assertEquals("gpw", read.getPassword());
        GponAuthStatus status = ops.getGponAuthStatus();
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, status.getRegStatus());
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, status.getRegisterAuthState());
        assertEquals("00:1A:06:00:00:0B", ops.getEponAuthInfo().getMac());
        assertNull(ops.getEponAuthStatus()); // not on EPON
    }

    @Test
    public void wanCreateListModifyDeleteAndStatistics() throws Exception {
        Wan wan = ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC);
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(wan));
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, ops.createWan(wan));
        Wan created = ops.getWans().get(0);
        assertEquals("2_TR069_R_VID_46", created.getName());
        assertEquals(Wan.NetModel.DHCP, created.getNetModel());
        assertEquals(46, created.getVlanID());

        created.setVlanID(45);
        assertEquals(Wan.ErrorNO.SUCCESS, ops.modifyWan(created)); // TR069 WAN: changed in place
        assertEquals(45, ops.getWans().get(0).getVlanID());

        assertEquals(Wan.ErrorNO.SUCCESS, ops.deleteWan(created));
        assertTrue(ops.getWans().isEmpty());
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, ops.deleteWan(created));

        WanStatistics stats = ops.getWanStatistics();
        assertEquals("123", stats.packetsSent);
        assertEquals("215", stats.packetsReceived);
        assertEquals("3", stats.packetsDropped);
    }

    @Test
    public void untaggedWanCreatedWithoutVlanId() throws Exception {
        Wan wan = new Wan(); // vlanID left at its default: an untagged WAN needs none
        wan.setNetModel(Wan.NetModel.BRIDGE);
        wan.setServiceModel(Wan.ServiceModel.INTERNET);
        wan.setVlanModel(Wan.VlanModel.UNTAG);
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(wan));
        assertEquals("4096", onu.wans().get(0).get("vlan")); // the ONU's code for untagged
    }

    @Test
    public void untaggedWanOnTheOnuIsListedAsUntagged() throws Exception {
        onu.wans().add(new HashMap<>(Map.of("index", "2", "mode", "Bridge", "servicemode", "INTERNET", "vlan", "4096")));
        Wan listed = ops.getWans().get(0);
        assertEquals(Wan.VlanModel.UNTAG, listed.getVlanModel());
        assertEquals(4096, listed.getVlanID());
    }

    @Test
    public void pppoeWanWithASpaceInItsPasswordKeepsThePasswordWhole() throws Exception {
        Wan internet = OnuBroadcomJobsTest.pppoeWan(ops, Wan.ServiceModel.INTERNET, 41, "user1", "my pass");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(internet));
        assertEquals("my pass", onu.wans().get(0).get("password"));
        assertEquals("INTERNET", onu.wans().get(0).get("servicemode"));
    }

    @Test
    public void itmsConfigCommittedAndSaved() throws Exception {
        ItmsConfig config = ops.createDefaultItmsConfig(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CUCC);
        assertTrue(ops.setItmsConfig(config));
        assertEquals("1", onu.store().get("committed.Cwmp"));
        assertEquals("1", onu.store().get("saved"));
        ItmsConfig read = ops.getItmsConfig();
        assertEquals(config.getUrl(), read.getUrl());
        assertEquals("cpe", read.getAcsUser());
        assertEquals("rms", read.getRequestUser());
        assertEquals("REQUEST_PWD_PLACEHOLDER", read.getRequestPassword());
    }

    @Test
    public void sipVoipSetAndRead() throws Exception {
        VoIP voip = new VoIP();
        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.SIP);
        voip.setVoIPBasicRegistrarServer("10.0.0.5");
        voip.setVoIPBasicRegistrarServerPort(5060);
        voip.setVoIPBasicSIPProxyAddr("10.0.0.6");
        voip.setVoIPBasicSIPProxyPort(5060);
        voip.setVoIPBasicSIPOutboundProxyAddr("10.0.0.7");
        voip.setVoIPBasicSIPOutboundProxyPort(5060);
        voip.setVoIPBasicSIPPrePrxServer("10.0.0.8");
        voip.setVoIPBasicSIPAuthenticationName("auth1");
        voip.setVoIPBasicSIPPassword("pw1");
        voip.setVoIPBasicSIPDisplayName("Alice");
        voip.setVoIPBasicSIPDisplayNumber("88001");
        voip.setVoIPAdvancedSIPDomain("sip.example");
        voip.setVoIPBasicPortEnable(true);
        assertTrue(ops.setVoIP(voip));
        VoIP read = ops.getVoIP();
        assertEquals(VoIPCommon.SIPProtocol.SIP, read.getVoIPSIPProtocol());
        assertEquals("auth1", read.getVoIPBasicSIPAuthenticationName());
        assertEquals("pw1", read.getVoIPBasicSIPPassword());
        assertEquals("Alice", read.getVoIPBasicSIPDisplayName());
        assertTrue(read.isVoIPBasicPortEnable());
        assertEquals("10.0.0.6", onu.store().get("VoIPBasic_Common.SIPProxyAddr"));
    }

    @Test
    public void h248VoipSetAndRead() throws Exception {
        VoIP voip = new VoIP();
        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.H248);
        voip.setVoIPH248DeviceID("mg1.example");
        voip.setVoIPH248MGPort(2945);
        voip.setVoIPH248MGControler("10.0.0.9");
        voip.setVoIPH248MGControlerPort(2946);
        voip.setVoIPH248SBMGControler("10.0.0.10");
        voip.setVoIPH248SBMGControlerPort(2947);
        voip.setVoIPH248EphemeralTermIDUniform(true);
        voip.setVoIPH248EphemeralTermIDNum(8);
        voip.setVoIPH248PhysicalTermID("AALN/0");
        assertTrue(ops.setVoIP(voip));
        assertEquals("1", onu.store().get("committed.VoIPH248"));
        VoIP read = ops.getVoIP();
        assertEquals(VoIPCommon.SIPProtocol.H248, read.getVoIPSIPProtocol());
        assertEquals("mg1.example", read.getVoIPH248DeviceID());
        assertEquals(2945, read.getVoIPH248MGPort());
        assertEquals("10.0.0.9", read.getVoIPH248MGControler());
        assertEquals(2946, read.getVoIPH248MGControlerPort());
        assertEquals("10.0.0.10", read.getVoIPH248SBMGControler());
        assertEquals(2947, read.getVoIPH248SBMGControlerPort());
        assertEquals(8, read.getVoIPH248EphemeralTermIDNum());
        assertEquals("AALN/0", read.getVoIPH248PhysicalTermID());
    }

    @Test
    public void opticalOtherStatisticsUpdatePonTypeAndReset() throws Exception {
        OpticalPower power = ops.getOpticalPower();
        assertEquals("-18.20", power.getRxPower());
        assertEquals("2.15", power.getTxPower());
        OtherStatistics other = ops.getOtherStatistics();
        assertEquals("45.50", other.getTemperature());
        assertEquals("3300", other.getVoltage());
        assertEquals("12.0", other.getBias());

        assertTrue(ops.sendHeartbeat());
        assertTrue(ops.update("tclinux.bin")); // the ONU fetches the image over TFTP, then 15 s for the upgrade
        assertEquals("set filename tclinux.bin serverip 192.168.2.2", onu.store().get("upgrade"));
        assertTrue(ops.setPonType(OnuConst.PonType.EPON)); // partition, then restore default
        assertEquals(OnuConst.PonType.EPON, ops.getPonType());
        assertTrue(ops.clearConfig());
        assertTrue(helper.reboot());
        assertEquals("1", onu.store().get("rebooted"));
    }

    @Test
    public void parserFailurePaths() throws Exception {
        CommandManager manager = CommandManager.getInstance(RuntimeEnvironment.getApplication(), OnuConst.OnuType.TypeC);
        // a failure reply: no such WAN
        Wan missing = new Wan();
        missing.setIndex("9");
        missing.setInterfaceName("9");
        AbstractCommand delete = manager.getCommand(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
        assertEquals(Wan.ErrorNO.FAIL, manager.execute(delete, missing));
        // an unknown reply
        onu.store().put("XPON_LinkCfg.Mode", "7");
        try {
            ops.getPonType();
            fail();
        } catch (IOException expected) {
        }
        // a missing argument
        AbstractCommand setLoid = manager.getCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
        try {
            manager.execute(setLoid);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }
}
