package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu on a 320-pixel-wide device; its own phone. */
public class WideTest {

	@Test
	public void rightSoftKeyLabelSitsAtTheRightEdge() throws Exception {
		Phone.boot(320, 400);
		assertTrue(Phone.await(() -> Debug.mode == 4));
		// "Quit" is drawn right-aligned 4 px from the edge, in the bottom band beside the 240 px a
		// fixed width would give
		assertTrue(Phone.await(() -> {
			try {
				return HudTest.count(HudTest.pixels(240, 400 - GameState.labelHeight, 80, GameState.labelHeight), -1) > 0;
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
