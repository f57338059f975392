package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.support.openapi.StNetMnger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ST306B (MSM7627): LAN power by script with a generated MAC, DHCP and the LAN-toggling PPPoE dial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class St306bNetworkTest {

    private final DeviceTestSupport.Notifications notify = new DeviceTestSupport.Notifications();

    @Test
    public void dhcpThenDialOnSt306b() throws Exception {
        FakeDeviceShell device = DeviceTestSupport.useProduct("ST306B");
        device.setDhcpLease("10.1.2.33", "255.255.255.0", "10.1.2.1", "10.1.2.2", "10.1.2.3");
        StNetMnger.startDHCP(notify);
        assertArrayEquals(new int[] { 0xA3, 0, 0 }, notify.next());
        assertEquals("10.1.2.33", StNetMnger.getNCardProp().getIP());
        String mac = android.os.SystemProperties.get("net.nc.mac");
        assertTrue(mac, mac.startsWith("D8800F11"));
        assertEquals("d8:80:0f:11", StNetMnger.getNetcardMAC().toLowerCase().substring(0, 11));

        StNetMnger.startPPPoEDial("user", "pass", notify);
        assertArrayEquals(new int[] { 0xA2, 0, 0 }, notify.next());
        assertTrue(device.getBroadcasts().get(0).contains("com.ralvivan.lanoper"));
        assertEquals(1, StNetMnger.getPPPoEState());
    }
}
