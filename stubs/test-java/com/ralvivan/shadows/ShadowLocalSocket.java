/*
 * Stand-in (Robolectric shadow) for android.net.LocalSocket: a stream connection to a named local
 * socket, over a Unix-domain socket (see LocalSocketChannels). getFileDescriptor() is the real
 * descriptor, so the serial library's select() can wait on it as it does on the device.
 */
package com.ralvivan.shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;
    private InputStream in;
    private OutputStream out;
    private boolean closed;

    synchronized void attach(SocketChannel ch) {
        channel = ch;
        in = new LocalSocketChannels.In(ch);
        out = new LocalSocketChannels.Out(ch);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        synchronized (this) {
            if (channel != null) {
                throw new IOException("already connected");
            }
            attach(LocalSocketChannels.connect(endpoint.getName()));
        }
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        connect(endpoint);
    }

    private synchronized SocketChannel connected() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return channel;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        connected();
        return in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        connected();
        return out;
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        SocketChannel ch = channel;
        return ch == null ? null : LocalSocketChannels.fdOf(ch);
    }

    @Implementation
    protected synchronized boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected synchronized boolean isClosed() {
        return closed;
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        connected().shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        connected().shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        SocketChannel ch;
        synchronized (this) {
            closed = true;
            ch = channel;
        }
        if (ch != null) {
            ch.close();
        }
    }
}
