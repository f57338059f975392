/*
 * Stand-in (Robolectric shadow) for android.net.LocalServerSocket: a listening local socket bound
 * to a name, over a Unix-domain socket (see LocalSocketChannels).
 */
package com.ralvivan.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private String name;
    private ServerSocketChannel channel;
    private Object fileKey;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        this.name = name;
        this.channel = LocalSocketChannels.bind(name);
        this.fileKey = LocalSocketChannels.fileKeyOf(name);
    }

    @Implementation
    protected LocalSocketAddress getLocalSocketAddress() {
        return new LocalSocketAddress(name);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        SocketChannel ch = channel.accept();
        ch.configureBlocking(false);
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.attach(ch);
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        LocalSocketChannels.unbind(channel, name, fileKey);
    }
}
