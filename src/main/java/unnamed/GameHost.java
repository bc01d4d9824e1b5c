/*
 * Connects the platform canvas to GameMenu: the constructor stores the screen in the static
 * canvas, input and time calls go on to GameMenu, and paint chooses between a static message image
 * and the game view. Painting also drives pause and resume, which share one lock and a static flag
 * so enterMenu and showMenu run only when the state changes. createScreen reads canvas, so the
 * constructor must run before it.
 */
package unnamed;

import com.ea.game.MainMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GameHost {
	public static int currentScreen;
	public static GameScreen canvas;
	public static BuyMenu currentView;
	private static boolean paused = false;
	private boolean compactLayout = true;
	private static Bitmap messageImage = null;
	private static Object lock = new Object();

	public static void saveOnPause() {
		MainMIDlet.saveCurrent();		
	}

	public GameHost(GameScreen screen) {
		System.out.println("Constructor SDKGANME()    !!!!!!");
		screen.setFullScreenMode(true);
		canvas = screen;
	}

	public static void initGame() {
		GameMenu.resetItemList();
		GameMenu.showMenu();
		GameMenu.resetInput();
	}

	public static void createScreen() {
		// 100 * w / 100 equals w, so the view covers the whole canvas; a canvas 240 wide gives a
		// view 240 wide.
		currentView = new ResourceLookup(100 * canvas.getWidth() / 100, 100 * canvas.getHeight() / 100);
		Object[] fonts = new Object[5];

		for (int i = 0; i < 5; ++i) {
			fonts[i] = GameMenu.fonts[5].value;
		}

		currentView.setFonts(fonts);
		currentView.loadData(Resources.readBytes(87));
	}

	public static void advanceTime(long time) {
		GameMenu.updateTime(time);
	}

	public final void paint(Graphics2 g) {
		// This runs on every paint, but pause and resume act only when the paused flag changes, so
		// two paints with a 200-high clip in a row enter the menu once.
		if (g.graphics.getClipHeight() < 290) {
			this.compactLayout = true;
			this.pause();
		} else {
			this.compactLayout = false;
			this.resume();
		}

		if (this.compactLayout) {
			g.clearRect(0, 0, 450, 240);
			g.setColor(16579836);
			g.drawRect(0, 0, 450, 240);
			// The image is loaded once and kept; a failed load leaves it null, so the next paint
			// tries again.
			if (messageImage == null) {
				try {
					messageImage = CharMap.loadImage("/message.png");
				} catch (Exception e) {
					System.out.println(new StringBuffer().append("Error=").append(e.toString()).toString());
				}
			}

			try {
				g.drawImage(messageImage, 205, 20, Graphics.HCENTER | Graphics.TOP);
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Error=").append(e.toString()).toString());
			}
		} else {
			CharMap.paint(g);
			GameMenu.paintMenu(g);
		}

	}

	/**
	 * The lock and paused flag make enterMenu and showMenu alternate, each running once per
	 * transition.
	 */
	public final void pause() {
		synchronized (lock) {
			if (!paused) {
				paused = true;
				GameMenu.enterMenu();
			}

		}
	}

	public final void resume() {
		synchronized (lock) {
			if (paused) {
				paused = false;
				GameMenu.showMenu();
			}

		}
	}

	public static void releaseGame() {
		GameMenu.hideMenu();
		GameMenu.releaseFonts();
	}

	public static void pressKey(int key) {
		GameMenu.pressKey(key);
	}

	public static void releaseKey(int key) {
		GameMenu.releaseKey(key);
	}

	public static void handlePointer(int x, int y) {
		GameMenu.handleClick(x, y);
		// currentView stays null until createScreen has run.
		if (currentView != null && currentView.isReady()) {
			currentView.pointerPressed(x, y);
		}

	}

	public static void handlePointerRelease(int x, int y) {
		GameMenu.handleRelease(x, y);
	}

	final static void collectGarbage() {
		System.gc();
	}
}
