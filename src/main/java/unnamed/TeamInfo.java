package unnamed;

/** A team: its name, its kits (palette rows of record 205, [0] home, [1] away) and its kicker's range. */
final class TeamInfo {

    PackedString name;

    int[] kitBase;

    int[] kitAccent;

    /** Yards added to 40 for the field goal range test. */
    int kickRange;

    TeamInfo(String name, int base, int accent, int awayBase, int awayAccent, int kickRange) {
        this.name = new PackedString(name);
        kitBase = new int[] { base, awayBase };
        kitAccent = new int[] { accent, awayAccent };
        this.kickRange = kickRange;
    }
}
