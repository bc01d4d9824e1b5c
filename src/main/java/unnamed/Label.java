package unnamed;

/** A player's name in the result texts: "No. " and his jersey number. */
final class Label {

    private final PackedString text;

    Label(int number) {
        text = new PackedString("No. " + number);
    }

    PackedString text() {
        return text;
    }
}
