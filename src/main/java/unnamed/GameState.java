package unnamed;

/**
 * Global game state.
 */
final class GameState {
  static Font labelFont;
  static int[] slotIds;
  static int labelHeight;
  static Rect[] labelRects;
  static Rect[] touchRects;

  /** @return true if a font is currently loaded */
  static final boolean isLoaded() {
    return GameState.labelFont != null;
  }

  /** empties both soft-key slots */
  static final void clearSlots() {
    // Only the first two slots are reset, so slotIds must already hold at least two ints.
    GameState.slotIds[0] = -1;
    GameState.slotIds[1] = -1;
  }

  /**
   * Constructs a new game state.
   */
  public GameState() {
    super();
  }
}
