package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: a pseudo-terminal (the serial tests' TestPty) whose slave side stands at a serial device path under
 * the device root; a serial-side stand-in talks on {@link #in}/{@link #out}.
 */
public final class PtyPort implements AutoCloseable {
    public final InputStream in;
    public final OutputStream out;
    private final AutoCloseable pty;

    public PtyPort(String devicePath) throws Exception {
        Class<?> c = Class.forName("com.ralvivan.support.util.TestPty");
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        pty = (AutoCloseable) k.newInstance();
        in = (InputStream) field(c, "in");
        out = (OutputStream) field(c, "out");
        Path link = Paths.get(DeviceRoot.path(devicePath));
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get((String) field(c, "slavePath")));
    }

    private Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pty);
    }


    @Override
    public void close() throws Exception {
        pty.close();
    }
}
