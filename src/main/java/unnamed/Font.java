/*
 * Draws text from one tinted glyph strip. The constructor turns the per-character advances into
 * running sums, so a glyph's left edge in the strip is offsets[c] and its width is offsets[c+1] -
 * offsets[c]. advance and width measure through those sums. drawString first shifts the origin by
 * the anchor, then blits one strip region per character to CharMap.target and steps x by that
 * character's advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font: strip image (tinted with the font colour) plus metrics (resource 85: height, line gap,
 * first char, count, then one advance per char). Drawing goes to CharMap's current target.
 */
final class Font {

    Object value = this;

    private Bitmap image;

    private byte[] metrics;

    private int[] offsets;

    Font(int imageId, int color, byte[] metrics) {
        image = ResourceManager.loadImageTinted(imageId, color);
        this.metrics = metrics;
        int n = metrics[3] & 255;
        offsets = new int[n + 1];
        for (int i = 0; i < n; i++) {
            // Example: advances 3 and 5 give offsets 0, 3, 8, so the second glyph spans strip x 3
            // to 8.
            offsets[i + 1] = offsets[i] + (metrics[4 + i] & 255);
        }
    }

    /** Selects this font in CharMap and returns the line height. */
    int getHeight() {
        CharMap.setFont(this);
        return lineGap() + (metrics[0] & 255);
    }

    int lineGap() {
        return metrics[1] & 255;
    }

    int advance(int ch) {
        ch -= metrics[2] & 255;
        // Characters below the first one, or past the count, measure 0.
        return ch >= 0 && ch < offsets.length - 1 ? offsets[ch + 1] - offsets[ch] : 0;
    }

    private int width(PackedString s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += advance(s.charAt(i));
        }
        return w;
    }

    int measure(PackedString s) {
        return width(s, 0, s.size());
    }

    void drawString(PackedString s, int start, int len, int x, int y, int anchor) {
        int lh = lineGap() + (metrics[0] & 255);
        if ((anchor & CharMap.HCENTER) != 0) {
            x -= width(s, start, start + len) / 2;
        } else if ((anchor & CharMap.RIGHT) != 0) {
            x -= width(s, start, start + len);
        }
        if ((anchor & CharMap.BOTTOM) != 0) {
            y -= lh;
        } else if ((anchor & CharMap.VCENTER) != 0) {
            y -= lh / 2;
        }
        Graphics2 g = CharMap.target;
        for (int i = start; i < start + len; i++) {
            int c = s.charAt(i) - (metrics[2] & 255);
            int w = advance(s.charAt(i));
            // Only a positive advance proves that c is in range, so unknown characters are skipped
            // without indexing offsets.
            if (w > 0 && image != null) {
                g.drawRegion(image, offsets[c], 0, w, metrics[0] & 255, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += w;
        }
    }
}
