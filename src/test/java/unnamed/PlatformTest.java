package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** The platform layer in one booted phone: text, wrapping, text table, sound, pause, saved weights. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	/** Stops the frame loop, which also uses CharMap's font and text target. */
	static void hold(boolean on) {
		if (on) {
			BaseMidlet.host.halted = true;
			BaseMidlet.host.suspend();
		} else
			BaseMidlet.host.refresh();
		Phone.frames(2);
	}

	static PackedString ps(String s) {
		return new PackedString(s);
	}

	/** The wrapped lines joined with '/', cut the way GameMenu cuts them. */
	static String lines(String s, short[] a) {
		StringBuffer b = new StringBuffer();
		for (int i = 1; i <= a[0]; i++)
			b.append(i > 1 ? "/" : "").append(s, a[i], a[i + 1] - 1);
		return b.toString();
	}

	static String wrap(String s, String fits) {
		return lines(s, CharMap.wrapText(ps(s), null, CharMap.stringWidth(ps(fits)), (short) '|'));
	}

	@Test
	public void a_textDrawsWithTheBitmapFont() {
		hold(true);
		Bitmap b = ResourceManager.createImage(40, 20);
		b.graphics().setColor(0);
		b.graphics().fillRect(0, 0, 40, 20);
		CharMap.paint(b.graphics());
		GameMenu.fonts[0].getHeight();
		int w = CharMap.stringWidth(ps("Hi"));
		CharMap.drawText(ps("Hi"), 0, 0, 20);
		hold(false);
		int[] px = new int[40 * 20];
		b.getRgb(px, 40, 0, 0, 40, 20);
		int ink = 0;
		for (int i = 0; i < px.length; i++) {
			if ((px[i] & 0xffffff) != 0) {
				ink++;
				assertEquals(0xfefefe, px[i] & 0xffffff);
				assertTrue(i % 40 < w && i / 40 < CharMap.getFontHeight() - CharMap.getLineGap());
			}
		}
		assertTrue(ink > 10);
	}

	@Test
	public void b_wrappingRules() {
		hold(true);
		GameMenu.fonts[0].getHeight();
		assertEquals("ab/cd", wrap("ab|cd", "abcdefgh"));
		assertEquals("ab cd/ef", wrap("ab cd ef", "ab cd"));
		assertEquals("ab/cd/ef", wrap("ab cd ef", "ab c"));
		assertEquals("a/abcdefgh/ij", wrap("a abcdefgh ij", "abc"));
		assertEquals("a//b", wrap("a||b", "abc"));
		short[] a = CharMap.wrapText(ps(""), null, 50, (short) '|');
		assertArrayEquals(new short[] { 1, 0, 1 }, a);
		short[] out = new short[4];
		assertSame(out, CharMap.wrapText(ps("a|b|c|d"), out, 50, (short) '|'));
		assertEquals("a/b", lines("a|b|c|d", out));
		hold(false);
	}

	@Test
	public void c_textTableRules() {
		CharMap.setup("1=One\r\n2=Two\nbad line\nx=Nope\n=none\n-5=neg\n3=A=B|c\n\n4=\n".getBytes());
		assertEquals("One", ResourceManager.loadBuffer(1).toString());
		assertEquals("A=B|c", ResourceManager.loadBuffer(3).toString());
		PackedString dest = new PackedString(16).append("old text");
		assertSame(dest, CharMap.load(2, dest));
		assertEquals("Two", dest.toString());
		assertEquals("", CharMap.load(4, dest).toString());
		assertEquals("", CharMap.load(5, dest).toString());
		assertEquals("", ResourceManager.loadBuffer(-5).toString());
		assertEquals("", ResourceManager.loadBuffer(99).toString());
		CharMap.setup(Resources.readBytes(82));
		assertEquals("Quit", ResourceManager.loadBuffer(1).toString());
	}

	static Player player() throws Exception {
		Field f = Sound.class.getDeclaredField("player");
		f.setAccessible(true);
		return (Player) f.get(Sound.getInstance());
	}

	/** Plays on to the next result's first frames (state 6; a play with playState 4 blows no whistle). */
	static void nextResult() {
		assertTrue(HudTest.playUntil(() -> BattleData.mode != 6));
		assertTrue(HudTest.playUntil(() -> BattleData.mode == 6 && BattleData.playTicks > 0 && BattleData.playState != 4));
	}

	@Test
	public void e_whistleSoundsOnlyWithSoundOn() throws Exception {
		HudTest.newGame();
		// sound on: the result's whistle (resource 110) gets a started player
		Layout.set(4, true);
		nextResult();
		Player p = player();
		assertNotNull(p);
		assertEquals(Player.STARTED, p.getState());
		// sound off: the next whistle makes none (the next play stopped the last one)
		Layout.set(4, false);
		nextResult();
		assertNull(player());
		Layout.set(4, true);
	}

	@Test
	public void f_pauseHaltsTheGameAndResumeSkipsThePause() throws Exception {
		MIDletAccess app = MIDletBridge.getMIDletAccess();
		Display d = Display.getDisplay(CharMap.midlet);
		ResourceManager.deleteRecord(18);
		app.pauseApp();
		assertTrue(BaseMidlet.host.paused);
		assertFalse("the weights are saved", ResourceManager.isRecordMissing(18));
		Phone.frames(2);
		long t = GameMenu.lastTime;
		Thread.sleep(1500);
		assertEquals(t, GameMenu.lastTime);
		app.startApp();
		assertFalse(BaseMidlet.host.paused);
		assertSame(GameHost.canvas, d.getCurrent());
		Phone.frames(5);
		assertTrue(GameMenu.lastTime > t && GameMenu.lastTime - t < 1000);

		d.setCurrent(new Form("other"));
		assertTrue(Phone.await(() -> BaseMidlet.host.paused));
		Phone.frames(2);
		t = GameMenu.lastTime;
		Thread.sleep(1500);
		assertEquals(t, GameMenu.lastTime);
		d.setCurrent(GameHost.canvas);
		Phone.frames(5);
		assertTrue(GameMenu.lastTime > t && GameMenu.lastTime - t < 1000);
	}

	/** Leaves a game by the in-game menu, quits, has MicroEmulator start the MIDlet again, and plays. */
	@Test
	public void g_leavingAGameSavesTheWeightsForTheNextBoot() throws Exception {
		assertTrue(HudTest.playUntil(() -> BattleData.mode == 4 && GameState.slotIds[1] == 135));
		BattleData.homeWeights[1] = 77;
		BattleData.awayWeights[1] = 66;
		Phone.key(-7);
		assertTrue(Phone.await(() -> BattleData.mode == 5 && BattleData.playTicks > 2));
		Phone.key('1');
		assertTrue(Phone.await(() -> Debug.mode == 4 && Debug.screenTicks > 2));
		Phone.key(-7);
		assertTrue(Phone.await(Phone::destroyed));

		// A phone starts a quit MIDlet in a fresh VM; here its classes stay loaded, and the quit left
		// loadOk off (Debug.release), which would skip every load of the second start.
		Field ok = Debug.class.getDeclaredField("loadOk");
		ok.setAccessible(true);
		ok.set(null, true);
		Object old = GameHost.canvas;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		assertTrue(Phone.await(() -> GameHost.canvas != old && Debug.mode == 4 && Debug.screenTicks > 2));
		HudTest.newGame();
		assertEquals(77, BattleData.homeWeights[1]);
		assertEquals(66, BattleData.awayWeights[1]);
	}
}
