package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Graphics2 {

    Graphics graphics;

    void bind(Graphics a0) {
    }

    void setClip(int a0, int a1, int a2, int a3) {
    }

    void setColor(int a0) {
    }

    void fillRect(int a0, int a1, int a2, int a3) {
    }

    void clearRect(int a0, int a1, int a2, int a3) {
    }

    void drawRect(int a0, int a1, int a2, int a3) {
    }

    void drawLine(int a0, int a1, int a2, int a3) {
    }

    void fillDot(int a0, int a1, int a2, int a3) {
    }

    void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
    }

    void translate(int a0, int a1) {
    }

    void drawImage(Bitmap a0, int a1, int a2, int a3) {
    }

    void drawRegion(Bitmap a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
    }
}
