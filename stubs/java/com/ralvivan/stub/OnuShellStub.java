/*
 * Stand-in for the ONU reached over telnet (192.168.2.1:23 on the real device): a small telnet-style
 * server on 127.0.0.1 that plays one of the three ONU kinds the ONUHelper stack logs in to (the box ONU with
 * banner X460/X660, the Broadcom BCM96838 shell with admin/admin and prompt " > ", the Hisense
 * "tc login:" shell with admin/1234 and prompt "# "), skips telnet option bytes, answers the
 * heartbeat and keeps its own parameter store, so that a value set is the value read back.
 */
package com.ralvivan.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OnuShellStub implements AutoCloseable {

    /** The ONU kinds, by login banner */
    public enum Kind {
        /** box ONU, EPON (banner X460), no login */
        BOX_EPON,
        /** box ONU, GPON (banner X660), no login */
        BOX_GPON,
        /** Broadcom BCM96838 shell */
        BROADCOM,
        /** Hisense / TrendChip "tc" shell */
        HISENSE
    }

    private final Kind kind;
    private final ServerSocket server;
    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final List<Map<String, String>> wans = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile int logins;
    private volatile int heartbeats;
    private volatile String password;
    /** a hung ONU: still accepts connections and reads, but sends nothing */
    private volatile boolean silent;
    /** StOnuInspect stack: the ZTE shell behind the box banners (X460/X660) */
    private final ZteOnuShell zte;

    public OnuShellStub(Kind kind) throws IOException {
        this.kind = kind;
        this.zte = kind == Kind.BOX_EPON || kind == Kind.BOX_GPON ? new ZteOnuShell(kind == Kind.BOX_GPON) : null;
        this.server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "onu-stub-" + kind);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public Kind getKind() {
        return kind;
    }

    /** The ONU's parameter store (path or key to value) */
    public Map<String, String> store() {
        return store;
    }

    /** The ONU's WAN connections, each a map of its settings */
    public List<Map<String, String>> wans() {
        return wans;
    }

    /** Every command line received after login, in order */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Number of successful logins (or banner sessions for the box ONU) */
    public int logins() {
        return logins;
    }

    /** Number of empty lines (heartbeats) received */
    public int heartbeats() {
        return heartbeats;
    }

    /** Changes the login password the ONU accepts (null: the kind's own) */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Stops (true) or resumes (false) every answer, banners and prompts included, as a hung ONU does */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Drops every open connection (as when the ONU reboots) */
    public void dropConnections() {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    @Override
    public void close() throws IOException {
        dropConnections();
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "onu-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private String prompt() {
        switch (kind) {
            case BROADCOM:
                return " > ";
            case HISENSE:
                return "# ";
            default:
                return "/ # ";
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            LineReader in = new LineReader(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (silent) {
                if (in.readLine() == null) {
                    return;
                }
            }
            switch (kind) {
                case BOX_EPON:
                case BOX_GPON:
                    write(out, "\r\nZTE " + (kind == Kind.BOX_EPON ? "X460" : "X660") + " login: ");
                    logins++;
                    break;
                case BROADCOM:
                    if (!login(in, out, "BCM96838 Broadband Router\r\nLogin: ", "Login: ", "admin", "admin")) {
                        return;
                    }
                    break;
                case HISENSE:
                    if (!login(in, out, "\r\ntc login: ", "tc login: ", "admin", "1234")) {
                        return;
                    }
                    break;
            }
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.trim();
                if (!cmd.isEmpty()) {
                    received.add(cmd);
                } else {
                    heartbeats++;
                }
                if (silent) {
                    continue;
                }
                String reply = cmd.isEmpty() ? "" : answer(cmd);
                write(out, reply + (reply.isEmpty() || reply.endsWith("\r\n") ? "" : "\r\n") + prompt());
            }
        } catch (IOException ignored) {
            // connection closed
        }
    }

    private boolean login(LineReader in, OutputStream out, String banner, String again, String user, String pwd)
            throws IOException {
        write(out, banner);
        for (int tries = 0; tries < 3; tries++) {
            String u = in.readLine();
            if (u == null) {
                return false;
            }
            write(out, "Password: ");
            String p = in.readLine();
            if (p == null) {
                return false;
            }
            if (user.equals(u.trim()) && (password != null ? password : pwd).equals(p.trim())) {
                logins++;
                write(out, "\r\n" + prompt());
                return true;
            }
            write(out, "\r\nLogin incorrect\r\n" + again);
        }
        return false;
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Answers one command line from the ONU's own state */
    private String answer(String cmd) {
        switch (kind) {
            case BROADCOM:
                return BroadcomShell.answer(this, cmd);
            case HISENSE:
                return HisenseShell.answer(this, cmd);
            default:
                return zte != null ? zte.handle(cmd) : "";
        }
    }

    /** StOnuInspect stack: the ZTE shell state of a box ONU (null for the other kinds) */
    public ZteOnuShell zte() {
        return zte;
    }

    /** Value kept in the store, or the default when never set */
    String value(String key, String def) {
        String v = store.get(key);
        return v == null ? def : v;
    }

    /**
     * Reads text lines from a telnet client: skips IAC option sequences and NUL, ends a line at CR, LF or CRLF
     */
    private static final class LineReader {
        private final InputStream in;
        private boolean lastCr;

        LineReader(InputStream in) {
            this.in = in;
        }

        String readLine() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (;;) {
                int b = in.read();
                if (b < 0) {
                    return sb.length() > 0 ? sb.toString() : null;
                }
                if (b == 255) { // IAC
                    int c = in.read();
                    if (c >= 251 && c <= 254) {
                        in.read();
                    } else if (c == 250) { // SB ... IAC SE
                        int prev = 0;
                        int x;
                        while ((x = in.read()) >= 0 && !(prev == 255 && x == 240)) {
                            prev = x;
                        }
                    } else if (c == 255) {
                        sb.append((char) 255);
                    }
                    continue;
                }
                if (b == 0) {
                    continue;
                }
                if (b == '\n' && lastCr) {
                    lastCr = false;
                    continue;
                }
                lastCr = b == '\r';
                if (b == '\r' || b == '\n') {
                    return sb.toString();
                }
                sb.append((char) b);
            }
        }
    }
}
