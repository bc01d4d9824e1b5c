package unnamed;

import javax.microedition.lcdui.Image;

/** An image; CharMap makes them. */
final class Bitmap {

    Image image;

    private Graphics2 g;

    Bitmap(Image image) {
        this.image = image;
    }

    /** A Graphics2 over the (mutable) image, made once so its colour persists. */
    Graphics2 graphics() {
        if (g == null) {
            g = new Graphics2();
            g.graphics = image.getGraphics();
        }
        return g;
    }

    void getRgb(int[] out, int scan, int x, int y, int w, int h) {
        image.getRGB(out, 0, scan, x, y, w, h);
    }
}
