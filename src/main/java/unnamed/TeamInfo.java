package unnamed;

/** A team: its name, its kits (palette rows of record 205, [0] home, [1] away) and its kicker's range. */
final class TeamInfo {

    PackedString name;

    int[] tileX;

    int[] tileY;

    /** Yards added to 40 for the field goal range test. */
    int kickRange;

    TeamInfo(String name, int base, int accent, int awayBase, int awayAccent, int kickRange) {
        this.name = new PackedString(name);
        tileX = new int[] { base, awayBase };
        tileY = new int[] { accent, awayAccent };
        this.kickRange = kickRange;
    }
}
