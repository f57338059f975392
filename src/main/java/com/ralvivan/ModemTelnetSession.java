/*
 * Runs one telnet login and command exchange with a modem through an Apache Commons Net
 * TelnetClient, reading the stream character by character. connect() reads up to the login prompt,
 * then detectVendor picks the vendor and its prompt from that banner. connect() then answers the
 * user and password prompts, and sendCommand() writes a line and reads up to that prompt. The
 * prompt is a static field, so it is shared by every session object and holds the value from
 * whichever session detected a vendor last.
 */
package com.ralvivan;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ModemTelnetSession {
    private static final String TAG = "CONNECTOR";

    private static final String PROMPT_BROADCOM = ">";
    private static final String PROMPT_CONEXANT = "$";
    /**
     * Used both as the connect timeout and as the default read timeout, so a silent modem makes
     * readUntil fail after 5000 ms and return null.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int DEFAULT_PORT = 23;

    private static String prompt = null;

    private TelnetClient socket;
    private String ip;
    private String port;
    private String user;
    private String password;
    private InputStream input;
    private PrintStream output;
    private String vendor = null;

    /**
     * The port comes from the xdsl.modem.port property. It is stored as text and parsed in
     * connect().
     */
    public ModemTelnetSession(String ip, String user, String password) {
        socket = new TelnetClient();
        this.ip = ip;
        this.port = String.valueOf(DslConstants.modemPort());
        this.user = user;
        this.password = password;
    }

    /**
     * A non-numeric port makes Integer.parseInt throw inside connect(), which then returns false.
     */
    public ModemTelnetSession(String ip, String port, String user, String password) {
        socket = new TelnetClient();
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public boolean connect() {
        boolean result = true;
        socket.setDefaultTimeout(TIMEOUT_MS);
        socket.setConnectTimeout(TIMEOUT_MS);

        try {
            socket.connect(ip, Integer.parseInt(port));
            input = socket.getInputStream();
            output = new PrintStream(socket.getOutputStream());

            // A null result here makes detectVendor throw on list.size(), and the catch below
            // returns false.
            List<String> list = readUntil("ogin:");
            detectVendor(list);
            writeLine(user);
            if (readUntil("assword:") == null) return false;
            writeLine(password);
            // If no banner line matched, prompt keeps its earlier value, which is null on first
            // use. readUntil(null) then fails and returns null, so connect() reports false.
            result = readUntil(prompt) != null;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private String detectVendor(List<String> list) {
        // Scans from the last banner line backwards, so the line nearest the login prompt wins.
        // The third pattern is a prefix of the second model string in the first test, so testing
        // that branch first keeps such banners on the VD label.
        for (int i = list.size(); i > 0; --i) {
            if (list.get(i - 1).contains("BCM963268") || list.get(i - 1).contains("BCM963381")) {
                vendor = DslConstants.VENDOR_BROADCOM_VD;
                prompt = PROMPT_BROADCOM;
                break;
            } else if (list.get(i - 1).contains(DslConstants.VENDOR_CONEXANT)) {
                vendor = DslConstants.VENDOR_CONEXANT;
                prompt = PROMPT_CONEXANT;
                break;
            } else if (list.get(i - 1).contains("BCM96338")) {
                vendor = DslConstants.VENDOR_BROADCOM;
                prompt = PROMPT_BROADCOM;
                break;
            }
        }
        return vendor;
    }

    public String getVendor() {
        return vendor;
    }

    private List<String> readUntil(String pattern) {
        List<String> info = null;
        try {
            // The full ends-with test runs only when the character just read equals the pattern's
            // last character. For "assword:", that means at each ':'.
            char lastChar = pattern.charAt(pattern.length() - 1);
            StringBuffer sb = new StringBuffer();
            char ch = (char) input.read();
            while (true) {
                // read() returns -1 at end of stream, which the char cast turns into 0xFFFF. It
                // becomes an EOFException that the catch below turns into a null result.
                if (ch == (char) -1) throw new java.io.EOFException(pattern);
                sb.append(ch);
                if (ch == lastChar) {
                    if (sb.toString().endsWith(pattern)) {
                        String strTemp = sb.toString();
                        info = new ArrayList<String>();
                        if (strTemp.length() > 0) {
                            // The character class also holds '|', so a line containing '|' is
                            // split there as well as at CR and LF.
                            String[] resultStrings = strTemp.split("[\r|\n]+");
                            for (int i = 0; i < resultStrings.length; i++) {
                                DslLogger.debug(TAG, resultStrings[i]);
                                info.add(resultStrings[i]);
                            }
                        }
                        return info;
                    }
                }
                ch = (char) input.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PrintStream records I/O errors instead of throwing them, so a failed write shows up only
     * when the following readUntil fails.
     */
    private void writeLine(String value) {
        try {
            output.println(value);
            output.flush();
            DslLogger.debug(TAG, "Write:" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every line read up to and including the prompt, or null on failure. It relies on the
     * shared prompt that connect() set.
     */
    public List<String> sendCommand(String command) {
        List<String> info;
        try {
            writeLine(command);
            info = readUntil(prompt);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public boolean isOpen() {
        return socket.isAvailable();
    }

    public void disconnect() {
        try {
            socket.disconnect();
            DslLogger.debug(TAG, "Disconnect---finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
