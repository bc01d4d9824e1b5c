package unnamed;

/**
 * Tile entry descriptor.
 */
final class TileEntry {
  short srcX;
  short srcY;
  int w;
  int h;
  int flags;

  /**
   * Constructs a new tile entry descriptor.
   */
  public TileEntry( final short srcX, final short srcY, final int w, final int h, final int flags ) {
    super();
    // Source coordinates are stored as shorts; size and flags are full ints.
    this.srcX = srcX;
    this.srcY = srcY;
    this.w = w;
    this.h = h;
    this.flags = flags;
  }
}
