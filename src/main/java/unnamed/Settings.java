package unnamed;

/** User settings: the board header theme (an index into Debug.panelImageIds). */
final class Settings {

    int theme;
}
