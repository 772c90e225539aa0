/*
 * Builds strings of the given length from 62 letters and digits, each one drawn uniformly with
 * SecureRandom; length 0 gives an empty string.
 */
package app.feedback;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
