package unnamed;

/**
 * Thin audio service wrapper with safe guards.
 * <p>
 * Sfx provides simple sound effect management:
 * <ul>
 * <li>Registers with the underlying Sound service on construction</li>
 * <li>Checks audio enabled before playback</li>
 * <li>Does nothing while no Sound service is set</li>
 * </ul>
 *
 * <p>Usage:</p>
 * <pre>
 * Sfx sfx = new Sfx();
 * Sfx.playEffect(soundId);
 * Sfx.stopEffects();
 * </pre>
 *
 * @see Sound
 * @see Layout#hasFlag(int)
 */
public final class Sfx {
  private static Sound instance;

  /**
   * Constructs an Sfx service and registers it with the Sound service.
   */
  public Sfx() {
    super();
    // Playback stays silent until at least one Sfx has been constructed, because that sets the
    // static instance.
    instance = Sound.getInstance();
    instance.register(this);
  }

  /**
   * Plays sound effect by resource id.
   *
   * @param resourceId sound resource identifier
   */
  public static void playEffect( final int resourceId ) {
    // Playing also requires Layout.hasFlag(4), while stopping ignores that flag.
    if ( ( instance != null ) && Layout.hasFlag(4) ) {
      instance.play(resourceId);
    }
  }

  /**
   * Stops all sound effects.
   */
  public static void stopEffects() {
    if ( instance != null ) {
      instance.stop();
    }
  }
}
