package unnamed;

/** A play (one board cell): flags (1 run, 16 pass, 2 punt, 4 FG, 8 PAT; for defences the bits they counter), target yards, board row, diagram layout (0 front, 1 back, 2 kick) and its 11 players. */
final class PlayerInfo {

    int id;

    int flags;

    int distance;

    int category;

    int layout;

    PackedString name;

    Slot[] players;
}
