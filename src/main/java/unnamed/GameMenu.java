/*
 * Runs a menu screen as a small state machine, tracks keys as bitmasks, lays out and draws wrapped
 * text lists, and records touch hit areas. updateTime runs once per frame: it measures frameDelta,
 * moves state 0 to 1, and in state 1 publishes the key masks that pressKey and releaseKey built up
 * into the active and prev fields before Debug.tick. paintMenu, drawList and drawItems add
 * ClipRegion areas to itemList, and handleClick and handleRelease test pointer coordinates against
 * them. Call openList, setupList or openListFixed before drawList, drawItems or scrollBy, because
 * they set currentFont, the rects, lineOffsets and the scroll limits. All state is static and
 * shared.
 */
package unnamed;

public final class GameMenu {

	/**
	 * Holds seven fonts, all built by loadResources from resource 86 with a different colour
	 * argument each, and nulled again by releaseFonts.
	 */
	static Font fonts[] = new Font[7];
	/**
	 * Set only on showMenu's resume path, so that the next paintMenu call returns without drawing
	 * and clears the flag.
	 */
	private static boolean skipNextEvent = false;
	/**
	 * Count of wrapped lines, copied from lineOffsets[0] after wrapping.
	 */
	private static int maxLines;
	// scroll position is kept in sixteenths of a line
	private static int scrollPos;
	/**
	 * Uses the same sixteenth-of-a-line units as scrollPos; scrollBy clamps scrollPos to below
	 * this value.
	 */
	private static int maxScroll;
	private static Rect frameRect = new Rect();
	private static Rect scrollBarRect = new Rect();
	/**
	 * Inner text area, inset 2 px from frameRect and narrowed further when a scroll bar is shown.
	 */
	private static Rect textRect = new Rect();
	static PackedString textBuffer = new PackedString('\u0c00');
	/**
	 * Entry 0 holds the line count written by CharMap.wrapText; drawItems reads entries item+1 and
	 * item+2 as the bounds of line item.
	 */
	private static short lineOffsets[] = new short[256];
	private static Font currentFont;
	private static boolean scrollable;
	private static boolean frameVisible;
	private static boolean resetRequested = false;
	/**
	 * When set, the next paintMenu fills messageRect with the background colour, draws messageText
	 * in place of the normal frame, and clears the flag.
	 */
	private static boolean messageShown = false;
	private static Rect messageRect = new Rect();
	static PackedString messageText = new PackedString(64);
	private static int backgroundColor;
	private static boolean debugEnabled;
	private static boolean menuEnabled;
	static ItemRegistry itemList;
	/**
	 * While true, paintMenu and drawList neither add hit regions nor empty itemList, so the
	 * regions already registered stay in use.
	 */
	static boolean redrawPending;
	/**
	 * paintMenu turns this request into redrawPending.
	 */
	static boolean redrawRequest;
	private static byte[] fontData;

	static {
		new Rect();
		backgroundColor = 2571383;
		debugEnabled = true;
		menuEnabled = true;
		fontData = null;
	}

	/**
	 * Clears redrawPending so that later paints register and clear hit regions again.
	 */
	public static void clearRedraw(boolean flag)
	{
		redrawPending = false;
	}

	static final void resetItemList()
	{
		itemList = new ItemRegistry();
		redrawPending = false;
	}

	/**
	 * Each step runs only while Debug.isEnabled() and catches and reports its own exception, so
	 * one failure does not stop later steps. Steps that need an earlier result, such as fontData
	 * or fonts[0], can fail in turn and be reported as well.
	 */
	static final void loadResources()
	{
		ResourceManager.initResources();
		if(Debug.isEnabled()) {
			try {
				// Font data is read first because every Font constructor below takes it.
				fontData = Resources.readBytes(85);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x19a);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[0] = new Font(86, 0xffffff, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x19d);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[1] = new Font(86, 0, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1a0);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[2] = new Font(86, 0xffff00, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1a3);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[3] = new Font(86, 0xffffff, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1a6);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[4] = new Font(86, 2571383, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1a9);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[5] = new Font(86, 0xff0000, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1ac);
			}
		}
		if(Debug.isEnabled()) {
			try {
				fonts[6] = new Font(86, 0xff00, fontData);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1af);
			}
		}
		if(Debug.isEnabled()) {
			try {
				// Two label slots; -1 marks a slot as empty, and paintMenu skips empty slots.
				GameState.slotIds = new int[2];
				GameState.labelRects = new Rect[2];
				GameState.touchRects = new Rect[2];
				for(int i = 0; i < 2; i++) {
					GameState.slotIds[i] = -1;
					GameState.labelRects[i] = new Rect();
					GameState.touchRects[i] = new Rect();
				}

				// Label height is the font height plus twice 1% of the canvas height; with font
				// height 14 and canvas height 320 it is 14 + (3 << 1) = 20.
				GameState.labelHeight = (GameState.labelFont = fonts[0]).getHeight() + (1 * GameHost.canvas.getHeight() / 100 << 1);
				// Left label: x 2, bottom-aligned to the canvas, 40% of the canvas width; on a
				// 240x320 canvas that is y 300 and width 96.
				GameState.labelRects[0].set(2, (100 * GameHost.canvas.getHeight()) / 100 - GameState.labelHeight, (40 * GameHost.canvas.getWidth()) / 100, GameState.labelHeight);
				// Right label: x = width - 40% - 2, so on a 240-wide canvas it starts at 142 and
				// ends 2 px from the right edge.
				GameState.labelRects[1].set(((100 * GameHost.canvas.getWidth()) / 100 - (40 * GameHost.canvas.getWidth()) / 100) - 2, (100 * GameHost.canvas.getHeight()) / 100 - GameState.labelHeight, (40 * GameHost.canvas.getWidth()) / 100, GameState.labelHeight);
				// The touch rects use the same columns and cover the bottom 20% of the canvas
				// height.
				GameState.touchRects[0].set(2, ((100 * GameHost.canvas.getHeight()) / 100 - (20 * GameHost.canvas.getHeight()) / 100), (40 * GameHost.canvas.getWidth()) / 100, (20 * GameHost.canvas.getHeight()) / 100);
				GameState.touchRects[1].set(((100 * GameHost.canvas.getWidth()) / 100 - (40 * GameHost.canvas.getWidth()) / 100) - 2, ((100 * GameHost.canvas.getHeight()) / 100 - (20 * GameHost.canvas.getHeight()) / 100), (40 * GameHost.canvas.getWidth()) / 100, (20 * GameHost.canvas.getHeight()) / 100);
				GameHost.collectGarbage();
			}
			catch(Exception _ex) {
				Debug.report("kaCanvas.java", 0x1e6);
			}
		}
	}

	/**
	 * After this call the fonts array holds no fonts until loadResources runs again.
	 */
	static final void releaseFonts()
	{
		Debug.release();
		fonts[0] = null;
		fonts[1] = null;
		fonts[2] = null;
		fonts[3] = null;
		fonts[4] = null;
		fonts[5] = null;
		fonts[6] = null;
		GameHost.collectGarbage();
	}

	/**
	 * The first call after setState sees prevTime 0 and gets a delta of 0; for example timestamps
	 * 1000 then 1033 give deltas 0 and then 33.
	 */
	public static final void updateTime(long time)
	{
		prevTime = GameMenu.lastTime;
		GameMenu.lastTime = time;
		if(prevTime == 0L) {
			prevTime = GameMenu.lastTime;
			frameDelta = 0L;
		}
		else
		{
			frameDelta = GameMenu.lastTime - prevTime;
		}
		switch(state) {
		case 2:
		default:
			break;

		// The first call raises stateTicks to 1. The second calls setState(1), which resets
		// stateTicks, and the increment then leaves it at 1.
		case 0:
			if(stateTicks > 0)
				setState(1);
			stateTicks++;
			break;

		case 1:
			// This frame's input is published to the active and prev fields only when Debug.screenTicks
			// exceeds 2. Otherwise activeKeys stays 0 and no held key carries over.
			if(Debug.screenTicks > 2) {
				activeKeys = pressedKeys;
				lastActiveKeys = lastKey;
				prevDirectionKey = lastDirectionKey;
				prevNewPress = newPress;
				pendingRelease = releasedKeys;
				prevReleased = lastReleasedKey;
				prevNewRelease = newRelease;
			}
			// The accumulators are cleared before Debug.tick, so key events during the tick start
			// a fresh mask.
			pressedKeys = 0;
			releasedKeys = 0;
			inputLatched = false;
			newRelease = false;
			newPress = false;
			Debug.tick(frameDelta);
			// & binds tighter than |, so the active keys minus the pending releases carry into the
			// next frame. For example, activeKeys 0x3 with pendingRelease 0x1 carries 0x2.
			pressedKeys = pressedKeys | activeKeys & ~pendingRelease;
			pendingRelease = 0;
			activeKeys = 0;
			selectionActive = false;
			break;

		// A new StartupScreen is built on every update while in this state.
		case 3:
			new StartupScreen();
			break;
		}
	}

	/**
	 * Draws only in state 1 with menuEnabled set. A skipped frame or a pending message ends the
	 * call before the labels and hit regions.
	 */
	public static final void paintMenu(Graphics2 graphics)
	{
		if(state != 1 || !menuEnabled)
			return;
		Graphics2 gfx = graphics;
		if(skipNextEvent) {
			skipNextEvent = false;
			return;
		}
		if(messageShown) {
			gfx.setColor(backgroundColor);
			gfx.fillRect(messageRect.x, messageRect.y, messageRect.width, messageRect.height);
			if(messageText.size() > 0)
				CharMap.drawText(messageText, messageRect.x + 1, messageRect.y + 1, CharMap.TOP | CharMap.LEFT);
			messageShown = false;
			return;
		}
		switch(state) {
		default:
			break;

		case 1:
			if(debugEnabled)
				Debug.drawOverlay(gfx);
			// Labels and touch regions are handled only once GameState is loaded and either
			// BattleData.mode is 0 or Debug.mode is not 5.
			if(GameState.isLoaded() && (BattleData.mode == 0 || Debug.mode != 5))
			{
				gfx.setClip(0, 0, 100 * GameHost.canvas.getWidth() / 100, 100 * GameHost.canvas.getHeight() / 100);
				if(GameState.slotIds[0] != -1) {
					// The label rects are rebuilt on every paint with a 4 px margin, which
					// replaces the 2 px position set by loadResources.
					GameState.labelRects[0].set(4, 100 * GameHost.canvas.getHeight() / 100 - GameState.labelHeight, (40 * GameHost.canvas.getWidth()) / 100, GameState.labelHeight);
					GameMenu.drawTextIdRect(gfx, GameState.labelFont, 0xffffff, GameState.slotIds[0], GameState.labelRects[0], CharMap.BOTTOM | CharMap.LEFT);
				}
				if(GameState.slotIds[1] != -1) {
					GameState.labelRects[1].set(((100 * GameHost.canvas.getWidth()) / 100 - (40 * GameHost.canvas.getWidth()) / 100) - 4, 100 * GameHost.canvas.getHeight() / 100 - GameState.labelHeight, (40 * GameHost.canvas.getWidth()) / 100, GameState.labelHeight);
					GameMenu.drawTextIdRect(gfx, GameState.labelFont, 0xffffff, GameState.slotIds[1], GameState.labelRects[1], CharMap.BOTTOM | CharMap.RIGHT);
				}
				if(!redrawPending) {
					// Ids 32 and 64 are the same key codes that pressKey maps to slot 0 and slot
					// 1.
					itemList.addOrUpdate(new ClipRegion(GameState.touchRects[0], 32));
					itemList.addOrUpdate(new ClipRegion(GameState.touchRects[1], 64));
				}
			}
			if(redrawRequest && !redrawPending)
				redrawPending = true;
			// Regions added above are kept only if redrawRequest turned redrawPending on just
			// before; otherwise itemList is emptied at the end of the paint.
			if(!redrawPending)
				itemList.items.removeAllElements();
			break;
		}
	}

	/**
	 * In state 2 updateTime and paintMenu do nothing until showMenu resumes.
	 */
	static final void enterMenu()
	{
		Sfx.stopEffects();
		setState(2);
		Debug.close();
	}

	/**
	 * Resuming from state 2 goes straight to state 1 and skips one paint. Any other state builds
	 * full-canvas rects, initialises HudPanel and Debug, and enters state 0, which updateTime
	 * moves to state 1 two calls later.
	 */
	static final void showMenu()
	{
		skipNextEvent = true;
		if(state == 2) {
			setState(1);
			Debug.resume();
		} else {
			skipNextEvent = false;
			(bodyRect = new Rect()).set(0, 0, 100 * GameHost.canvas.getWidth() / 100, 100 * GameHost.canvas.getHeight() / 100);
			(scrollRect = new Rect()).set(bodyRect);
			HudPanel.init();
			Debug.open();
			setState(0);
		}
	}

	static final void hideMenu()
	{
		Debug.suspend();
		refreshItems();
	}

	/**
	 * Zeroing the times makes the next updateTime report a delta of 0, and clearing input stops
	 * keys from carrying across the change.
	 */
	private static void setState(int newState)
	{
		state = newState;
		stateTicks = 0;
		prevTime = 0L;
		lastTime = 0L;
		frameDelta = 0L;
		resetInput();
	}

	static final void pressKey(int key)
	{
		if((Debug.mode == 4 || Debug.mode == 34) && GameHost.currentView.decodeInput(key) == 1 && Debug.mode == 4)
			Debug.skip();
		// When Debug.mode is at least 4, key 0x80000 is treated as 64, the right-slot key.
		if(key == 0x80000 && Debug.mode >= 4)
			key = 64;
		// Key 32 selects the item id in slot 0 and key 64 the one in slot 1; the id can be -1 if
		// the slot is empty.
		if(key == 32 || key == 64) {
			if(GameState.isLoaded()) {
				selectionActive = true;
				selectedItem = GameState.slotIds[key != 32 ? 1 : 0];
			}
		}
		// A key whose bit is already in pressedKeys is ignored, so only the first press of each
		// bit per frame counts.
		if(key != 0 && (pressedKeys & key) == 0) {
			newPress = true;
			inputLatched = true;
			pressedKeys = pressedKeys | key;
			GameMenu.lastKey = key;
			// Keys inside mask 0x1ef0f, the same mask scrollBy tests, are also kept in
			// lastDirectionKey.
			if((key & 0x1ef0f) != 0)
				lastDirectionKey = key;
		}
	}

	static final void releaseKey(int code)
	{
		int key = code;
		if(code == 0x80000 && Debug.mode >= 4)
			key = 64;
		if(key != 0) {
			if((releasedKeys & key) == 0) {
				newRelease = true;
				// With no press since the last update, the bit is cleared now and queued in
				// pendingRelease. Otherwise the release waits in releasedKeys. For example, a
				// press and release of 0x2 in one frame gives activeKeys 0x2 and pendingRelease
				// 0x2 at update, so the key is seen for one frame and 0x2 & ~0x2 carries nothing.
				if(!inputLatched)
				{
					pressedKeys &= ~key;
					pendingRelease = pendingRelease | key;
				} else
				{
					releasedKeys = releasedKeys | key;
				}
				lastReleasedKey = key;
			}
		}
	}

	static final void resetInput()
	{
		selectedItem = 0;
		lastDirectionKey = 0;
		lastReleasedKey = 0;
		lastKey = 0;
		releasedKeys = 0;
		pressedKeys = 0;
		inputLatched = false;
		newRelease = false;
		newPress = false;
		selectionActive = false;
		prevReleased = 0;
		prevDirectionKey = 0;
		lastActiveKeys = 0;
		pendingRelease = 0;
		activeKeys = 0;
		prevNewRelease = false;
		prevNewPress = false;
	}

	static final void refreshItems()
	{
		if(GameState.isLoaded())
			GameState.clearSlots();
	}

	/**
	 * Fills exactly the current clip area of the wrapped graphics object.
	 */
	static final void fillClip(Graphics2 graphics, int color)
	{
		graphics.setColor(color);
		graphics.fillRect(graphics.graphics.getClipX(), graphics.graphics.getClipY(), graphics.graphics.getClipWidth(), graphics.graphics.getClipHeight());
	}

	static final void drawText(Graphics2 graphics, Font font, int color, PackedString text, int x, int y, int flags)
	{
		drawTextWithFlags(graphics, font, color, text, text.size(), x, y, flags);
	}

	/**
	 * Bits 0x80 and 0x100 move x to 1/6 or 1/3 of the width, 0x8 anchors at the right edge, and 1
	 * centres; the first match in that order wins. Bit 2 centres vertically: a rect at y 100,
	 * height 40, with a font height of 14 gives 100 + 13 = 113. Text is drawn from index 0 for
	 * length characters.
	 */
	static final void drawTextAligned(Graphics2 graphics, Font font, int color, PackedString text, int start, int length, Rect rect, int flags)
	{
		graphics.setColor(color);
		int anchor = CharMap.TOP | CharMap.LEFT;
		int textX = rect.x;
		if((flags & 0x80) != 0) {
			textX = rect.x + (rect.width / 6);
		} else
		if((flags & 0x100) != 0) {
			textX = rect.x + (rect.width / 3);
		} else {
		if((flags & 0x8) != 0) {
			textX = rect.right;
			anchor = CharMap.TOP | CharMap.RIGHT;
		} else
		if((flags & 1) != 0) {
			textX = rect.x + (rect.width / 2);
			anchor = CharMap.TOP | CharMap.HCENTER;
		}
		}
		int textY = rect.y;
		if((flags & 2) != 0) {
		textY = rect.y + (rect.height - font.getHeight()) / 2;
		}
		font.drawString(text, 0, length, textX, textY, anchor);
	}

	/**
	 * A full VCENTER match is replaced by TOP with y moved up half a font height; for example y 50
	 * with font height 14 becomes 43.
	 */
	private static void drawTextWithFlags(Graphics2 graphics, Font font, int color, PackedString text, int length, int x, int y, int flags)
	{
		graphics.setColor(color);
		if((flags & CharMap.VCENTER) == CharMap.VCENTER) {
			flags = flags & ~CharMap.VCENTER | CharMap.TOP;
			y -= font.getHeight() / 2;
		}
		font.drawString(text, 0, length, x, y, flags);
	}

	static final void drawNumber(Graphics2 graphics, Font font, int color, int number, int x, int y)
	{
		// Overwrites the shared ResourceManager.textBuffer and draws number in decimal.
		ResourceManager.textBuffer.setLength(0);
		ResourceManager.textBuffer.appendInt(number);
		drawText(graphics, font, color, ResourceManager.textBuffer, x, y, CharMap.RIGHT | CharMap.VCENTER);
	}

	/**
	 * The id's text is loaded into a temporary buffer and drawn right away.
	 */
	static final void drawTextIdRect(Graphics2 graphics, Font font, int color, int id, Rect rect, int flags)
	{
		PackedString text = ResourceManager.loadTempBuffer(id);
		drawTextAligned(graphics, font, color, text, 0, text.size(), rect, flags);
	}

	static final void drawTextIdAt(Graphics2 graphics, Font font, int color, int id, int x, int y, int flags)
	{
		drawText(graphics, font, color, ResourceManager.loadTempBuffer(id), x, y, flags);
	}

	static final void drawTextRect(Graphics2 graphics, Font font, int color, PackedString text, Rect rect, int flags)
	{
		drawTextAligned(graphics, font, color, text, 0, text.size(), rect, flags);
	}

	static final void drawTextAnchored(Graphics2 graphics, Font font, int color, PackedString text, int x, int y, int flags)
	{
		drawTextWithFlags(graphics, font, color, text, text.size(), x, y, flags);
	}

	/**
	 * The outline uses width-1 and height-1 so it covers the same pixels as the fill.
	 */
	static final void drawRectBorder(Graphics2 graphics, Rect rect, int color, boolean filled)
	{
		graphics.setColor(color);
		if(filled)
			graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
		else
			graphics.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
	}

	/**
	 * Draws four lines of 7, 5, 3 and 1 pixels, giving a triangle whose tip is at (x, y).
	 * Directions 4 and 8 draw vertical lines stepped along x, the others horizontal lines stepped
	 * along y, and 2 and 8 reverse the step. Direction 1 widens below y and direction 2 widens
	 * above it.
	 */
	private static void drawArrow(Graphics2 graphics, int color, int x, int y, int size, int direction)
	{
		int step = 1;
		if(direction == 2 || direction == 8)
			step = -1;
		graphics.setColor(color);
		for(int k = 3; k >= 0; k--)
			if(direction == 4 || direction == 8)
				graphics.drawLine(x + step * k, y - k, x + step * k, y + k);
			else
				graphics.drawLine(x - k, y + step * k, x + k, y + step * k);

	}

	static final void drawList(Graphics2 graphics, int flags, boolean clip)
	{
		int lineHeight = currentFont.getHeight();
		// scrollPos 37 with a line height of 12 gives firstLine 2 and a pixel offset of (12*5)>>4
		// = 3, so drawing starts at textRect.y - 3.
		int firstLine = scrollPos >> 4;
		int startY = textRect.y - ((lineHeight * (scrollPos & 0xf)) >> 4);

		// Matched by tableA.paint at the end of this method.
		ResourceManager.tableA.begin(graphics);
		if(clip) {
			frameRect.paint(graphics);
			if(frameVisible)
				drawRectBorder(graphics, frameRect, 0, true);
			if(scrollable) {
				int arrowX = frameRect.right - 4;
				int topArrowY = frameRect.y + 1;
				// The bottom arrow sits 5 px below the bottom of the scroll bar.
				int bottomArrowY = (scrollBarRect.bottom + 7) - 2;
				drawArrow(graphics, 14079690, arrowX, topArrowY, 6, 1);
				drawArrow(graphics, 14079690, arrowX, bottomArrowY, 6, 2);
				if(!redrawPending) {
					// Ids 1 and 2 fall inside scrollBy's masks 0x201 (decrease scrollPos) and
					// 0x8002 (increase scrollPos).
					GameMenu.itemList.addOrUpdate(new ClipRegion(new Rect(arrowX - 40, topArrowY - 20, (arrowX + 6) + 20, (topArrowY + 6) + 20), 1));
					GameMenu.itemList.addOrUpdate(new ClipRegion(new Rect(arrowX - 40, bottomArrowY - 20, (arrowX + 6) + 20, (bottomArrowY + 6) + 20), 2));
				}
			}
		} else
		if(frameVisible)
			drawRectBorder(graphics, textRect, 0, true);
		textRect.paint(graphics);
		currentFont.getHeight();
		if(startY < frameRect.bottom - lineHeight && firstLine < maxLines) {
			// Integer division truncates toward zero, so the partial offset of less than one line
			// leaves startLine equal to firstLine.
			int startLine = firstLine + (frameRect.y - startY) / lineHeight;
			int min = Math.min(maxLines - firstLine, (frameRect.bottom - startY) / lineHeight);
			// Passes startLine + 1 because entry 0 of lineOffsets holds the count.
			CharMap.drawWrappedText(textBuffer, lineOffsets, startLine + 1, min, textRect.x + (textRect.width >> 1), startY, CharMap.TOP | CharMap.HCENTER);
		}
		if(scrollable) {
			scrollBarRect.paint(graphics);
			int thumbHeight;
			// Thumb height is bar height times visible height over total text height, worked in
			// 16.16 fixed point and at least 7. For example, bar 100, text 200, 40 lines of 10 px
			// gives 100*200/400 = 50.
			if((thumbHeight = (scrollBarRect.height * textRect.height << 16) / (currentFont.getHeight() * maxLines) >> 16) < 7)
				thumbHeight = 7;
			// The thumb travels over bar height + 1 - thumb in proportion to scrollPos/maxScroll;
			// with bar 100, thumb 50, scrollPos 100 and maxScroll 240 the offset is 51*100/240 =
			// 21.
			int thumbOffset = ((scrollBarRect.height + 1 - thumbHeight) * scrollPos << 12) / maxScroll >> 12;
			ResourceManager.tableB.set(scrollBarRect.x, scrollBarRect.y + thumbOffset, 7, thumbHeight);
			drawRectBorder(graphics, scrollBarRect, 6316128, true);
			drawRectBorder(graphics, ResourceManager.tableB, 14079690, true);
		}
		ResourceManager.tableA.paint(graphics);
	}

	static final void drawItems(Graphics2 graphics, int arg)
	{
		GameMenu.itemList.items.removeAllElements();
		redrawPending = false;
		int lineHeight = currentFont.getHeight();
		int count = lineOffsets[0];
		frameRect.paint(graphics);
		if(frameVisible)
			drawRectBorder(graphics, frameRect, 0, true);
		textRect.paint(graphics);
		int y = textRect.y;
		int ids[] = {
			256, 512, 1024, 2048, 4096
		};
		for(int item = 0; item < count; item++) {
			PackedString text = textBuffer.substring(lineOffsets[item + 1], lineOffsets[item + 2] - 1);
			text.toString();
			int textWidth = CharMap.stringWidth(text);
			int textX = textRect.x + (textRect.width - textWidth) / 2;
			CharMap.drawText(text, textX, y, CharMap.TOP);
			if(!redrawPending && item > 0 && item <= 5) {
				GameMenu.itemList.addOrUpdate(new ClipRegion(new Rect(textX, y - 10, textX + textWidth, (y + lineHeight) + 10), ids[item - 1]));
			}
			y += lineHeight + 20;
		}

	}

	/**
	 * Returns true whenever an active key is in a scroll mask, even if the list cannot scroll.
	 * 0x8002 is tested first, so it wins when both are held. scrollPos stays in 0..maxScroll-1;
	 * with maxScroll 160, pos 150 and delta 16 it clamps to 159.
	 */
	static final boolean scrollBy(int delta)
	{
		if((activeKeys & 0x1ef0f) != 0) {
			if((activeKeys & 0x8002) != 0) {
				if(scrollable && (scrollPos += delta) >= maxScroll)
					scrollPos = maxScroll - 1;
				return true;
			}
			if((activeKeys & 0x201) != 0) {
				if(scrollable && (scrollPos -= delta) < 0)
					scrollPos = 0;
				return true;
			}
		}
		return false;
	}

	static final void setupList(int id, Font font, Rect rect, int flags)
	{
		ResourceManager.loadInto(id, textBuffer);
		openList(font, rect, flags);
	}

	/**
	 * A first pass without a scroll bar sees whether the wrapped text fits. If not, a second pass
	 * adds the bar, which narrows the text, so wrapping, maxLines and maxScroll are worked out
	 * again.
	 */
	static final void openList(Font font, Rect rect, int flags)
	{
		openListInternal(font, rect, flags, false);
		if(maxLines * font.getHeight() > textRect.height)
			openListInternal(font, rect, flags, true);
	}

	private static final void openListInternal(Font font, Rect rect, int flags, boolean scrollMode)
	{
		currentFont = font;
		frameRect.set(rect);
		if(scrollMode) {
			// In scroll mode a 7 px bar sits on the right edge, and the text area leaves 60 px at
			// the bottom and 11 px of width for the bar and insets.
			scrollBarRect.set(rect.right - 7, rect.y + 7, 7, rect.height - 60 - 7);
			textRect.set(rect.x + 2, rect.y + 2, (rect.width - 7) - 4, rect.height - 60);
		} else
		{
			textRect.set(rect.x + 2, rect.y + 2, rect.width - 4, rect.height - 4);
		}
		scrollable = scrollMode;
		if(textBuffer.size() > 0) {
			font.getHeight();
			// Text is wrapped to the text area width, with '|' passed as the separator argument.
			CharMap.wrapText(textBuffer, lineOffsets, textRect.width, (short) '|');
			maxLines = lineOffsets[0];
		} else
		{
			maxLines = 0;
		}
		scrollPos = 0;
		// For 20 lines, a 100 px text area and a 10 px font: (20<<4) - (1600/10) = 320 - 160 =
		// 160.
		maxScroll = (maxLines << 4) - ((textRect.height << 4) / currentFont.getHeight());
		// Flag 1 shrinks a short list to fit its lines. Then 0x20 moves it down by the whole
		// height saved, and 0x2 by half of it (shift binds looser than minus). For example, a 100
		// px frame with 3 lines of 12 px becomes 40 high and moves 60 or 30 px.
		if((flags & 1) != 0 && maxLines * font.getHeight() < textRect.height) {
			int oldFrameHeight = frameRect.height;
			textRect.height = maxLines * font.getHeight();
			frameRect.height = textRect.height + 4;
			if((flags & 0x22) != 0) {
				int shift = 0;
				if((flags & 0x20) != 0)
					shift = oldFrameHeight - frameRect.height;
				else
				if((flags & 2) != 0)
					shift = oldFrameHeight - frameRect.height >> 1;
				if(shift != 0) {
					textRect.y += shift;
					frameRect.y += shift;
				}
			}
		}
		// Bit 0x40 hides the frame fill.
		frameVisible = (flags & 0x40) == 0;
	}

	/**
	 * Always loads text resource 225, never scrolls, and always shows the frame. Its height is the
	 * lines plus 20 px ('\024') between them, matching drawItems' spacing, centred in the old
	 * frame. For example, 4 lines of 12 px give 108 + 4 = 112, which in a 200 px frame moves down
	 * 44.
	 */
	public static final void openListFixed(int flags, Font font, Rect rect)
	{
		ResourceManager.loadInto(225, textBuffer);
		currentFont = font;
		frameRect.set(rect);
		textRect.set(rect.x + 2, rect.y + 2, rect.width - 4, rect.height - 4);
		scrollable = false;
		if(textBuffer.size() > 0) {
			font.getHeight();
			CharMap.wrapText(textBuffer, lineOffsets, textRect.width, (short) '|');
			maxLines = lineOffsets[0];
		} else
		{
			maxLines = 0;
		}
		scrollPos = 0;
		int oldFrameHeight = frameRect.height;
		textRect.height = maxLines * font.getHeight() + (maxLines - 1) * '\024';
		frameRect.height = textRect.height + 4;
		int shift;
		if((shift = oldFrameHeight - frameRect.height >> 1) != 0) {
			textRect.y += shift;
			frameRect.y += shift;
		}
		frameVisible = true;
	}

	/**
	 * Regions are tested in insertion order; the first one containing the point becomes the
	 * cursor's current region and is dispatched. Nothing happens without a registry or cursor.
	 */
	public static void handleClick(int x, int y)
	{
		if(GameMenu.itemList == null)
			return;
		ItemRegistry itemList = GameMenu.itemList;
		int py = y;
		int px = x;
		ItemRegistry registry = itemList;
		if(itemList.cursor == null)
			return;
		for(int i = 0; i < registry.items.size(); i++)
		{
			ClipRegion clipRegion1;
			if((clipRegion1 = (ClipRegion)registry.items.elementAt(i)) != null && clipRegion1.rect.contains(new Vec2(px, py)))
			{
				registry.cursor.current = clipRegion1;
				Debug.dispatch(clipRegion1);
				return;
			}
		}

	}

	/**
	 * Selects the first region hit, or selects null when no region contains the point.
	 */
	public static void handleRelease(int x, int y)
	{
		if(GameMenu.itemList == null)
			return;
		ItemRegistry itemList = GameMenu.itemList;
		int py = y;
		int px = x;
		ItemRegistry registry = itemList;
		if(itemList.cursor == null)
			return;
		for(int i = 0; i < registry.items.size(); i++)
		{
			ClipRegion clipRegion1;
			if((clipRegion1 = (ClipRegion)registry.items.elementAt(i)) != null && clipRegion1.rect.contains(new Vec2(px, py)))
			{
				registry.cursor.select(clipRegion1);
				return;
			}
		}

		registry.cursor.select(null);
	}

	/**
	 * Several codes share a result, and any unlisted code returns 0, the same as 512 or 1.
	 */
	static final int keyToSlot(int key)
	{
		if(key == 512 || key == 1)
			return 0;
		if(key == 1024)
			return 1;
		if(key == 256)
			return 7;
		if(key == 32768 || key == 2)
			return 4;
		if(key == 65536)
			return 3;
		if(key == 16384)
			return 5;
		if(key == 8192 || key == 8)
			return 2;
		if(key == 2048 || key == 4)
			return 6;
		else
			return 0;
	}

	/**
	 * Kind 4 fills slot 0 and any other kind fills slot 1.
	 */
	static final void setItemSlot(int id, int kind)
	{
		if(GameState.isLoaded()) {
			int index = kind != 4 ? 1 : 0;
			GameState.slotIds[index] = id;
		}
	}

	/**
	 * Only the first matching slot is cleared; if both hold id, slot 1 keeps it until a second
	 * call.
	 */
	static final void clearItemSlot(int id)
	{
		if(!GameState.isLoaded())
			return;
		if(GameState.slotIds[0] == id)
			GameState.slotIds[0] = -1;
		else
		if(GameState.slotIds[1] == id)
			GameState.slotIds[1] = -1;
	}

	/**
	 * Values 0 to 3 are handled by updateTime; setState also resets the tick count, the times and
	 * the input.
	 */
	private static int state;
	private static int stateTicks;
	static long prevTime;
	static long lastTime;
	private static long frameDelta;
	/**
	 * Bitmask of keys pressed or carried since the last update.
	 */
	private static int pressedKeys;
	private static int releasedKeys;
	private static int lastKey;
	private static int lastReleasedKey;
	private static int lastDirectionKey;
	private static boolean newPress;
	private static boolean newRelease;
	private static boolean inputLatched;
	static int selectedItem;
	static boolean selectionActive;
	/**
	 * Mask published by updateTime for one step and tested by scrollBy.
	 */
	static int activeKeys;
	private static int pendingRelease;
	static int lastActiveKeys;
	static int prevDirectionKey;
	static int prevReleased;
	static boolean prevNewPress;
	static boolean prevNewRelease;
	/**
	 * Set to the full canvas by showMenu when it starts from a state other than 2.
	 */
	static Rect bodyRect;
	static Rect scrollRect;
}
