package unnamed;

/** One team attribute; attributes[side][44] is the kicker's range (see Layout.resetTeams). */
final class TableData {

    static TableData[][] attributes = new TableData[2][45];

    int value;
}
