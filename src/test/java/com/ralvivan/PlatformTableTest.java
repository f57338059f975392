package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvivan.DeviceController.ModelType;
import com.ralvivan.support.openapi.ApiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The platform choice from pt.label, else ro.product.name (and ro.product.brand). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlatformTableTest {

    private static ModelType byLabel(String label) {
        DeviceTestSupport.useDevice(label);
        return DeviceController.getPlatform();
    }

    private static ModelType byName(String name, String brand) {
        android.os.SystemProperties.set("ro.product.brand", brand);
        DeviceTestSupport.useProduct(name);
        DeviceTestSupport.restartController();
        return DeviceController.getPlatform();
    }

    @Test
    public void ptLabelTable() {
        assertEquals(ModelType.ST907, byLabel("st-t1"));
        assertEquals(ModelType.ST317, byLabel("ST-3"));
        assertEquals(ModelType.ST917Os51WithSeiralportExpander, byLabel("ST-T002")); // SDK 35
        assertEquals(ModelType.ST908, byLabel("ST-T003"));
        assertEquals(ModelType.ST917Os51WithoutSeiralportExpander, byLabel("ST-T004"));
        assertEquals(ModelType.ST327, byLabel(" ST-4 "));
        assertEquals(ModelType.ST327A, byLabel("ST-P005"));
        assertEquals(ModelType.ST327V2, byLabel("ST-P006"));
    }

    @Test
    public void productNameTable() {
        assertEquals(ModelType.ST306B, byName("st306b_x", ""));
        assertEquals(ModelType.ST307, byName("ST307", ""));
        assertEquals(ModelType.ST317, byName("XST309", ""));
        assertEquals(ModelType.ST907, byName("ST907", ""));
        assertEquals(ModelType.ST917, byName("ST917", ""));
        assertEquals(ModelType.ST327, byName("PDA_3", "Senter"));
        assertNull(byName("PDA_3", "Other"));
    }

    @Test
    public void unknownModelIsNotCompatible() {
        DeviceTestSupport.useDevice("");
        assertFalse(ApiInfo.isPlatformCompatible());
        assertEquals(ModelType.ST908, byLabel("ST-T003"));
    }
}
