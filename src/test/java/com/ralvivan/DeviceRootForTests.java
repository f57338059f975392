package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;

import java.io.File;

/**
 * Test helper: one device root for the whole test JVM (pins and stores bind their files when their classes load),
 * target/device-root unless a root is already set.
 */
final class DeviceRootForTests {
    private DeviceRootForTests() {
    }

    static File ensure() {
        if (!DeviceRoot.isSet()) {
            File root = new File("target/device-root").getAbsoluteFile();
            root.mkdirs();
            System.setProperty(DeviceRoot.PROPERTY, root.getPath());
        }
        return new File(DeviceRoot.root());
    }
}
