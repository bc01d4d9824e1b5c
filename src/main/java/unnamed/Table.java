package unnamed;

/** The team table and the play book: formations, plays, board rows and route programs. */
final class Table {

    static TeamInfo[] entries = { new TeamInfo("Reds", 0, 2, 2, 0, -5), new TeamInfo("Blues", 1, 2, 2, 1, -5) };

    /** (x, y, flags) of slots 0..10: I, Gun, Punt, FG, Return, Hands, 4-3, Nickel, Dime, Goal Line, Punt Return, Kick. */
    private static final int[][] FORMS = {
        { 0, 2, 0, 0, 0, 0, -5, 0, 0, 5, 0, 0, -10, 0, 0, 10, 0, 0, 15, 0, 0, -22, 0, 0, 22, 0, 0, 0, 10, 0, 0, 6, 0 },
        { 0, 6, 0, 0, 0, 0, -5, 0, 0, 5, 0, 0, -10, 0, 0, 10, 0, 0, 15, 0, 262144, -22, 0, 32768, 22, 0, 65536, 6, 6, 0, -16, 1, 131072 },
        { 0, 14, 8192, 0, 0, 0, -5, 0, 0, 5, 0, 0, -10, 0, 0, 10, 0, 0, 15, 1, 0, -22, 0, 0, 22, 0, 0, -4, 5, 0, 4, 5, 0 },
        { 0, 7, 0, 0, 0, 0, -5, 0, 0, 5, 0, 0, -10, 0, 0, 10, 0, 0, -15, 0, 0, 15, 0, 0, -20, 1, 0, 20, 1, 0, -5, 6, 0 },
        { 0, 50, 8192, -4, 0, 0, 4, 0, 0, -12, 0, 0, 12, 0, 0, -20, 0, 0, 20, 0, 0, -10, 15, 0, 0, 15, 0, 10, 15, 0, 0, 40, 0 },
        { 0, 50, 8192, -3, 0, 0, 3, 0, 0, -9, 0, 0, 9, 0, 0, -15, 0, 0, 15, 0, 0, -21, 0, 0, 21, 0, 0, -6, 10, 0, 6, 10, 0 },
        { -10, 1, 0, -3, 1, 0, 3, 1, 0, 0, 6, 0, 10, 1, 0, -9, 5, 0, 9, 5, 0, -22, 8, 0, 22, 8, 0, -10, 16, 0, 10, 16, 0 },
        { -10, 1, 0, -3, 1, 0, 3, 1, 0, 0, 6, 0, 10, 1, 0, -15, 8, 0, 15, 8, 0, -22, 8, 0, 22, 8, 0, -10, 16, 0, 10, 16, 0 },
        { -10, 1, 0, -3, 1, 0, 3, 1, 0, 0, 9, 0, 10, 1, 0, -15, 8, 0, 15, 8, 0, -22, 8, 0, 22, 8, 0, -10, 16, 0, 10, 16, 0 },
        { -9, 1, 0, -3, 1, 0, 3, 1, 0, 0, 5, 0, 9, 1, 0, -15, 1, 0, 15, 1, 0, -22, 3, 0, 22, 3, 0, -8, 7, 0, 8, 7, 0 },
        { -10, 1, 0, -3, 1, 0, 3, 1, 0, 0, 6, 0, 10, 1, 0, -8, 5, 0, 8, 5, 0, -22, 2, 0, 22, 2, 0, 0, 12, 0, 0, 40, 0 },
        { 0, -5, 0, -23, -1, 0, -18, -1, 0, -13, -1, 0, -8, -1, 0, -3, -1, 0, 3, -1, 0, 8, -1, 0, 13, -1, 0, 18, -1, 0, 23, -1, 0 } };

    private static final String[] NAMES = { "QB Sneak", "Dive", "Sweep", "Slant", "Out", "Screen", "Post", "Streak",
        "Deep Cross", "Field Goal", "Extra Point", "Punt", "Pooch Punt", "Long FG", "QB Kneel", "Kick Return", "Hands Team",
        "Punt Return", "Goal Line", "4-3 Base", "Run Blitz", "Cover 2", "Cover 3", "Nickel", "Dime", "Blitz", "Safety Blitz",
        "Punt Block", "Prevent", "Goal Line Pass", "2-Pt Defense", "FG Block", "Kickoff Left", "Kickoff Middle",
        "Kickoff Right", "Onside Kick" };

    /** Per play: flags, distance, board row, layout, formation, runner slot (-1 none), then the routes of slots 0..10. */
    private static final int[][] PLAYS = {
        { 1, 1, 0, 0, 0, -1, 9, 1, 1, 1, 1, 1, 1, 2, 2, 0, 1 },
        { 1, 3, 0, 0, 0, 9, 0, 1, 1, 1, 1, 1, 1, 2, 2, 9, 1 },
        { 1, 4, 0, 0, 0, 9, 0, 1, 1, 1, 1, 1, 1, 2, 2, 10, 1 },
        { 16, 6, 1, 0, 1, -1, 0, 1, 1, 1, 1, 1, 6, 3, 4, 1, 11 },
        { 16, 8, 1, 0, 1, -1, 0, 1, 1, 1, 1, 1, 11, 5, 6, 1, 2 },
        { 16, 5, 1, 0, 1, -1, 0, 1, 1, 1, 1, 1, 2, 2, 2, 1, 11 },
        { 16, 18, 2, 0, 1, -1, 0, 1, 1, 1, 1, 1, 6, 7, 8, 1, 2 },
        { 16, 25, 2, 0, 1, -1, 0, 1, 1, 1, 1, 1, 5, 2, 2, 1, 2 },
        { 16, 15, 2, 0, 1, -1, 0, 1, 1, 1, 1, 1, 3, 7, 8, 1, 2 },
        { 4, 0, 3, 0, 3, -1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
        { 8, 0, 3, 0, 3, -1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
        { 2, 0, 3, 0, 2, -1, 0, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1 },
        { 2, 0, 3, 0, 2, -1, 0, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1 },
        { 4, 0, 3, 0, 3, -1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
        { 0, 0, 3, 0, 0, -1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
        { 0, 0, 3, 0, 4, -1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
        { 0, 0, 3, 0, 5, -1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
        { 0, 0, 3, 1, 10, -1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0 },
        { 1, 0, 0, 1, 9, -1, 1, 1, 1, 3, 1, 1, 1, 2, 4, 5, 7 },
        { 17, 0, 0, 1, 6, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 6, 6 },
        { 1, 0, 0, 1, 6, -1, 1, 1, 1, 1, 1, 1, 1, 2, 4, 5, 7 },
        { 16, 0, 1, 1, 6, -1, 1, 1, 1, 6, 1, 2, 4, 2, 4, 5, 7 },
        { 16, 0, 1, 1, 6, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 6, 3 },
        { 16, 0, 1, 1, 7, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 6, 6 },
        { 16, 0, 2, 1, 8, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 6, 6 },
        { 17, 0, 2, 1, 6, -1, 1, 1, 1, 1, 1, 1, 4, 5, 7, 6, 2 },
        { 16, 0, 2, 1, 6, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 1, 6 },
        { 0, 0, 3, 1, 9, -1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 6, 0 },
        { 16, 0, 3, 1, 8, -1, 1, 1, 1, 3, 1, 2, 4, 5, 7, 6, 6 },
        { 16, 0, 3, 1, 9, -1, 1, 1, 1, 3, 1, 2, 4, 2, 4, 5, 7 },
        { 17, 0, 3, 1, 9, -1, 1, 1, 1, 3, 1, 1, 1, 2, 4, 5, 7 },
        { 0, 0, 3, 1, 9, -1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 6, 0 },
        { 0, 65, 0, 2, 11, -1, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
        { 0, 65, 0, 2, 11, -1, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
        { 0, 65, 0, 2, 11, -1, 11, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
        { 0, 11, 0, 2, 11, -1, 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 } };

    /** Nothing is left to persist when a game is left: the weights are saved by Engine.saveState. */
    static void flush() {
    }

    /** Fills BattleData's play tables: 17 offence plays (ids 0..16) and 19 defences (ids 0..18). */
    static void build() {
        BattleData.offensePlays = plays(0, 17);
        BattleData.defensePlays = plays(17, 19);
        BattleData.offenseGroups = new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 9, 10, 11, 12, 13, 14 } };
        BattleData.defenseGroups = new int[][] { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { 0, 10, 11, 12, 13, 14 } };
        BattleData.specialOffenseGroups = new int[][] { { 15, 16 } };
        BattleData.specialDefenseGroups = new int[][] { { 15, 16, 17, 18 } };
        BattleData.defenseIds = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13 };
        BattleData.frontRoutes = new int[][] { { 4100 }, { 4101, 5, 4110, 1, 0, 4117, 0, 4100 },
            { 4101, 3, 4097, 20, 0, 4109 }, { 4101, 3, 4097, 2, 0, 4097, 6, 6, 4105 }, { 4101, 3, 4097, 2, 0, 4097, 6, -6, 4103 },
            { 4101, 3, 4097, 8, 0, 4097, 0, -5, 4103 }, { 4101, 3, 4097, 8, 0, 4097, 0, 5, 4105 },
            { 4101, 3, 4097, 10, 0, 4097, 10, 6, 4105 }, { 4101, 3, 4097, 10, 0, 4097, 10, -6, 4103 },
            { 4101, 3, 4097, 6, 0, 4097, 6, 0, 4109 }, { 4101, 3, 4097, 4, 6, 4097, 8, 2, 4105 }, { 4101, 3, 4097, 1, 5, 4105 } };
        BattleData.backRoutes = new int[][] { { 4100 }, { 4116, -5, 0, 4100 }, { 4114, 12, -8, 4100 }, { 4114, 12, 0, 4100 },
            { 4114, 12, 8, 4100 }, { 4115, 30, -8, 4100 }, { 4115, 30, 0, 4100 }, { 4115, 30, 8, 4100 },
            { 4110, 35, 0, 4117, 0, 4100 }, { 4110, 65, -18, 4117, 0, 4100 }, { 4110, 65, 0, 4117, 0, 4100 },
            { 4110, 65, 18, 4117, 0, 4100 }, { 4110, 11, 20, 4117, 0, 4100 } };
        int n = 0;
        for (int g = 0; g < 4; g++) {
            n += BattleData.offenseGroups[g].length;
        }
        BattleData.offenseCount = n;
        BattleData.defenseCount = BattleData.defenseIds.length;
        BattleData.homeWeights = new int[2 * n];
        BattleData.awayWeights = new int[2 * n];
        for (int i = 0; i < n; i++) {
            BattleData.homeWeights[2 * i] = BattleData.awayWeights[2 * i] = BattleData.offensePlays[i].id;
        }
    }

    private static PlayerInfo[] plays(int from, int count) {
        PlayerInfo[] out = new PlayerInfo[count];
        for (int i = 0; i < count; i++) {
            int[] row = PLAYS[from + i];
            int[] form = FORMS[row[4]];
            PlayerInfo p = out[i] = new PlayerInfo();
            p.id = i;
            p.name = new PackedString(NAMES[from + i]);
            p.flags = row[0];
            p.distance = row[1];
            p.category = row[2];
            p.layout = row[3];
            p.players = new Slot[11];
            for (int k = 0; k < 11; k++) {
                Slot s = p.players[k] = new Slot();
                s.x = form[3 * k];
                s.y = form[3 * k + 1];
                s.flags = form[3 * k + 2] | (k == row[5] ? 16384 : 0);
                s.route = row[6 + k];
            }
        }
        return out;
    }
}
