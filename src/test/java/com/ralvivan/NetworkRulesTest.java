package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.support.openapi.StConst;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the network jobs rest on: address validation codes and dial failure codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkRulesTest {

    private final DeviceTestSupport.Notifications notify = new DeviceTestSupport.Notifications();

    private int staticIpCode(String ip, String mask, String gw, String dns1, String dns2) throws Exception {
        StNetMnger.setStaticIP(new StNetCfgInfo(ip, mask, gw, dns1, dns2), notify);
        int[] n = notify.next();
        assertEquals(0xA4, n[0]);
        return n[2];
    }

    @Test
    public void eachBadAddressReportsItsCodeAndNothingIsApplied() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useDevice("ST-4");
        assertEquals(StConst.E_INVALID_IP, staticIpCode("10.9.8.256", "255.255.255.0", "10.9.8.1", "", ""));
        assertEquals(StConst.E_INVALID_IP, staticIpCode("", "255.255.255.0", "10.9.8.1", "", ""));
        assertEquals(StConst.E_INVALID_SUBMASK, staticIpCode("10.9.8.2", "255.255.0", "10.9.8.1", "", ""));
        assertEquals(StConst.E_INVALID_GATEWAY, staticIpCode("10.9.8.2", "255.255.255.0", "gw", "", ""));
        assertEquals(StConst.E_INVALID_DNS1, staticIpCode("10.9.8.2", "255.255.255.0", "10.9.8.1", "1.2.3", ""));
        assertEquals(StConst.E_INVALID_DNS2, staticIpCode("10.9.8.2", "255.255.255.0", "10.9.8.1", "", "01.2.3.4"));
        assertNull(device.getEth0Ip());
        // an empty gateway is allowed and leaves eth0 without a default route
        assertEquals(StConst.S_OK, staticIpCode("10.9.8.2", "", "", "", ""));
        assertEquals("255.255.255.0", StNetMnger.getNCardProp().getNetmask());
        assertNull(device.getDefaultGateway("eth0"));
    }

    @Test
    public void failedDialOnNetcardPlatformRestoresEth0Route() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useDevice("ST-4");
        StNetMnger.setStaticIP(new StNetCfgInfo("10.9.8.20", "255.255.255.0", "10.9.8.1", "10.9.8.53", ""), notify);
        assertArrayEquals(new int[] { 0xA4, 0, 0 }, notify.next());
        device.setPppoeAccount("alice", "s3cret");
        StNetMnger.startPPPoEDial("bob", "s3cret", notify);
        assertArrayEquals(new int[] { 0xA2, -1, StConst.PPPoE_Err.EXIT_AUTH_TOPEER_FAILED.ordinal() }, notify.next());
        assertEquals("10.9.8.1", device.getDefaultGateway("eth0"));
    }
}
