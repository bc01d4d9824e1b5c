package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Basic actor with position, velocity and simple animation support.
 */
public final class Actor {

  static private final Rect CHECK_RECT = new Rect();

  static {
    new Vec2();
  }

  Vec2 position;
  Vec2 offset;
  Timeline timer;
  Bitmap image;
  Rect bounds;
  boolean visible;
  boolean active;
  private Rect scratch;
  int transform;
  boolean flipped;
  boolean dirty;

  public Actor( Bitmap sprites, Rect bounds ) {
    super();
    this.visible = true;
    this.active = true;
    this.dirty = false;
    this.flipped = false;
    // Without sprites a 10 by 10 image is created, so image is non-null after construction.
    this.image =
        ( sprites == null ) ? ResourceManager.createImage(10, 10) : sprites;
    this.scratch = new Rect();
    this.timer = new Timeline();
    this.position = new Vec2();
    this.bounds = new Rect();
    this.offset = new Vec2();
    // Null bounds default to the full image size.
    if ( bounds == null ) {
      this.bounds.set(
          0, 0, this.image.image.getWidth(), this.image.image.getHeight());
    } else {
      this.bounds.set(bounds);
    }
    this.transform = 0;
    // Every actor registers itself with Input on construction.
    Input.register(this);
  }

  final void setBounds( Rect bounds ) {
    this.bounds.set(bounds);
  }

  final void setImage( Bitmap sprites ) {
    this.image = sprites;
  }

  final void draw( Graphics2 graphics ) {
    if ( this.visible && ( this.image != null ) ) {
      this.scratch.set(
          this.offset.x, this.offset.y, this.bounds.width, this.bounds.height);
      // Nothing is drawn unless CHECK_RECT matches Input.matchRect.
      if ( CHECK_RECT.matches(Input.matchRect) ) {
        // Only transforms 0 and 2 draw; any other transform value draws nothing.
        switch ( this.transform ) {
          case 0: {
            // Transform 0 clips to a bounds-sized box at position minus offset, then shifts the image
            // so the bounds origin lands in that box.
            graphics.setClip(
                this.position.x - this.scratch.x,
                this.position.y - this.scratch.y,
                this.bounds.width,
                this.bounds.height);
            graphics.drawImage(
                this.image,
                ( this.position.x - this.offset.x ) - this.bounds.x,
                ( this.position.y - this.offset.y ) - this.bounds.y,
                Graphics.TOP | Graphics.LEFT);
            break;
          }
          case 2: {
            // Transform 2 (mirror) measures the x offset from the right edge of the bounds and passes
            // transform itself as the drawRegion transform.
            graphics.setClip(
                this.position.x - ( this.bounds.width - this.offset.x ),
                this.position.y - this.offset.y,
                this.bounds.width,
                this.bounds.height);
            graphics.drawRegion(
                this.image,
                this.bounds.x,
                this.bounds.y,
                this.bounds.width,
                this.bounds.height,
                this.transform,
                this.position.x - ( this.bounds.width - this.offset.x ),
                this.position.y - this.offset.y,
                Graphics.TOP | Graphics.LEFT);
            break;
          }
          default: {
            break;
          }
        }
      }
    }
  }
}
