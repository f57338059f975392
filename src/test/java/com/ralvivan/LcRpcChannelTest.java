package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.RemoteException;

import com.ralvivan.support.util.SerialCommander;

import java.io.OutputStream;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Local-socket IPC: LcRpcChannel over LcService/LocalSockets, the socket locks, function-use reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LcRpcChannelTest {

    private static LcRpcChannel.Endpoint.EndpointCallback reversing(final ArrayBlockingQueue<Integer> connected) {
        return new LcRpcChannel.Endpoint.EndpointCallback() {
            @Override
            public byte[] onCall(int clientId, int methodId, byte[] input) {
                if (methodId == 9) {
                    throw new IllegalStateException("no method 9");
                }
                byte[] out = new byte[input.length + 1];
                out[0] = (byte) methodId;
                for (int i = 0; i < input.length; i++) {
                    out[i + 1] = input[input.length - 1 - i];
                }
                return out;
            }

            @Override
            public void onConnect(int clientId) {
                connected.add(clientId);
            }

            @Override
            public void onDisconnect(int clientId) {
            }
        };
    }

    private static LcRpcChannel.SimpleEndpoint client(String name) {
        return LcRpcChannel.SimpleEndpoint.create(name, new LcRpcChannel.SimpleEndpoint.SimpleEndpointCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public byte[] onCall(int methodId, byte[] input) {
                return null;
            }
        });
    }

    @Test
    public void callReachesServiceAndReturnsResult() throws Exception {
        ArrayBlockingQueue<Integer> connected = new ArrayBlockingQueue<>(4);
        LcRpcChannel.Endpoint service = LcRpcChannel.Endpoint.create("test.rpc", reversing(connected));
        LcRpcChannel.SimpleEndpoint client = client("test.rpc");
        assertFalse(client.isConnected()); // no service yet
        service.open();
        try {
            assertTrue(service.isOpen());
            assertTrue(client.isConnected());
            assertTrue(client.canOpen());
            assertTrue(client.open());
            assertTrue(client.isServing());
            assertArrayEquals(new byte[] {3, 30, 20, 10}, client.call(3, new byte[] {10, 20, 30}, 5000));
            // the service's exception comes back as a RemoteException
            try {
                client.call(9, new byte[] {1}, 5000);
                fail();
            } catch (RemoteException expected) {
            }
            // and the service can call its client
            Integer id = connected.poll(5, TimeUnit.SECONDS);
            assertEquals(1, service.getClientIds().length);
            assertEquals(null, service.call(id, 1, new byte[] {1}, 5000));
        } finally {
            client.close();
            service.close();
        }
    }

    @Test
    public void secondServiceOfOneNameIsRefused() throws Exception {
        LcService.LcServer first = LcService.LcServer.create("test.twice", new Quiet());
        LcService.LcServer second = LcService.LcServer.create("test.twice", new Quiet());
        first.start();
        try {
            assertTrue(first.isRunning());
            try {
                second.start();
                fail();
            } catch (java.io.IOException expected) {
            }
            assertFalse(second.isRunning());
        } finally {
            first.stop();
        }
        second.start(); // the name is free again
        second.stop();
    }

    @Test
    public void socketLockExcludesOtherHolders() throws Exception {
        ProcessLock a = ProcessLock.createSocketLock("test.lock");
        ProcessLock b = ProcessLock.createSocketLock("test.lock");
        assertTrue(a.tryLock(0));
        assertTrue(a.tryLock(0)); // re-entrant
        assertTrue(b.isLockedByOthers());
        assertFalse(b.tryLock(0));
        a.unlock();
        assertTrue(b.isLockedByOthers()); // still held once
        a.unlock();
        assertFalse(b.isLockedByOthers());
        assertTrue(b.tryLock(0));
        assertTrue(a.isLocked());
        b.unlock();

        LocalSocketLock x = new LocalSocketLock("/test/lsl");
        LocalSocketLock y = new LocalSocketLock("/test/lsl");
        assertTrue(x.tryLock());
        assertTrue(y.isLockedByOther());
        assertFalse(y.tryLock());
        x.release();
        assertFalse(y.isLockedByOther());
    }

    @Test
    public void functionReportReachesGatherStub() throws Exception {
        final ArrayBlockingQueue<FunctionReporter.Report> reports = new ArrayBlockingQueue<>(4);
        GatherStub stub = GatherStub.acquire(new GatherStub.ReportListener() {
            @Override
            public void onReport(FunctionReporter.Report report) {
                reports.add(report);
            }
        });
        try {
            long before = System.currentTimeMillis();
            FunctionReporter.getInstance().reportXdsl();
            FunctionReporter.getInstance().reportBarcodeScan();
            FunctionReporter.Report r = reports.poll(10, TimeUnit.SECONDS);
            assertEquals(FunctionReporter.Report.Function.Xdsl, r.getFunction());
            assertEquals(FunctionReporter.Report.Operation.Init, r.getOperation());
            assertEquals(FunctionReporter.Report.Version.GuangDong, r.getVersion());
            assertTrue(r.getTime2().getTime() >= before);
            r = reports.poll(10, TimeUnit.SECONDS);
            assertEquals(FunctionReporter.Report.Function.Barcode, r.getFunction());
            assertEquals(FunctionReporter.Report.Operation.BarcodeScan, r.getOperation());
        } finally {
            stub.release();
        }
        assertEquals(null, FunctionReporter.Report.parse("{\"Key4Version\":1}".getBytes()));
    }

    /** one LcService frame as it goes on the wire: head, kind, length, data, checksum, footer */
    private static byte[] frame(byte[] data, boolean goodChecksum) {
        byte[] sum = SerialCommander.ByteUtils.longToBytes(SerialCommander.ByteUtils.hashCode(data), 2);
        if (!goodChecksum) {
            sum[0] ^= 0x5A;
        }
        return SerialCommander.ByteUtils.newBuilder()
                .append((byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x0F, (byte) 0x1F, (byte) 0x3F, (byte) 0x7F, (byte) 0xFF)
                .append(SerialCommander.ByteUtils.longToBytes(0, 4))
                .append(SerialCommander.ByteUtils.longToBytes(data.length, 4))
                .append(data).append(sum)
                .append((byte) 0xFF, (byte) 0x7F, (byte) 0x3F, (byte) 0x1F, (byte) 0x0F, (byte) 0x07, (byte) 0x03, (byte) 0x01)
                .toByteArray();
    }

    @Test
    public void serverFramesOnlyWholeValidFramesOutOfTheStream() throws Exception {
        final ArrayBlockingQueue<byte[]> got = new ArrayBlockingQueue<>(8);
        LcService.LcServer server = LcService.LcServer.create("test.frames", new Quiet() {
            @Override
            public void onData(int clientCookie, byte[] data) {
                got.add(data);
            }
        });
        server.start();
        LocalSocket raw = new LocalSocket();
        try {
            raw.connect(new LocalSocketAddress("com.ralvivan.lc.services.test.frames"));
            OutputStream out = raw.getOutputStream();
            byte[] second = frame(new byte[] {4, 5}, true);
            out.write(SerialCommander.ByteUtils.concat(new byte[] {9, 9, 0x01, 0x03}, frame(new byte[] {1, 2, 3}, true),
                    frame(new byte[] {7}, false), SerialCommander.ByteUtils.copyOfRange(second, 0, 11)));
            out.flush();
            Thread.sleep(100);
            out.write(SerialCommander.ByteUtils.copyOfRange(second, 11, second.length));
            assertArrayEquals(new byte[] {1, 2, 3}, got.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] {4, 5}, got.poll(5, TimeUnit.SECONDS)); // junk and the bad frame dropped
        } finally {
            raw.close();
            server.stop();
        }
    }

    private static class Quiet implements LocalSockets.LocalServer.Callback {
        public void onData(int clientCookie, byte[] data) {
        }

        public void onConnected(int clientCookie) {
        }

        public void onDisconnected(int clientCookie) {
        }

        public void onError(Exception e) {
        }
    }
}
