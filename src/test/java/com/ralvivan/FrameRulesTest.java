package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.NetworkLayerTestApi;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frame rules: checksum both ways, and the TCP server's frame splitting. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    private TcpSocketServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    private static String payload(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'z');
        return "{\"param\":{\"url\":\"" + new String(c) + "\"}}";
    }

    @Test
    public void builtFramesPassTheReceiversChecksumAlsoWhenTheByteSumPasses65535() {
        byte[] small = OrderBuilder.buildSpeedTestOrder(payload(10));
        byte[] large = OrderBuilder.buildSpeedTestOrder(payload(700)); // byte sum well above 0xFFFF
        assertTrue(ByteUtil.verifyChecksum(small));
        assertTrue(ByteUtil.verifyChecksum(large));
        assertEquals(large.length, ((large[5] & 0xFF) << 8) | (large[6] & 0xFF));
        assertEquals((byte) 0xEE, large[large.length - 2]);
        assertEquals((byte) 0xFF, large[large.length - 1]);
        large[9] ^= 1;
        assertFalse(ByteUtil.verifyChecksum(large));
    }

    @Test
    public void pingFrameCarriesANonAsciiHostWithItsByteLength() throws Exception {
        BtSpeedTestManager.getInstance().connect("00:11:22:33:44:55", null);
        try {
            NetworkLayerTestApi.NetworkLayerTestParamBean.ipAddr = "测速.example.cn";
            NetworkLayerTestApi.NetworkLayerTestParamBean.pingTime = "4";
            NetworkLayerTestApi.NetworkLayerTestParamBean.pingPackageLen = 64;
            NetworkLayerTestApi.startPing(new NetworkLayerTestApi.NetworkLayerTestParamBean(),
                    new NetworkLayerTestApi.PingResultCallBack() {
                        @Override
                        public void pingResultRve(int result, String ip) {
                        }
                    });
            byte[] frame = BtConnection.sent.poll(1, TimeUnit.SECONDS);
            assertEquals((byte) 0xD1, frame[7]);
            assertEquals(frame.length, ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF));
            assertTrue(ByteUtil.verifyChecksum(frame));
            String json = new String(frame, 8, frame.length - 12, StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"pingAddress\":\"测速.example.cn\""));
        } finally {
            BtSpeedTestManager.getInstance().disconnect("00:11:22:33:44:55");
            BtConnection.release();
        }
    }

    @Test
    public void serverJoinsSplitFramesAndDropsOnesWithABadChecksum() throws Exception {
        final List<byte[]> frames = new ArrayList<byte[]>();
        server = new TcpSocketServer(new FrameListener() {
            @Override
            public void onNotify(int what, int arg1, int arg2, Object obj) {
                synchronized (frames) {
                    frames.add((byte[]) obj);
                }
            }
        }, 15567);
        byte[] a = OrderBuilder.buildTimeOrder("{\"param\":{\"time\":\"20260101120000\"}}");
        byte[] bad = OrderBuilder.buildHeartbeatOrder();
        bad[bad.length - 4] ^= 0x55;
        byte[] b = OrderBuilder.buildMeidOrder("{\"param\":{\"meid\":\"A1000012345678\"}}");
        byte[] all = ByteUtil.concatBytes(a, bad, b);
        Socket s = new Socket("127.0.0.1", 15567);
        try {
            OutputStream out = s.getOutputStream();
            out.write(Arrays.copyOfRange(all, 0, 5)); // a frame cut inside its head
            out.flush();
            Thread.sleep(300);
            out.write(Arrays.copyOfRange(all, 5, all.length));
            out.flush();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                synchronized (frames) {
                    if (frames.size() >= 2) {
                        break;
                    }
                }
                Thread.sleep(20);
            }
            Thread.sleep(200);
        } finally {
            s.close();
        }
        synchronized (frames) {
            assertEquals(2, frames.size());
            assertArrayEquals(a, frames.get(0));
            assertArrayEquals(b, frames.get(1));
        }
    }
}
