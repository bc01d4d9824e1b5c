/*
 * Forwards drawing calls to the lcdui Graphics stored by bind; bind must run before any other
 * method, since each of them dereferences that field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Thin wrapper over an lcdui Graphics, rebound to the canvas each frame. */
final class Graphics2 {

    Graphics graphics;

    /** Binds gr and moves its origin back to (0,0). */
    void bind(Graphics gr) {
        graphics = gr;
        // translate is relative, so subtracting the current translation cancels any offset still
        // left on this Graphics.
        gr.translate(-gr.getTranslateX(), -gr.getTranslateY());
    }

    void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    /** Fills black, keeping the current colour. */
    void clearRect(int x, int y, int w, int h) {
        int c = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(c);
    }

    void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    void fillDot(int x, int y, int w, int h) {
        // A 0 to 360 degree arc inside the w by h box fills a whole ellipse, which is a circle
        // when w equals h.
        graphics.fillArc(x, y, w, h, 0, 360);
    }

    void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
        graphics.fillRoundRect(x, y, w, h, aw, ah);
    }

    void translate(int dx, int dy) {
        graphics.translate(dx, dy);
    }

    void drawImage(Bitmap b, int x, int y, int anchor) {
        // A null bitmap draws nothing here; otherwise the Bitmap's image field is drawn.
        if (b != null) {
            graphics.drawImage(b.image, x, y, anchor);
        }
    }

    void drawRegion(Bitmap b, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        graphics.drawRegion(b.image, sx, sy, w, h, transform, x, y, anchor);
    }
}
