package unnamed;

import java.util.Vector;

/** Registry of Actors, drawn together. */
final class Input {

    /** The rect that Actor matches its own against before it draws. */
    static Rect matchRect = new Rect();

    private static Vector actors = new Vector();

    private static final Rect clip = new Rect();

    static void register(Actor a) {
        actors.addElement(a);
    }

    /** Draws every actor, then restores the clip they leave on their sprite boxes. */
    static void draw(Graphics2 g) {
        clip.begin(g);
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).draw(g);
        }
        clip.paint(g);
    }

    static void poll() {
    }

    static void reset() {
        actors.removeAllElements();
    }
}
