package unnamed;

/** The game situation (teams, clock, period, scores, down, spot), the settings flags and a byte cursor for saving. */
final class Layout {

    static byte[] buffer;

    /** The learned weights of BoardScreen.saveState (210 bytes with the play book of Table). */
    static byte[] saveData = new byte[1024];

    static int offset;

    static int activePane;

    static TeamInfo leftPane;

    static TeamInfo rightPane;

    static TeamInfo homeTeam;

    static TeamInfo awayTeam;

    static Settings settings = new Settings();

    static int defaultTeam;

    static int otherTeam = 1;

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

    static int fieldOrigin = -14400;

    static int scrollMode;

    static int[] scores = new int[2];

    /** 1 quit mid-game, 4 sound, 8192 penalties, 131072 message ticker. */
    private static int flags = 4 | 8192 | 131072;

    static {
        resetTeams(true);
    }

    static byte readByte() {
        return buffer[offset++];
    }

    static void writeByte(int v) {
        buffer[offset++] = (byte) v;
    }

    static boolean hasFlag(int m) {
        return (flags & m) != 0;
    }

    static void set(int m, boolean on) {
        flags = on ? flags | m : flags & ~m;
    }

    /** refresh, resetRound and nextRound are the turn hooks of the board and PlayScreen. */
    static void refresh() {
    }

    static void resetRound() {
    }

    static void nextRound() {
    }

    static void clearTeams() {
        BattleData.teamSlots[0] = BattleData.teamSlots[1] = null;
    }

    /** A new game: scores, period, clock, timeouts, down; with pickTeams also the two teams and their attributes. */
    static void resetTeams(boolean pickTeams) {
        scores[0] = scores[1] = 0;
        stage = level = scrollMode = 0;
        clock = 900000;
        timeouts = 3;
        gameType = 1;
        if (pickTeams) {
            homeTeam = leftPane = Table.entries[defaultTeam];
            awayTeam = rightPane = Table.entries[otherTeam];
            for (int s = 0; s < 2; s++) {
                (TableData.attributes[s][44] = new TableData()).value = (s == 0 ? homeTeam : awayTeam).kickRange;
            }
        }
    }
}
