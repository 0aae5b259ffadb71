/*
 * Gzip-compresses byte arrays and inflates them back, with the inflated size capped, and turns
 * every I/O failure into an unchecked exception.
 */
package com.calledex.visual_loot_edit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for the JSON that the packets carry.
 */
public class CompressionUtil {

    public static byte[] compressGzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of this block writes its trailer into out, so out
        // must be read only after the block; reading it inside would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The game's largest uncompressed packet; JSON that inflates past it is refused. */
    private static final int MAX_DECOMPRESSED = 8 * 1024 * 1024;

    public static byte[] decompressGzip(byte[] data) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // Asks for one byte past the cap, so output of exactly 8,388,608 bytes passes, while
            // anything longer is caught without inflating the rest.
            byte[] out = gzip.readNBytes(MAX_DECOMPRESSED + 1);
            if (out.length > MAX_DECOMPRESSED) {
                throw new IOException("Decompressed JSON is larger than " + MAX_DECOMPRESSED + " bytes");
            }
            return out;
        } catch (IOException e) {
            // Corrupt or non-gzip input ends up here too, and so does the size error thrown above;
            // both are rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
