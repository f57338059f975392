// Stand-in for the gigabit speed-test module (the "Q module", a Banana Pi M2+ board running the hxbox tester)
// that the PDA powers and reaches over eth0. Like the real module it is the TCP client of the PDA's
// TcpSocketServer (127.0.0.1:15566 here), pushes its 0xA9 info on connect, answers each command from its own
// state (WAN account, firmware version, the running test) and streams 0x0C reports while a test runs.
// Frames use the app's layout (DD ver 00 00 00 len cmd payload sum EE FF) and the app's ByteUtil checksum.
package com.ralvivan.stub;

import com.ralvivan.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public class SpeedModuleStub {

    public static final int CMD_INFO = 0xA9;
    public static final int CMD_NET_CONFIG = 0xA6;
    public static final int CMD_UPGRADE = 0x2E;
    public static final int CMD_SPEED_TEST = 0x0C;
    public static final int CMD_STOP = 0xA8;
    public static final int CMD_POWER_OFF = 0x1E;
    public static final int CMD_TRANSPARENT = 0xA5;
    public static final int CMD_TIME = 0xC1;
    public static final int CMD_MEID = 0x0E;
    public static final int CMD_MUST_UPGRADE = 0x00;
    public static final int CMD_ERROR = 0x3E;

    // ---- the module's own state ----
    public volatile byte version = 3;
    public volatile String regionNo = "999999";
    public volatile String softVersion = "1.0";
    public volatile String mac = "00:1A:06:12:34:56";
    /** the WAN side: whether a network is reachable at all, and the PPPoE account the BRAS accepts */
    public volatile boolean wanReachable = true;
    public volatile String pppoeUser = "test";
    public volatile String pppoePassword = "test";
    /** firmware: what it runs and what the upgrade server offers (null: the server can't be reached) */
    public volatile String firmware = "1.0";
    public volatile String serverFirmware = "1.0";
    /** line rate in bytes per second the WAN delivers */
    public volatile long lineRate = 100L * 1024 * 1024 / 8;
    /** interval between live reports */
    public volatile long reportIntervalMs = 1000;
    /** the module's supply: it only boots and dials the PDA while this reports power on */
    public volatile BooleanSupplier power = new BooleanSupplier() {
        @Override
        public boolean getAsBoolean() {
            return true;
        }
    };
    /** false: a hung module that takes frames in but answers none */
    public volatile boolean answering = true;
    /** whether it pushes 0xA9 on connect (a module that never answers leaves it off) */
    public volatile boolean pushInfoOnConnect = true;

    private volatile String wanMode = null;
    private volatile boolean testing = false;
    private volatile int activeThreads = 0;
    private volatile boolean poweredOffNotice = false;

    private final String host;
    private final int port;
    private final List<byte[]> received = new ArrayList<byte[]>();
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean running = false;
    private Thread linkThread;
    private Thread testThread;

    public SpeedModuleStub(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public SpeedModuleStub() {
        this("127.0.0.1", 15566);
    }

    /** Power-up: keeps trying to reach the PDA's server until it connects or is stopped. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        linkThread = new Thread("speed-module-stub") {
            @Override
            public void run() {
                runLink();
            }
        };
        linkThread.setDaemon(true);
        linkThread.start();
    }

    public void stop() {
        running = false;
        testing = false;
        drop();
        if (linkThread != null) {
            linkThread.interrupt();
        }
    }

    /** Drops the TCP link, as when the module loses power. */
    public void drop() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public String getWanMode() {
        return wanMode;
    }

    public boolean isTesting() {
        return testing;
    }

    public boolean sawPowerOffNotice() {
        return poweredOffNotice;
    }

    /** Every frame received from the PDA, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /** The last frame received with this command, or null. */
    public byte[] lastReceived(int cmd) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if ((received.get(i)[7] & 0xFF) == cmd) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    /** Waits until a frame with this command has arrived. */
    public byte[] awaitReceived(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            byte[] f = lastReceived(cmd);
            if (f != null) {
                return f;
            }
            Thread.sleep(20);
        }
        return null;
    }

    public boolean awaitConnected(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (isConnected()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static String payloadText(byte[] frame, String charset) {
        if (frame == null || frame.length <= 12) {
            return "";
        }
        return new String(frame, 8, frame.length - 12, Charset.forName(charset));
    }

    // ---- frames the module sends on its own ----

    public boolean pushInfo() {
        JSONObject param = new JSONObject();
        try {
            param.put("regionNo", regionNo);
            param.put("ver", softVersion);
            param.put("mac", mac);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(CMD_INFO, wrap(param).getBytes(Charset.forName("GB2312")));
    }

    public boolean askTime() {
        return send(CMD_TIME, new byte[0]);
    }

    public boolean askMeid() {
        return send(CMD_MEID, new byte[0]);
    }

    public boolean demandUpgrade() {
        return send(CMD_MUST_UPGRADE, new byte[0]);
    }

    public boolean reportError(int code, int sub) {
        return send(CMD_ERROR, new byte[]{(byte) code, (byte) sub});
    }

    /** A frame in the app's layout, checksum by the app's ByteUtil. */
    public byte[] frame(int cmd, byte[] payload) {
        int len = 12 + payload.length;
        byte[] head = new byte[8 + payload.length];
        head[0] = (byte) 0xDD;
        head[1] = version;
        head[2] = 0;
        head[3] = 0;
        head[4] = 0;
        head[5] = (byte) (len >> 8);
        head[6] = (byte) len;
        head[7] = (byte) cmd;
        System.arraycopy(payload, 0, head, 8, payload.length);
        byte[] sum = ByteUtil.checksum(head);
        byte[] f = Arrays.copyOf(head, len);
        f[len - 4] = sum[0];
        f[len - 3] = sum[1];
        f[len - 2] = (byte) 0xEE;
        f[len - 1] = (byte) 0xFF;
        return f;
    }

    public synchronized boolean send(int cmd, byte[] payload) {
        OutputStream o = out;
        if (o == null) {
            return false;
        }
        try {
            o.write(frame(cmd, payload));
            o.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- link ----

    private void runLink() {
        while (running) {
            if (!power.getAsBoolean()) {
                sleepQuietly(50);
                continue;
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 500);
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
                sleepQuietly(100);
                continue;
            }
            try {
                socket = s;
                out = s.getOutputStream();
                if (pushInfoOnConnect) {
                    sleepQuietly(100);
                    pushInfo();
                }
                readFrames(s.getInputStream());
            } catch (IOException ignore) {
            } finally {
                testing = false;
                drop();
            }
            // the PDA closed the link: a real module waits for its power to be cut
            return;
        }
    }

    private void readFrames(InputStream in) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while (running && (n = in.read(buf)) != -1) {
            pending.write(buf, 0, n);
            byte[] data = pending.toByteArray();
            int start = 0;
            while (true) {
                int head = indexOf(data, start, (byte) 0xDD);
                if (head < 0 || data.length - head < 12) {
                    break;
                }
                int len = ((data[head + 5] & 0xFF) << 8) | (data[head + 6] & 0xFF);
                if (len < 12) {
                    start = head + 1;
                    continue;
                }
                if (data.length - head < len) {
                    break;
                }
                byte[] f = Arrays.copyOfRange(data, head, head + len);
                start = head + len;
                if (f[len - 2] == (byte) 0xEE && f[len - 1] == (byte) 0xFF && ByteUtil.verifyChecksum(f)) {
                    synchronized (received) {
                        received.add(f);
                    }
                    if (answering) {
                        handle(f);
                    }
                }
            }
            pending.reset();
            if (start < data.length) {
                pending.write(data, start, data.length - start);
            }
        }
    }

    private static int indexOf(byte[] data, int from, byte b) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    private void handle(byte[] f) {
        int cmd = f[7] & 0xFF;
        String text = payloadText(f, "UTF-8");
        JSONObject param = param(text);
        switch (cmd) {
            case CMD_NET_CONFIG:
                send(CMD_NET_CONFIG, new byte[]{(byte) configureWan(param)});
                break;
            case CMD_UPGRADE:
                send(CMD_UPGRADE, new byte[]{(byte) upgrade()});
                break;
            case CMD_SPEED_TEST:
                startTest(param);
                break;
            case CMD_STOP:
                testing = false;
                send(CMD_STOP, new byte[]{0});
                break;
            case CMD_POWER_OFF:
                testing = false;
                poweredOffNotice = true;
                break;
            case CMD_TRANSPARENT:
                JSONObject reply = new JSONObject();
                try {
                    reply.put("reply", param == null ? "" : param.toString());
                } catch (JSONException ignore) {
                }
                send(CMD_TRANSPARENT, wrap(reply).getBytes(Charset.forName("UTF-8")));
                break;
            default:
                // 0xC1 time and 0x0E MEID answers are only recorded
                break;
        }
    }

    private static JSONObject param(String text) {
        try {
            JSONObject o = new JSONObject(text);
            return o.optJSONObject("param");
        } catch (JSONException e) {
            return null;
        }
    }

    private static String wrap(JSONObject param) {
        JSONObject o = new JSONObject();
        try {
            o.put("param", param);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** 1 ok, 0x11 bad account, 0x12 no network, 0x13 bad parameters */
    private int configureWan(JSONObject p) {
        if (p == null) {
            return 0x13;
        }
        String mode = p.optString("networkMode", "");
        if (!wanReachable) {
            return 0x12;
        }
        if ("0xC2".equals(mode)) {
            wanMode = "dhcp";
            return 1;
        } else if ("0xC3".equals(mode)) {
            if (pppoeUser.equals(p.optString("pppoeName")) && pppoePassword.equals(p.optString("pppoePassword"))) {
                wanMode = "pppoe";
                return 1;
            }
            return 0x11;
        } else if ("0xC1".equals(mode)) {
            if (ByteUtil.isValidIp(p.optString("staticIp")) && ByteUtil.isValidIp(p.optString("staticMask"))
                    && ByteUtil.isValidIp(p.optString("staticGateway")) && ByteUtil.isValidIp(p.optString("staticDns"))) {
                wanMode = "static";
                return 1;
            }
            return 0x13;
        }
        return 0x13;
    }

    /** 0 nothing newer, 1 upgraded, 2 no server */
    private int upgrade() {
        String offered = serverFirmware;
        if (offered == null || !wanReachable) {
            return 2;
        }
        if (offered.equals(firmware)) {
            return 0;
        }
        firmware = offered;
        return 1;
    }

    private void startTest(JSONObject p) {
        final int threads = p == null ? 1 : Math.max(1, p.optInt("threadnumber", 1));
        final int seconds = p == null ? 0 : p.optInt("testtime", 0);
        final String url = p == null ? "" : p.optString("url", "");
        testing = true;
        testThread = new Thread("speed-module-test") {
            @Override
            public void run() {
                runTest(threads, seconds, url);
            }
        };
        testThread.setDaemon(true);
        testThread.start();
    }

    private void runTest(int threads, int seconds, String url) {
        activeThreads = threads;
        long max = 0, min = Long.MAX_VALUE, sum = 0;
        int count = 0;
        if (wanMode == null) {
            report(2, 0, 0, 0, 0);
            testing = false;
            return;
        }
        if (!url.toLowerCase(Locale.US).startsWith("http://")) {
            report(3, 0, 0, 0, 0);
            testing = false;
            return;
        }
        for (int i = 0; i < seconds && testing; i++) {
            // more threads fill the line faster; it never exceeds the line rate
            long current = lineRate * (i + threads) / (i + threads + 1);
            max = Math.max(max, current);
            min = Math.min(min, current);
            sum += current;
            count++;
            report(0, current, sum / count, max, min);
            sleepQuietly(reportIntervalMs);
        }
        if (!testing) {
            return; // stopped: the 0xA8 reply already went out
        }
        testing = false;
        report(195, 0, count == 0 ? 0 : sum / count, max, count == 0 ? 0 : min);
    }

    private void report(int state, long current, long avg, long max, long min) {
        JSONObject p = new JSONObject();
        try {
            p.put("teststate", state);
            p.put("currentspeed", current);
            p.put("avgspeed", avg);
            p.put("maxspeed", max);
            p.put("minspeed", min);
            p.put("bandwidth", lineRate);
            p.put("cpu", 10 + Math.min(80, 5 * activeThreads));
            p.put("memory", 30);
            p.put("assessquality", avg * 10 >= lineRate * 9 ? 1 : 2);
            p.put("assessspeed", avg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(CMD_SPEED_TEST, wrap(p).getBytes(Charset.forName("UTF-8")));
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
