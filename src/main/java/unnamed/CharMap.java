package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static platform helper: the text table (resource 82, "ID=TEXT" lines), text wrapping and drawing
 * with the current bitmap font, image creation, the record store and the running MIDlet.
 */
final class CharMap {

    static final int HCENTER = 1;

    static final int VCENTER = 2;

    static final int LEFT = 4;

    static final int RIGHT = 8;

    static final int TOP = 16;

    static final int BOTTOM = 32;

    static MIDlet midlet;

    /** Where text is drawn (set each frame by paint). */
    static Graphics2 target;

    static Font font;

    private static Hashtable texts = new Hashtable();

    static short fromCode(short code) {
        return code;
    }

    static short toCode(short ch) {
        return ch <= 0xff ? ch : (short) '?';
    }

    /** Parses the text table: LF ends a line, CR is ignored, lines without a numeric "ID=" are skipped. */
    static void setup(byte[] data) {
        texts = new Hashtable();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i <= data.length; i++) {
            int c = i < data.length ? data[i] & 255 : '\n';
            if (c == '\r') {
                continue;
            }
            if (c != '\n') {
                line.append((char) c);
                continue;
            }
            String s = line.toString();
            line.setLength(0);
            int eq = s.indexOf('=');
            try {
                if (eq > 0 && s.charAt(0) != '-' && s.charAt(0) != '+') {
                    texts.put(String.valueOf(Integer.parseInt(s.substring(0, eq))), s.substring(eq + 1));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    static void setup(int bank) {
    }

    /** Text id into dest (cleared first), or into a new string when dest is null; unknown ids are empty. */
    static PackedString load(int id, PackedString dest) {
        String s = (String) texts.get(String.valueOf(id));
        if (s == null) {
            s = "";
        }
        if (dest == null) {
            return new PackedString(s);
        }
        dest.setLength(0);
        return dest.append(s);
    }

    static short readShort(byte[] b, int off) {
        return (short) (b[off] << 8 | b[off + 1] & 255);
    }

    static void setFont(Object f) {
        font = (Font) f;
    }

    static int getFontHeight() {
        return font.getHeight();
    }

    static int getLineGap() {
        return font.lineGap();
    }

    static int stringWidth(PackedString s) {
        return font.measure(s);
    }

    static void drawText(PackedString s, int x, int y, int anchor) {
        font.drawString(s, 0, s.size(), x, y, anchor);
    }

    /**
     * Line starts of s wrapped to width: a[0] = n, a[1..n] = starts, a[n+1] = end of line n + 1.
     * Lines break at sep and at the last space that fits; a longer word stays whole.
     */
    static short[] wrapText(PackedString s, short[] out, int width, short sep) {
        int len = s.size();
        short[] a = out != null ? out : new short[len + 3];
        int n = 0;
        int start = 0;
        while (true) {
            a[++n] = (short) start;
            int i = start;
            int w = 0;
            int space = -1;
            for (; i < len; i++) {
                char c = s.charAt(i);
                if (c == sep) {
                    break;
                }
                if (c == ' ') {
                    space = i;
                }
                w += font.advance(c);
                if (w > width && space >= 0) {
                    i = space;
                    break;
                }
            }
            a[n + 1] = (short) (i + 1);
            if (i >= len || n + 2 >= a.length) {
                break;
            }
            start = i + 1;
        }
        a[0] = (short) n;
        if (out == null) {
            out = new short[n + 2];
            System.arraycopy(a, 0, out, 0, n + 2);
        }
        return out;
    }

    /** Draws wrapped lines first..first+count-1; the vertical anchor applies to the whole block. */
    static void drawWrappedText(PackedString s, short[] a, int first, int count, int x, int y, int anchor) {
        int lh = font.getHeight();
        count = Math.min(count, a[0] - first + 1);
        if ((anchor & BOTTOM) != 0) {
            y -= count * lh;
        } else if ((anchor & VCENTER) != 0) {
            y -= count * lh / 2;
        }
        for (int k = 0; k < count; k++) {
            int i = first + k;
            font.drawString(s, a[i], a[i + 1] - 1 - a[i], x, y + k * lh, anchor & (HCENTER | LEFT | RIGHT));
        }
    }

    static Bitmap decode(byte[] d, int off, int len) {
        return new Bitmap(Image.createImage(d, off, len));
    }

    static Bitmap create(int w, int h) {
        return new Bitmap(Image.createImage(w, h));
    }

    static Bitmap fromRgb(int[] argb, int w, int h, int alpha) {
        return new Bitmap(Image.createRGBImage(argb, w, h, true));
    }

    static Bitmap loadImage(String path) throws java.io.IOException {
        return new Bitmap(Image.createImage(path));
    }

    static Graphics2 loadScreen() {
        return new Graphics2();
    }

    /** Makes g the text target. */
    static void paint(Graphics2 g) {
        target = g;
    }

    static void store(int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rec" + id, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    static byte[] fetch(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rec" + id, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    static void remove(int id) throws Exception {
        RecordStore.deleteRecordStore("rec" + id);
    }

    static boolean exists(int id) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("rec" + id)) {
                return true;
            }
        }
        return false;
    }
}
