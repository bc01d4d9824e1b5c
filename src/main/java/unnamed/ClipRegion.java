package unnamed;

/** A touch region: a rect (kept by reference, so it moves with its owner) and the key flag it stands for. */
final class ClipRegion {

    Rect rect;

    int value;

    int extra;

    int id;

    ClipRegion(Rect r, int id) {
        this(r, 0, 0, id);
    }

    ClipRegion(Rect r, int value, int extra, int id) {
        rect = r;
        this.value = value;
        this.extra = extra;
        this.id = id;
    }
}
