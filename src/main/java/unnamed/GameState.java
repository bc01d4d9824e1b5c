package unnamed;

/**
 * Global game state.
 */
final class GameState {
  static Font current;
  static int[] buffer;
  static int count;
  static Rect[] pool;
  static Rect[] spare;

  /** @return true if a font is currently loaded */
  static final boolean isLoaded() {
    return GameState.current != null;
  }

  /** reset scratch buffer */
  static final void resetBuffer() {
    // Only the first two slots are reset, so buffer must already hold at least two ints.
    GameState.buffer[0] = -1;
    GameState.buffer[1] = -1;
  }

  /**
   * Constructs a new game state.
   */
  public GameState() {
    super();
  }
}
