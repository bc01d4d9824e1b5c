/*
 * Keeps one shared Player. play stops the current one, then starts a new MIDI player over the
 * resource's bytes, and every failure is swallowed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one MIDI resource at a time through javax.microedition.media; never throws. */
final class Sound {

    private static Sound instance;

    private Player player;

    static Sound getInstance() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    void register(Sfx s) {
    }

    void play(int id) {
        stop();
        try {
            // A missing resource yields null bytes, so building the stream fails and nothing
            // plays.
            Player p = Manager.createPlayer(new ByteArrayInputStream(Resources.readBytes(id)), "audio/midi");
            player = p;
            p.start();
        } catch (Throwable e) {
        }
    }

    void stop() {
        Player p = player;
        // Clearing the field first drops the player even if stop or close throws.
        player = null;
        try {
            if (p != null) {
                p.stop();
                p.close();
            }
        } catch (Throwable e) {
        }
    }
}
