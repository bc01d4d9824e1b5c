package unnamed;

/** Placeholder object; only its construction is used. */
final class Timeline {

    Timeline() {
    }
}
