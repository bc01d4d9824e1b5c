package unnamed;

/**
 * Text cursor.
 */
final class TextCursor {
  int cursorLine;
  int cursorColumn;
  int lineCount;
  int lineHeight;
  int width;
  int height;
  int scrollX;
  int scrollY;
  int lineOffset;
  PackedString first;
  PackedString second;
  char kind;
  int index;

  /**
   * Constructs a new text cursor.
   */
  public TextCursor() {
    super();
    // index starts at -1 rather than 0.
    this.index = -1;
  }

  /** @return the current PackedString based on the cursor kind */
  final PackedString pick() {
    // Only a space kind selects first; any other kind, including the default char 0, selects
    // second.
    if (this.kind == ' ') {
      return this.first;
    } else {
      return this.second;
    }
  }
}
