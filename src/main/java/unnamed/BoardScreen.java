/*
 * Runs the play-selection board, a stack of rows whose slots scroll sideways, together with the
 * weighted tables that suggest a play and guess the other side's call. loadResources must run
 * before the rest, because it loads the images, derives every size from the background image and
 * canvas, reads the roll tables, and either seeds or restores the learned weights. Each round,
 * reset puts phase back to 0. update then picks a suggestion in phase 0 and waits in phase 1 for
 * handleKey, which starts a horizontal (phase 2) or vertical (phase 3) slide that advance commits.
 * render draws whatever the shared static fields hold, using drawUnitFront or drawUnitBack for a
 * play's diagram. applyResult shifts the weights after a play, and saveState writes them back in
 * the order loadResources reads them.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
    /**
     * Set in loadResources from the background image's size, so this is the size of one cell;
     * panelRects 5 to 7 all use it.
     */
    private static int screenWidth, screenHeight;
    private static int rowHeight, panelWidth;
    /**
     * Twice 2% of the canvas width, for example 2 * (2 * 240 / 100) = 8 on a 240-pixel canvas. It
     * is computed when the class initialises, so GameHost.canvas must already exist when
     * BoardScreen is first touched.
     */
    private static int margin = 2 * (2 * GameHost.canvas.getWidth() / 100);
    private static int innerWidth, padX, padY;
    private static int cellWidth, cellHeight;
    /**
     * The row and slot that phase 0 of update chose as its suggestion. loadResources sets both to
     * -1. The hint bar in render shows only while the selection equals them.
     */
    private static int suggestedRow, suggestedSlot = 0;
    private static Bitmap titleImage;
    private static PackedString hintText;
    /**
     * Set by loadResources so that the next render loads the background tile once, then cleared.
     */
    private static boolean firstLoad = false;
    /**
     * rowLabels points at one of these label lists. Its length sets how many rows the board
     * shows.
     */
    private static int[] offenseLabels = { 149, 150, 151, 152 };
    /**
     * Row 3 of this list reuses label id 152, the same as offenseLabels.
     */
    private static int[] defenseLabels = { 153, 154, 155, 152 };
    private static int[] specialLabels = { 156 };
    static byte[][] arrowheadOffsets = new byte[8][4];
    /**
     * Holds x,y pairs for the four arrow rects 8 to 11 as offsets from the centre cell's corner.
     * loadResources reads the first eight entries, so this must be filled before that call.
     */
    static int[] cornerOffsets;
    private static int panelX = 0;
    private static int panelY = 0;
    private static Font fontMain = null;
    private static Font fontHighlight = null;
    private static Font fontSub = null;
    /**
     * unitTable, slotUnits and rowLabels are always swapped together in update phase 0.
     * slotUnits[row][slot] is an index into unitTable, and rowLabels.length gives the number of
     * rows.
     */
    private static PlayerInfo[] unitTable;
    private static int[] rowLabels;
    private static int[][] slotUnits;
    /**
     * Current row and slot. handleKey moves them only through advance, so they change at the end
     * of an animation, not at the key press.
     */
    private static int selIndex;
    private static int selSlot;
    /**
     * Inclusive slot range of the current row, set by updateBounds. Horizontal moves wrap from one
     * end to the other.
     */
    private static int minSlot, maxSlot;
    /**
     * Index layout shared with panelVisible: 0 is the title label, 1 to 4 are the labels of rows 0
     * to 3, 5 is the centre cell, 6 the left cell, 7 the right cell, and 8 to 11 are the top,
     * bottom, left and right arrows.
     */
    private static Rect[] panelRects = new Rect[12];
    private static boolean[] panelVisible = new boolean[12];
    /**
     * 0 means the suggestion is not chosen yet, 1 waits for input, 2 slides horizontally and 3
     * slides vertically.
     */
    private static int phase = 0;
    /**
     * Counts update ticks spent in the same phase. update resets it when the phase changes, and so
     * does resetAnim.
     */
    private static int phaseTicks = 0;
    /**
     * Set by handleKey on a confirm code; update then returns true at once. Only reset clears it.
     */
    private static boolean exitFlag = false;
    private static boolean moveUpFlag = false;
    private static boolean moveDownFlag = false;
    private static boolean moveLeftFlag = false;
    private static boolean moveRightFlag = false;
    private static Graphics2 graphics = null;
    /**
     * scrollStep is pixels per tick in 8.8 fixed point, so 256 is one pixel. scrollAccum carries
     * the fraction left over from one tick to the next.
     */
    private static int scrollStep, scrollAccum;
    /**
     * The side seen at the last reset. A change of side resets the selection to row 0, slot 0.
     */
    private static int previousSide = 0;
    /**
     * Touch areas for up, down, left, right and centre, in that order. render refreshes them and
     * phase 3 moves them along with the cells.
     */
    private static Rect[] buttonRects = new Rect[5];
    private static Bitmap bgImage = null;
    private static Bitmap iconsImage = null;
    private static Bitmap[] gemImages = new Bitmap[4];
    private static Bitmap arrowImage = null;
    private static Bitmap selectorImage = null;
    private static Bitmap panelImage = null;
    /**
     * Scratch clamped positions for the 11 players, filled by the first pass of drawUnitBack and
     * read by its later passes.
     */
    private static int[] dotX = new int[11];
    private static int[] dotY = new int[11];
    /**
     * Condition inputs built by rollIndex. Only entries 1, 3, 4, 5 and 7 are read when rows are
     * matched.
     */
    private static byte[] rollArgs = new byte[8];
    /**
     * Rows of 8 bytes for the currently loaded clock period only. Row r here is global row r +
     * weightOffset.
     */
    private static byte[][] rollTable;
    private static byte[] minLevels;
    /**
     * Byte offset in record 94 and row count for each of the six clock periods that rollIndex
     * uses.
     */
    static int[] tableOffsets = new int[6];
    static int[] tableSizes = new int[6];
    /**
     * The 4-bit mask of the period whose rollTable and minLevels are loaded. 0 means nothing is
     * loaded yet.
     */
    private static int loadedMask;
    /**
     * Sum of tableSizes for the periods before the loaded one. It turns local rows into global
     * indices and back.
     */
    private static int weightOffset;
    /**
     * Global roll row for the firstTeam pick (chosenIdx) and for the other pick (otherIdx).
     * pickUnit sets either one to -1 when the fourth-down shortcut skips the tables.
     */
    private static int chosenIdx;
    private static int otherIdx;
    private static int[] defenseIds;
    /**
     * weightGrid[group][member] weights how often pickOpponent guesses that offensive play. It
     * starts at 1, and applyResult adds 2 each time the play is used, up to 255.
     */
    private static int[][] weightGrid;
    /**
     * Scratch for pickOpponent: one flat slot index per candidate, and id/weight pairs in
     * candidateWeights.
     */
    private static int[] candidateSlots;
    private static int[] candidateWeights;
    /**
     * slotWeights[flatSlot][column] weights defense defenseIds[column] against the offensive play
     * in that flat slot, counted in offenseGroups order.
     */
    private static int[][] slotWeights;
    /**
     * Column chosen by the last weighted draw in pickOpponent. applyResult adjusts this column.
     */
    private static int pickSlot;
    /**
     * Maps a global roll row to a 1-based row of rollDefs. Index 280 is the reserved fourth-down
     * row.
     */
    private static short[] rollMap = new short[281];
    /**
     * Shares its array with BattleData.homeWeights, assigned in loadResources. Even entries are
     * play ids and odd entries their weights.
     */
    private static int[] leftWeights;
    /**
     * One row per roll definition, holding four triples of need mask, minimum level and weight.
     * Unused triples are padded to -1, 0, 0.
     */
    private static byte[][] rollDefs;
    private static int pickA;
    private static int pickIdxA;
    /**
     * Offset in leftWeights of the pair picked by the last firstTeam pick. applyResult changes the
     * weight at pickedPair + 1.
     */
    private static int pickedPair;
    /**
     * Scratch for the restore path in loadResources: one saved weight per pair of leftWeights,
     * then one per pair of endWeights.
     */
    private static int[] startWeights;
    private static int[] endWeights;
    private static int pickB;
    private static int pickIdxB2;
    /**
     * When true, the next loadResources reads the weights from record 18 instead of seeding them,
     * then clears this flag.
     */
    static boolean needsRestore = false;
    /**
     * The offensive play with flags exactly 8. pickUnit returns it on fourth down unless the score
     * difference is in its list.
     */
    private static PlayerInfo fourthDownPlay;

    /**
     * Drops the image and text references. loadResources has to run again before render can draw.
     */
    static final void clearRefs() {
        bgImage = null;
        iconsImage = null;
        for (int i = 0; i < gemImages.length; i++) {
            gemImages[i] = null;
        }
        arrowImage = null;
        selectorImage = null;
        panelImage = null;
        titleImage = null;
        hintText = null;
    }

    /**
     * BattleData.init runs first because the groups, plays and weight arrays used below all come
     * from BattleData.
     */
    static final void loadResources() {
        BattleData.init();
        firstLoad = true;
        BoardScreen.bgImage = ResourceManager.loadImage(162);
        BoardScreen.iconsImage = ResourceManager.loadImage(163);
        Bitmap strip = ResourceManager.loadImage(164);
        // The strip is cut into equal cells, one per gem. For example, a 64-pixel strip with four
        // gems gives cells 16 wide at x 0, 16, 32 and 48, and any remainder on the right is
        // dropped.
        int cellW = strip.image.getWidth() / BoardScreen.gemImages.length;
        int height = strip.image.getHeight();
        for (int idx = 0; idx < BoardScreen.gemImages.length; idx++) {
            BoardScreen.gemImages[idx] = ResourceManager.cropImage(strip, idx * cellW, 0, cellW, height);
        }
        BoardScreen.arrowImage = ResourceManager.loadImage(166);
        BoardScreen.selectorImage = ResourceManager.loadImage(167);
        BoardScreen.panelImage = ResourceManager.loadImage(Debug.panelImageIds[Layout.settings.theme]);
        BoardScreen.screenWidth = BoardScreen.bgImage.image.getWidth();
        BoardScreen.screenHeight = BoardScreen.bgImage.image.getHeight();
        // Label width: the cell width less the margin on both sides.
        BoardScreen.innerWidth = BoardScreen.screenWidth - (BoardScreen.margin << 1);
        BoardScreen.padX = 2 * GameHost.canvas.getWidth() / 100;
        // padX and padY inset the drawing area inside a cell. cellWidth and cellHeight below are
        // the cell less that inset on both sides; diagrams are clipped to this area and clamped
        // inside it.
        BoardScreen.padY = 12 + 1 * GameHost.canvas.getHeight() / 100;
        // Example: screenWidth 200 on a 240-pixel canvas gives padX 4 and cellWidth 200 - 8 = 192.
        BoardScreen.cellWidth = BoardScreen.screenWidth - (2 * GameHost.canvas.getWidth() / 100 << 1);
        BoardScreen.cellHeight = BoardScreen.screenHeight - 12 - (1 * GameHost.canvas.getHeight() / 100 << 1);
        BoardScreen.fontMain = GameMenu.fonts[0];
        BoardScreen.fontHighlight = GameMenu.fonts[2];
        BoardScreen.fontSub = GameMenu.fonts[6];
        // A row is the main font height plus 1% of canvas height above and below. For example,
        // font 14 on a 320-pixel canvas gives 14 + 6 = 20.
        BoardScreen.rowHeight = BoardScreen.fontMain.getHeight() + (1 * GameHost.canvas.getHeight() / 100 << 1);
        // Distance between neighbouring cells: the cell width plus four times 2% of canvas width.
        // A horizontal slide moves exactly this far.
        BoardScreen.panelWidth = BoardScreen.screenWidth + (2 * GameHost.canvas.getWidth() / 100 << 2);
        Rect rect = new Rect();
        // This centres the cell plus three row heights vertically in the canvas height less
        // GameState.labelHeight.
        BoardScreen.panelY = (100 * GameHost.canvas.getHeight() / 100 - GameState.labelHeight - BoardScreen.screenHeight
                - BoardScreen.rowHeight * 3) / 2;
        // Centres the cell horizontally in the HUD viewport.
        BoardScreen.panelX = (HudPanel.viewport.width - BoardScreen.screenWidth) / 2;
        rect.set(0, 0, 0, 0);
        // Rects 1 to 4 start empty at the origin; layoutItems gives them positions.
        for (int idx = 3; idx >= 0; idx--) {
            BoardScreen.panelRects[idx + 1] = new Rect();
            BoardScreen.panelRects[idx + 1].set(rect);
            BoardScreen.panelVisible[idx + 1] = true;
        }
        // The title rect sits at the top-left of the cell column.
        rect.set(BoardScreen.panelX, BoardScreen.panelY, 0, 0);
        BoardScreen.panelRects[0] = new Rect();
        BoardScreen.panelRects[0].set(rect);
        BoardScreen.panelVisible[0] = true;
        rect.set(0, 0, BoardScreen.screenWidth, BoardScreen.screenHeight);
        // Rects 5 to 7 are created at full cell size, and layoutItems moves them later.
        for (int idx = 2; idx >= 0; idx--) {
            BoardScreen.panelRects[idx + 5] = new Rect();
            BoardScreen.panelRects[idx + 5].set(rect);
            BoardScreen.panelVisible[idx + 5] = true;
        }
        // Each arrow rect is moved to its cornerOffsets pair. layoutItems re-moves the visible
        // ones relative to the centre cell.
        for (int idx = 3; idx >= 0; idx--) {
            BoardScreen.panelRects[idx + 8] = new Rect();
            BoardScreen.panelRects[idx + 8].move(BoardScreen.cornerOffsets[idx << 1], BoardScreen.cornerOffsets[(idx << 1) + 1], true);
            BoardScreen.panelVisible[idx + 8] = true;
        }
        // Assigning the arrays shares them with BattleData, so every weight change here also shows
        // in BattleData.homeWeights and awayWeights.
        BoardScreen.leftWeights = BattleData.homeWeights;
        BoardScreen.endWeights = BattleData.awayWeights;
        try {
            // Record 95 begins with the minLevels bytes of every period, which rollIndex reads at
            // weightOffset. The rollMap bytes follow them, each read as an unsigned value from 0
            // to 255.
            DataInputStream stream = ResourceManager.openRecordStream(95);
            stream.skipBytes(BoardScreen.rollMap.length);
            for (int idx = 0; idx < BoardScreen.rollMap.length; idx++) {
                BoardScreen.rollMap[idx] = (short) stream.readUnsignedByte();
            }
            stream.close();
            stream = ResourceManager.openRecordStream(96);
            // Record 96 holds a row count, then for each row an argument count followed by that
            // many 3-byte triples.
            BoardScreen.rollDefs = new byte[stream.readUnsignedByte()][12];
            for (int row = 0; row != BoardScreen.rollDefs.length; row++) {
                int argCount = stream.readUnsignedByte();
                stream.read(BoardScreen.rollDefs[row], 0, argCount * 3);
                // Triples missing from rows with fewer than four are padded with need mask -1,
                // level 0 and weight 0. The zero weight stops the entry walk in pickUnit.
                if (argCount < 4) {
                    for (int col = argCount * 3; col < 12; col += 3) {
                        BoardScreen.rollDefs[row][col] = -1;
                        BoardScreen.rollDefs[row][col + 1] = 0;
                        BoardScreen.rollDefs[row][col + 2] = 0;
                    }
                }
            }
            stream.close();
        } catch (Exception ex) {}
        BoardScreen.defenseIds = BattleData.defenseIds;
        // Rows follow the flat offense slot order (group by group), and columns follow defenseIds.
        BoardScreen.slotWeights = new int[BattleData.offenseCount][BattleData.defenseCount];
        int initState;
        if (!needsRestore) {
            initState = 0;
        } else {
            // startWeights holds one byte per weight pair of both arrays, which is what saveState
            // writes first.
            BoardScreen.startWeights = new int[BoardScreen.leftWeights.length / 2 + BoardScreen.endWeights.length / 2];
            Layout.buffer = Layout.saveData;
            // Record 18 is read in saveState's order: leftWeights and endWeights weights, then
            // slotWeights row by row, then weightGrid row by row. Each byte is masked back to
            // 0..255.
            ResourceManager.copyRecordInto(18, Layout.buffer, 0);
            Layout.offset = 0;
            for (int idx = 0; idx < BoardScreen.startWeights.length; idx++) {
                BoardScreen.startWeights[idx] = 0xff & Layout.readByte();
            }
            for (int row = 0; row < BoardScreen.slotWeights.length; row++) {
                int[] rowWeights = BoardScreen.slotWeights[row];
                for (int col = 0; col < rowWeights.length; col++) {
                    rowWeights[col] = 0xff & Layout.readByte();
                }
            }
            BoardScreen.weightGrid = new int[4][];
            for (int group = 0; group < BoardScreen.weightGrid.length; group++) {
                BoardScreen.weightGrid[group] = new int[BattleData.offenseGroups[group].length];
                int[] groupWeights = BoardScreen.weightGrid[group];
                for (int member = 0; member < groupWeights.length; member++) {
                    BoardScreen.weightGrid[group][member] = 0xff & Layout.readByte();
                }
            }
            // Cleared so that later loads seed fresh weights unless it is set again.
            needsRestore = false;
            initState = 1;
        }
        if (initState == 0) {
            // slotIdx counts slots in offenseGroups order, the same flat index that pickOpponent
            // and applyResult use for slotWeights rows.
            int slotIdx = 0;
            BoardScreen.weightGrid = new int[4][];
            for (int group = 0; group != 4; group++) {
                int[] groupSlots = BattleData.offenseGroups[group];
                BoardScreen.weightGrid[group] = new int[groupSlots.length];
                for (int member = 0; member != groupSlots.length; member++) {
                    int[] rowWeights = BoardScreen.slotWeights[slotIdx];
                    PlayerInfo play;
                    // A play with flags -1 gets no compatible defense, so its whole row stays 0.
                    // applyResult never changes a zero column.
                    if ((play = BattleData.offensePlays[groupSlots[member]]).flags != -1) {
                        for (int opp = 0; opp != BoardScreen.defenseIds.length; opp++) {
                            PlayerInfo defense;
                            // A defense counts only if its flags are not -1 and share a bit with
                            // the play. If the play has bit 2 or 4, the distance rule below also
                            // applies.
                            if ((defense = BattleData.defensePlays[BattleData.defenseIndexOf(BoardScreen.defenseIds[opp])]).flags != -1 && (defense.flags & play.flags) != 0) {
                                // A play without bits 2 and 4 accepts any sharing defense.
                                // Otherwise distance 6 or more needs defense bit 4, and less than
                                // 6 needs bit 2. Example: a play with flags 6 and distance 8 gets
                                // 20 against defense flags 4 and stays 0 against defense flags 2.
                                if ((play.flags & 6) == 0 || (play.distance >= 6 && (defense.flags & 4) != 0) || (play.distance < 6 && (defense.flags & 2) != 0)) {
                                    rowWeights[opp] = 20;
                                }
                            }
                        }
                    }
                    // fourthDownPlay ends up as the last play whose flags equal exactly 8.
                    if (play.flags == 8) {
                        BoardScreen.fourthDownPlay = play;
                    }
                    slotIdx++;
                    // Every play starts at weight 1, so each has a chance in pickOpponent's first
                    // draw.
                    BoardScreen.weightGrid[group][member] = 1;
                }
            }
            int pos = 0;
            int playIdx = 0;
            // Pair i gets its weight from offensePlays[i]'s flags, checked in this order: bit 1
            // gives 100, then bit 4 gives 10, then bit 2 gives 100, and anything else gives 50.
            // Flags 5 give 100 and flags 6 give 10. Only the odd (weight) entries are written.
            while (pos < BoardScreen.leftWeights.length) {
                if ((BattleData.offensePlays[playIdx].flags & 1) != 0) {
                    BoardScreen.leftWeights[pos + 1] = 100;
                } else if ((BattleData.offensePlays[playIdx].flags & 4) != 0) {
                    BoardScreen.leftWeights[pos + 1] = 10;
                } else if ((BattleData.offensePlays[playIdx].flags & 2) != 0) {
                    BoardScreen.leftWeights[pos + 1] = 100;
                } else {
                    BoardScreen.leftWeights[pos + 1] = 50;
                }
                pos += 2;
                playIdx++;
            }
            int endPos = 0;
            int endIdx = 0;
            // endWeights is seeded by the same rule, so both arrays start with the same weight at
            // each pair position.
            while (endPos < BoardScreen.endWeights.length) {
                if ((BattleData.offensePlays[endIdx].flags & 1) != 0) {
                    BoardScreen.endWeights[endPos + 1] = 100;
                } else if ((BattleData.offensePlays[endIdx].flags & 4) != 0) {
                    BoardScreen.endWeights[endPos + 1] = 10;
                } else if ((BattleData.offensePlays[endIdx].flags & 2) != 0) {
                    BoardScreen.endWeights[endPos + 1] = 100;
                } else {
                    BoardScreen.endWeights[endPos + 1] = 50;
                }
                endPos += 2;
                endIdx++;
            }
        } else {
            // The first leftWeights.length / 2 restored bytes go to leftWeights and the rest to
            // endWeights. With 40 entries in leftWeights, endWeights starts reading at byte 20.
            int pos = 0;
            int src = 0;
            while (pos < BoardScreen.leftWeights.length) {
                BoardScreen.leftWeights[pos + 1] = BoardScreen.startWeights[src];
                pos += 2;
                src++;
            }
            int endPos = 0;
            int endSrc = BoardScreen.leftWeights.length / 2;
            while (endPos < BoardScreen.endWeights.length) {
                BoardScreen.endWeights[endPos + 1] = BoardScreen.startWeights[endSrc];
                endPos += 2;
                endSrc++;
            }
            // The restore path recomputes fourthDownPlay the same way as the seeding loop, keeping
            // the last play whose flags are exactly 8.
            for (int idx = 0; idx < BattleData.offensePlays.length; idx++) {
                if (BattleData.offensePlays[idx].flags == 8) {
                    BoardScreen.fourthDownPlay = BattleData.offensePlays[idx];
                }
            }
        }
        // candidateWeights needs two entries (id, weight) per offense slot, and candidateSlots
        // one.
        BoardScreen.candidateWeights = new int[BattleData.offenseCount << 1];
        BoardScreen.candidateSlots = new int[BattleData.offenseCount];
        BoardScreen.hintText = null;
        BoardScreen.suggestedRow = -1;
        BoardScreen.suggestedSlot = -1;
        BoardScreen.titleImage = ResourceManager.loadImage(168);
        BoardScreen.hintText = ResourceManager.loadBuffer(316);
        for (int idx = 0; idx < BoardScreen.buttonRects.length; idx++) {
            BoardScreen.buttonRects[idx] = new Rect();
        }
    }

    /**
     * Phase 0 draws nothing. The Graphics2 is kept in the static graphics field only for this
     * call, because drawDot, setColor and the diagram routines read it; it is cleared at the end.
     * hideControls drops the arrows, touch buttons and the unselected row labels.
     */
    static final void render(Graphics2 graphics, boolean hideControls) {
        if (BoardScreen.phase == 0) {
            GameMenu.redrawRequest = false;
            return;
        }
        BoardScreen.graphics = graphics;
        HudPanel.viewport.paint(BoardScreen.graphics);
        int offsetY = 0;
        // When the panel image is taller than the selector image, offsetY lowers the selector so
        // the two share a vertical centre.
        if (BoardScreen.panelImage.image.getHeight() > BoardScreen.selectorImage.image.getHeight()) {
            offsetY = (BoardScreen.panelImage.image.getHeight() - BoardScreen.selectorImage.image.getHeight()) / 2;
        }
        // The tile is loaded on the first render after each loadResources and kept in
        // Debug.backgroundTile.
        if (BoardScreen.firstLoad) {
            Debug.backgroundTile = ResourceManager.loadImage(191);
            BoardScreen.firstLoad = false;
        }
        int tileW = Debug.backgroundTile.image.getWidth();
        int tileH = Debug.backgroundTile.image.getHeight();
        // Tile counts are rounded up so the canvas is fully covered. For example, width 240 with
        // 64-pixel tiles gives 3 remainder 48, so 4 columns.
        int tilesX = 100 * GameHost.canvas.getWidth() / 100 % tileW == 0 ? 100 * GameHost.canvas.getWidth() / 100 / tileW : 100 * GameHost.canvas.getWidth() / 100 / tileW + 1;
        int tilesY = 100 * GameHost.canvas.getHeight() / 100 % tileH == 0 ? 100 * GameHost.canvas.getHeight() / 100 / tileH : 100 * GameHost.canvas.getHeight() / 100 / tileH + 1;
        for (int tx = 0; tx < tilesX; tx++) {
            for (int ty = 0; ty < tilesY; ty++) {
                graphics.drawImage(Debug.backgroundTile, tx * tileW, ty * tileH, Graphics.TOP | Graphics.LEFT);
            }
        }
        BoardScreen.graphics.drawImage(BoardScreen.selectorImage, 50 * GameHost.canvas.getWidth() / 100, offsetY, Graphics.TOP | Graphics.HCENTER);
        int selectorWidth = BoardScreen.selectorImage.image.getWidth();
        // The timeout arrows start 150 pixels right of the selector's left edge and step 20 pixels
        // apart. They are bottom-anchored at the selector's vertical middle.
        int selectorX = 50 * GameHost.canvas.getWidth() / 100 - selectorWidth / 2 + 150;
        int selectorY = offsetY + BoardScreen.selectorImage.image.getHeight() / 2;
        for (int timeout = 0; timeout < Layout.timeouts; timeout++) {
            BoardScreen.graphics.drawImage(BoardScreen.arrowImage, selectorX + timeout * 20, selectorY, Graphics.BOTTOM | Graphics.LEFT);
        }
        PackedString label = ResourceManager.loadTempBuffer(157);
        // The label ends 2% of canvas width before selectorX, found by measuring its width in
        // fontMain.
        int labelStartX = selectorX - (BoardScreen.fontMain.measure(label) + 2 * GameHost.canvas.getWidth() / 100);
        GameMenu.drawTextAnchored(BoardScreen.graphics, BoardScreen.fontMain, 16777215, label, labelStartX, selectorY, 36);
        int boxX = labelStartX - 40 * GameHost.canvas.getWidth() / 100 / 2;
        int boxY = selectorY - 1 * GameHost.canvas.getHeight() / 100;
        int boxW = 40 * GameHost.canvas.getWidth() / 100;
        int boxH = BoardScreen.fontMain.getHeight() + 2 * (1 * GameHost.canvas.getHeight() / 100);
        // Registers a region 40% of canvas width wide, centred on the label's start, running from
        // the top of the screen to just below the label.
        Rect clipRect = new Rect(boxX, 0, boxX + boxW, boxY + boxH);
        ClipRegion clip = new ClipRegion(clipRect, 262144);
        GameMenu.itemList.addOrUpdate(clip);
        BoardScreen.graphics.drawImage(BoardScreen.panelImage, 50 * GameHost.canvas.getWidth() / 100 - selectorWidth / 2 + 2 * GameHost.canvas.getWidth() / 100, offsetY + BoardScreen.selectorImage.image.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        // The cells are drawn in the order right, left, centre, so the centre cell lands on top
        // where they overlap during a slide.
        for (int panel = 2; panel >= 0; panel--) {
            if (BoardScreen.panelVisible[panel + 5]) {
                BoardScreen.graphics.drawImage(BoardScreen.bgImage, BoardScreen.panelRects[panel + 5].x, BoardScreen.panelRects[panel + 5].y, Graphics.TOP | Graphics.LEFT);
            }
        }
        HudPanel.drawFrame(BoardScreen.graphics);
        if (!hideControls) {
            // The arrows are placed relative to the centre cell (rect 5); of rects 8 to 11 only
            // the visibility flags are read here.
            if (BoardScreen.panelVisible[8]) {
                BoardScreen.graphics.drawRegion(BoardScreen.iconsImage, 18, 0, 33, 18, 0, BoardScreen.panelRects[5].x + BoardScreen.screenWidth / 2, BoardScreen.panelRects[5].y - 1 * GameHost.canvas.getHeight() / 100, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (BoardScreen.panelVisible[9]) {
                BoardScreen.graphics.drawRegion(BoardScreen.iconsImage, 18, 15, 33, 18, 0, BoardScreen.panelRects[5].x + BoardScreen.screenWidth / 2, BoardScreen.panelRects[5].bottom + 1 * GameHost.canvas.getHeight() / 100, Graphics.TOP | Graphics.HCENTER);
            }
            if (BoardScreen.panelVisible[10]) {
                BoardScreen.graphics.drawRegion(BoardScreen.iconsImage, 0, 0, 18, 33, 0, BoardScreen.panelRects[5].x, BoardScreen.panelRects[5].y + BoardScreen.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            if (BoardScreen.panelVisible[11]) {
                BoardScreen.graphics.drawRegion(BoardScreen.iconsImage, 51, 0, 18, 33, 0, BoardScreen.panelRects[5].right, BoardScreen.panelRects[5].y + BoardScreen.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
            }
            // Each touch button is 40% of canvas width by 15% of height, centred on its arrow. Its
            // code matches handleKey: 512 moves up, 32768 down, 2048 left, 8192 right. 4112
            // contains bits 0x1000 and 0x10, so it confirms.
            if (!GameMenu.redrawPending) {
                Rect r2 = BoardScreen.buttonRects[0];
                r2.set(BoardScreen.panelRects[5].x + BoardScreen.screenWidth / 2 - 40 * GameHost.canvas.getWidth() / 100 / 2, BoardScreen.panelRects[5].y - 1 * GameHost.canvas.getHeight() / 100 - 15 * GameHost.canvas.getHeight() / 100 / 2, 40 * GameHost.canvas.getWidth() / 100, 15 * GameHost.canvas.getHeight() / 100);
                ClipRegion clip2 = new ClipRegion(r2, 512);
                GameMenu.itemList.addOrUpdate(clip2);
                Rect r3 = BoardScreen.buttonRects[1];
                r3.set(BoardScreen.panelRects[5].x + BoardScreen.screenWidth / 2 - 40 * GameHost.canvas.getWidth() / 100 / 2, BoardScreen.panelRects[5].bottom + 1 * GameHost.canvas.getHeight() / 100 - 15 * GameHost.canvas.getHeight() / 100 / 2, 40 * GameHost.canvas.getWidth() / 100, 15 * GameHost.canvas.getHeight() / 100);
                ClipRegion clip3 = new ClipRegion(r3, 32768);
                GameMenu.itemList.addOrUpdate(clip3);
                Rect r4 = BoardScreen.buttonRects[2];
                r4.set(BoardScreen.panelRects[5].x - 40 * GameHost.canvas.getWidth() / 100 / 2, BoardScreen.panelRects[5].y + BoardScreen.screenHeight / 2 - 15 * GameHost.canvas.getHeight() / 100 / 2, 40 * GameHost.canvas.getWidth() / 100, 15 * GameHost.canvas.getHeight() / 100);
                ClipRegion clip4 = new ClipRegion(r4, 2048);
                GameMenu.itemList.addOrUpdate(clip4);
                Rect r5 = BoardScreen.buttonRects[3];
                r5.set(BoardScreen.panelRects[5].right - 18 - 40 * GameHost.canvas.getWidth() / 100 / 2, BoardScreen.panelRects[5].y + BoardScreen.screenHeight / 2 - 15 * GameHost.canvas.getHeight() / 100 / 2, 40 * GameHost.canvas.getWidth() / 100, 15 * GameHost.canvas.getHeight() / 100);
                ClipRegion clip5 = new ClipRegion(r5, 8192);
                GameMenu.itemList.addOrUpdate(clip5);
                Rect r6 = BoardScreen.buttonRects[4];
                r6.set((BoardScreen.panelRects[5].x + BoardScreen.panelRects[5].right) / 2 - 40 * GameHost.canvas.getWidth() / 100 / 2, (BoardScreen.panelRects[5].y + BoardScreen.panelRects[5].bottom) / 2 - 15 * GameHost.canvas.getHeight() / 100 / 2, 40 * GameHost.canvas.getWidth() / 100, 15 * GameHost.canvas.getHeight() / 100);
                ClipRegion clip6 = new ClipRegion(r6, 4112);
                GameMenu.itemList.addOrUpdate(clip6);
            }
        }
        HudPanel.viewport.paint(BoardScreen.graphics);
        int itemX = BoardScreen.panelRects[5].x + BoardScreen.margin;
        Rect itemRect = Debug.textRect;
        // The selected row's label sits on the centre cell's top edge. Other labels show only in
        // phase 1 without hideControls, so during a slide just the selected label remains.
        for (int row = BoardScreen.rowLabels.length - 1; row >= 0; row--) {
            if (row == BoardScreen.selIndex) {
                itemRect.set(itemX, BoardScreen.panelRects[5].y, BoardScreen.innerWidth, 12);
                GameMenu.drawTextIdRect(BoardScreen.graphics, BoardScreen.fontMain, 16777215, BoardScreen.rowLabels[row], itemRect, 6);
            } else if (BoardScreen.phase == 1 && !hideControls) {
                itemRect.set(itemX, BoardScreen.panelRects[row + 1].y, BoardScreen.innerWidth, 12);
                GameMenu.drawTextIdRect(BoardScreen.graphics, BoardScreen.fontMain, 16777215, BoardScreen.rowLabels[row], itemRect, 6);
            }
        }
        // Writes the selected unit's name near the right edge, inset by the width of
        // HudPanel.cornerIcon, below the selector image.
        if (BoardScreen.slotUnits[BoardScreen.selIndex] != null) {
            PlayerInfo shown = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.selSlot]];
            GameMenu.drawText(BoardScreen.graphics, BoardScreen.fontHighlight, 16776960, shown.name, 100 * GameHost.canvas.getWidth() / 100 - HudPanel.cornerIcon.image.getWidth(), selectorY + BoardScreen.selectorImage.image.getHeight() / 2, 40);
        }
        // During a horizontal slide, the label is drawn again on the incoming cell: the left cell
        // when moving left, the right cell when moving right.
        if (BoardScreen.phase == 2) {
            int slideX;
            if (BoardScreen.moveLeftFlag) {
                slideX = BoardScreen.panelRects[6].x + BoardScreen.margin;
                if (BoardScreen.selSlot != BoardScreen.minSlot) {
                }
            } else {
                slideX = BoardScreen.panelRects[7].x + BoardScreen.margin;
            }
            itemRect.set(slideX, BoardScreen.panelRects[5].y, BoardScreen.innerWidth, 12);
            GameMenu.drawTextIdRect(BoardScreen.graphics, BoardScreen.fontHighlight, 16776960, BoardScreen.rowLabels[BoardScreen.selIndex], itemRect, 6);
        }
        int centerX = BoardScreen.panelRects[5].x + BoardScreen.panelRects[5].width / 2;
        int centerY = BoardScreen.panelRects[5].y + BoardScreen.panelRects[5].height / 2;
        // Clips to the centre cell's drawing area. The +1 keeps the last column and row of pixels.
        BoardScreen.graphics.setClip(BoardScreen.panelRects[5].x + BoardScreen.padX, BoardScreen.panelRects[5].y + BoardScreen.padY, BoardScreen.cellWidth + 1, BoardScreen.cellHeight + 1);
        PlayerInfo current;
        // Layout 0 uses the front diagram and layouts 1 and 2 the back diagram. Any other layout
        // draws nothing.
        if ((current = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.selSlot]]).layout == 0) {
            drawUnitFront(current, centerX, centerY);
        } else if (current.layout == 1 || current.layout == 2) {
            drawUnitBack(current, centerX, centerY);
        }
        // The incoming cell shows the neighbouring slot and wraps at the ends. With slots 0 to 5,
        // moving left from 0 shows slot 5, and moving right from 5 shows slot 0.
        if (BoardScreen.phase == 2) {
            PlayerInfo next;
            int nextX;
            int nextY;
            if (BoardScreen.moveLeftFlag) {
                if (BoardScreen.selSlot == BoardScreen.minSlot) {
                    next = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.maxSlot]];
                } else {
                    next = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.selSlot - 1]];
                }
                nextX = BoardScreen.panelRects[6].x + BoardScreen.panelRects[6].width / 2;
                nextY = BoardScreen.panelRects[6].y + BoardScreen.panelRects[6].height / 2;
                BoardScreen.graphics.setClip(BoardScreen.panelRects[6].x + BoardScreen.padX, BoardScreen.panelRects[6].y + BoardScreen.padY, BoardScreen.cellWidth, BoardScreen.cellHeight);
            } else {
                if (BoardScreen.selSlot == BoardScreen.maxSlot) {
                    next = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.minSlot]];
                } else {
                    next = BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.selSlot + 1]];
                }
                nextX = BoardScreen.panelRects[7].x + BoardScreen.panelRects[7].width / 2;
                nextY = BoardScreen.panelRects[7].y + BoardScreen.panelRects[7].height / 2;
                BoardScreen.graphics.setClip(BoardScreen.panelRects[7].x + BoardScreen.padX, BoardScreen.panelRects[7].y + BoardScreen.padY, BoardScreen.cellWidth + 1, BoardScreen.cellHeight + 1);
            }
            if (next.layout == 0) {
                drawUnitFront(next, nextX, nextY);
            } else if (next.layout == 1 || next.layout == 2) {
                drawUnitBack(next, nextX, nextY);
            }
        }
        // The hint bar appears only while the selection matches the suggestion. A bar one sub-font
        // line plus 1% of height tall is filled with colour 0 just above HudPanel.bottomY, then
        // hintText and titleImage are drawn over it.
        if (BoardScreen.suggestedRow == BoardScreen.selIndex && BoardScreen.suggestedSlot == BoardScreen.selSlot) {
            HudPanel.viewport.paint(BoardScreen.graphics);
            int barHeight = BoardScreen.fontSub.getHeight() + 1 * GameHost.canvas.getHeight() / 100;
            BoardScreen.graphics.setColor(0);
            BoardScreen.graphics.fillRect(0, HudPanel.bottomY - barHeight, 100 * GameHost.canvas.getWidth() / 100, barHeight);
            GameMenu.drawText(BoardScreen.graphics, BoardScreen.fontSub, 65280, BoardScreen.hintText, 2 * GameHost.canvas.getWidth() / 100, HudPanel.bottomY - barHeight / 2, 6);
            BoardScreen.graphics.drawImage(BoardScreen.titleImage, 100 * GameHost.canvas.getWidth() / 100, HudPanel.bottomY, Graphics.BOTTOM | Graphics.RIGHT);
        }
        BoardScreen.graphics = null;
    }

    /**
     * Input counts only in phase 1 before exit, so keys pressed during a slide are dropped.
     * Movement codes are matched exactly: 1 or 512 up, 2 or 32768 down, 4 or 2048 left, 8 or 8192
     * right. A move only sets a flag and starts an animation; advance applies it when the
     * animation ends.
     */
    static final void handleKey(int keys) {
        if (Control.hasItem) {
            Control.closeMenu();
            return;
        }
        if (BoardScreen.exitFlag || BoardScreen.phase != 1) {
            return;
        }
        // 0x20000 jumps back to the suggested selection, except with gameType 1.
        if (Layout.gameType != 1 && (keys & 0x20000) != 0) {
            // Restores the suggestion. If suggestedSlot is -1, updateBounds clamps it to minSlot.
            BoardScreen.selIndex = BoardScreen.suggestedRow;
            BoardScreen.selSlot = BoardScreen.suggestedSlot;
            updateBounds();
            layoutItems();
            return;
        }
        // Any code containing bit 0x1000 or 0x10 confirms. This is checked before the movement
        // switch, so a combined code confirms rather than moves.
        if ((keys & 0x1010) != 0) {
            BoardScreen.exitFlag = true;
            return;
        }
        switch (keys) {
            case 1:
            case 512:
                if (BoardScreen.selIndex == 0) {
                    return;
                }
                BoardScreen.moveUpFlag = true;
                break;
            case 2:
            case 32768:
                // The last row is rowLabels.length - 1, so the single-row list for gameType 1
                // never moves vertically.
                if (BoardScreen.selIndex == BoardScreen.rowLabels.length - 1) {
                    return;
                }
                BoardScreen.moveDownFlag = true;
                break;
            case 4:
            case 2048:
                BoardScreen.moveLeftFlag = true;
                break;
            case 8:
            case 8192:
                BoardScreen.moveRightFlag = true;
                break;
        }
        // A horizontal move slides the cells by a quarter of panelWidth per tick. Moving right
        // gives a negative step, so the cells shift left and the right cell comes into the centre.
        if (!(BoardScreen.moveUpFlag || BoardScreen.moveDownFlag)) {
            if (BoardScreen.moveLeftFlag || BoardScreen.moveRightFlag) {
                // Example: panelWidth 200 gives (200 << 8) / 4 = 12800, which is 50 pixels a tick
                // for 4 ticks.
                BoardScreen.scrollStep = (BoardScreen.panelWidth << 8) / 4;
                if (BoardScreen.moveRightFlag) {
                    BoardScreen.scrollStep = -BoardScreen.scrollStep;
                }
                // A row with a single slot has nothing to slide to, so the flags are cleared and
                // the phase stays 1.
                if (BoardScreen.minSlot == BoardScreen.maxSlot) {
                    BoardScreen.moveLeftFlag = false;
                    BoardScreen.moveRightFlag = false;
                    return;
                }
                BoardScreen.phase = 2;
                resetAnim();
            }
            return;
        }
        // A vertical move covers half a row per tick for 2 ticks. Moving up gives a negative step,
        // so the cells rise.
        BoardScreen.scrollStep = (BoardScreen.rowHeight << 8) / 2;
        if (BoardScreen.moveUpFlag) {
            BoardScreen.scrollStep = -BoardScreen.scrollStep;
        }
        BoardScreen.phase = 3;
        resetAnim();
    }

    /**
     * Called once per tick; it returns true once exitFlag is set. Phase 0 builds the tables and
     * suggestion, phases 2 and 3 run the slides, and phase 1 only counts ticks.
     */
    static final boolean update() {
        if (BoardScreen.exitFlag) {
            return true;
        }
        int startPhase = BoardScreen.phase;
        switch (BoardScreen.phase) {
            case 0: {
                int specialTeams = 0;
                BoardScreen.selIndex = -1;
                BoardScreen.selSlot = -1;
                // On side 0 the suggestion is pickUnit(false), drawn from endWeights. It is
                // located by id, and if the id occurs more than once the last match wins.
                if (Layout.side == 0) {
                    BoardScreen.unitTable = BattleData.offensePlays;
                    BoardScreen.slotUnits = BattleData.offenseGroups;
                    BoardScreen.rowLabels = BoardScreen.offenseLabels;
                    PlayerInfo picked = pickUnit(false);
                    for (int group = 0; group < 4; group++) {
                        int[] members = BattleData.offenseGroups[group];
                        for (int member = 0; member < members.length; member++) {
                            if (BoardScreen.unitTable[BoardScreen.slotUnits[group][member]].id == picked.id) {
                                BoardScreen.selIndex = group;
                                BoardScreen.selSlot = member;
                            }
                        }
                    }
                } else if (Layout.gameType == 1) {
                    BoardScreen.unitTable = BattleData.defensePlays;
                    BoardScreen.slotUnits = BattleData.specialDefenseGroups;
                    BoardScreen.rowLabels = BoardScreen.specialLabels;
                    BoardScreen.selIndex = 0;
                    specialTeams = 1;
                } else {
                    BoardScreen.unitTable = BattleData.defensePlays;
                    BoardScreen.slotUnits = BattleData.defenseGroups;
                    BoardScreen.rowLabels = BoardScreen.defenseLabels;
                    // The defense suggestion is built from a guess of the other side's play,
                    // stored in PlayScreen.teamB.
                    PlayScreen.teamB = pickOpponent(0);
                    int total = 0;
                    // Short yardage means scrollPos is at most 576 above lineToGain, or below it.
                    boolean shortYardage = (Layout.scrollPos - Layout.lineToGain <= 576);
                    if (PlayScreen.teamB.flags != -1) {
                        for (int group = 0; group < 4; group++) {
                            int[] members = BattleData.defenseGroups[group];
                            for (int member = 0; member < members.length; member++) {
                                PlayerInfo play = BoardScreen.unitTable[BoardScreen.slotUnits[group][member]];
                                BattleData.defenseOdds[group][member] = 0;
                                // Only the first defense of group 0 gets a base value: 10 in short
                                // yardage, otherwise -6.
                                if (group == 0 && member == 0) {
                                    if (shortYardage) {
                                        BattleData.defenseOdds[group][member] = 10;
                                    } else {
                                        BattleData.defenseOdds[group][member] = -6;
                                    }
                                }
                                // +1 when the flags share a bit, and +5 more under the distance
                                // rule used in loadResources. For example, the first defense in
                                // short yardage with a full match gets 10 + 1 + 5 = 16.
                                if (play.flags != -1 && (play.flags & PlayScreen.teamB.flags) != 0) {
                                    BattleData.defenseOdds[group][member]++;
                                    if ((PlayScreen.teamB.flags & 6) == 0
                                            || (PlayScreen.teamB.distance >= 6 && (play.flags & 4) != 0)
                                            || (PlayScreen.teamB.distance < 6 && (play.flags & 2) != 0)) {
                                        BattleData.defenseOdds[group][member] += 5;
                                    }
                                }
                                // Storing the running total turns the odds into cumulative upper
                                // bounds. Odds 16, 0, 6 become 16, 16, 22, so a roll of 17 to 22
                                // picks the third. The zero-odds entry can never win, because the
                                // earlier entry with the same bound matches first.
                                total += BattleData.defenseOdds[group][member];
                                BattleData.defenseOdds[group][member] = total;
                            }
                        }
                    }
                    int roll = BattleData.random(1, total);
                    for (int group = 0; group < 4; group++) {
                        int[] members = BattleData.defenseGroups[group];
                        for (int member = 0; member < members.length; member++) {
                            if (roll <= BattleData.defenseOdds[group][member]) {
                                BoardScreen.selIndex = group;
                                BoardScreen.selSlot = member;
                                // Setting both loop variables past their limits ends both loops at
                                // the first match.
                                group = 4;
                                member = members.length;
                            }
                        }
                    }
                }
                // With no suggestion found, the row is random among 0..2, or row 3 from down 3 on.
                // updateBounds then clamps the slot -1 to minSlot, and suggestedSlot keeps -1, so no hint
                // bar shows.
                if (specialTeams == 0 && (BoardScreen.selIndex == -1 || BoardScreen.selSlot == -1)) {
                    if (Layout.level < 3) {
                        BoardScreen.selIndex = BattleData.random(0, 2);
                    } else {
                        BoardScreen.selIndex = 3;
                    }
                }
                // The suggestion is saved before updateBounds, so a row-3 preselection in
                // updateBounds can change selSlot without changing suggestedSlot.
                BoardScreen.suggestedRow = BoardScreen.selIndex;
                BoardScreen.suggestedSlot = BoardScreen.selSlot;
                updateBounds();
                layoutItems();
                BoardScreen.phase = 1;
                if (specialTeams == 0 && (BoardScreen.selIndex == -1 || BoardScreen.selSlot == -1)) {
                    BoardScreen.selSlot = BattleData.random(BoardScreen.minSlot, BoardScreen.maxSlot);
                }
                break;
            }
            case 2: {
                // After 4 scroll ticks the slide has covered panelWidth, and advance commits the
                // move.
                if (BoardScreen.phaseTicks >= 4) {
                    advance();
                    break;
                }
                // Adds the fixed-point step and takes whole pixels, keeping the rest. Example:
                // rowHeight 15 gives step 1920 in phase 3; tick one moves 7 pixels with 128 left
                // over, and tick two moves 8, for 15 in total.
                int step = (BoardScreen.scrollAccum += BoardScreen.scrollStep) / 256;
                BoardScreen.scrollAccum -= step << 8;
                if (step != 0) {
                    scrollBy(step, 0);
                }
                break;
            }
            case 3: {
                // The vertical slide lasts 2 ticks. The touch buttons move with the cells so they
                // stay over the arrows.
                if (BoardScreen.phaseTicks >= 2) {
                    advance();
                    break;
                }
                int step = (BoardScreen.scrollAccum += BoardScreen.scrollStep) / 256;
                BoardScreen.scrollAccum -= step << 8;
                if (step != 0) {
                    scrollBy(0, step);
                    for (int button = 0; button < BoardScreen.buttonRects.length; button++) {
                        BoardScreen.buttonRects[button].move(0, step, false);
                    }
                }
                break;
            }
        }
        // A phase change within this tick restarts the count. The next phase's first tick
        // therefore sees phaseTicks 0.
        if (BoardScreen.phase == startPhase) {
            BoardScreen.phaseTicks++;
        } else {
            BoardScreen.phaseTicks = 0;
        }
        return BoardScreen.exitFlag;
    }

    /**
     * Places every rect for the current selIndex with absolute moves, which also undoes any offset
     * a slide left behind.
     */
    private static final void layoutItems() {
        // The cell row starts one rowHeight further down for each row above it. Rows 6 and 7 sit
        // one panelWidth to either side.
        int baseY = BoardScreen.panelY + BoardScreen.selIndex * BoardScreen.rowHeight;
        BoardScreen.panelRects[6].move(BoardScreen.panelX - BoardScreen.panelWidth, baseY, true);
        BoardScreen.panelRects[5].move(BoardScreen.panelX, baseY, true);
        BoardScreen.panelRects[7].move(BoardScreen.panelX + BoardScreen.panelWidth, baseY, true);
        int belowY = BoardScreen.panelRects[5].y + BoardScreen.screenHeight;
        // Rows before the selection stack down from panelY. The selected row's label is parked at
        // panelY - rowHeight and hidden. Rows after it follow the cell from belowY. Example:
        // panelY 40, rowHeight 15, screenHeight 60, selIndex 1 puts row 0 at 40, the cell at 55,
        // row 2 at 115 and row 3 at 130.
        switch (BoardScreen.selIndex) {
            case 0: {
                BoardScreen.panelRects[1].move(BoardScreen.panelX, BoardScreen.panelY - BoardScreen.rowHeight, true);
                BoardScreen.panelRects[2].move(BoardScreen.panelX, belowY, true);
                BoardScreen.panelRects[3].move(BoardScreen.panelX, belowY + BoardScreen.rowHeight, true);
                BoardScreen.panelRects[4].move(BoardScreen.panelX, belowY + 2 * BoardScreen.rowHeight, true);
                break;
            }
            case 1: {
                BoardScreen.panelRects[1].move(BoardScreen.panelX, BoardScreen.panelY, true);
                BoardScreen.panelRects[2].move(BoardScreen.panelX, BoardScreen.panelY - BoardScreen.rowHeight, true);
                BoardScreen.panelRects[3].move(BoardScreen.panelX, belowY, true);
                BoardScreen.panelRects[4].move(BoardScreen.panelX, belowY + BoardScreen.rowHeight, true);
                break;
            }
            case 2: {
                BoardScreen.panelRects[1].move(BoardScreen.panelX, BoardScreen.panelY, true);
                BoardScreen.panelRects[2].move(BoardScreen.panelX, BoardScreen.panelY + BoardScreen.rowHeight, true);
                BoardScreen.panelRects[3].move(BoardScreen.panelX, BoardScreen.panelY - BoardScreen.rowHeight, true);
                BoardScreen.panelRects[4].move(BoardScreen.panelX, belowY, true);
                break;
            }
            case 3: {
                BoardScreen.panelRects[1].move(BoardScreen.panelX, BoardScreen.panelY, true);
                BoardScreen.panelRects[2].move(BoardScreen.panelX, BoardScreen.panelY + BoardScreen.rowHeight, true);
                BoardScreen.panelRects[3].move(BoardScreen.panelX, BoardScreen.panelY + 2 * BoardScreen.rowHeight, true);
                BoardScreen.panelRects[4].move(BoardScreen.panelX, BoardScreen.panelY - BoardScreen.rowHeight, true);
                break;
            }
        }
        for (int row = 3; row >= 0; row--) {
            // Rows beyond rowLabels are hidden, so shorter lists leave those labels off.
            if (row == BoardScreen.selIndex || row > BoardScreen.rowLabels.length - 1) {
                BoardScreen.panelVisible[row + 1] = false;
            } else {
                BoardScreen.panelVisible[row + 1] = true;
            }
        }
        // The top arrow hides on row 0 and the bottom arrow on the last row. The side arrows show
        // only when the row has more than one slot. Visible arrows are placed at the centre cell
        // plus their cornerOffsets.
        for (int arrow = 3; arrow >= 0; arrow--) {
            if (arrow == 0 && BoardScreen.selIndex == 0) {
                BoardScreen.panelVisible[8] = false;
            } else if (arrow == 1 && BoardScreen.selIndex == BoardScreen.rowLabels.length - 1) {
                BoardScreen.panelVisible[9] = false;
            } else if (arrow <= 1 || BoardScreen.minSlot != BoardScreen.maxSlot) {
                BoardScreen.panelRects[arrow + 8].move(BoardScreen.panelRects[5].x + BoardScreen.cornerOffsets[arrow << 1], BoardScreen.panelRects[5].y + BoardScreen.cornerOffsets[(arrow << 1) + 1], true);
                BoardScreen.panelVisible[arrow + 8] = true;
            } else {
                BoardScreen.panelVisible[arrow + 8] = false;
            }
        }
        // A one-row list shows no title.
        if (BoardScreen.rowLabels.length == 1) {
            BoardScreen.panelVisible[0] = false;
        } else {
            BoardScreen.panelVisible[0] = true;
        }
    }

    /**
     * Hides the title, row labels and arrows for the slide, and zeroes the tick and fraction
     * counters. layoutItems shows them again in advance.
     */
    private static final void resetAnim() {
        BoardScreen.phaseTicks = 0;
        BoardScreen.scrollAccum = 0;
        BoardScreen.panelVisible[0] = false;
        for (int i = 3; i >= 0; i--) {
            BoardScreen.panelVisible[i + 8] = false;
            BoardScreen.panelVisible[i + 1] = false;
        }
    }

    /**
     * Applies the move flagged by handleKey, re-lays out the board and returns to phase 1.
     */
    private static final void advance() {
        if (BoardScreen.moveUpFlag || BoardScreen.moveDownFlag) {
            BoardScreen.selIndex += BoardScreen.moveUpFlag ? -1 : 1;
            // The new row's range may be smaller, and updateBounds then clamps selSlot to minSlot.
            // For example, slot 5 moving into a row of three slots lands on slot 0, not slot 2.
            updateBounds();
        }
        // Wraps at the ends: left from minSlot goes to maxSlot, and right from maxSlot goes to
        // minSlot.
        if (BoardScreen.moveLeftFlag) {
            if (BoardScreen.selSlot == BoardScreen.minSlot) {
                BoardScreen.selSlot = BoardScreen.maxSlot;
            } else {
                BoardScreen.selSlot--;
            }
        } else if (BoardScreen.moveRightFlag) {
            if (BoardScreen.selSlot == BoardScreen.maxSlot) {
                BoardScreen.selSlot = BoardScreen.minSlot;
            } else {
                BoardScreen.selSlot++;
            }
        }
        // layoutItems snaps the cells back to fixed positions, so any rounding drift from the
        // slide disappears.
        layoutItems();
        BoardScreen.moveLeftFlag = false;
        BoardScreen.moveRightFlag = false;
        BoardScreen.moveDownFlag = false;
        BoardScreen.moveUpFlag = false;
        BoardScreen.phase = 1;
    }

    /**
     * Moves only the three cells, relative to where they are. Labels and arrows are hidden during
     * slides.
     */
    private static final void scrollBy(int dx, int dy) {
        for (int panel = 2; panel >= 0; panel--) {
            BoardScreen.panelRects[panel + 5].move(dx, dy, false);
        }
    }

    /**
     * Valid once update phase 0 has chosen the tables and updateBounds has clamped the slot.
     */
    static final PlayerInfo getSelected() {
        return BoardScreen.unitTable[BoardScreen.slotUnits[BoardScreen.selIndex][BoardScreen.selSlot]];
    }

    /**
     * Called before a new selection round. Switching side resets the selection to row 0, slot 0.
     * gameType 2 and down 3 always start on row 3.
     */
    static final void reset() {
        BoardScreen.exitFlag = false;
        BoardScreen.phase = 0;
        Layout.refresh();
        if (BoardScreen.previousSide != Layout.side) {
            BoardScreen.previousSide = Layout.side;
            BoardScreen.selIndex = 0;
            BoardScreen.selSlot = 0;
        }
        if (Layout.gameType == 2 || Layout.level == 3) {
            BoardScreen.selIndex = 3;
        }
    }

    /**
     * Draws a 7x7 dot in colour 0 with a 5x5 dot of the fill colour inside it, both centred on
     * x,y. The previous colour is restored so that a route colour set by setColor carries on.
     */
    private static final void drawDot(int x, int y, int fill) {
        int color = BoardScreen.graphics.graphics.getColor();
        BoardScreen.graphics.setColor(0);
        BoardScreen.graphics.fillDot(x - 3, y - 3, 7, 7);
        BoardScreen.graphics.setColor(fill);
        BoardScreen.graphics.fillDot(x - 2, y - 2, 5, 5);
        BoardScreen.graphics.setColor(color);
    }

    /**
     * Player positions are scaled by 3/2 and clamped inside the cell. Each player's route is
     * drawn, then up to four gem images are drawn last, on top.
     */
    private static final void drawUnitFront(PlayerInfo play, int centerX, int centerY) {
        // The clamp box is inset 3 pixels on the low sides and 2 on the high sides. Example:
        // centre 100 and cellWidth 90 give minX 58 and maxX 143.
        int minX = centerX - BoardScreen.cellWidth / 2 + 3;
        int maxX = centerX + BoardScreen.cellWidth / 2 - 2;
        int minY = centerY - BoardScreen.cellHeight / 2 + 3;
        int maxY = centerY + BoardScreen.cellHeight / 2 - 2;
        int gem0X = -1;
        int gem0Y = -1;
        int gem1X = -1;
        int gem1Y = -1;
        int gem2X = -1;
        int gem2Y = -1;
        int gem3X = -1;
        int gem3Y = -1;
        for (int p = 0; p < 11; p++) {
            // Scaling truncates toward zero: x 10 gives 15 and x -3 gives -4.
            int offX = play.players[p].x * 3 / 2;
            int offY = play.players[p].y * 3 / 2;
            int shiftX = 0;
            int shiftY = 0;
            int px = offX + centerX;
            int py = offY + centerY;
            // The clamp shift is kept apart from offX and offY. Route lines start at the shifted
            // dot, but 4097 targets are measured from the unshifted position.
            if (px < minX) {
                shiftX = minX - px;
            }
            if (px > maxX) {
                shiftX = maxX - px;
            }
            if (py < minY) {
                shiftY = minY - py;
            }
            if (py > maxY) {
                shiftY = maxY - py;
            }
            // A player with flag 8192 is kept at least 4 pixels above maxY. Example: maxY 140 with
            // py 139 moves it up to 136.
            if ((play.players[p].flags & 8192) != 0 && py + shiftY > maxY - 4) {
                shiftY += maxY - 4 - (py + shiftY);
            }
            int color = BoardScreen.graphics.graphics.getColor();
            // A player with one of these four flags gets a gem instead of a dot. The flags are
            // tested in order, and a later player with the same flag overwrites the position.
            if ((play.players[p].flags & 32768) != 0) {
                gem0X = px + shiftX;
                gem0Y = py + shiftY;
            } else if ((play.players[p].flags & 65536) != 0) {
                gem1X = px + shiftX;
                gem1Y = py + shiftY;
            } else if ((play.players[p].flags & 131072) != 0) {
                gem2X = px + shiftX;
                gem2Y = py + shiftY;
            } else if ((play.players[p].flags & 262144) != 0) {
                gem3X = px + shiftX;
                gem3Y = py + shiftY;
            } else {
                drawDot(px + shiftX, py + shiftY, 16777215);
            }
            BoardScreen.graphics.setColor(color);
            int[] route = BattleData.frontRoutes[play.players[p].route];
            int pos;
            // Scans to the first end or start code. Only 4101 leads to drawing; the other codes
            // mean the player has no drawn route. The route must contain one of these codes.
            for (pos = 0; route[pos] != 4109 && route[pos] != 4100 && route[pos] != 4118 && route[pos] != 4101 && route[pos] != 4111; pos++) {}
            if (route[pos] == 4101) {
                pos++;
                // The value after 4101 selects the style: 3 draws lines ending in a cap, while 5
                // and 8 draw lines with arrowheads. Other values draw nothing.
                switch (route[pos]) {
                    case 3: {
                        boolean done = false;
                        boolean detached = false;
                        int baseX = offX + centerX;
                        int baseY = offY + centerY;
                        int lineX = baseX + shiftX;
                        // The line starts one pixel above the dot.
                        int lineY = baseY + shiftY - 1;
                        while (!done) {
                            // 4109 and 4104 end with a short vertical stroke topped by a 3-pixel
                            // bar. 4103 and 4105 end with a crossed stroke leaning left or right.
                            if (route[pos] == 4109 || route[pos] == 4104) {
                                BoardScreen.graphics.drawLine(lineX, lineY, lineX, lineY - 1);
                                BoardScreen.graphics.drawLine(lineX - 1, lineY - 2, lineX + 1, lineY - 2);
                                done = true;
                                continue;
                            }
                            if (route[pos] == 4103) {
                                BoardScreen.graphics.drawLine(lineX, lineY, lineX - 2, lineY - 2);
                                BoardScreen.graphics.drawLine(lineX - 3, lineY - 1, lineX - 1, lineY - 3);
                                done = true;
                                continue;
                            }
                            if (route[pos] == 4105) {
                                BoardScreen.graphics.drawLine(lineX, lineY, lineX + 2, lineY - 2);
                                BoardScreen.graphics.drawLine(lineX + 1, lineY - 3, lineX + 3, lineY - 1);
                                done = true;
                                continue;
                            }
                            // Moves the pen without drawing. The y value is added here, while 4110
                            // and 4097 subtract theirs.
                            if (route[pos] == 4112) {
                                lineY += route[pos + 1] * 3 / 2;
                                lineX += route[pos + 2] * 3 / 2;
                                pos += 3;
                                continue;
                            }
                            // Draws to a point measured from the player's unshifted start, adding
                            // up across 4097 steps. Example: a 4097 with 10 and 4 moves offY by
                            // -15 and offX by +6.
                            if (route[pos] == 4097 && !detached) {
                                offY -= route[pos + 1] * 3 / 2;
                                offX += route[pos + 2] * 3 / 2;
                                pos += 3;
                                int nextX = offX + centerX;
                                int nextY = offY + centerY;
                                BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                                lineX = nextX;
                                lineY = nextY;
                                continue;
                            }
                            // Draws to a point measured from the current pen position.
                            if (route[pos] == 4110) {
                                int nextY = lineY - route[pos + 1] * 3 / 2;
                                int nextX = lineX + route[pos + 2] * 3 / 2;
                                pos += 3;
                                BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                                lineX = nextX;
                                lineY = nextY;
                                continue;
                            }
                            // After 4113, any further 4097 no longer draws.
                            if (route[pos] == 4113) {
                                pos++;
                                detached = true;
                                continue;
                            }
                            // Takes the next value as a colour code, which stays in force for the
                            // rest of the drawing.
                            if (route[pos] == 4141) {
                                pos++;
                                setColor(route[pos]);
                                pos++;
                                continue;
                            }
                            pos++;
                        }
                        break;
                    }
                    case 5:
                    case 8: {
                        boolean done = false;
                        int baseX = offX + centerX;
                        int baseY = offY + centerY;
                        // Arrow-style routes start 2 pixels right of and 3 above the dot.
                        int lineX = baseX + (shiftX + 2);
                        int lineY = baseY + (shiftY - 3);
                        while (!done) {
                            if (route[pos] == 4100 || route[pos] == 4118 || route[pos] == 4109 || route[pos] == 4111) {
                                done = true;
                                continue;
                            }
                            if (route[pos] == 4097) {
                                offY -= route[pos + 1] * 3 / 2;
                                offX += route[pos + 2] * 3 / 2;
                                pos += 3;
                                int nextX = offX + centerX;
                                int nextY = offY + centerY;
                                BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                                lineX = nextX;
                                lineY = nextY;
                                continue;
                            }
                            if (route[pos] == 4110) {
                                int nextY = lineY - route[pos + 1] * 3 / 2;
                                int nextX = lineX + route[pos + 2] * 3 / 2;
                                pos += 3;
                                BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                                lineX = nextX;
                                lineY = nextY;
                                continue;
                            }
                            if (route[pos] == 4112) {
                                lineY += route[pos + 1] * 3 / 2;
                                lineX += route[pos + 2] * 3 / 2;
                                pos += 3;
                                continue;
                            }
                            if (route[pos] == 4117) {
                                // The direction is masked to 0..7 to index arrowheadOffsets. Each row
                                // holds two dx/dy pairs, one for each arrowhead stroke.
                                int dir = route[pos + 1] & 7;
                                BoardScreen.graphics.drawLine(lineX, lineY, lineX + BoardScreen.arrowheadOffsets[dir][0], lineY + BoardScreen.arrowheadOffsets[dir][1]);
                                BoardScreen.graphics.drawLine(lineX, lineY, lineX + BoardScreen.arrowheadOffsets[dir][2], lineY + BoardScreen.arrowheadOffsets[dir][3]);
                                pos += 2;
                                continue;
                            }
                            if (route[pos] == 4141) {
                                pos++;
                                setColor(route[pos]);
                                pos++;
                                continue;
                            }
                            pos++;
                        }
                        break;
                    }
                }
            }
        }
        // Gems are drawn centred, only for positions that some player set.
        if (gem0X != -1 && gem0Y != -1) {
            BoardScreen.graphics.drawImage(BoardScreen.gemImages[0], gem0X, gem0Y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (gem1X != -1 && gem1Y != -1) {
            BoardScreen.graphics.drawImage(BoardScreen.gemImages[1], gem1X, gem1Y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (gem2X != -1 && gem2Y != -1) {
            BoardScreen.graphics.drawImage(BoardScreen.gemImages[2], gem2X, gem2Y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (gem3X != -1 && gem3Y != -1) {
            BoardScreen.graphics.drawImage(BoardScreen.gemImages[3], gem3X, gem3Y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * The back diagram flips y so that positive route values point up from baseY. It runs three
     * passes over the 11 players: boxes first, then lines, then dots on top.
     */
    private static final void drawUnitBack(PlayerInfo play, int centerX, int centerY) {
        int minX = centerX - BoardScreen.cellWidth / 2 + 3;
        int maxX = centerX + BoardScreen.cellWidth / 2 - 3;
        int minY = centerY - BoardScreen.cellHeight / 2 + 2;
        int maxY = centerY + BoardScreen.cellHeight / 2 - 2;
        // baseY is a sixth of cellHeight below the centre. Example: cellHeight 90 puts it 15
        // pixels below centreY.
        int baseY = centerY + BoardScreen.cellHeight / 6;
        for (int p = 0; p < 11; p++) {
            int offX = play.players[p].x * 3 / 2;
            int offY = -(play.players[p].y * 3 / 2);
            int shiftX = 0;
            int shiftY = 0;
            int px = offX + centerX;
            int py = offY + baseY;
            if (px < minX) {
                shiftX = minX - px;
            }
            if (px > maxX) {
                shiftX = maxX - px;
            }
            if (py < minY) {
                shiftY = minY - py;
            }
            // With layout 2, a player below maxY snaps up to baseY instead of stopping at maxY.
            if (py > maxY) {
                if (play.layout != 2) {
                    shiftY = maxY - py;
                } else {
                    shiftY = baseY - py;
                }
            }
            BoardScreen.dotX[p] = px + shiftX;
            BoardScreen.dotY[p] = py + shiftY;
        }
        // Blocking shapes under the players
        for (int p = 0; p < 11; p++) {
            int pos = 0;
            int[] route = BattleData.backRoutes[play.players[p].route];
            int done = 0;
            while (done == 0) {
                // The first 4114 or 4115 draws a rounded box at the route's target point and ends
                // that player's scan. Its y is baseY - cellHeight/2 + 2*cellHeight/3 - 1.5*y; with
                // cellHeight 90 that is baseY + 15 - 1.5*y.
                switch (route[pos]) {
                    case 4100:
                    case 4109:
                    case 4118:
                        done = 1;
                        break;
                    case 4114: {
                        int boxX = centerX + route[pos + 2] * 3 / 2;
                        int boxY = baseY - BoardScreen.cellHeight / 2 + (BoardScreen.cellHeight << 1) / 3 - route[pos + 1] * 3 / 2;
                        BoardScreen.graphics.setColor(11184810);
                        BoardScreen.graphics.fillRoundRect(boxX - 9, boxY - 7, 18, 14, 4, 4);
                        done = 1;
                        break;
                    }
                    case 4115: {
                        int boxX = centerX + route[pos + 2] * 3 / 2;
                        int boxY = baseY - BoardScreen.cellHeight / 2 + (BoardScreen.cellHeight << 1) / 3 - route[pos + 1] * 3 / 2;
                        BoardScreen.graphics.setColor(11184810);
                        BoardScreen.graphics.fillRoundRect(boxX - 12, boxY - 10, 24, 20, 5, 5);
                        done = 1;
                        break;
                    }
                    default:
                        pos++;
                        break;
                }
            }
        }
        // Line pass: 4110 draws relative to the pen, and 4114 to 4116 draw to the same box-point
        // formula as above.
        for (int p = 0; p < 11; p++) {
            int lineX = BoardScreen.dotX[p];
            // Lines start 4 pixels below the dot.
            int lineY = BoardScreen.dotY[p] + 4;
            int pos = 0;
            int[] route = BattleData.backRoutes[play.players[p].route];
            int done = 0;
            while (done == 0) {
                switch (route[pos]) {
                    case 4100:
                    case 4109:
                    case 4118:
                        done = 1;
                        break;
                    case 4110: {
                        // With layout 2, every 4110 segment starts its y at 4 pixels above the
                        // dot.
                        if (play.layout == 2) {
                            lineY = BoardScreen.dotY[p] - 4;
                        }
                        int nextX = lineX + route[pos + 2] * 3 / 2;
                        int nextY = lineY - route[pos + 1] * 3 / 2;
                        pos += 3;
                        BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                        lineX = nextX;
                        lineY = nextY;
                        break;
                    }
                    case 4114:
                    case 4115:
                    case 4116: {
                        int nextX = centerX + route[pos + 2] * 3 / 2;
                        int nextY = baseY - BoardScreen.cellHeight / 2 + (BoardScreen.cellHeight << 1) / 3 - route[pos + 1] * 3 / 2;
                        pos += 3;
                        // If the target is above the start, the line instead runs from 4 above the
                        // dot to 4 above the target.
                        if (lineY > nextY) {
                            lineY = BoardScreen.dotY[p] - 4;
                            nextY -= 4;
                        }
                        BoardScreen.graphics.drawLine(lineX, lineY, nextX, nextY);
                        lineX = nextX;
                        lineY = nextY;
                        break;
                    }
                    case 4117: {
                        int dir = route[pos + 1] & 7;
                        BoardScreen.graphics.drawLine(lineX, lineY, lineX + BoardScreen.arrowheadOffsets[dir][0], lineY + BoardScreen.arrowheadOffsets[dir][1]);
                        BoardScreen.graphics.drawLine(lineX, lineY, lineX + BoardScreen.arrowheadOffsets[dir][2], lineY + BoardScreen.arrowheadOffsets[dir][3]);
                        pos += 2;
                        break;
                    }
                    // Falling into default steps past the colour code, as the front routine does
                    // with its second pos++.
                    case 4141:
                        pos++;
                        setColor(route[pos]);
                    default:
                        pos++;
                        break;
                }
            }
        }
        // Dots are drawn last, so they sit on top of the boxes and lines.
        for (int p = 0; p < 11; p++) {
            drawDot(BoardScreen.dotX[p], BoardScreen.dotY[p], 16777215);
        }
    }

    /**
     * Six route codes map to fixed colours and every other code, 252 included, maps to the
     * default. The colour stays on the shared graphics until the next 4141.
     */
    private static final void setColor(int code) {
        int color;
        switch (code) {
            case 249:
                color = 9208837;
                break;
            case 250:
                color = 37133;
                break;
            case 251:
                color = 13290186;
                break;
            case 253:
                color = 65280;
                break;
            case 254:
                color = 2571383;
                break;
            case 255:
                color = 16744512;
                break;
            default:
                color = 16776960;
                break;
        }
        BoardScreen.graphics.setColor(color);
    }

    /**
     * Sets the slot range for the current row and clamps selSlot into it. Row 3 is limited by the
     * play mode and the side. On third down it preselects a slot by the sign of scrollPos. Any row 3
     * group must hold at least maxSlot + 1 entries.
     */
    private static final void updateBounds() {
        BoardScreen.minSlot = 0;
        BoardScreen.maxSlot = BoardScreen.slotUnits[BoardScreen.selIndex].length - 1;
        if (BoardScreen.selIndex == 3) {
            if (Layout.gameType == 2) {
                if (Layout.side != 0) {
                    BoardScreen.minSlot = 4;
                    BoardScreen.maxSlot = 5;
                    BoardScreen.selSlot = 4;
                } else {
                    BoardScreen.maxSlot = 1;
                    BoardScreen.selSlot = 0;
                }
            } else {
                BoardScreen.maxSlot = 5;
                if (Layout.level == 3) {
                    if (Layout.side == 0) {
                        if (Layout.scrollPos >= 0) {
                            BoardScreen.selSlot = 2;
                        } else {
                            BoardScreen.selSlot = 0;
                        }
                    } else if (Layout.scrollPos < 0) {
                        BoardScreen.selSlot = 5;
                    } else {
                        BoardScreen.selSlot = 0;
                    }
                }
            }
        }
        // In the special list with scrollPos exactly 8640, only slots 0 to 2 are offered. This
        // matches pickOpponent's nextInt() % 3 draw for the same case.
        if (BoardScreen.rowLabels == BoardScreen.specialLabels && Layout.scrollPos == 8640) {
            BoardScreen.maxSlot = 2;
        }
        // Example: selSlot 7 with range 4..5 becomes 4.
        if (BoardScreen.selSlot > BoardScreen.maxSlot || BoardScreen.selSlot < BoardScreen.minSlot) {
            BoardScreen.selSlot = BoardScreen.minSlot;
        }
    }

    /**
     * Takes member 1 of the first special offense group when hasAdvantage holds, otherwise member
     * 0.
     */
    static final PlayerInfo pickSpecialOffense() {
        return BattleData.offensePlays[BattleData.specialOffenseGroups[0][hasAdvantage() ? 1 : 0]];
    }

    /**
     * True only from quarter 3 on, with clock below 120000, gameState not 5, and scores[0] ahead.
     */
    private static final boolean hasAdvantage() {
        if (Layout.stage > 2 && Layout.clock < 120000 && BattleData.gameState != 5) {
            if (Layout.scores[0] > Layout.scores[1]) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the play the other side is assumed to call. With gameType 1 it comes from the
     * special groups. When side is 1 it is pickUnit(true). Otherwise it is a two-step weighted
     * draw. The first step picks an offensive play of the given category by its weightGrid weight.
     * The second picks a defense from that play's slotWeights row and records the column in
     * pickSlot for applyResult.
     */
    static final PlayerInfo pickOpponent(int category) {
        if (Layout.gameType == 1) {
            if (Layout.side == 1) {
                return BattleData.offensePlays[BattleData.specialOffenseGroups[0][BattleData.chooseAlternate() ? 1 : 0]];
            }
            if (BoardScreen.rowLabels == BoardScreen.specialLabels && Layout.scrollPos == 8640) {
                return BattleData.defensePlays[BattleData.specialDefenseGroups[0][BattleData.nextInt() % 3]];
            }
            return BattleData.defensePlays[BattleData.specialDefenseGroups[0][hasAdvantage() ? 3 : BattleData.nextInt() % 3]];
        }
        if (Layout.side == 1) {
            return pickUnit(true);
        }
        // First step: collects every offensive play of the category with its weightGrid weight and
        // its flat slot index.
        int total = 0;
        int weightCount = 0;
        int candidateCount = 0;
        int slotIdx = 0;
        for (int group = 0; group != 4; group++) {
            int[] members = BattleData.offenseGroups[group];
            for (int member = 0; member != members.length; member++) {
                int playCategory = BattleData.offensePlays[members[member]].category;
                if (playCategory == category) {
                    int weight = BoardScreen.weightGrid[group][member];
                    total += weight;
                    BoardScreen.candidateSlots[candidateCount++] = slotIdx;
                    BoardScreen.candidateWeights[weightCount++] = BattleData.offensePlays[members[member]].id;
                    BoardScreen.candidateWeights[weightCount++] = weight;
                }
                slotIdx++;
            }
        }
        // Walks the cumulative weights until the roll fits. Weights 1, 3, 2 give bounds 1, 4, 6,
        // so a roll of 4 picks the second candidate.
        int roll = BattleData.random(0, total);
        int cumulative = 0;
        int chosen = -1;
        int pos = 0;
        int candidate = 0;
        while (pos != weightCount) {
            cumulative += BoardScreen.candidateWeights[pos + 1];
            if (roll <= cumulative) {
                chosen = BoardScreen.candidateSlots[candidate];
                break;
            }
            pos += 2;
            candidate++;
        }
        // If no candidate was found, flat slot 0's row is used.
        if (chosen == -1) {
            chosen = 0;
        }
        int[] weights = BoardScreen.slotWeights[chosen];
        int weightSum = 0;
        int shortYardage;
        if ((shortYardage = Layout.scrollPos - Layout.lineToGain <= 576 ? 1 : 0) != 0) {
            weightSum = weights[0];
        }
        for (int opp = 0; opp != BoardScreen.defenseIds.length; opp++) {
            weightSum += weights[opp];
        }
        // Second step: walks the chosen row's columns, skipping zero weights, and column 0 outside
        // short yardage.
        int defenseRoll = BattleData.random(0, weightSum);
        int running = 0;
        for (int opp = 0; opp != BoardScreen.defenseIds.length; opp++) {
            // Defense column 0 is only eligible when scrollPos is within 576 of lineToGain.
            if (weights[opp] != 0 && (shortYardage != 0 || opp != 0)) {
                running += weights[opp];
                if (defenseRoll <= running) {
                    BoardScreen.pickSlot = opp;
                    return getUnit(BoardScreen.defenseIds[opp], false);
                }
            }
        }
        // When no column reaches the roll, pickSlot is 0 and the defense with id 0 is returned.
        BoardScreen.pickSlot = 0;
        return getUnit(0, false);
    }

    /**
     * firstTeam true reads the score from scores[0]'s side, fills chosenIdx, pickA, pickIdxA and
     * pickedPair, and draws from leftWeights. false uses scores[1]'s side, fills otherIdx, pickB
     * and pickIdxB2, and draws from endWeights.
     */
    private static final PlayerInfo pickUnit(boolean firstTeam) {
        if (Layout.level == 4) {
            int scoreDiff;
            if (firstTeam) {
                scoreDiff = Layout.scores[0] - Layout.scores[1];
            } else {
                scoreDiff = Layout.scores[1] - Layout.scores[0];
            }
            // On fourth down, any score difference outside this list skips the table and goes
            // straight for fourthDownPlay.
            if (scoreDiff != 2 && scoreDiff != 5 && scoreDiff != 10 && scoreDiff != 16 && scoreDiff != 17 && scoreDiff != 18 && scoreDiff != -1 && scoreDiff != -4 && scoreDiff != -5 && scoreDiff != -11 && scoreDiff != -12 && scoreDiff != -19) {
                if (firstTeam) {
                    BoardScreen.chosenIdx = -1;
                } else {
                    BoardScreen.otherIdx = -1;
                }
                return getUnit(BoardScreen.fourthDownPlay.id, true);
            }
        }
        byte[] defs;
        if (firstTeam) {
            // rollMap turns the global roll row into a 1-based rollDefs row, hence the -1.
            BoardScreen.chosenIdx = rollIndex(firstTeam);
            BoardScreen.pickA = BoardScreen.rollMap[BoardScreen.chosenIdx] - 1;
            defs = BoardScreen.rollDefs[BoardScreen.pickA];
        } else {
            BoardScreen.otherIdx = rollIndex(firstTeam);
            BoardScreen.pickB = BoardScreen.rollMap[BoardScreen.otherIdx] - 1;
            defs = BoardScreen.rollDefs[BoardScreen.pickB];
        }
        byte minLevel;
        if (firstTeam) {
            // The reserved fourth-down index 280 has no minLevels entry, so it uses minimum
            // level 1.
            if (BoardScreen.chosenIdx == 280) {
                minLevel = 1;
            } else {
                minLevel = BoardScreen.minLevels[BoardScreen.chosenIdx - BoardScreen.weightOffset];
            }
        } else if (BoardScreen.otherIdx == 280) {
            minLevel = 1;
        } else {
            minLevel = BoardScreen.minLevels[BoardScreen.otherIdx - BoardScreen.weightOffset];
        }
        if (firstTeam) {
            BoardScreen.pickIdxA = -1;
        } else {
            BoardScreen.pickIdxB2 = -1;
        }
        int usedMask = 0;
        int found = -1;
        // Each pass rolls one rollDefs entry. Entries below minLevel, or already tried, have their
        // bit set in usedMask. The loop ends once a play is found or all four entries are spent.
        while ((usedMask & 15) != 15 && found == -1) {
            int total = 0;
            int cumulative = 0;
            int entryIdx = 0;
            int entryOffset = 0;
            while (entryIdx != 4) {
                // Entries below minLevel, or already tried, are marked in usedMask. The rest add
                // their weight to the roll total.
                if (defs[entryOffset + 1] >= minLevel && (usedMask & 1 << entryIdx) == 0) {
                    total += defs[entryOffset + 2];
                } else {
                    usedMask |= 1 << entryIdx;
                }
                entryIdx++;
                entryOffset += 3;
            }
            int roll = BattleData.random(0, total);
            int entry = 0;
            int offset = 0;
            while (entry != 4) {
                if ((usedMask & 1 << entry) == 0) {
                    // A zero weight, as in the padded triples, ends the walk.
                    if (defs[offset + 2] == 0) {
                        break;
                    }
                    if (defs[offset + 1] >= minLevel) {
                        cumulative += defs[offset + 2];
                        if (roll <= cumulative) {
                            if (firstTeam) {
                                BoardScreen.pickIdxA = offset;
                                break;
                            }
                            BoardScreen.pickIdxB2 = offset;
                            break;
                        }
                    }
                }
                entry++;
                offset += 3;
            }
            // If the roll matched nothing, the first triple (offset 0) is used.
            if (firstTeam) {
                if (BoardScreen.pickIdxA == -1) {
                    BoardScreen.pickIdxA = 0;
                }
            } else {
                if (BoardScreen.pickIdxB2 == -1) {
                    BoardScreen.pickIdxB2 = 0;
                }
            }
            // Only the firstTeam pick records pickedPair, the offset of the chosen pair in
            // leftWeights. applyResult on side 1 adjusts that pair. The suggestion for the player
            // (endWeights) is never learned from here.
            boolean trackPick = firstTeam;
            int[] weights;
            byte needMask;
            byte minQ;
            if (firstTeam) {
                weights = BoardScreen.leftWeights;
                needMask = BoardScreen.rollDefs[BoardScreen.pickA][BoardScreen.pickIdxA];
                minQ = BoardScreen.rollDefs[BoardScreen.pickA][BoardScreen.pickIdxA + 1];
            } else {
                weights = BoardScreen.endWeights;
                needMask = BoardScreen.rollDefs[BoardScreen.pickB][BoardScreen.pickIdxB2];
                minQ = BoardScreen.rollDefs[BoardScreen.pickB][BoardScreen.pickIdxB2 + 1];
            }
            int weightSum = 0;
            PlayerInfo firstPlay = BattleData.offensePlays[0];
            int matchesFirst = ((firstPlay.flags & needMask) == needMask) ? 1 : 0;
            boolean includeFirst = false;
            // The first pair in the weights is only eligible on down 2 or 3, when offensePlays[0]
            // has the needed flags and scrollPos is within 576 (2 × 288) of lineToGain.
            if (matchesFirst != 0 && Layout.scrollPos - Layout.lineToGain <= 576) {
                includeFirst = true;
            }
            if (includeFirst && Layout.level != 2 && Layout.level != 3) {
                includeFirst = false;
            }
            if (includeFirst) {
                weightSum = weights[1];
            }
            // Sums the weights of plays whose flags contain every bit of needMask and whose
            // distance is at least minQ. With needMask 6, flags 7 qualify and flags 5 do not.
            for (int pos = 0; pos != weights.length; pos += 2) {
                PlayerInfo candidate;
                if (((candidate = BattleData.offensePlays[BattleData.offenseIndexOf(weights[pos])]).flags & needMask) == needMask) {
                    if (candidate.distance >= minQ) {
                        weightSum += weights[pos + 1];
                    }
                }
            }
            int pick;
            choose: {
                // With no eligible play, pick is -1. The current entry is then marked used and the
                // outer loop rolls again.
                if (weightSum == 0) {
                    pick = -1;
                } else {
                    int pickRoll = BattleData.random(0, weightSum);
                    int running = 0;
                    // Pair 0 is skipped unless includeFirst allows it.
                    for (int pos = includeFirst ? 0 : 2; pos != weights.length; pos += 2) {
                        PlayerInfo candidate;
                        if (((candidate = BattleData.offensePlays[BattleData.offenseIndexOf(weights[pos])]).flags & needMask) == needMask) {
                            if (candidate.distance >= minQ) {
                                running += weights[pos + 1];
                                if (pickRoll <= running) {
                                    if (trackPick) {
                                        BoardScreen.pickedPair = pos;
                                    }
                                    pick = weights[pos];
                                    break choose;
                                }
                            }
                        }
                    }
                    // A roll past every eligible weight falls back to the first pair.
                    if (trackPick) {
                        BoardScreen.pickedPair = 0;
                    }
                    pick = weights[0];
                }
            }
            found = pick;
            if (found == -1) {
                usedMask |= 1 << entry;
            }
        }
        // If every entry fails, play id 0 is returned.
        if (found == -1) {
            found = 0;
        }
        return getUnit(found, true);
    }

    /**
     * Looks a play up by id, in the offense or the defense table.
     */
    private static final PlayerInfo getUnit(int id, boolean offense) {
        if (offense) {
            return BattleData.offensePlays[BattleData.offenseIndexOf(id)];
        }
        return BattleData.defensePlays[BattleData.defenseIndexOf(id)];
    }

    /**
     * Builds the condition inputs, loads the table for the current clock period if needed, and
     * returns the global index of the first matching row.
     */
    private static final int rollIndex(boolean firstTeam) {
        BoardScreen.rollArgs[0] = 4;
        if (firstTeam) {
            // The byte cast wraps score differences outside -128..127.
            BoardScreen.rollArgs[1] = (byte) (Layout.scores[0] - Layout.scores[1]);
        } else {
            BoardScreen.rollArgs[1] = (byte) (Layout.scores[1] - Layout.scores[0]);
        }
        BoardScreen.rollArgs[2] = 4;
        BoardScreen.rollArgs[3] = (byte) Layout.level;
        BoardScreen.rollArgs[4] = (byte) (40 + TableData.attributes[Layout.side][44].value);
        // This double negation equals 50 + scrollPos / 288. For example, scrollPos 2880 gives 60. The
        // cast wraps values outside -128..127.
        BoardScreen.rollArgs[5] = (byte) -(-50 - Layout.scrollPos / 288);
        BoardScreen.rollArgs[6] = 4;
        // This is scrollPos / 288 minus lineToGain / 288, with each term truncated separately. For
        // example, 2900 and 2000 give 10 - 6 = 4.
        BoardScreen.rollArgs[7] = (byte) -(Layout.lineToGain / 288 - Layout.scrollPos / 288);
        int period;
        // Stage and clock select one of six periods. Example: stage 3 with clock 50000 gives
        // period 4, and stage 1 above 120000 counts as period 0.
        if (Layout.stage == 0 || (Layout.stage == 1 && Layout.clock > 120000)) {
            period = 0;
        } else if (Layout.stage == 1) {
            period = 1;
        } else if (Layout.stage == 2) {
            period = 2;
        } else if (Layout.clock > 120000) {
            period = 3;
        } else if (Layout.clock > 20000) {
            period = 4;
        } else {
            period = 5;
        }
        // Each period owns 4 bits. Period 2 gives 15 << 8 = 0xF00. A different period replaces the
        // loaded table.
        int mask = 15 << (period << 2);
        if ((BoardScreen.loadedMask & mask) == 0) {
            BoardScreen.loadedMask = mask;
            BoardScreen.rollTable = null;
            BoardScreen.minLevels = null;
            GameHost.collectGarbage();
            try {
                DataInputStream stream = ResourceManager.openRecordStream(94);
                stream.skipBytes(BoardScreen.tableOffsets[period]);
                // Global row indices run over all periods in order. With sizes 40 and 50 for
                // periods 0 and 1, period 2 starts at weightOffset 90.
                BoardScreen.weightOffset = 0;
                for (int earlier = 0; earlier < period; earlier++) {
                    BoardScreen.weightOffset += BoardScreen.tableSizes[earlier];
                }
                int count;
                BoardScreen.rollTable = new byte[count = BoardScreen.tableSizes[period]][8];
                for (int row = 0; row < count; row++) {
                    stream.read(BoardScreen.rollTable[row], 0, 8);
                }
                stream.close();
                stream = ResourceManager.openRecordStream(95);
                stream.skipBytes(BoardScreen.weightOffset);
                BoardScreen.minLevels = new byte[count];
                stream.read(BoardScreen.minLevels, 0, count);
                stream.close();
            } catch (Exception e1) {}
        }
        // On fourth down the fixed index 280 is returned. The table is still loaded above because
        // callers read minLevels through weightOffset.
        if (BoardScreen.rollArgs[3] == 4) {
            return 280;
        }
        // First row whose four conditions all hold
        for (int row = 0; row < BoardScreen.rollTable.length; row++) {
            byte[] bs = BoardScreen.rollTable[row];
            byte value = 0;
            byte limit = 0;
            byte op = 0;
            boolean matches = true;
            // Condition 0 compares the score difference with bs[1] using op bs[0]. Condition 1
            // needs the down to equal bs[3]. Condition 2 compares rollArgs[5] with bs[5] using op
            // bs[4]. Condition 3 compares rollArgs[7] with bs[7] using op bs[6].
            for (int cond = 0; cond < 4 && matches; cond++) {
                if (cond == 0) {
                    value = BoardScreen.rollArgs[1];
                    limit = bs[1];
                    op = bs[0];
                } else if (cond == 1) {
                    if (BoardScreen.rollArgs[3] != bs[3]) {
                        matches = false;
                    }
                    continue;
                } else if (cond == 2) {
                    value = BoardScreen.rollArgs[5];
                    // A limit of -1 takes its value from rollArgs[4] instead.
                    limit = bs[5] == -1 ? BoardScreen.rollArgs[4] : bs[5];
                    op = bs[4];
                } else if (cond == 3) {
                    value = BoardScreen.rollArgs[7];
                    limit = bs[7];
                    op = bs[6];
                }
                // For a row to keep matching, op 1 needs value > limit, 2 needs value < limit, 4
                // needs value == limit, 5 needs value >= limit and 6 needs value <= limit. Any
                // other op leaves the row matching.
                switch (op) {
                    case 1:
                        if (value <= limit) {
                            matches = false;
                        }
                        break;
                    case 2:
                        if (value >= limit) {
                            matches = false;
                        }
                        break;
                    case 4:
                        if (value != limit) {
                            matches = false;
                        }
                        break;
                    case 5:
                        if (value < limit) {
                            matches = false;
                        }
                        break;
                    case 6:
                        if (value > limit) {
                            matches = false;
                        }
                        break;
                }
            }
            if (matches) {
                return row + BoardScreen.weightOffset;
            }
        }
        // With no matching row, the first row of the loaded period is used.
        return 0 + BoardScreen.weightOffset;
    }

    /**
     * gained is in 1/288 units, so 1000 gives 3 yards. The two sides adjust different tables.
     */
    static final void applyResult(int gained) {
        int yards = gained / 288;
        // Side 1 adjusts the leftWeights pair of the last firstTeam pick.
        if (BattleData.lastSide == 1) {
            // pickUnit sets chosenIdx to -1 when it forced fourthDownPlay on fourth down. No learning
            // happens for that forced pick.
            if (BoardScreen.chosenIdx == -1) {
                return;
            }
            boolean success = false;
            if (BoardScreen.chosenIdx != 280) {
                // The pick succeeds if the gain reaches teamB's distance, if playState is 4, or if
                // ballSpot is at or below lineToGain.
                success = (yards >= PlayScreen.teamB.distance);
                if (BattleData.playState == 4 || BattleData.ballSpot <= Layout.lineToGain) {
                    success = true;
                }
                // A failure still counts as neutral when the gain reached the row's minimum level
                // from minLevels. In that case neither weight moves.
                if (!success && yards >= BoardScreen.minLevels[BoardScreen.chosenIdx - BoardScreen.weightOffset]) {
                    return;
                }
            } else if (BattleData.playState == 4) {
                success = true;
            }
            if (success) {
                // Success adds 8, capped at 255. Failure subtracts 10 but never goes below 1: 25
                // becomes 15, and 8 becomes 1.
                BoardScreen.leftWeights[BoardScreen.pickedPair + 1] = Math.min(BoardScreen.leftWeights[BoardScreen.pickedPair + 1] + 8, 255);
            } else if (BoardScreen.leftWeights[BoardScreen.pickedPair + 1] - 10 <= 0) {
                BoardScreen.leftWeights[BoardScreen.pickedPair + 1] = 1;
            } else {
                BoardScreen.leftWeights[BoardScreen.pickedPair + 1] -= 10;
            }
        }
        // Side 0 finds the flat slot of the play in PlayScreen.teamA so that it can adjust that
        // play's slotWeights row.
        if (BattleData.lastSide == 0) {
            PlayerInfo player;
            int slot = BattleData.offenseIndexOf((player = PlayScreen.teamA).id);
            int index = 0;
            int row = 0;
            int member = 0;
            boolean found = false;
            int group;
            for (group = 0; group < 4; group++) {
                int[] members = BattleData.offenseGroups[group];
                for (member = 0; member < members.length; member++) {
                    if (slot == members[member]) {
                        found = true;
                        break;
                    }
                    index++;
                }
                if (found) break;
            }
            row = index;
            // Each use adds 2 to the play's weightGrid entry, capped at 255, so pickOpponent
            // guesses it more often.
            BoardScreen.weightGrid[group][member] += 2;
            if (BoardScreen.weightGrid[group][member] > 255) {
                BoardScreen.weightGrid[group][member] = 255;
            }
            boolean success = false;
            if (player.distance <= yards) {
                success = true;
            }
            if (!success && (BattleData.playState == 4 || BattleData.ballSpot <= Layout.lineToGain)) {
                success = true;
            }
            int[] weights;
            // A zero column was never compatible and stays zero.
            if ((weights = BoardScreen.slotWeights[row])[BoardScreen.pickSlot] == 0) {
                return;
            }
            // The player's failure raises the picked defense by 8, capped at 255. The player's
            // success lowers it by 10 with a floor of 1: 20 goes to 10, then to 1.
            if (!success) {
                weights[BoardScreen.pickSlot] = Math.min(weights[BoardScreen.pickSlot] + 8, 255);
            } else if (weights[BoardScreen.pickSlot] <= 10) {
                weights[BoardScreen.pickSlot] = 1;
            } else {
                weights[BoardScreen.pickSlot] -= 10;
            }
        }
    }

    /**
     * Nothing is written until loadResources has set both weight arrays. Each value fits in one
     * byte because applyResult caps the weights at 255.
     */
    static final void saveState() {
        if (BoardScreen.leftWeights == null) {
            return;
        }
        if (BoardScreen.endWeights == null) {
            return;
        }
        Layout.buffer = Layout.saveData;
        Layout.offset = 0;
        // Only the odd (weight) entries are written. The play ids in the even entries come from
        // BattleData on load.
        for (int i = 0; i < BoardScreen.leftWeights.length; i += 2) {
            Layout.writeByte(BoardScreen.leftWeights[i + 1]);
        }
        for (int i = 0; i < BoardScreen.endWeights.length; i += 2) {
            Layout.writeByte(BoardScreen.endWeights[i + 1]);
        }
        for (int i = 0; i < BoardScreen.slotWeights.length; i++) {
            int[] row = BoardScreen.slotWeights[i];
            for (int col = 0; col < row.length; col++) {
                Layout.writeByte(row[col]);
            }
        }
        for (int i = 0; i < BoardScreen.weightGrid.length; i++) {
            int[] row = BoardScreen.weightGrid[i];
            for (int col = 0; col < row.length; col++) {
                Layout.writeByte(row[col]);
            }
        }
    }

}
