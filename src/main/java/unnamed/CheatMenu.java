package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class CheatMenu {

    static boolean active;

    static boolean showing;

    static int highlight;

    static int blink;

    static int step;

    static int keyUp;

    static int keyDown;

    static int keyOk;

    static int keyBack;

    static Rect itemB;

    static Rect itemC;

    static Rect itemD;

    static Rect itemE;

    static Rect itemF;

    static Rect current;
}
