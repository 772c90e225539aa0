/*
 * Routes both directions through AesUtils with one static key, transportKey, which callers must
 * assign before the first encrypt or decrypt.
 */
package app.feedback;

/**
 * Wraps the per-request AES key for the member server, and opens the key the server sends back:
 * AES (as AesUtils) under the transport key shared with that server. The key is not part of the
 * sources: set transportKey before use; without it both calls throw.
 */
public class CipherUtils {

    public static String transportKey = null;

    /**
     * Checked on every call, so a key assigned later takes effect at once.
     */
    private static String key() {
        if (transportKey == null) {
            throw new IllegalStateException("no transport key");
        }
        return transportKey;
    }

    public static String encrypt(String data) throws Exception {
        return AesUtils.encrypt(data, key());
    }

    public static String decrypt(String data) throws Exception {
        return AesUtils.decrypt(data, key());
    }
}
