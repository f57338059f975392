package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.StNetMnger.NetworkNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The StNetMnger jobs on an ST327 (network through the device shell). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkJobsTest {

    private FakeDeviceShell device;
    private final DeviceTestSupport.Notifications notify = new DeviceTestSupport.Notifications();

    @Before
    public void setUp() {
        device = DeviceTestSupport.useDevice("ST-4");
    }

    @Test
    public void setStaticIpConfiguresEth0AndIsReadBack() throws Exception {
        StNetMnger.setStaticIP(new StNetCfgInfo("10.9.8.20", "255.255.255.0", "10.9.8.1", "10.9.8.53", ""), notify);
        assertArrayEquals(new int[] { 0xA4, 0, 0 }, notify.next());
        assertEquals("10.9.8.20", device.getEth0Ip());
        StNetCfgInfo now = StNetMnger.getNCardProp();
        assertEquals("10.9.8.20", now.getIP());
        assertEquals("255.255.255.0", now.getNetmask());
        assertEquals("10.9.8.1", now.getGateway());
        assertEquals("10.9.8.53", now.getDNS1());
        assertEquals("10.9.8.20", NetworkConfig.getIp());
    }

    @Test
    public void setStaticIpReportsNicThatCannotOpen() throws Exception {
        device.setNicWorks(false);
        StNetMnger.setStaticIP(new StNetCfgInfo("10.9.8.20", "255.255.255.0", "10.9.8.1", "10.9.8.53", ""), notify);
        assertArrayEquals(new int[] { 0xA4, -1, 0x200 }, notify.next());
    }

    @Test
    public void dhcpTakesTheLease() throws Exception {
        device.setDhcpLease("10.1.2.33", "255.255.255.0", "10.1.2.1", "10.1.2.2", "10.1.2.3");
        assertFalse(StNetMnger.startDHCP(notify));
        assertArrayEquals(new int[] { 0xA3, 0, 0 }, notify.next());
        StNetCfgInfo now = StNetMnger.getNCardProp();
        assertEquals("10.1.2.33", now.getIP());
        assertEquals("10.1.2.1", now.getGateway());
        assertEquals("10.1.2.2", now.getDNS1());
    }

    @Test
    public void dhcpOnSt917AppliesTheLeaseAsStaticSettings() throws Exception {
        device = DeviceTestSupport.useDevice("ST-T002");
        device.powerNic().setDhcpLease("10.1.2.34", "255.255.255.0", "10.1.2.1", "10.1.2.2", "10.1.2.3");
        StNetMnger.startDHCP(notify);
        assertArrayEquals(new int[] { 0xA3, 0, 0 }, notify.next());
        assertEquals("10.1.2.34", device.getEth0Ip());
        assertEquals("10.1.2.1", device.getDefaultGateway("eth0"));
        assertEquals("10.1.2.34", NetworkConfig.getIp());
    }

    @Test
    public void dhcpWithoutServerTimesOut() throws Exception {
        StNetMnger.startDHCP(notify);
        assertArrayEquals(new int[] { 0xA3, -1, 0x110 }, notify.next());
    }

    @Test
    public void pppoeDialStatusTrafficAccountAndHangUp() throws Exception {
        device.setPppoeAccount("alice", "s3cret");
        StNetMnger.startPPPoEDial("alice", "s3cret", notify);
        assertArrayEquals(new int[] { 0xA2, 0, 0 }, notify.next());
        assertTrue(device.isPpp0Up());
        assertEquals(1, StNetMnger.getPPPoEState());
        assertEquals("10.64.0.7", StNetMnger.getPPPoEProp().getIP());
        assertEquals("10.64.0.1", device.getDefaultGateway("ppp0"));
        assertEquals("alice", StNetMnger.getPPPoELatestAccount().getUserName());
        assertEquals("s3cret", StNetMnger.getPPPoELatestAccount().getPassWord());

        device.addTraffic("ppp0", 123456, 7890);
        StNetMnger.NetworkNodeTraffic traffic = StNetMnger.getNetworkNodeCurrentTraffic(NetworkNode.ppp0);
        assertEquals(123456, traffic.getRxByByte());
        assertEquals(7890, traffic.getTxByByte());
        assertEquals(123456, StNetMnger.getPPPoECurrentTraffic().getRxByByte());
        assertEquals(7890, StNetMnger.getPPPoECurrentTraffic().getTxByByte());

        assertTrue(StNetMnger.stopPPPoEDial());
        assertFalse(device.isPpp0Up());
        assertEquals(3, StNetMnger.getPPPoEState());
        assertNull(StNetMnger.getPPPoECurrentTraffic());
    }

    @Test
    public void pppoeBadPasswordReportsPppdExitCode() throws Exception {
        device.setPppoeAccount("alice", "s3cret");
        StNetMnger.startPPPoEDial("alice", "wrong", notify);
        assertArrayEquals(new int[] { 0xA2, -1, 19 }, notify.next());
        assertEquals(3, StNetMnger.getPPPoEState());
    }

    @Test
    public void netcardPowerStateAndMac() {
        assertFalse(StNetMnger.getNCardState());
        assertEquals("", StNetMnger.getNetcardMAC());
        StNetMnger.enableNcard();
        assertTrue(StNetMnger.getNCardState());
        assertEquals("00:1A:06:5E:4A:21", StNetMnger.getNetcardMAC());
        device.addTraffic("eth0", 2000, 1000);
        assertEquals(2000, StNetMnger.getNetworkNodeCurrentTraffic(NetworkNode.eth0).getRxByByte());
        StNetMnger.disableNcard();
        assertFalse(StNetMnger.getNCardState());
        assertEquals("", NetworkConfig.getIp());
    }
}
