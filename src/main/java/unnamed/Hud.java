/*
 * Holds three Actors over one cropped sprite sheet. load creates them hidden, and draw picks the
 * current 12-pixel frame for the first actor unless muted. setFrame and draw are static and use
 * sprites[0], so load must have run first.
 */
package unnamed;

/**
 * Lightweight HUD overlay for indicators like sound toggle.
 */
public final class Hud {

  private Bitmap frameSheet;
  private static Actor[] sprites = new Actor[3];
  private static int currentFrame = 0;
  private static boolean muted = false;

  /**
   * Constructs a new HUD.
   */
  public Hud() {
    super();
    new Vec2(0, 0);
    currentFrame = 0;
    muted = false;
    int i = 0;
    while ( i < 3 ) {
      sprites[i] = null;
      i++;
    }
  }

  final boolean load( boolean muteEnabled ) {
    muted = muteEnabled;
    frameSheet = ResourceManager.cropImage(ResourceManager.loadImage(191 + 1), 0, 0, 7 * 12, 3 * 21);

    sprites[0] = new Actor(frameSheet, null);
    if ( sprites[0] == null ) {
      return false;
    }

    sprites[0].visible = false;
    sprites[1] = new Actor(frameSheet, null);
    if ( sprites[1] == null ) {
      return false;
    }
    sprites[1].visible = false;
    sprites[2] = new Actor(frameSheet, null);
    if ( sprites[2] == null ) {
      return false;
    }
    sprites[2].visible = false;
    draw();
    return true;
  }

  static void setFrame( int frameIdx ) {
    if ( currentFrame == frameIdx ) {
      return;
    }
    // frameIdx wraps modulo 6, so 7 gives frame 1; the equality test uses the unwrapped value, so
    // 7 after frame 1 still redraws.
    currentFrame = frameIdx % 6;
    draw();
  }

  // selects the current 12x12 frame of the first sprite
  static void draw() {

    if ( !muted ) {
      // Frame n starts at x = 12 * n in the sheet, so frame 3 starts at x 36.
      ResourceManager.tableA.set(12 * currentFrame, 0, 12, 12);
      sprites[0].setBounds(ResourceManager.tableA);
    }
  }
}
