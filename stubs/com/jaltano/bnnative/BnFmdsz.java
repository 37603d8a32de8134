// Stand-in for com.jaltano.bnnative.BnFmdsz, the maker's native text codec (not served by any
// registry), written from the app's WallpaperAppManager. The app and the local server
// (stubs/server, which passes a null Context) share this class: a plain reversible encoding
// keyed by the app id, not a way of hiding strings.
package com.jaltano.bnnative;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoded text is base64url(appId) + "." + base64url(utf8(text) XOR cycled utf8(appId)), both
 * parts without padding, so it can travel in a form field or a URL query as it is. The key leads
 * the text because textDecode is given no app id. The Context is not used.
 */
public class BnFmdsz {

    public String textEncode(Context context, String appId, String text) {
        byte[] key = appId.getBytes(StandardCharsets.UTF_8);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(key) + "."
                + encoder.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * @throws IllegalArgumentException when the text is not in the form textEncode makes
     */
    public String textDecode(Context context, String text) {
        int dot = text.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("no key in encoded text");
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        byte[] key = decoder.decode(text.substring(0, dot));
        return new String(xor(decoder.decode(text.substring(dot + 1)), key), StandardCharsets.UTF_8);
    }

    /**
     * An empty key leaves the bytes as they are.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        if (key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
