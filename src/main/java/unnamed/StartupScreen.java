package unnamed;

/** The screen of GameMenu state 3. */
final class StartupScreen {

    StartupScreen() {
    }
}
