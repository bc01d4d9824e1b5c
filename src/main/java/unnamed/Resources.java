/*
 * Loads a resource into a byte array once, then serves read and skip from memory through the pos
 * cursor. Each is clamped to the bytes left, so both return 0 at the end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Byte source over one numbered resource "/res/<id>", read fully into memory. */
final class Resources {

    private byte[] data;

    private int pos;

    Resources(int id) throws IOException {
        InputStream in = Resources.class.getResourceAsStream("/res/" + id);
        if (in == null) {
            throw new IOException("/res/" + id);
        }
        try {
            byte[] buf = new byte[4096];
            int n = 0;
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                // Doubling when full, for example from 4096 to 8192, keeps the next read's length
                // above 0; a zero length would return 0 and end the loop early.
                if (n == buf.length) {
                    byte[] bigger = new byte[n * 2];
                    System.arraycopy(buf, 0, bigger, 0, n);
                    buf = bigger;
                }
            }
            data = new byte[n];
            System.arraycopy(buf, 0, data, 0, n);
        } finally {
            in.close();
        }
    }

    int size() {
        return data.length;
    }

    int read(byte[] b, int off, int len) {
        len = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, b, off, len);
        pos += len;
        return len;
    }

    long skip(long n) {
        n = Math.min(n, data.length - pos);
        pos += (int) n;
        return n;
    }

    void close() {
        // After close, size is 0 and every read or skip returns 0.
        data = new byte[0];
        pos = 0;
    }

    /** The whole resource, or null when it is missing. */
    static byte[] readBytes(int id) {
        try {
            return new Resources(id).data;
        } catch (Exception e) {
            return null;
        }
    }
}
