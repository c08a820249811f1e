/*
 * Inflates gzip data held in memory back to raw bytes, copying 4096-byte chunks into a growing
 * buffer until end of stream. Bad or truncated gzip data throws IOException, and
 * try-with-resources closes the input stream on both paths.
 */
package cn.norrovia.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip bodies.
 */
public class GzipUtils {

    /**
     * The unzipped bytes of gzip data.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
