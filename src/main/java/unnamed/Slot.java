package unnamed;

/** One player's place in a play: x/y in yards, diagram flags (8192 keep off the bottom edge, 16384 runner, 32768..262144 receiver gems) and a route index. */
final class Slot {

    int x;

    int y;

    int flags;

    int route;
}
