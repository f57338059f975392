/*
 * Stand-in for the built-in optical power (PON) meter module that OpticalPowerHelper drives over its 115200 serial
 * port (ST306B/307 /dev/ttyMSM2, ST327 family), which can't be had.
 * It sits on the serial side (e.g. the master of the pseudo-terminal standing in for the port) and answers the
 * requests "AA cmd d0..d8 BB" from its own state with "55 type payload.. 0D":
 *   SelectFunction DD f  -> 55 DD f 00 0D  (f = DE PON or DC cable tester selects it; anything else: 55 DD EE .. retry)
 *   SetWaveLength  AA id -> 55 AA b 00 0D, b = bit7 set for the -70 dBm range, bits 3-6 the id it now measures;
 *                           an id it doesn't measure -> NAK 55 55 00 00 0D and no wavelength selected
 *   SetReadingState BA   -> 55 BA 00 00 0D, then while a wavelength is selected a reading every 50 ms:
 *                           55 BB f0 f1 f2 f3 00 0D (the dBm as a little-endian float; one more 00 on ST327*)
 *   StopReading    BC    -> 55 BC 00 00 0D, the readings stop.
 * When the port is closed (the terminal powers the meter down) it forgets the function, wavelength and reading state.
 * Tests set the light it sees (setPower) and the wavelengths it measures (setSupportedIds).
 */
package com.ralvivan.stub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;

public final class PonMeter implements Closeable {

    public static final int FUNCTION_PON = 0xDE;
    public static final int FUNCTION_CABLE_TESTER = 0xDC;

    private final InputStream in;
    private final OutputStream out;
    private final boolean longReadingFrame;
    private final Thread reader;
    private final Thread streamer;
    private volatile boolean running = true;

    private final BitSet supportedIds = new BitSet();
    private volatile boolean range70 = true;
    private volatile float dbm = -20.0f;
    private volatile int function = FUNCTION_CABLE_TESTER;
    private volatile int waveLengthId = -1;
    private volatile boolean reading;

    /**
     * @param longReadingFrame true for the ST327 family, whose reading frames carry one more byte
     */
    public PonMeter(InputStream in, OutputStream out, boolean longReadingFrame) {
        this.in = in;
        this.out = out;
        this.longReadingFrame = longReadingFrame;
        supportedIds.set(0, 7); // 850, 1300, 1310, 1490, 1550, 1625, 1577 nm
        reader = new Thread("PonMeter.requests") {
            @Override
            public void run() {
                serve();
            }
        };
        streamer = new Thread("PonMeter.readings") {
            @Override
            public void run() {
                stream();
            }
        };
        reader.setDaemon(true);
        streamer.setDaemon(true);
        reader.start();
        streamer.start();
    }

    /** The optical power the meter sees, in dBm. */
    public void setPower(float dbm) {
        this.dbm = dbm;
    }

    /** The wavelength ids the meter can measure; others are refused (NAK). */
    public synchronized void setSupportedIds(int... ids) {
        supportedIds.clear();
        for (int id : ids) {
            supportedIds.set(id);
        }
    }

    public void setRange70(boolean range70) {
        this.range70 = range70;
    }

    public int getFunction() {
        return function;
    }

    /** The id of the wavelength being measured, -1 when none. */
    public int getWaveLengthId() {
        return waveLengthId;
    }

    public boolean isReading() {
        return reading;
    }

    private void serve() {
        byte[] data = new byte[9];
        try {
            while (running) {
                if (next() != 0xAA) {
                    continue;
                }
                int cmd = next();
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) next();
                }
                if (next() != 0xBB) {
                    continue;
                }
                try {
                    answer(cmd, data);
                } catch (IOException e) {
                    // the reply is lost with the port
                }
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    /**
     * The next byte from the line. While nobody has the port open (between a close and the next open) the
     * serial side reads nothing but errors, so the module waits for the port to come back.
     */
    private int next() throws IOException, InterruptedException {
        while (true) {
            if (!running) {
                throw new InterruptedException();
            }
            int b;
            try {
                b = in.read();
            } catch (IOException e) {
                b = -1;
            }
            if (b >= 0) {
                return b;
            }
            portClosed();
            Thread.sleep(10);
        }
    }

    /** The port is closed when the terminal powers the meter down: it starts afresh. */
    private synchronized void portClosed() {
        reading = false;
        waveLengthId = -1;
        function = FUNCTION_CABLE_TESTER;
    }

    private synchronized void answer(int cmd, byte[] data) throws IOException {
        switch (cmd) {
            case 0xDD: {
                int f = data[0] & 0xFF;
                if (f == FUNCTION_PON || f == FUNCTION_CABLE_TESTER) {
                    function = f;
                    send(0xDD, f, 0x00);
                } else {
                    send(0xDD, 0xEE, 0x00);
                }
                break;
            }
            case 0xAA: {
                int id = data[0] & 0xFF;
                if (id < 16 && supportedIds.get(id)) {
                    waveLengthId = id;
                    send(0xAA, (range70 ? 0x80 : 0x00) | (id << 3), 0x00);
                } else {
                    waveLengthId = -1;
                    send(0x55, 0x00, 0x00);
                }
                break;
            }
            case 0xBA:
                reading = true;
                send(0xBA, 0x00, 0x00);
                break;
            case 0xBC:
                reading = false;
                send(0xBC, 0x00, 0x00);
                break;
            default:
                break;
        }
    }

    private void send(int type, int b0, int b1) throws IOException {
        out.write(new byte[]{0x55, (byte) type, (byte) b0, (byte) b1, 0x0D});
        out.flush();
    }

    private void stream() {
        while (running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (!reading || waveLengthId < 0) {
                    continue;
                }
                byte[] value = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(dbm).array();
                byte[] frame = new byte[longReadingFrame ? 9 : 8];
                frame[0] = 0x55;
                frame[1] = (byte) 0xBB;
                System.arraycopy(value, 0, frame, 2, 4);
                frame[frame.length - 1] = 0x0D;
                try {
                    out.write(frame);
                    out.flush();
                } catch (IOException e) {
                    // the reading is lost with the port
                }
            }
        }
    }

    @Override
    public void close() {
        running = false;
        reader.interrupt();
        streamer.interrupt();
    }
}
