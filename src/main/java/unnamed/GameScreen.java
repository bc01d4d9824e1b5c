/*
 * Gathers the platform's key and pointer callbacks into a 512-slot ring of events plus static key
 * bitmasks. Each processEvents call drains them into GameHost presses, releases and pointer hits.
 * start builds the GameHost controller and the scene once, and render returns without drawing
 * until then. render also treats a long gap between frames as an interruption, shifting the host
 * clock and suspending the host. The static instance set by the constructor is what resetInput
 * clears, so a GameScreen must exist first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game screen extending GameCanvas.
 * <p>
 * Handles keyboard and pointer input, rendering, and game loop integration.
 */
public final class GameScreen extends GameCanvas {

  /**
   * Raw key codes as passed to keyPressed: digits, star and pound use their character codes, while
   * directions, softkeys and clear use the negative values listed.
   */
  private final static int KEY_0 = 48;
  private final static int KEY_9 = 57;
  private final static int KEY_LEFT_SOFTKEY = -6;
  private final static int KEY_RIGHT_SOFTKEY = -7;
  private final static int KEY_GAME_UP = -1;
  private final static int KEY_GAME_DOWN = -2;
  private final static int KEY_GAME_LEFT = -3;
  private final static int KEY_GAME_RIGHT = -4;
  private final static int KEY_GAME_ACTION = -5;
  private final static int BUTTON_CLEAR = -8;
  private final static int KEY_STAR = 42;
  private final static int KEY_POUND = 35;
  private final static int KEY_UNMAPPED = -1024;

  /*
   * Bit constants, used to specify which *physical* keys are held
   */

  private final static int KEY_GAME_UP_B = 0x0001;
  /**
   * Digit flags are KEY_0_B shifted by the digit, so 0 to 9 take 0x0080 up to 0x10000 (for example
   * '7' gives 0x4000); star, pound and clear sit above that range.
   */
  private final static int KEY_GAME_DOWN_B = 0x0002;
  private final static int KEY_GAME_LEFT_B = 0x0004;
  private final static int KEY_GAME_RIGHT_B = 0x0008;
  private final static int KEY_GAME_ACTION_B = 0x0010;
  private final static int KEY_LEFT_SOFTKEY_B = 0x0020;
  private final static int KEY_RIGHT_SOFTKEY_B = 0x0040;
  private final static int KEY_0_B = 0x0080;
  private final static int KEY_STAR_B = 0x00020000;
  private final static int KEY_POUND_B = 0x00040000;
  private final static int BUTTON_CLEAR_B = 0x00080000;

  static {
    int keyMap[] =
        { KEY_LEFT_SOFTKEY, KEY_GAME_UP, KEY_RIGHT_SOFTKEY, KEY_GAME_LEFT,
            KEY_GAME_ACTION, KEY_GAME_RIGHT, KEY_STAR, KEY_GAME_DOWN, KEY_POUND };
  }

  private static GameScreen instance = null;
  private Graphics graphics;

  private Graphics2 scene;
  private long lastFrameTime;

  /**
   * Milliseconds since the host start time; because render moves startTime forward after long
   * gaps, most of such a gap is left out.
   */
  public static long now() {
    return System.currentTimeMillis() - BaseMidlet.host.startTime;
  }

  private final static int EVENT_QUEUE_SIZE = 512;
  private final static int EVENT_KEY_PRESSED = 1;
  private final static int EVENT_KEY_RELEASED = 2;
  private final static int EVENT_KEY_PRESSED_A = 3;
  private final static int EVENT_KEY_RELEASED_A = 4;
  private final static int EVENT_POINTER_PRESSED = 5;
  private final static int EVENT_POINTER_RELEASED = 6;
  private final static int EVENT_POINTER_DRAGGED = 7;
  private int[] eventTypes;
  private int[] eventArgs;
  private long[] eventTimes;
  private boolean initialized;
  /**
   * eventHead is the next slot enqueue writes and eventTail the next slot processEvents reads;
   * equal means empty, so at most 511 events are held.
   */
  private int eventHead = 0;
  private int eventTail = 0;
  GameHost controller;
  protected boolean busy;

  /**
   * pendingKeys is the accumulated held state, while heldKeys, releasedKeys and repeatedKeys
   * collect callbacks between processEvents calls. While cooldown is positive, key and pointer
   * callbacks other than letter presses and releases are ignored, and each processEvents call
   * lowers it by one.
   */
  private static int pendingKeys = 0;
  private static int heldKeys = 0;
  private static int repeatedKeys = 0;
  private static int releasedKeys = 0;
  private static int cooldown = 0;

  GameScreen() {
    super(false);
    this.lastFrameTime = System.currentTimeMillis();
    this.eventTypes = new int[EVENT_QUEUE_SIZE];
    this.eventArgs = new int[EVENT_QUEUE_SIZE];
    this.eventTimes = new long[EVENT_QUEUE_SIZE];
    this.initialized = false;
    this.busy = false;
    this.setFullScreenMode(true);
    this.graphics = this.getGraphics();

    GameScreen.instance = this;
  }

  final void processEvents() {
    if ( GameScreen.cooldown > 0 ) {
      GameScreen.cooldown--;
    }

    // Releases are cleared before new presses are added, so a key pressed and released within one
    // frame is still pending for this frame.
    GameScreen.pendingKeys &= ~GameScreen.releasedKeys;
    GameScreen.pendingKeys |= GameScreen.heldKeys;

    // Release bits survive only for keys also pressed this frame, so the next call clears those
    // keys from pendingKeys.
    GameScreen.releasedKeys &= GameScreen.heldKeys;

    GameScreen.heldKeys = 0;
    GameScreen.repeatedKeys = 0;

    while ( this.eventHead != this.eventTail ) {

      // Only key press, key release, pointer press and pointer release types reach GameHost below;
      // letter and drag events are dequeued without a call.
      final int type = this.eventTypes[this.eventTail];

      // letter keys keep their raw code, other keys are mapped to bit flags
      final int key =
          ( ( this.eventTypes[this.eventTail] != EVENT_KEY_PRESSED_A ) && ( this.eventTypes[this.eventTail] != EVENT_KEY_RELEASED_A ) )
              ? GameScreen.keyToFlag(this.eventArgs[this.eventTail])
              : this.eventArgs[this.eventTail];
      final int pos = this.eventArgs[this.eventTail];

      this.eventTail++;
      if ( this.eventTail == EVENT_QUEUE_SIZE ) {
        this.eventTail = 0;
      }

      if ( type == EVENT_KEY_PRESSED ) {
        GameHost.pressKey(key);
      }

      if ( type == EVENT_KEY_RELEASED ) {
        GameHost.releaseKey(key);
      }
      if ( type == EVENT_POINTER_PRESSED ) {
        // The packed argument splits back into x from the high 16 bits and y from the low 16.
        // Because y is masked, a negative y comes back as 65536 plus y, so -1 becomes 65535.
        GameHost.handlePointer(pos >> 16, pos & 0xffff);
      }
      if ( type == EVENT_POINTER_RELEASED ) {
        GameHost.handlePointerRelease(pos >> 16, pos & 0xffff);
      }
    }
  }

  /**
   * Returns the single-bit flag for a raw key code, or 0 when the code has none; for example '5'
   * (53) gives 0x0080 << 5 = 0x1000.
   */
  private static int keyToFlag( final int code ) {
    if ( code == KEY_UNMAPPED ) {
      return 128;
    }
    if ( code == KEY_UNMAPPED ) {
      return 256;
    }
    if ( code == KEY_UNMAPPED ) {
      return 512;
    }
    if ( code == KEY_UNMAPPED ) {
      return 1024;
    }
    if ( code == KEY_UNMAPPED ) {
      return 2048;
    }
    if ( code == KEY_UNMAPPED ) {
      return 4096;
    }
    if ( code == KEY_UNMAPPED ) {
      return 8192;
    }
    if ( code == KEY_UNMAPPED ) {
      return 16384;
    }
    if ( code == KEY_UNMAPPED ) {
      return 32768;
    }
    if ( code == KEY_UNMAPPED ) {
      return 65536;
    }
    if ( code == KEY_UNMAPPED ) {
      return 131072;
    }
    if ( code == KEY_UNMAPPED ) {
      return 262144;
    }
    if ( code == KEY_UNMAPPED ) {
      return 16;
    }
    if ( code == KEY_UNMAPPED ) {
      return 4;
    }
    if ( code == KEY_UNMAPPED ) {
      return 8;
    }
    if ( code == KEY_UNMAPPED ) {
      return 1;
    }
    if ( code == KEY_UNMAPPED ) {
      return 2;
    }
    if ( code == KEY_UNMAPPED ) {
      return 524288;
    }
    if ( code == KEY_GAME_UP ) {
      return KEY_GAME_UP_B;
    }
    if ( code == KEY_GAME_DOWN ) {
      return KEY_GAME_DOWN_B;
    }
    if ( code == KEY_GAME_LEFT ) {
      return KEY_GAME_LEFT_B;
    }
    if ( code == KEY_GAME_RIGHT ) {
      return KEY_GAME_RIGHT_B;
    }
    if ( code == KEY_GAME_ACTION ) {
      return KEY_GAME_ACTION_B;
    }
    if ( code == KEY_LEFT_SOFTKEY ) {
      return KEY_LEFT_SOFTKEY_B;
    }
    if ( code == BUTTON_CLEAR ) {
      return BUTTON_CLEAR_B;
    }
    if ( code == KEY_RIGHT_SOFTKEY ) {
      return KEY_RIGHT_SOFTKEY_B;
    }
    if ( ( code >= KEY_0 ) && ( code <= KEY_9 ) ) {
      return KEY_0_B << ( code - KEY_0 );
    }
    if ( code == KEY_STAR ) {
      return KEY_STAR_B;
    }
    if ( code == KEY_POUND ) {
      return KEY_POUND_B;
    }
    return 0;
  }

  /**
   * Zeros cooldown and every key mask, and drops queued events by moving head onto tail.
   */
  public static void resetInput() {
    GameScreen.cooldown = 0;

    GameScreen.pendingKeys = 0;
    GameScreen.heldKeys = 0;
    GameScreen.repeatedKeys = 0;
    GameScreen.releasedKeys = 0;

    GameScreen.instance.eventHead = GameScreen.instance.eventTail;
  }

  // queue event
  protected final void keyPressed( final int key ) {
    // Letters a to z are queued with their raw code even during cooldown and never touch the bit
    // masks.
    if ( ( key >= 'a' ) && ( key <= 'z' ) ) {
      this.enqueue(
          EVENT_KEY_PRESSED_A, key, System.currentTimeMillis() - BaseMidlet.host.startTime);
      return;
    }
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    this.enqueue(
        EVENT_KEY_PRESSED, key, System.currentTimeMillis() - BaseMidlet.host.startTime);
    GameScreen.heldKeys |= GameScreen.keyToFlag(key);
  }

  // queue event
  protected final void keyReleased( final int key ) {
    if ( ( key >= 'a' ) && ( key <= 'z' ) ) {
      this.enqueue(
          EVENT_KEY_RELEASED_A, key, System.currentTimeMillis() - BaseMidlet.host.startTime);
      return;
    }
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    GameScreen.releasedKeys |= GameScreen.keyToFlag(key);
    this.enqueue(
        EVENT_KEY_RELEASED, key, System.currentTimeMillis() - BaseMidlet.host.startTime);
  }

  protected final void keyRepeated( final int key ) {
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    // Repeats only set a bit in repeatedKeys and queue nothing; processEvents zeros that mask on
    // each call.
    GameScreen.repeatedKeys |= GameScreen.keyToFlag(key);
  }

  // queue event; when full, the oldest event is dropped
  private void enqueue( final int type, final int arg, final long time ) {
    this.eventTypes[this.eventHead] = type;
    this.eventArgs[this.eventHead] = arg;
    this.eventTimes[this.eventHead] = time;
    this.eventHead++;
    if ( this.eventHead == EVENT_QUEUE_SIZE ) {
      this.eventHead = 0;
    }
    // Head reaching tail after a write means the ring wrapped; tail moves one ahead so the oldest
    // event is overwritten instead of the queue reading as empty.
    if ( this.eventHead == this.eventTail ) {
      this.eventTail++;
      if ( this.eventTail == EVENT_QUEUE_SIZE ) {
        this.eventTail = 0;
      }
    }
  }

  // queue pointer
  protected final void pointerReleased( final int x, final int y ) {
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    this.busy = true;
    // x goes in the high 16 bits and y in the low 16, so (3, 5) packs as 0x00030005.
    this.enqueue(
        EVENT_POINTER_RELEASED,
        ( x << 16 ) | ( y & 0xffff ),
        System.currentTimeMillis() - BaseMidlet.host.startTime);
    this.busy = false;
  }

  // queue pointer
  protected final void pointerPressed( final int x, final int y ) {
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    this.busy = true;

    this.enqueue(
        EVENT_POINTER_PRESSED,
        ( x << 16 ) | ( y & 0xffff ),
        System.currentTimeMillis() - BaseMidlet.host.startTime);

    this.busy = false;
  }

  // queue pointer
  protected final void pointerDragged( final int x, final int y ) {
    if ( GameScreen.cooldown > 0 ) {
      return;
    }
    this.enqueue(
        EVENT_POINTER_DRAGGED,
        ( x << 16 ) | ( y & 0xffff ),
        System.currentTimeMillis() - BaseMidlet.host.startTime);
  }

  final void render() {
    // Nothing is drawn until start has set controller and scene, nor while the host is paused.
    if ( ( this.controller == null ) || ( this.scene == null ) ) {
      return;
    }
    if ( BaseMidlet.host.paused ) {
      return;
    }

    // A gap above maxGap is treated as an interruption: startTime moves forward by the gap minus
    // offsetStep, so now() advances only offsetStep across it. For example, a 5000 ms gap with
    // offsetStep 100 adds 4900, and the host is then suspended and refreshed.
    if ( ( System.currentTimeMillis() - this.lastFrameTime ) > BaseMidlet.maxGap ) {
      BaseMidlet.host.startTime += ( ( System.currentTimeMillis() - this.lastFrameTime ) -
          BaseMidlet.offsetStep );

      this.hideNotify();
      BaseMidlet.host.refresh();

    }
    this.lastFrameTime = System.currentTimeMillis();

    // The scene is rebound to the canvas Graphics each frame, and its clip is reset to the full
    // screen before the controller paints.
    this.scene.bind(this.graphics);
    this.scene.setClip(0, 0, this.getWidth(), this.getHeight());

    try {
      this.busy = true;
      this.controller.paint(this.scene);
    } catch ( final Exception e ) {
    }
    this.busy = false;
  }

  final void start() {
    // Runs once; the scene is loaded after GameHost.initGame, so render stays a no-op until this
    // finishes.
    if ( this.initialized ) {
      return;
    }
    this.busy = true;
    this.controller = new GameHost(this);
    GameHost.initGame();
    this.busy = false;
    this.scene = CharMap.loadScreen();
    this.initialized = true;
  }

  protected final void hideNotify() {
    // Called by the platform and by render after a long gap; stops sound before suspending the
    // host.
    Sound.getInstance().stop();
    BaseMidlet.host.suspend();
  }

  protected final void showNotify() {
    BaseMidlet.host.refresh();
  }

  public final int getHeight() {
    if ( this.busy ) {
      return super.getHeight();
    } else {
      return super.getHeight();
    }
  }

}
