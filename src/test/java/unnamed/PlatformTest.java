package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The platform layer in one booted phone: text, wrapping, text table, record store, sound, pause, saved weights. */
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

	@Test
	public void d_recordStoreRoundTrip() {
		ResourceManager.deleteRecord(77);
		assertTrue(ResourceManager.isRecordMissing(77));
		byte[] d = new byte[8];
		assertEquals(0, ResourceManager.copyRecordInto(77, d, 0));
		ResourceManager.saveRecord(77, new byte[] { 5, 6, 7, 8 }, 3);
		assertFalse(ResourceManager.isRecordMissing(77));
		assertEquals(3, ResourceManager.copyRecordInto(77, d, 0));
		ResourceManager.saveRecord(77, new byte[] { 9, 10 }, 2);
		assertEquals(2, ResourceManager.copyRecordInto(77, d, 0));
		assertArrayEquals(new byte[] { 9, 10, 7, 0 }, new byte[] { d[0], d[1], d[2], d[3] });
		assertTrue(ResourceManager.deleteRecord(77));
		assertFalse(ResourceManager.deleteRecord(77));
		assertTrue(ResourceManager.isRecordMissing(77));
	}

	@Test
	public void e_soundPlaysAndNeverThrows() {
		Layout.set(4, true);
		Sfx.playEffect(110);
		Sfx.playEffect(100);
		Sound.getInstance().play(102);
		Sound.getInstance().play(103);
		Sound.getInstance().play(12345);
		Sfx.stopEffects();
		Sound.getInstance().stop();
	}

	@Test
	public void f_pauseHaltsTheGameAndResumeSkipsThePause() throws Exception {
		MIDletAccess app = MIDletBridge.getMIDletAccess();
		Display d = Display.getDisplay(CharMap.midlet);
		app.pauseApp();
		assertTrue(BaseMidlet.host.paused);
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
		Phone.key('2');
		assertTrue(Phone.await(() -> Debug.mode == 29));
		Phone.key(-7);
		assertTrue(Phone.await(() -> Debug.mode == 4));
	}

	@Test
	public void g_leavingAGameSavesTheWeightsForTheNextBoot() {
		Phone.key('1');
		assertTrue(Phone.await(() -> Debug.mode == 5 && BattleData.homeWeights != null && BattleData.awayWeights != null));
		Phone.frames(10);
		BattleData.homeWeights[1] = 77;
		BattleData.awayWeights[1] = 66;
		ResourceManager.deleteRecord(18);
		Debug.setLevel(4);
		assertTrue(Phone.await(() -> Debug.mode == 4));
		assertFalse(ResourceManager.isRecordMissing(18));

		BattleData.homeWeights[1] = 1;
		BattleData.awayWeights[1] = 1;
		BoardScreen.needsRestore = true;
		BoardScreen.loadResources();
		BoardScreen.clearRefs();
		assertFalse(BoardScreen.needsRestore);
		assertEquals(77, BattleData.homeWeights[1]);
		assertEquals(66, BattleData.awayWeights[1]);
	}
}
