package unnamed;

/** Integer rectangle; right and bottom are kept by every method. Also saves and restores a clip. */
final class Rect {

    int x;

    int y;

    int width;

    int height;

    int right;

    int bottom;

    Rect() {
    }

    /** From edges, not size. */
    Rect(int left, int top, int right, int bottom) {
        set(left, top, right - left, bottom - top);
    }

    void set(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        right = x + w;
        bottom = y + h;
    }

    void set(Rect r) {
        set(r.x, r.y, r.width, r.height);
    }

    void move(int x, int y, boolean absolute) {
        if (absolute) {
            set(x, y, width, height);
        } else {
            set(this.x + x, this.y + y, width, height);
        }
    }

    /** Makes this rect g's clip. */
    void paint(Graphics2 g) {
        g.setClip(x, y, width, height);
    }

    boolean contains(Vec2 p) {
        return x <= p.x && p.x < right && y <= p.y && p.y < bottom;
    }

    boolean matches(Rect o) {
        return x == o.x && y == o.y && width == o.width && height == o.height;
    }

    /** Saves g's current clip, for a later paint(g). */
    void begin(Graphics2 g) {
        javax.microedition.lcdui.Graphics c = g.graphics;
        set(c.getClipX(), c.getClipY(), c.getClipWidth(), c.getClipHeight());
    }
}
