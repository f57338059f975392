package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.stub.FakeEthernetDaemon;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.openapi.StConst;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ST327A/V2: static IP, current settings and PPPoE through the root network daemon's local socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class St327aDaemonTest {

    private final DeviceTestSupport.Notifications notify = new DeviceTestSupport.Notifications();

    @After
    public void tearDown() {
        FakeEthernetDaemon.uninstall();
    }

    @Test
    public void staticIpAndNetcardPropertiesGoThroughTheDaemon() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useDevice("ST-P005");
        FakeEthernetDaemon daemon = FakeEthernetDaemon.install();
        StNetMnger.setStaticIP(new StNetCfgInfo("10.7.0.5", "255.255.0.0", "10.7.0.1", "10.7.0.53", ""), notify);
        assertArrayEquals(new int[] { 0xA4, 0, 0 }, notify.next());
        assertEquals("10.7.0.5", device.getEth0Ip());
        StNetCfgInfo now = StNetMnger.getNCardProp();
        assertEquals("10.7.0.5", now.getIP());
        assertEquals("255.255.0.0", now.getNetmask());
        assertEquals("10.7.0.1", now.getGateway());
        assertEquals("10.7.0.53", now.getDNS1());
        assertEquals("114.114.114.114", now.getDNS2());
        assertTrue(daemon.getRequests().contains(OperateType.setStatic));
        assertTrue(daemon.getRequests().contains(OperateType.getNetInfo));
    }

    @Test
    public void nativeDialReportsThePppdExitCode() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useDevice("ST-P006");
        FakeEthernetDaemon.install();
        device.powerNic().setPppoeAccount("alice", "s3cret");
        StNetMnger.startPPPoEDial("alice", "wrong", notify);
        assertArrayEquals(new int[] { 0xA2, -1, StConst.PPPoE_Err.EXIT_AUTH_TOPEER_FAILED.ordinal() }, notify.next());
        StNetMnger.startPPPoEDial("alice", "s3cret", notify);
        assertArrayEquals(new int[] { 0xA2, 0, 0 }, notify.next());
        assertEquals(1, StNetMnger.getPPPoEState());
    }

    @Test
    public void nativeDialWithoutDaemonFailsAsConnectFailed() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useDevice("ST-P005");
        device.powerNic();
        StNetMnger.startPPPoEDial("alice", "pass", notify);
        assertArrayEquals(new int[] { 0xA2, -1, StConst.PPPoE_Err.EXIT_CONNECT_FAILED.ordinal() }, notify.next());
    }
}
