package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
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
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * The IConfigure / OnuOperations jobs on a Broadcom ONU (OnuServiceImpl, Broadcom shell of the stand-in ONU)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuBroadcomJobsTest {

    static final class UpChannel extends TransmissionChannel {
        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }

    private OnuShellStub onu;
    private ONUHelper helper;
    private OnuOperations ops;

    /** A PPPoE WAN of the given service, built from the ONU's default WAN. */
    static Wan pppoeWan(OnuOperations ops, Wan.ServiceModel service, int vlan, String user, String password) {
        Wan wan = ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC);
        wan.setServiceModel(service);
        wan.setNetModel(Wan.NetModel.PPPOE);
        wan.setVlanID(vlan);
        wan.getPppoe().setUser(user);
        wan.getPppoe().setPassword(password);
        return wan;
    }

    /** A fresh ONUHelper logged in to the stand-in ONU, with its database under a new folder. */
    static ONUHelper login(OnuShellStub onu) throws Exception {
        File root = Files.createTempDirectory("onu-root").toFile();
        System.setProperty(OnuConfigDatabase.DEVICE_ROOT_PROPERTY, root.getAbsolutePath());
        System.setProperty(OnuTelnetSession.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(OnuTelnetSession.PORT_PROPERTY, String.valueOf(onu.getPort()));
        Field f = ONUHelper.class.getDeclaredField("onuHelper");
        f.setAccessible(true);
        f.set(null, null);
        OnuStatus.getInstance().reset();
        ONUHelper helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), new UpChannel());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(null));
        return helper;
    }

    @Before
    public void setUp() throws Exception {
        onu = new OnuShellStub(OnuShellStub.Kind.BROADCOM);
        helper = login(onu);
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
        assertEquals(OnuConst.PonType.GPON, info.ponType);
        assertEquals("20190101_0000", info.extendVersion);

        ItmsAuthInfo auth = new ItmsAuthInfo();
        auth.manufacturerOUI = "00D0D0";
        auth.serialNumber = "SN0001";
        assertTrue(ops.setItmsAuthInfo(auth));
        onu.store().put("InternetGatewayDevice.DeviceInfo.HardwareVersion", "HW1");
        onu.store().put("InternetGatewayDevice.DeviceInfo.SoftwareVersion", "SW2");
        ItmsAuthInfo read = ops.getItmsAuthInfo();
        assertEquals("001A06", read.manufacturerOUI); // the OUI setter always writes the fixed OUI
        assertEquals("SN0001", read.serialNumber);
        assertEquals("HW1", read.hardwareVersion);
        assertEquals("SW2", read.softwareVersion);
    }

    @Test
    public void loidSetReadStatusAndRegister() throws Exception {
        assertTrue(ops.setLoidAuthInfo(new LoidAuthInfo("loid123", "")));
        LoidAuthInfo read = ops.getLoidAuthInfo();
        assertEquals("loid123", read.getLoid());
        assertEquals("", read.getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, ops.getLoidAuthStatus().getAuthStatus());

        assertTrue(ops.register(new LoidAuthInfo("loid123", "pw")));
        assertEquals("loid123", onu.store().get("register.loid"));
        assertTrue(ops.getRegisterStatus() != null);
    }

    @Test
    public void gponAndEponAuth() throws Exception {
        assertTrue(ops.setGPONAuthInfo(new GponAuthInfo("HWTC12345678", "pass word")));
        GponAuthInfo read = ops.getGPONAuthInfo();
        assertEquals("HWTC12345678", read.getSn());
        assertEquals("pass word", read.getPassword());
        GponAuthStatus status = ops.getGponAuthStatus();
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, status.getRegStatus());
        assertNull(ops.getEponAuthStatus()); // not on EPON

        onu.store().put("addr", "00:1A:06:00:00:0A");
        assertEquals("00:1A:06:00:00:14", ops.getEponAuthInfo().getMac());
        OnuStatus.getInstance().setPonType(OnuConst.PonType.EPON);
        onu.store().put("pon", "EPON");
        EponAuthStatus epon = ops.getEponAuthStatus();
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, epon.getRegisterAuthState());
        assertEquals(OnuConst.PonType.EPON, ops.getPonType());
    }

    @Test
    public void wanCreateListModifyDeleteAndStatistics() throws Exception {
        Wan wan = ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC);
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(wan));
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, ops.createWan(wan));
        List<Wan> wans = ops.getWans();
        assertEquals(1, wans.size());
        Wan created = wans.get(0);
        assertEquals(Wan.ServiceModel.TR069, created.getServiceModel());
        assertEquals(Wan.NetModel.DHCP, created.getNetModel());
        assertEquals(46, created.getVlanID());
        assertEquals("1_TR069_R_VID_46", created.getName());

        created.setNetModel(Wan.NetModel.PPPOE);
        created.getPppoe().setUser("user1");
        created.getPppoe().setPassword("pw1");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.modifyWan(created));
        Wan modified = ops.getWans().get(0);
        assertEquals(Wan.NetModel.PPPOE, modified.getNetModel());
        assertEquals("user1", modified.getPppoe().getUser());

        assertEquals(Wan.ErrorNO.SUCCESS, ops.deleteWan(modified));
        assertTrue(ops.getWans().isEmpty());
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, ops.deleteWan(modified));

        WanStatistics stats = ops.getWanStatistics();
        assertEquals("1200", stats.packetsSent);
        assertEquals("3", stats.packetsDroppedRx);
    }

    @Test
    public void aPppoeWanModifiedBesideAnotherIsListedAgain() throws Exception {
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC)));
        Wan internet = pppoeWan(ops, Wan.ServiceModel.INTERNET, 41, "user1", "pw1");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(internet));
        Wan voip = ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC);
        voip.setServiceModel(Wan.ServiceModel.VOIP);
        voip.setVlanID(45);
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(voip));
        internet = ops.getWans().get(1);
        internet.getPppoe().setUser("user2");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.modifyWan(internet)); // deleted and made again, on a freed PPP interface

        List<Wan> wans = ops.getWans();
        assertEquals(3, wans.size());
        assertEquals(Wan.ServiceModel.INTERNET, wans.get(2).getServiceModel());
        assertEquals("user2", wans.get(2).getPppoe().getUser());
        assertEquals("4_INTERNET_R_VID_41", wans.get(2).getName());
    }

    @Test
    public void itmsConfigStatusAndAreaCode() throws Exception {
        ItmsConfig config = ops.createDefaultItmsConfig(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CTCC);
        assertTrue(ops.setItmsConfig(config));
        ItmsConfig read = ops.getItmsConfig();
        assertEquals(config.getUrl(), read.getUrl());
        assertEquals("hgw", read.getAcsUser());
        assertEquals("itms", read.getRequestUser());
        ItmsStatus status = ops.getItmsStatus();
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, status.getInformState());

        assertTrue(ops.setAreaCode(WanConfigFactory.AreaCode.YUNNAN));
        assertEquals(WanConfigFactory.AreaCode.YUNNAN, ops.getAreaCode());
        assertFalse(ops.isNeedSetConfig());
        onu.store().put("InternetGatewayDevice.DeviceInfo.ResetFlag", "1");
        assertTrue(ops.isNeedSetConfig());
    }

    @Test
    public void simulationModeOpticalAndOtherStatistics() throws Exception {
        assertTrue(ops.setSimulationMode(OnuConst.SimulationMode.IPTV));
        assertEquals(OnuConst.SimulationMode.IPTV, ops.getSimulationMode());
        assertTrue(ops.setSimulationMode(OnuConst.SimulationMode.INTERNET));
        assertEquals(OnuConst.SimulationMode.INTERNET, ops.getSimulationMode());

        OpticalPower power = ops.getOpticalPower();
        assertEquals("-18.200", power.getRxPower());
        assertEquals("2.150", power.getTxPower());
        OtherStatistics other = ops.getOtherStatistics();
        assertEquals("45", other.getTemperature());
        assertEquals("3.300", other.getVoltage());
        assertEquals("12", other.getBias());
    }

    @Test
    public void heartbeatUpdatePonTypeAndReset() throws Exception {
        assertTrue(ops.sendHeartbeat());
        assertTrue(ops.update("/sdcard/onu.img")); // the ONU fetches the GPON image from the tester over TFTP
        assertEquals("tftp -g -t ig -f /sdcard/onu.img 192.168.2.2", onu.store().get("tftp"));
        assertTrue(ops.setPonType(OnuConst.PonType.EPON)); // partition, wan type, then reset
        assertEquals("EPON", onu.store().get("RdpaWanType"));
        assertEquals("1", onu.store().get("InternetGatewayDevice.DeviceInfo.ResetFlag"));
        assertTrue(helper.reset());
    }

    @Test
    public void prepareRegisterConfigAndReboot() throws Exception {
        onu.store().put("InternetGatewayDevice.DeviceInfo.ResetFlag", "1"); // freshly reset: no second reset
        ops.createWan(ops.createDefaultWan(WanConfigFactory.AreaCode.YUNNAN, WanConfigFactory.Operator.CTCC));
        assertTrue(ops.PrepareregisterConfig(new LoidAuthInfo("loid9", "pw9")));
        List<Wan> wans = ops.getWans();
        assertEquals(1, wans.size());
        assertEquals(Wan.NetModel.DHCP, wans.get(0).getNetModel()); // the area code is COMMON
        assertEquals("loid9", onu.store().get("loid"));
        assertEquals("hgw", onu.store().get("InternetGatewayDevice.ManagementServer.Username"));

        assertTrue(helper.reboot());
        assertEquals("1", onu.store().get("rebooted"));
    }

    @Test
    public void settingsKeptInDatabaseArePlayedBackAfterReset() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        LoidAuthInfoDao loids = new LoidAuthInfoDao(context);
        ItmsConfigDao itms = new ItmsConfigDao(context);
        WanDao wans = new WanDao(context);
        loids.deleteAll(loids.queryAll());
        itms.deleteAll(itms.queryAll());
        wans.deleteAll(wans.queryAll());
        assertTrue(ops.setLoidAuthInfo(new LoidAuthInfo("keep-loid", "keep-pw")));
        assertTrue(ops.setItmsConfig(ops.createDefaultItmsConfig(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CUCC)));
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(ops.createDefaultWan(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CUCC)));

        assertTrue(ops.resetDevice());
        assertNull(onu.store().get("loid"));
        assertTrue(onu.wans().isEmpty());
        assertTrue(ops.restoreConfig());
        assertEquals("keep-loid", onu.store().get("loid"));
        assertEquals("keep-pw", onu.store().get("loid.password"));
        assertEquals("cpe", onu.store().get("InternetGatewayDevice.ManagementServer.Username"));
        assertEquals(1, onu.wans().size());
        assertEquals("TR069", onu.wans().get(0).get("servicemode"));
    }

    @Test
    public void deletingOnePppoeWanKeepsTheOtherWansCredentialsForRestore() throws Exception {
        WanDao stored = new WanDao(RuntimeEnvironment.getApplication());
        stored.deleteAll(stored.queryAll());
        Wan internet = pppoeWan(ops, Wan.ServiceModel.INTERNET, 41, "user1", "pw1");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(internet));
        Wan voip = pppoeWan(ops, Wan.ServiceModel.VOIP, 45, "voip1", "pw2");
        assertEquals(Wan.ErrorNO.SUCCESS, ops.createWan(voip));
        assertEquals(Wan.ErrorNO.SUCCESS, ops.deleteWan(ops.getWans().get(1)));

        assertTrue(ops.resetDevice());
        assertTrue(ops.restoreConfig());
        assertEquals(1, onu.wans().size());
        assertEquals("INTERNET", onu.wans().get(0).get("servicemode"));
        assertEquals("user1", onu.wans().get(0).get("username"));
        assertEquals("pw1", onu.wans().get(0).get("password"));
    }

    @Test
    public void parserFailurePaths() throws Exception {
        CommandManager manager = CommandManager.getInstance(RuntimeEnvironment.getApplication(), OnuConst.OnuType.TypeB);
        // a FAIL reply
        Wan missing = new Wan();
        missing.setInterfaceName("veip0.9");
        AbstractCommand delete = manager.getCommand(OnuCommand.EG_DEL_WAN.ordinal());
        assertEquals(Wan.ErrorNO.FAIL, manager.execute(delete, missing));
        // an unknown reply
        AbstractCommand activeShow = manager.getCommand(OnuCommand.EG_GET_ACTIVE_SHOW.ordinal());
        onu.store().put("active", "XPON");
        try {
            manager.execute(activeShow);
            fail();
        } catch (IOException expected) {
        }
        // a missing argument
        try {
            ops.setItmsAuthInfo(null);
            fail();
        } catch (NullPointerException expected) {
        }
        AbstractCommand createWan = manager.getCommand(OnuCommand.EG_CREATE_WAN.ordinal());
        try {
            manager.execute(createWan);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }
}
