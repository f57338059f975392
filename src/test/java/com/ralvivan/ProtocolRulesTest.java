package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Dispatch by version byte: the first frame picks the protocol and the version the PDA answers with. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    private final List<int[]> events = new ArrayList<int[]>();
    private final List<Object> objects = new ArrayList<Object>();

    private final SpeedTestManager2.EventHandler handler = new SpeedTestManager2.EventHandler() {
        @Override
        public void handleEvent(int what, int arg1, int arg2, Object obj) {
            events.add(new int[]{what, arg1, arg2});
            objects.add(obj);
        }
    };

    @After
    public void tearDown() {
        ProtocolDispatcher.current = null;
        Constants.CONFIG_BYTE_4 = 3;
        Constants.CONFIG_BYTE_5 = Constants.CONFIG_BYTE_1;
        SpeedTestFacade.processType = SpeedTestOpenApi.ProcessEnum.SpeedProcess;
    }

    /** A module frame: version at [1] (speed/ONU module) or [3] (AP box, BT box). */
    private static byte[] frame(int v1, int v3, int cmd, String json) {
        byte[] p = json.getBytes(StandardCharsets.UTF_8);
        byte[] head = new byte[8 + p.length];
        head[0] = (byte) 0xDD;
        head[1] = (byte) v1;
        head[3] = (byte) v3;
        int len = head.length + 4;
        head[5] = (byte) (len >> 8);
        head[6] = (byte) len;
        head[7] = (byte) cmd;
        System.arraycopy(p, 0, head, 8, p.length);
        byte[] sum = ByteUtil.checksum(head);
        return ByteUtil.concatBytes(head, sum, new byte[]{(byte) 0xEE, (byte) 0xFF});
    }

    private void deliver(ProtocolDispatcher d, byte[] f) {
        d.onMessage(f[7], f.length, 0, f);
    }

    @Test
    public void speedModuleVersionBytePicksTheProtocolAndTheReplyVersion() {
        ProtocolDispatcher d = new ProtocolDispatcher(handler);
        deliver(d, frame(4, 0, 12, "{\"param\":{\"teststate\":1,\"result\":{\"avgSpeed\":5}}}"));
        assertTrue(ProtocolDispatcher.current instanceof SpeedTestResultProtocol);
        assertEquals(4, Constants.CONFIG_BYTE_4);
        assertEquals(4, OrderBuilder.buildInfoOrder()[1]);
        assertEquals(12, events.get(0)[0]);

        // later frames stay with the protocol the first one chose
        TestEventListener chosen = ProtocolDispatcher.current;
        deliver(d, frame(3, 0, 0xA8, "\0"));
        assertSame(chosen, ProtocolDispatcher.current);

        ProtocolDispatcher.current = null;
        deliver(new ProtocolDispatcher(handler), frame(6, 0, 0xA8, "\0"));
        assertTrue(ProtocolDispatcher.current instanceof GuizhouProtocol);
        assertEquals(6, Constants.CONFIG_BYTE_4);
    }

    @Test
    public void anUnknownVersionFallsBackToTheFamilysPlainProtocol() {
        Constants.CONFIG_BYTE_4 = 3;
        deliver(new ProtocolDispatcher(handler),
                frame(9, 0, 0xA9, "{\"param\":{\"regionNo\":\"510000\",\"ver\":\"1.2\",\"mac\":\"m\"}}"));
        assertTrue(ProtocolDispatcher.current instanceof SpeedTestExtProtocol);
        assertEquals(3, Constants.CONFIG_BYTE_4);
        assertEquals((byte) 0xA9, (byte) events.get(0)[0]);
        assertEquals(510000, events.get(0)[1]);
        assertEquals("1.2", ((SpeedTestManager2.SpeedModuleInfo) objects.get(0)).getSpeedModuleSoftVersion());

        ProtocolDispatcher.current = null;
        SpeedTestFacade.processType = SpeedTestOpenApi.ProcessEnum.SpeedTestAPBox;
        deliver(new ProtocolDispatcher(handler), frame(0, 4, 0xA8, "\0"));
        assertTrue(ProtocolDispatcher.current instanceof M2pResultProtocol);
        assertEquals(4, Constants.CONFIG_BYTE_5);
        ProtocolDispatcher.current = null;
        deliver(new ProtocolDispatcher(handler), frame(0, 7, 0xA8, "\0"));
        assertTrue(ProtocolDispatcher.current instanceof M2pBoxProtocol);
    }
}
