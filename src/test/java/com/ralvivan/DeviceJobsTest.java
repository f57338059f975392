package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.DeviceController.BarcodeConfig.BarcodeModel;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.StModuleManager.IStModuleManager.STModuleType;
import com.ralvivan.support.openapi.StRedLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Red light, API info, module check and the stored barcode-engine model on stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceJobsTest {

    private static String read(String devicePath) throws Exception {
        return new String(Files.readAllBytes(new File(DeviceTestSupport.ROOT, devicePath).toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void redLightSwitchesTheGpioOnSt306b() throws Exception {
        DeviceTestSupport.useProduct("ST306B_CN");
        StRedLight.getInstance().powerOn();
        assertEquals("on", read("proc/gpio13_ctl"));
        StRedLight.getInstance().powerOff();
        assertEquals("off", read("proc/gpio13_ctl"));
    }

    @Test
    public void redLightIsRefusedWhereTheBoardHasNone() {
        DeviceTestSupport.useDevice("ST-4");
        try {
            StRedLight.getInstance().powerOn();
            fail();
        } catch (IllegalAccessError expected) {
        }
    }

    @Test
    public void apiInfo() {
        DeviceTestSupport.useDevice("ST-T003");
        assertTrue(ApiInfo.isPlatformCompatible());
        assertEquals("1.2.3.76", ApiInfo.getVersion().toString());
        assertEquals(2.7f, ApiInfo.getVer(), 0f);
    }

    @Test
    public void moduleCheckReadsTheWrittenConfiguration() {
        DeviceTestSupport.useDevice("ST-4");
        FunctionInfo info = new FunctionInfo();
        info.setFunctionCode(0x01 | 0x10); // A (phase-locked loop) and X (RFID)
        info.setFunctionSpecialCode("07");
        info.setFunctionName("modules");
        assertTrue(AuthModuleManager.writeConfig(info));
        StModuleManager.IStModuleManager modules = StModuleManager.getInstance();
        modules.reloadConfig();
        assertTrue(modules.isHaveModule(STModuleType.A));
        assertTrue(modules.isHaveModule(STModuleType.X));
        assertFalse(modules.isHaveModule(STModuleType.H));
    }

    @Test
    public void barcodeModelIsKeptAcrossARestart() throws Exception {
        DeviceTestSupport.useDevice("ST-T004");
        DeviceController.BarcodeConfig.BarcodeSession session =
                DeviceController.getInstance().getBarcodeScannerHandle().getSession();
        assertEquals(BarcodeModel.TriggedByPin, session.getModel());
        session.setModel(BarcodeModel.MotorolaSE955);

        DeviceTestSupport.restartController();
        ProductConfig.HardwareProperties.reload();
        assertEquals(BarcodeModel.MotorolaSE955,
                DeviceController.getInstance().getBarcodeScannerHandle().getSession().getModel());
        assertTrue(read("data2/senter/private/sdk/platform/manufacture/hardware_configuration").contains("ShotOf1=4"));
        DeviceController.getInstance().getBarcodeScannerHandle().getSession().clear();
        assertEquals(BarcodeModel.TriggedByPin,
                DeviceController.getInstance().getBarcodeScannerHandle().getSession().getModel());
    }
}
