/*
 * Mutable integer 2D point; move adds an offset, or with reset sets the coordinates outright, so
 * (4, 5) moved by (1, 2) gives (5, 7), or (1, 2) with reset.
 */
package unnamed;

/**
 * 2D vector with integer coordinates.
 */
public final class Vec2 {
  int x;
  int y;

  public Vec2( final int x, final int y ) {
    super();
    this.x = x;
    this.y = y;
  }

  final void move( final int nx, final int ny, final boolean reset ) {
    if ( reset ) {
      this.y = 0;
      this.x = 0;
    }
    this.x += nx;
    this.y += ny;
  }

  final void moveBy( final Vec2 delta, final boolean reset ) {
    this.move(delta.x, delta.y, reset);
  }

  final int dot( final Vec2 other ) {
    return this.x * other.x + this.y * other.y;
  }

  public Vec2() {
    super();
    this.y = 0;
    this.x = 0;
  }
}
