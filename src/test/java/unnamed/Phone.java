package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: boots com.ea.game.MainMIDlet in MicroEmulator's headless host inside this JVM, the way
 * run.sh starts it (class-name launch, 240x400 device, JAD properties from a file, record store in memory),
 * and feeds keys and taps to the game's canvas. Surefire gives each test class its own JVM.
 * A "!! file:line" report the program prints (Debug.report) fails the running test at its next wait.
 */
final class Phone {

	static final int FRAME_MS = 60;

	/** The program's first report not yet failed a test, or null. */
	static volatile String report;

	/** Starts the MIDlet with these JAD lines ("Key: value") and waits for the main menu (Debug.mode 4). */
	static void boot(String... jad) throws Exception {
		boot(240, 400, jad);
		if (!await(() -> Debug.mode == 4))
			throw new AssertionError("the main menu did not come up");
	}

	/** Starts the MIDlet on a width x height device without waiting for a screen. */
	static void boot(int width, int height, String... jad) throws Exception {
		File dir = new File("target/phone-home");
		dir.mkdirs();
		File props = new File(dir, "test.jad");
		FileWriter w = new FileWriter(props);
		for (String line : jad)
			w.write(line + "\n");
		w.close();
		System.setProperty("user.home", dir.getAbsolutePath());
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			final StringBuilder line = new StringBuilder();

			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				if (report == null && line.toString().trim().matches("!! \\S+:-?\\d+"))
					report = line.toString().trim();
				line.setLength(0);
			}
		}, true));
		final String[] args = { "--usesystemclassloader", "--resizableDevice", String.valueOf(width), String.valueOf(height),
				"com.ea.game.MainMIDlet", "--propertiesjad", props.getPath() };
		Thread t = new Thread(() -> Headless.main(args), "headless");
		t.setDaemon(true);
		t.start();
		if (!await(() -> GameHost.canvas != null && BaseMidlet.host != null))
			throw new AssertionError("the MIDlet did not start");
	}

	/** Polls cond every frame for up to 10 s. */
	static boolean await(BooleanSupplier cond) {
		return await(cond, 10);
	}

	/** Polls cond every frame for up to the given seconds. */
	static boolean await(BooleanSupplier cond, int seconds) {
		for (long end = System.currentTimeMillis() + 1000L * seconds; System.currentTimeMillis() < end; frames(1))
			if (cond.getAsBoolean())
				return true;
		return cond.getAsBoolean();
	}

	/** Waits n frames; throws if the program printed a report. */
	static void frames(int n) {
		try {
			Thread.sleep((long) FRAME_MS * n);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		String r = report;
		if (r != null) {
			report = null;
			throw new AssertionError("the program reported " + r);
		}
	}

	/** A key press and release on the canvas, as the phone delivers them (MIDP key codes: '1' = 49, fire = -5). */
	static void key(int code) {
		GameHost.canvas.keyPressed(code);
		frames(3);
		GameHost.canvas.keyReleased(code);
		frames(3);
	}

	/** A tap at canvas pixel (x, y). */
	static void tap(int x, int y) {
		GameHost.canvas.pointerPressed(x, y);
		frames(3);
		GameHost.canvas.pointerReleased(x, y);
		frames(3);
	}

	/** True once the MIDlet has called notifyDestroyed (the emulator then shows its launcher). */
	static boolean destroyed() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof com.ea.game.MainMIDlet);
	}
}
