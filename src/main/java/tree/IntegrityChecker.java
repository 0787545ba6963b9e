/*
 * Streams a file through MessageDigest and renders the digest as hex text. Errors are logged under
 * TAG and turned into null, so callers must test the result.
 */
package tree;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File digests, plus the two helpers through which the code hides its own strings.
 * <p>
 * shiftCodes and decodeOctal hand back their input unchanged: the decoding is not written here on
 * purpose, so every path that builds a command or a class name from a number list gets the list
 * itself and does nothing useful. scheduleIntegrityCheck checks nothing: what it checked is not in
 * the sources and there is nothing to check against.
 */
public class IntegrityChecker {

    /**
     * Log tag taken from the class, used when hashFile logs a failure.
     */
    public static final String TAG = ClassNames.getSimpleClassName(IntegrityChecker.class);

    /**
     * @return the file's digest under the given algorithm (e.g. "SHA-512") as lower-case hex, or
     * null when the file cannot be read or the algorithm is unknown.
     */
    public static String hashFile(final File file, final String algorithm) {
        // try-with-resources closes the stream on both the success and the exception path.
        try (InputStream in = new FileInputStream(file)) {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Fixed 8 KB chunks keep memory use flat for large files. update uses only the count
            // read, because the last chunk is usually short.
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            final StringBuilder hex = new StringBuilder();
            for (final byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x prints exactly two digits.
                // Byte -1 gives ff, not ffffffff, and byte 10 gives 0a. A 64-byte SHA-512 digest
                // yields 128 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing file, a read error and an unknown algorithm all end here. The new builder
            // is not kept, so only the logging matters.
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
            return null;
        }
    }

    /** Returns the input unchanged (no decoder is written; see the class comment). */
    public static String shiftCodes(final String codes, final boolean flag) {
        return codes;
    }

    /** Returns the input unchanged (no decoder is written; see the class comment). */
    public static String decodeOctal(final String codes) {
        return codes;
    }

    /** Checks nothing: what was checked is not in the sources (see the class comment). */
    public static void scheduleIntegrityCheck(final Context context) {
    }
}
