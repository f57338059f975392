package com.ralvivan.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.ralvivan.stub.DeviceRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SerialCommander/SerialPort over a pseudo-terminal through the libStSerialPort stand-in: the
 * device root's /dev/ttyMSM2 is the pty's slave side, and a meter-like device behind the master
 * side answers "AA cmd data.. BB" with "55 cmd sum 0D".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SerialCommanderPtyTest {
    private static final String PORT = "/dev/ttyMSM2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        System.setProperty(DeviceRoot.PROPERTY, folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(DeviceRoot.PROPERTY);
    }

    /** stands the pty's slave side in for the device's serial port PORT */
    private void plug(TestPty pty) throws IOException {
        Path link = Paths.get(DeviceRoot.path(PORT));
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(pty.slavePath));
    }
    enum Cmd { Sum }

    enum Rsp { SumAck }

    static final class Reply extends SerialCommander.Response<Rsp> {
        final byte[] payload;

        Reply(byte[] payload) {
            this.payload = payload;
        }

        @Override
        public Rsp createHandler() {
            return Rsp.SumAck;
        }
    }

    /** frames "55 .. 0D" out of the byte stream; bytes before 0x55 are dropped */
    static final class Picker extends SerialCommander.ResponsePicker<Reply> {
        @Override
        public void pick(List<Byte> buffer, List<Reply> out) {
            while (!buffer.isEmpty() && buffer.get(0) != 0x55) {
                buffer.remove(0);
            }
            int end = buffer.indexOf((byte) 0x0D);
            if (end > 0) {
                out.add(new Reply(SerialCommander.ByteUtils.subList(buffer, 1, end)));
                buffer.subList(0, end + 1).clear();
            }
        }
    }

    static final class SumRequest extends Protocol.DelayedRequest<Rsp, Reply, byte[], byte[]> {
        SumRequest() {
            super(150, Protocol.AbortableExecutor.AbortMode.Unabort,
                    Protocol.AbortableExecutor.AbortableMode.Unabortable, Rsp.SumAck);
        }

        @Override
        protected byte[] buildRequest2(byte[] data) {
            return SerialCommander.ByteUtils.newBuilder().append((byte) 0xAA, (byte) 0x5A)
                    .append(data).append((byte) 0xBB).toByteArray();
        }

        @Override
        protected byte[] parseResponse(Reply reply) {
            return reply == null ? null : reply.payload;
        }
    }

    /** the device: reads one request and answers with the command and the sum of its data */
    private static Thread device(final TestPty pty) {
        Thread t = new Thread(() -> {
            try {
                ByteArrayOutputStream req = new ByteArrayOutputStream();
                int b;
                while ((b = pty.in.read()) != -1 && b != 0xBB) {
                    req.write(b);
                }
                byte[] r = req.toByteArray();
                int sum = 0;
                for (int i = 2; i < r.length; i++) {
                    sum += r[i];
                }
                pty.out.write(new byte[] {0x00, 0x55, r[1], (byte) sum, 0x0D});
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void frameWrittenAndReplyReadOverPty() throws Exception {
        try (TestPty pty = new TestPty()) {
            plug(pty);
            SerialCommander<Cmd, Rsp, Reply> commander = SerialCommander.create(PORT, 115200);
            SumRequest request = new SumRequest();
            commander.registerExecutor(Cmd.Sum, request).setPicker(new Picker()).start();
            try {
                device(pty);
                assertArrayEquals(new byte[] {0x5A, 6}, request.execute(new byte[] {1, 2, 3}));

                // the port was put to 115200 raw: read the tty's settings back
                FileDescriptor fd = SerialPort.open(PORT, 115200, 386);
                try {
                    SerialPort.NativeFunctions.V0.Termios t = new SerialPort.NativeFunctions.V0.Termios();
                    int n = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fd);
                    assertEquals(0, SerialPort.NativeFunctions.tcgetattr(n, t));
                    assertEquals(SerialPort.NativeFunctions.xGetSpeedFlag(115200),
                            SerialPort.NativeFunctions.cfgetospeed(t));
                } finally {
                    SerialPort.close(fd);
                }
            } finally {
                commander.stop();
            }
        }
    }

    @Test
    public void openRejectsMissingPortAndUnknownSpeed() throws Exception {
        try {
            SerialPort.open("/dev/ttyHS1", 9600, 386); // nothing stands behind it
            fail();
        } catch (IOException e) {
            assertTrue(SerialPort.NativeFunctions.errno() != 0);
        }
        try (TestPty pty = new TestPty()) {
            plug(pty);
            SerialPort.open(PORT, 12345, 386);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
