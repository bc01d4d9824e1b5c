package unnamed;

/** The touch region held under the finger; releasing it releases the key Debug.dispatch pressed. */
final class Selection {

    ClipRegion current;

    void select(ClipRegion r) {
        if (current != null) {
            GameMenu.releaseKey(current.id);
        }
        current = null;
    }
}
