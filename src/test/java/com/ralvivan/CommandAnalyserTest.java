package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.support.util.TimeoutRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The lamp box protocol (CommandAnalyser over SerialCommunication) on a pseudo-terminal; TimeoutRunner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandAnalyserTest {

    @Test
    public void initOrderGoesOutAndLampRepliesComeBack() throws Exception {
        DeviceTestSupport.useProduct("ST306B");
        try (PtyPort port = new PtyPort(DeviceController.getInstance().getSerialPortPath())) {
            final BlockingQueue<int[]> replies = new LinkedBlockingQueue<int[]>();
            CommandAnalyser analyser = new CommandAnalyser(new LampController() {
                @Override
                public void onCommand(int function, int lamp, int action, Object snapshot) {
                    replies.add(new int[] { function, lamp, action });
                }
            });
            assertTrue(analyser.openPort());
            analyser.sendInitCommand();
            byte[] order = new byte[12];
            for (int i = 0; i < order.length; i++) {
                order[i] = (byte) port.in.read();
            }
            assertEquals((byte) 0xAA, order[0]);
            assertEquals((byte) 0xDD, order[1]);
            assertEquals((byte) 0xBB, order[11]);

            port.out.write(new byte[] { 0x55, 0, (byte) 0xDE, 0x0D });        // function: flash lamp
            port.out.write(new byte[] { (byte) 0xDC, 3, 5, (byte) 0xCC, 0x0D }); // lamp 5, action 3
            port.out.flush();
            assertArrayEquals(new int[] { LampController.LAMP_FUNCTION_CODE, 0xDE, -1 }, replies.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new int[] { LampController.LAMP_CONTROL_CODE, 5, 3 }, replies.poll(5, TimeUnit.SECONDS));
            analyser.closePort();
            assertFalse(analyser.communication.running);
        }
    }

    @Test
    public void timeoutRunnerRunsOrTimesOut() throws Exception {
        assertEquals("done", TimeoutRunner.runUntilDone(() -> "done"));
        try {
            TimeoutRunner.runWithTimeout(() -> "late", 0);
            fail();
        } catch (TimeoutException expected) {
        }
    }
}
