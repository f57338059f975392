package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: a pseudo-terminal whose slave side stands in for a serial device
 * (native part: src/test/native/TestPty.c, built into target/native).
 */
final class TestPty implements AutoCloseable {
    static {
        System.loadLibrary("TestPty");
    }

    private static native int openMaster();

    private static native String slaveName(int fd);

    final int masterFd;
    final String slavePath;
    final FileInputStream in;
    final FileOutputStream out;

    TestPty() throws IOException {
        masterFd = openMaster();
        if (masterFd < 0) {
            throw new IOException("no pseudo-terminal");
        }
        slavePath = slaveName(masterFd);
        FileDescriptor fd = SerialPort.NativeFunctions.xCreateCorrespondingFileDescriptorByFd(masterFd);
        in = new FileInputStream(fd);
        out = new FileOutputStream(fd);
    }

    @Override
    public void close() {
        SerialPort.NativeFunctions.close(masterFd);
    }
}
