/*
 * Derives a host fingerprint as the lowercase hex SHA-256 of the product name joined by '|' with
 * OS name, architecture, user name, home directory and processor count, and shortens it for
 * display.
 */
package x.y;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

final class u {
    private u() {
    }

    static String create(String product) {
        String source = String.join("|", product,
                System.getProperty("os.name"), System.getProperty("os.arch"),
                System.getProperty("user.name"), System.getProperty("user.home"),
                Integer.toString(Runtime.getRuntime().availableProcessors()));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String shortId(String fingerprint) {
        // Keeps at most 16 characters, upper-cased, with a dash after each group of four that is
        // followed by more text: 'abcdef0123456789…' becomes 'ABCD-EF01-2345-6789'.
        String head = fingerprint.substring(0, Math.min(16, fingerprint.length())).toUpperCase(Locale.ROOT);
        return head.replaceAll("(.{4})(?=.)", "$1-");
    }
}
