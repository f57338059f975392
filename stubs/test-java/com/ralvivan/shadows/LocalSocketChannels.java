/*
 * Stand-in for the kernel's AF_UNIX abstract-namespace sockets behind android.net.LocalSocket /
 * LocalServerSocket, which Robolectric can't create ("socket not created"). Used by
 * ShadowLocalSocket and ShadowLocalServerSocket.
 *
 * Each local-socket name is a Unix-domain socket file (JDK 16+ UnixDomainSocketAddress) in the
 * folder named by the system property "ralvivan.localsocket.dir" (default: <java.io.tmpdir>/
 * ralvivan-lsock-<hash of the working folder>, one "device" per checkout). As in the abstract
 * namespace, a name is held while its server socket is open, binding a held name fails, and a
 * name left over by a dead process is taken over.
 */
package com.ralvivan.shadows;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class LocalSocketChannels {
    private LocalSocketChannels() {
    }

    /** socket file of a name (hashed: sun_path holds at most 107 bytes) */
    static Path pathOf(String name) {
        String dir = System.getProperty("ralvivan.localsocket.dir", System.getProperty("java.io.tmpdir")
                + "/ralvivan-lsock-" + Integer.toHexString(System.getProperty("user.dir").hashCode()));
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(String.format("%02x", h[i]));
            }
            return Paths.get(dir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** one JVM-wide monitor per socket file (interned strings are shared by all sandboxes) */
    private static Object guardOf(Path path) {
        return ("ralvivan.lsock:" + path).intern();
    }

    static ServerSocketChannel bind(String name) throws IOException {
        Path path = pathOf(name);
        Files.createDirectories(path.getParent());
        synchronized (guardOf(path)) {
            try {
                return bindOnce(path);
            } catch (BindException inUse) {
                try (SocketChannel probe = SocketChannel.open(StandardProtocolFamily.UNIX)) {
                    probe.connect(UnixDomainSocketAddress.of(path));
                    throw new IOException("Address already in use: " + name);
                } catch (java.net.ConnectException stale) {
                    Files.deleteIfExists(path); // nobody listens: left over by a dead holder
                    return bindOnce(path);
                }
            }
        }
    }

    private static ServerSocketChannel bindOnce(Path path) throws IOException {
        ServerSocketChannel ch = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            ch.bind(UnixDomainSocketAddress.of(path), 50);
            return ch;
        } catch (IOException e) {
            ch.close();
            throw e;
        }
    }

    /** identity of the socket file a server made, to remove only its own file */
    static Object fileKeyOf(String name) throws IOException {
        return Files.readAttributes(pathOf(name), BasicFileAttributes.class).fileKey();
    }

    static void unbind(ServerSocketChannel ch, String name, Object fileKey) throws IOException {
        Path path = pathOf(name);
        synchronized (guardOf(path)) {
            ch.close(); // may have been closed already by an interrupt of a thread in accept()
            try {
                if (fileKey != null && fileKey.equals(fileKeyOf(name))) {
                    Files.deleteIfExists(path);
                }
            } catch (java.nio.file.NoSuchFileException gone) {
                // already removed
            }
        }
    }

    static SocketChannel connect(String name) throws IOException {
        SocketChannel ch = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            ch.connect(UnixDomainSocketAddress.of(pathOf(name)));
            ch.configureBlocking(false);
            return ch;
        } catch (IOException e) {
            ch.close();
            throw new IOException("connect to " + name + " failed: " + e.getMessage(), e);
        }
    }

    /** the channel's own descriptor, so that select(2) can watch it */
    static FileDescriptor fdOf(SocketChannel ch) {
        try {
            Method m = Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD");
            return (FileDescriptor) m.invoke(ch);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("needs --add-exports java.base/sun.nio.ch=ALL-UNNAMED", e);
        }
    }

    /** stream over a non-blocking channel; available() reports the bytes ready now, as FIONREAD does */
    static final class In extends InputStream {
        private final SocketChannel ch;
        private final ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
        private boolean eof;

        In(SocketChannel ch) {
            this.ch = ch;
            buf.flip();
        }

        private synchronized int fill(boolean block) throws IOException {
            while (!buf.hasRemaining() && !eof) {
                buf.clear();
                int n = ch.read(buf);
                buf.flip();
                if (n < 0) {
                    eof = true;
                } else if (n == 0) {
                    if (!block) {
                        break;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new java.io.InterruptedIOException();
                    }
                }
            }
            return buf.remaining();
        }

        @Override
        public synchronized int available() throws IOException {
            return fill(false);
        }

        @Override
        public synchronized int read() throws IOException {
            return fill(true) > 0 ? buf.get() & 0xff : -1;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int n = Math.min(fill(true), len);
            if (n <= 0) {
                return -1;
            }
            buf.get(b, off, n);
            return n;
        }
    }

    static final class Out extends OutputStream {
        private final SocketChannel ch;

        Out(SocketChannel ch) {
            this.ch = ch;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            ByteBuffer bb = ByteBuffer.wrap(b, off, len);
            while (bb.hasRemaining()) {
                if (ch.write(bb) == 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new java.io.InterruptedIOException();
                    }
                }
            }
        }
    }
}
