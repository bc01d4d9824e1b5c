package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** A screen under 290 pixels high (a 240 x 240 device) shows the rotate prompt instead of the game; its own phone. */
public class RotateTest {

	@Test
	public void shortScreenShowsRotatePrompt() throws Exception {
		Phone.boot(240, 240);
		Bitmap prompt = CharMap.loadImage("/message.png");
		int w = prompt.image.getWidth(), h = prompt.image.getHeight();
		int[] want = new int[w * h];
		prompt.getRgb(want, w, 0, 0, w, h);
		// drawn at (205, 20), centred: look until a frame shows it
		assertTrue(Phone.await(() -> {
			try {
				return Arrays.equals(want, HudTest.pixels(205 - w / 2, 20, w, h));
			} catch (Exception e) {
				return false;
			}
		}));
		assertEquals("the rest is cleared", 0, HudTest.pixels(100, 200, 1, 1)[0] & 0xFFFFFF);
	}
}
