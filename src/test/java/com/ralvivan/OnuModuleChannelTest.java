package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.onu.ONUHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * ONUHelper on the portable module (no channel given): the LAN channel on eth0 and the module power, on a stand-in ST327
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuModuleChannelTest {

    private FakeDeviceShell device;

    @Before
    public void setUp() throws Exception {
        device = DeviceTestSupport.useDevice("ST-4");
        Field f = ONUHelper.class.getDeclaredField("onuHelper");
        f.setAccessible(true);
        f.set(null, null);
        PowerControllerFactory.reset();
    }

    @Test
    public void lanChannelSetsEth0ForTheOnu() {
        ONUHelper helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(helper.isChannelCreated());
        assertTrue(helper.createChannel());
        assertEquals("192.168.2.2", device.getEth0Ip());
        assertTrue(helper.isChannelCreated());
        assertTrue(helper.destroyChannel());
    }

    @Test
    public void modulePowerFollowsTheOnuModule() {
        ONUHelper helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(helper.powerOn()); // no ONU module in the device's module list

        FunctionInfo info = new FunctionInfo();
        info.setFunctionCode(0x1000); // O: the ONU module
        info.setFunctionSpecialCode("07");
        info.setFunctionName("modules");
        assertTrue(AuthModuleManager.writeConfig(info));
        StModuleManager.getInstance().reloadConfig();
        assertTrue(helper.powerOn());
        assertFalse(helper.isPowerOn()); // the module is ready once eth0 to it is up
        assertTrue(helper.createChannel());
        assertTrue(helper.isPowerOn());
        assertTrue(helper.powerOff());
        assertFalse(helper.isPowerOn());
    }
}
