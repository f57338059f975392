/*
 * Stand-in for the Honeywell imager SDK class com.hsm.barcode.h (the obfuscated "Decoder" of the vendor's
 * N6603 library, not served by any registry): only the members HoneywellN6603BarcodeScanner uses.
 * The stand-in engine holds its next code in the device-root file /hsm/next_barcode, written as
 * "<symbology>:<data>" (e.g. "SYM_QR:hello"). A wait for a decode takes that code (the file is consumed)
 * and decodes it only when its symbology was enabled through c(k) and its length fits the configured range;
 * each look takes one frame time (40 ms).
 */
package com.hsm.barcode;

import com.ralvivan.stub.DeviceRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class h {

    /** Device path of the code the stand-in engine sees next. */
    static final String NEXT_BARCODE = "/hsm/next_barcode";
    /** time the imager takes for one frame */
    static final long FRAME_MS = 40;

    private static h instance;

    /** The decoder (one engine per device). */
    public static synchronized h a() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    private boolean connected;
    private f listener;
    private final Map<d.g, k> symbologies = new EnumMap<d.g, k>(d.g.class);

    private h() {
    }

    /** Connects the decoder library to the engine. */
    public synchronized void b() throws e {
        connected = true;
    }

    /** Sets the decoder listener. */
    public synchronized void a(f listener) throws e {
        checkConnected();
        this.listener = listener;
    }

    /** Engine setup step after connecting; nothing to do for the stand-in engine. */
    public synchronized void L() throws e {
        checkConnected();
    }

    /** Engine setup step after connecting; nothing to do for the stand-in engine. */
    public synchronized void e() throws e {
        checkConnected();
    }

    /** Disconnects the decoder library; the symbology settings are lost. */
    public synchronized void d() throws e {
        connected = false;
        listener = null;
        symbologies.clear();
    }

    /** Sets one symbology's configuration. */
    public synchronized void c(k config) throws e {
        checkConnected();
        if (config == null || config.symbology == null) {
            throw new e(c.RESULT_ERR_PARAMETER);
        }
        symbologies.put(config.symbology, config);
    }

    /** Waits up to timeoutMs for a decode and fills result; NODECODE when none came, CANCEL when the listener stops it. */
    public void a(int timeoutMs, b result) throws e {
        if (result == null) {
            throw new e(c.RESULT_ERR_WRONGRESULTSTRUCT);
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            f l;
            synchronized (this) {
                checkConnected();
                l = listener;
            }
            if (l != null && !l.a()) {
                throw new e(c.RESULT_ERR_CANCEL);
            }
            try {
                Thread.sleep(FRAME_MS); // the imager captures a frame before decoding it
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new e(c.RESULT_ERR_THREAD);
            }
            byte[] code = takeNextCode();
            if (code != null) {
                decode(code, result);
                return;
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new e(c.RESULT_ERR_NODECODE);
            }
        }
    }

    private synchronized void decode(byte[] code, b result) throws e {
        int colon = -1;
        for (int i = 0; i < code.length; i++) {
            if (code[i] == ':') {
                colon = i;
                break;
            }
        }
        if (colon < 0) {
            throw new e(c.RESULT_ERR_NODECODE);
        }
        d.g symbology;
        try {
            symbology = d.g.valueOf(new String(code, 0, colon, "US-ASCII").trim());
        } catch (IllegalArgumentException | IOException ex) {
            throw new e(c.RESULT_ERR_NODECODE);
        }
        byte[] data = Arrays.copyOfRange(code, colon + 1, code.length);
        k config = symbologies.get(symbology);
        if (config == null || !config.flags.contains(d.f.a.SYMBOLOGY_ENABLE)) {
            throw new e(c.RESULT_ERR_NODECODE);
        }
        if (config.mask.contains(d.f.a.SYM_MASK_MIN_LEN) && data.length < config.minLength) {
            throw new e(c.RESULT_ERR_NODECODE);
        }
        if (config.mask.contains(d.f.a.SYM_MASK_MAX_LEN) && data.length > config.maxLength) {
            throw new e(c.RESULT_ERR_NODECODE);
        }
        result.data = data;
        result.symbology = symbology;
    }

    private static byte[] takeNextCode() {
        File file = new File(DeviceRoot.path(NEXT_BARCODE));
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            bytes = Arrays.copyOf(bytes, n);
        } catch (IOException ex) {
            return null;
        }
        file.delete();
        return bytes;
    }

    private void checkConnected() throws e {
        if (!connected) {
            throw new e(c.RESULT_ERR_NOTCONNECTED);
        }
    }

    /** Decode result. */
    public static class b {
        private byte[] data;
        private d.g symbology;

        public b() {
        }

        /** The decoded bytes. */
        public byte[] d() {
            return data == null ? null : data.clone();
        }

        /** The decoded data as text. */
        public String c() {
            return data == null ? null : new String(data);
        }

        @Override
        public String toString() {
            return "DecodeResult " + symbology + " " + c();
        }
    }

    /** Result ids. */
    public enum c {
        RESULT_SUCCESS,
        RESULT_INITIALIZE,
        RESULT_ERR_BADREGION,
        RESULT_ERR_DRIVER,
        RESULT_ERR_ENGINEBUSY,
        RESULT_ERR_MEMORY,
        RESULT_ERR_NODECODE,
        RESULT_ERR_NOIMAGE,
        RESULT_ERR_NORESPONSE,
        RESULT_ERR_NOTCONNECTED,
        RESULT_ERR_PARAMETER,
        RESULT_ERR_UNSUPPORTED,
        RESULT_ERR_NOTRIGGER,
        RESULT_ERR_BADSMARTIMAGE,
        RESULT_ERR_SMARTIMAGETOOLARGE,
        RESULT_ERR_TOO_MUCH_INTERPOLATION,
        RESULT_ERR_WRONGRESULTSTRUCT,
        RESULT_ERR_THREAD,
        RESULT_ERR_CANCEL,
        RESULT_ERR_EXCEPTION,
        RESULT_ERR_UNSUPPORTED_IQ_BARCODE,
        RESULT_ERR_LOAD_EXMFILE,
        RESULT_ERR_EXMFILE_INVALID,
        RESULT_ERR_MISSING_EXMSECTION,
        RESULT_ERR_PROCESSING_EXMSECTION,
        RESULT_ERR_NODATA,
    }

    /** Decoder exception carrying its result id. */
    public static class e extends Exception {
        private final c resultId;

        public e(c resultId) {
            super(String.valueOf(resultId));
            this.resultId = resultId;
        }

        public c a() {
            return resultId;
        }
    }

    /** Decoder listener: a() keep going, b() multi-read. */
    public interface f {
        boolean a();

        boolean b();
    }

    /** Symbology configuration. */
    public static class k {
        final d.g symbology;
        final Set<d.f.a> mask;
        final Set<d.f.a> flags;
        final int minLength;
        final int maxLength;

        public k(d.g symbology, Set<d.f.a> mask, Set<d.f.a> flags, int minLength, int maxLength) {
            this.symbology = symbology;
            this.mask = mask == null ? new HashSet<d.f.a>() : new HashSet<d.f.a>(mask);
            this.flags = flags == null ? new HashSet<d.f.a>() : new HashSet<d.f.a>(flags);
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
    }

    /** Decoder definitions. */
    public static class d {
        /** Symbology flags. */
        public static class f {
            public enum a {
                SYM_MASK_MIN_LEN,
                SYM_MASK_MAX_LEN,
                SYM_MASK_FLAGS,
                SYMBOLOGY_ENABLE,
                SYMBOLOGY_CHECK_ENABLE,
                SYMBOLOGY_NUM_SYS_TRANSMIT,
            }
        }

        /** Symbology ids. */
        public enum g {
            SYM_AUSPOST, SYM_AZTEC, SYM_BPO, SYM_CANPOST, SYM_CHINAPOST, SYM_CODABAR, SYM_CODABLOCK, SYM_CODE11,
            SYM_CODE128, SYM_CODE32, SYM_CODE39, SYM_CODE93, SYM_COMPOSITE, SYM_COUPONCODE, SYM_DATAMATRIX,
            SYM_DUTCHPOST, SYM_EAN13, SYM_EAN8, SYM_GRIDMATRIX, SYM_GS1_128, SYM_HANXIN, SYM_IATA25, SYM_IDTAG,
            SYM_INT25, SYM_ISBT, SYM_JAPOST, SYM_KOREAPOST, SYM_MATRIX25, SYM_MAXICODE, SYM_MICROPDF, SYM_MSI,
            SYM_PDF417, SYM_PLANET, SYM_POSTNET, SYM_QR, SYM_RSS, SYM_STRT25, SYM_TELEPEN, SYM_TLCODE39,
            SYM_TRIOPTIC, SYM_UPCA, SYM_UPCE0, SYM_UPCE1, SYM_USPS4CB, SYM_US_POSTALS1,
        }
    }
}
