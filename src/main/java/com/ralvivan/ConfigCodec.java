package com.ralvivan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the module configuration file (AuthModuleManager): Base64 of the UTF-8 JSON text.
 */
final class ConfigCodec {

    private ConfigCodec() {
    }

    static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String encoded) {
        return new String(Base64.decode(encoded.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
