package unnamed;

/** An Actor's timer. */
final class Timeline {

    Timeline() {
    }
}
