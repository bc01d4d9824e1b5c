/*
 * Tests the More Games shop screen on the emulated phone. boot() starts it with shop properties
 * and swaps in a proxy MicroEmulator that answers getAppProperty from the jad map when it has the
 * key, records platformRequest URIs in request, and passes every call on to the real emulator. The
 * tests share one booted MIDlet and these statics, so they run in name order; the z_ test exits
 * the MIDlet and so must come last. Private BuyMenu fields are read by reflection, reload()
 * rebuilds the shop after jad changes, and tests that change jad clear it again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The More Games shop: booted with MG_Impl wap, two products plus LOG; the test that leaves for a URI runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	/**
	 * Buy URI of 27688, the first product listed at boot; z_leftSoftSendsRequestAndExits expects
	 * exactly this to be requested.
	 */
	static final String BUY = "http://example.invalid/buy/27688";
	/** JAD values that replace the booted ones (a null value = the key is missing). */
	static final HashMap<String, String> jad = new HashMap<>();
	/**
	 * Last URI passed to platformRequest; null until a request is made.
	 */
	static String request;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("MG_Impl: wap", "MG_PRODUCTS: 27688,27683,LOG", "MG_BUYURI_27688: " + BUY,
				"MG_CATURI_27688: http://example.invalid/info/27688", "MG_BUYURI_27683: http://example.invalid/buy/27683",
				"MG_CATURI_LOG: http://example.invalid/catalogue");
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(ShopTest.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (p, m, a) -> {
					// A key mapped to null returns null, so the property reads as missing instead
					// of falling through to the booted value.
					if (m.getName().equals("getAppProperty") && jad.containsKey(a[0]))
						return jad.get(a[0]);
					// The URI is recorded, and the call still reaches the real emulator below.
					if (m.getName().equals("platformRequest"))
						request = (String) a[0];
					return m.invoke(real, a);
				}));
	}

	static int num(String f) throws Exception {
		// Reads the named int field of the shop view now on screen.
		return (Integer) field(GameHost.currentView, f);
	}

	static Object field(BuyMenu v, String f) throws Exception {
		// getDeclaredField only finds fields declared on BuyMenu itself; setAccessible lets
		// private ones be read.
		Field x = BuyMenu.class.getDeclaredField(f);
		x.setAccessible(true);
		return x.get(v);
	}

	static void keys(int... codes) {
		for (int c : codes)
			Phone.key(c);
	}

	static void openShop() {
		// Key -6 opens the shop from the menu; mode 34 is the shop, so no key is sent if it is
		// already open.
		if (Debug.mode != 34)
			Phone.key(-6);
		assertTrue(Phone.await(() -> Debug.mode == 34));
	}

	static void toMenu() {
		// Key -7 leaves the shop; mode 4 is the main menu.
		if (Debug.mode == 34)
			Phone.key(-7);
		assertTrue(Phone.await(() -> Debug.mode == 4));
	}

	/** A new shop over the current JAD values, and the main menu entered again (through page 29) to offer it. */
	static void reload() {
		toMenu();
		// A new shop is built from the current properties; going to page 29 with '2' and back with
		// -7 enters the menu again so it offers the new shop.
		GameHost.createScreen();
		Phone.key('2');
		assertTrue(Phone.await(() -> Debug.mode == 29));
		Phone.key(-7);
		toMenu();
	}

	@Test
	public void a_moreGamesOpensTheShop() {
		// Slot 0 holds 227 while the shop is offered and -1 when it is not.
		assertEquals(227, GameState.slotIds[0]);
		openShop();
		assertTrue(GameHost.currentView.isReady());
	}

	@Test
	public void b_leftRightBrowseAndWrap() throws Exception {
		openShop();
		// From index 0, left (-3) wraps to 2, the last of three entries; -4 then goes 2, 0, 1, and
		// '6', '4', '4' go 1, 2, 1, 0.
		keys(-3);
		assertEquals(2, num("index"));
		assertEquals(-1, num("selected"));
		keys(-4, -4);
		assertEquals(1, num("index"));
		keys('6', '4', '4');
		assertEquals(0, num("index"));
	}

	@Test
	public void c_upDownSwitchRows() throws Exception {
		openShop();
		assertEquals(0, num("mode"));
		// Down (-2) moves to row 1, up (-1) back to row 0.
		keys(-2);
		assertEquals(1, num("mode"));
		keys(-1);
		assertEquals(0, num("mode"));
	}

	@Test
	public void d_confirmAsksAndNoReturns() throws Exception {
		openShop();
		// -5 asks for confirmation (state 1); -7 answers no and stays in the shop.
		keys(-5);
		assertEquals(1, num("state"));
		keys(-7);
		assertEquals(0, num("state"));
		assertEquals(34, Debug.mode);
	}

	@Test
	public void e_backReturnsToMenu() {
		openShop();
		keys(-7);
		assertTrue(Phone.await(() -> Debug.mode == 4));
		assertEquals(227, GameState.slotIds[0]);
	}

	@Test
	public void f_tapsDoWhatTheKeysDo() throws Exception {
		openShop();
		// c is a quarter of the width left after 64 (44 for 240): taps at w - c and c on centerY
		// act as right and left, a tap just under catY opens the confirmation on row 1, and taps
		// at the right edge near y 395 act as -7.
		int w = 240, c = (w - 64) >> 2, y = num("centerY");
		Phone.tap(w - c, y);
		assertEquals(1, num("index"));
		Phone.tap(c, y);
		assertEquals(0, num("index"));
		Phone.tap(w / 2, num("catY") + 3);
		assertEquals(1, num("mode"));
		assertEquals(1, num("state"));
		Phone.tap(w - 5, 395);
		assertEquals(0, num("state"));
		Phone.tap(w - 5, 395);
		assertTrue(Phone.await(() -> Debug.mode == 4));
	}

	@Test
	public void g_implMissingOrOffHasNoKey() {
		// MG_Impl missing (null) and "off" both drop the shop from slot 0; clearing the map brings
		// it back.
		for (String impl : new String[] { null, "off" }) {
			jad.put("MG_Impl", impl);
			reload();
			assertEquals(-1, GameState.slotIds[0]);
		}
		jad.clear();
		reload();
		assertEquals(227, GameState.slotIds[0]);
	}

	@Test
	public void h_staticShowsItsMessage() throws Exception {
		// In static mode the shop opens on row 1 and confirming shows state 2 without any platform
		// request.
		jad.put("MG_Impl", "static");
		reload();
		openShop();
		assertEquals(1, num("mode"));
		keys(-5);
		assertEquals(2, num("state"));
		assertNull(request);
		keys(-7, -7);
		jad.clear();
		reload();
	}

	@Test
	public void i_overrideTurnsShopOffAndOn() {
		toMenu();
		// Typing 8784 then a digit on the menu turns the shop off with 0 and on with 2, without
		// leaving the menu.
		keys('8', '7', '8', '4', '0');
		assertEquals(-1, GameState.slotIds[0]);
		keys('8', '7', '8', '4', '2');
		assertEquals(227, GameState.slotIds[0]);
		assertEquals(4, Debug.mode);
	}

	static BuyMenu view(String products) {
		jad.put("MG_PRODUCTS", products);
		// Builds a shop view at 240 x 400 straight from resource 87, reading MG_PRODUCTS from the
		// jad map.
		BuyMenu v = new ResourceLookup(240, 400);
		v.loadData(Resources.readBytes(87));
		return v;
	}

	static int seq(BuyMenu v, String digits) {
		int r = 0;
		// Each digit d becomes 0x80 shifted left by d, e.g. '2' gives 0x200; only the result of
		// the last digit is returned.
		for (char d : digits.toCharArray())
			r = v.decodeInput(0x80 << (d - '0'));
		return r;
	}

	@Test
	public void j_loadConfigSkipsUnknownNamesAndReadsLog() throws Exception {
		jad.put("MG_BUYURI_27683", " http://example.invalid/b ");
		BuyMenu v = view("99999,27683,LOG,24171");
		assertTrue(v.hasProducts());
		// Unknown 99999 and 24171 are skipped, the padded buy URI comes back trimmed, and LOG
		// keeps only its catalogue URI.
		assertArrayEquals(new int[] { 1, -1, 2 }, (int[]) field(v, "slotMap"));
		assertArrayEquals(new String[] { "http://example.invalid/b", null, null }, (String[]) field(v, "buyUris"));
		assertArrayEquals(new String[] { null, "http://example.invalid/catalogue", null }, (String[]) field(v, "catUris"));
		assertFalse(view("99999,x").hasProducts());
		assertFalse(view("").hasProducts());
		jad.clear();
	}

	@Test
	public void k_countAndRotationOverrides() throws Exception {
		BuyMenu v = view("27688,27683,LOG,24171");
		// 8787 answers 0, a following 2 answers 1 and leaves both products in order; 8792 swaps
		// them and 87870 leaves none.
		assertEquals(0, seq(v, "8787"));
		assertEquals(1, seq(v, "2"));
		assertTrue(v.hasProducts());
		assertArrayEquals(new int[] { 0, 1 }, (int[]) field(v, "slotMap"));
		assertEquals(1, seq(v, "8792"));
		v.hasProducts();
		assertArrayEquals(new int[] { 1, 0 }, (int[]) field(v, "slotMap"));
		seq(v, "87870");
		assertFalse(v.hasProducts());
		jad.clear();
	}

	@Test
	public void l_valueOverridesKeepTheirRanges() throws Exception {
		BuyMenu v = view("27688,LOG");
		// 87845 answers 1; after 87862 and 87832 both URI arrays are empty and implMode is 2;
		// 87843 sets implMode to 3 with products still offered.
		assertEquals(1, seq(v, "87845"));
		assertTrue(v.hasProducts());
		seq(v, "87862");
		seq(v, "87832");
		v.hasProducts();
		assertArrayEquals(new String[] { null, null }, (String[]) field(v, "catUris"));
		assertArrayEquals(new String[] { null, null }, (String[]) field(v, "buyUris"));
		assertEquals(2, field(v, "implMode"));
		seq(v, "87843");
		assertTrue(v.hasProducts());
		assertEquals(3, field(v, "implMode"));
		jad.clear();
	}

	@Test
	public void z_leftSoftSendsRequestAndExits() throws Exception {
		toMenu();
		// The shop is rebuilt so the boot-time URIs apply again after earlier jad changes;
		// confirming then pressing the left soft key sends the buy URI and destroys the MIDlet.
		GameHost.createScreen();
		openShop();
		keys(-5);
		assertEquals(1, num("state"));
		keys(-6);
		assertEquals(BUY, request);
		assertTrue(Phone.await(Phone::destroyed));
	}
}
