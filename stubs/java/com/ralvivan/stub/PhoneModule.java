/*
 * Stand-in for the telephone-line module that PhoneController drives over its 9600 serial port, which can't be had.
 * It sits on the serial side (e.g. the master of the pseudo-terminal standing in for the port) and answers the
 * requests "AA c1 c2 fill BB" from its own state with "55 c1 c2' 00 0D":
 *   DA CA phone mode on  -> 55 DA AE      DF CF phone mode off (hangs up) -> 55 DF AE
 *   DB CB off hook       -> 55 DB AE      DC CC on hook                   -> 55 DC AE
 *   EF d  dial digit d   -> 55 EF d       (the digit goes down the line only while off hook)
 *   DE AE ringing acknowledged: no reply.
 * A call coming in (ring()) sends "55 DD AD 00 0D" while on hook; it ends with "55 DE AD 00 0D" when the caller
 * gives up (stopRinging()) or the line is picked up (off hook).
 */
package com.ralvivan.stub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PhoneModule implements Closeable {

    private final InputStream in;
    private final OutputStream out;
    private final Thread reader;
    private volatile boolean running = true;

    private boolean phoneMode;
    private boolean offHook;
    private boolean ringing;
    private int ringAcks;
    private final StringBuilder dialled = new StringBuilder();

    public PhoneModule(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        reader = new Thread("PhoneModule.requests") {
            @Override
            public void run() {
                serve();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized boolean isPhoneMode() {
        return phoneMode;
    }

    public synchronized boolean isOffHook() {
        return offHook;
    }

    /** The digits sent down the line since the last off-hook. */
    public synchronized String getDialled() {
        return dialled.toString();
    }

    public synchronized int getRingAcks() {
        return ringAcks;
    }

    /** A call comes in: the module reports ringing while the line is on hook. */
    public synchronized void ring() throws IOException {
        if (!offHook && !ringing) {
            ringing = true;
            send(0xDD, 0xAD);
        }
    }

    /** The caller gives up. */
    public synchronized void stopRinging() throws IOException {
        if (ringing) {
            ringing = false;
            send(0xDE, 0xAD);
        }
    }

    private void serve() {
        byte[] frame = new byte[4];
        try {
            while (running) {
                if (next() != 0xAA) {
                    continue;
                }
                for (int i = 0; i < frame.length; i++) {
                    frame[i] = (byte) next();
                }
                if ((frame[3] & 0xFF) == 0xBB) {
                    try {
                        answer(frame[0] & 0xFF, frame[1] & 0xFF);
                    } catch (IOException e) {
                        // the reply is lost with the port
                    }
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
            Thread.sleep(10);
        }
    }

    private synchronized void answer(int c1, int c2) throws IOException {
        switch (c1) {
            case 0xDA:
                phoneMode = true;
                send(0xDA, 0xAE);
                break;
            case 0xDF:
                phoneMode = false;
                offHook = false;
                send(0xDF, 0xAE);
                break;
            case 0xDB:
                if (!offHook) {
                    dialled.setLength(0);
                }
                offHook = true;
                send(0xDB, 0xAE);
                stopRinging();
                break;
            case 0xDC:
                offHook = false;
                send(0xDC, 0xAE);
                break;
            case 0xEF:
                if (offHook) {
                    dialled.append((char) c2);
                }
                send(0xEF, c2);
                break;
            case 0xDE:
                if (c2 == 0xAE) {
                    ringAcks++;
                }
                break;
            default:
                break;
        }
    }

    private void send(int c1, int c2) throws IOException {
        out.write(new byte[]{0x55, (byte) c1, (byte) c2, 0x00, 0x0D});
        out.flush();
    }

    @Override
    public void close() {
        running = false;
        reader.interrupt();
    }
}
