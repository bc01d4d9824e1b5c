package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class Layout {

    static byte[] buffer;

    static byte[] saveData;

    static int offset;

    static int activePane;

    static TeamInfo leftPane;

    static TeamInfo rightPane;

    static TeamInfo homeTeam;

    static TeamInfo awayTeam;

    static Settings settings;

    static int defaultTeam;

    static int otherTeam;

    static int side;

    static int kickoffSide;

    static int gameType;

    static int level;

    static int stage;

    static int overtime;

    static int clock;

    static int timeouts;

    static int lineToGain;

    static int centerX;

    static int scrollPos;

    static int fieldOrigin;

    static int scrollMode;

    static int[] scores;

    static byte readByte() { return 0;
    }

    static void writeByte(int a0) {
    }

    static boolean hasFlag(int a0) { return false;
    }

    static void set(int a0, boolean a1) {
    }

    static void refresh() {
    }

    static void resetRound() {
    }

    static void nextRound() {
    }

    static void clearTeams() {
    }

    static void resetTeams(boolean a0) {
    }
}
