package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game and the play-calling board, in the emulated phone. */
public class BoardTest {

	static Engine engine() {
		return (Engine) BaseMidlet.host;
	}

	/** The situation when the game came up: gameType, stage, points, side, kickoff side, spot, the board's row of kicks. */
	static int[] opening;

	@BeforeClass
	public static void play() throws Exception {
		Phone.boot("Subscription_Enable: 0");
		Phone.frames(5);
		Phone.key(49); // '1' = Play
		assertTrue(Phone.await(() -> Debug.mode == 5 && (BattleData.mode > 2 || BattleData.mode == 2 && BattleData.playTicks > 0)));
		opening = new int[] { Layout.gameType, Layout.stage, Layout.scores[0] + Layout.scores[1], Layout.side,
				Layout.kickoffSide, Layout.scrollPos, Layout.side == 1 ? row(BattleData.specialDefenseGroups, BoardScreen.getSelected()) : 0 };
	}

	/** Pauses the loop (as pauseApp does), sets the situation and restarts the turn flow at play-calling. */
	static void turn(int side, int gameType, int down, int line) {
		pause();
		BattleData.setSide(side);
		Layout.gameType = gameType;
		BattleData.setDown(down);
		BattleData.setLine(line);
		BattleData.placeBall();
		BattleData.mode = BattleData.playTicks = 0; // as a game start does
		BattleData.nextState = 1;
		engine().refresh();
		assertTrue(Phone.await(() -> BattleData.mode == 2 && BattleData.playTicks > 3));
	}

	/** Halts the frame loop as pauseApp does (a frame after a long gap resumes it once, so check it stayed off). */
	static void pause() {
		do {
			engine().halted = true;
			engine().suspend();
			Phone.frames(3);
		} while (!engine().paused);
	}

	static int row(int[][] groups, PlayerInfo p) {
		for (int g = 0; g < groups.length; g++)
			for (int i = 0; i < groups[g].length; i++)
				if (groups[g][i] == p.id)
					return g;
		return -1;
	}

	/** Runs a check on the paused game. */
	static void paused(Runnable r) {
		pause();
		try {
			r.run();
		} finally {
			engine().refresh();
		}
	}

	@Test
	public void playStartsAtTheOpeningKickoff() {
		// 1st quarter, no points, a kickoff from the 30 received by the side that won the toss; when the
		// user kicks, the board shows the row of kicks
		assertArrayEquals(new int[] { 1, 0, 0, opening[4], opening[4], 5760, 0 }, opening);
	}

	/** The board drawn into a 240 x 400 image on the paused game. */
	static int[] render() {
		int[] px = new int[240 * 400];
		paused(() -> {
			Bitmap b = ResourceManager.createImage(240, 400);
			BoardScreen.render(b.graphics(), false);
			b.image.getRGB(px, 0, 240, 0, 0, 240, 400);
		});
		for (int i = 0; i < px.length; i++)
			px[i] &= 0xffffff;
		return px;
	}

	static boolean has(int[] px, int rgb) {
		for (int i = 0; i < px.length; i++)
			if (px[i] == rgb)
				return true;
		return false;
	}

	@Test
	public void boardShowsPlaysAndTheSuggestion() {
		turn(0, 3, 0, 0);
		int[] px = render();
		assertTrue("the hint bar's image (168) under the suggested play", has(px, 0x00c800));
		boolean dot = false; // a white dot in a black ring
		for (int i = 4; i < px.length - 4; i++)
			dot |= (px[i - 1] & px[i] & px[i + 1]) == 0xffffff && (px[i - 3] == 0 || px[i - 4] == 0) && (px[i + 3] == 0 || px[i + 4] == 0);
		assertTrue(dot);
		boolean moved = false;
		for (int r; (r = row(BattleData.offenseGroups, BoardScreen.getSelected())) != 1; moved = true) {
			Phone.key(r < 1 ? 56 : 50);
			Phone.frames(4);
		}
		px = render();
		assertTrue("receiver gem 0 of a pass play", has(px, 0xff3c3c));
		assertEquals(!moved, has(px, 0x00c800));
	}

	@Test
	public void keysAndTapsMoveThroughRowsAndPlays() {
		turn(0, 3, 0, 0);
		int r = row(BattleData.offenseGroups, BoardScreen.getSelected());
		int key = r == 3 ? 50 : 56; // '2' up or '8' down
		Phone.key(key);
		int r2 = r == 3 ? 2 : r + 1;
		assertTrue(Phone.await(() -> row(BattleData.offenseGroups, BoardScreen.getSelected()) == r2));
		// left from the first play wraps to the last
		int[] plays = BattleData.offenseGroups[r2];
		for (int i = 0; i < plays.length && BoardScreen.getSelected().id != plays[0]; i++) {
			Phone.key(-3);
			Phone.frames(6);
		}
		assertEquals(plays[0], BoardScreen.getSelected().id);
		Phone.key(52);
		assertTrue(Phone.await(() -> BoardScreen.getSelected().id == plays[plays.length - 1]));
		Phone.key(54);
		assertTrue(Phone.await(() -> BoardScreen.getSelected().id == plays[0]));
		// a tap on the right arrow's touch region
		ClipRegion[] right = new ClipRegion[1];
		assertTrue(Phone.await(() -> {
			for (int i = 0; i < GameMenu.itemList.items.size(); i++)
				if (((ClipRegion) GameMenu.itemList.items.elementAt(i)).id == 8192)
					right[0] = (ClipRegion) GameMenu.itemList.items.elementAt(i);
			return right[0] != null;
		}));
		Phone.tap(right[0].rect.x + right[0].rect.width / 2, right[0].rect.y + right[0].rect.height / 2);
		assertTrue(Phone.await(() -> BoardScreen.getSelected().id == plays[1]));
	}

	@Test
	public void starJumpsBackToTheSuggestionAndItsPlays() {
		turn(0, 3, 0, 0);
		int r = row(BattleData.offenseGroups, BoardScreen.getSelected());
		int[] plays = BattleData.offenseGroups[r];
		// away to a row with another number of plays, then back with '*'
		do {
			Phone.key(r == 3 ? 50 : 56);
			Phone.frames(4);
		} while (row(BattleData.offenseGroups, BoardScreen.getSelected()) != (r == 3 ? 2 : 3));
		Phone.key(42);
		assertTrue(Phone.await(() -> row(BattleData.offenseGroups, BoardScreen.getSelected()) == r));
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < plays.length; i++) {
			Phone.key(54);
			Phone.frames(6);
			assertEquals(r, row(BattleData.offenseGroups, BoardScreen.getSelected()));
			seen.add(BoardScreen.getSelected().id);
		}
		assertEquals(plays.length, seen.size());
	}

	@Test
	public void confirmMovesToThePreSnapWithBothPlays() {
		turn(0, 3, 1, -2880);
		PlayerInfo chosen = BoardScreen.getSelected();
		Phone.key(53);
		assertTrue(Phone.await(() -> BattleData.mode == 3));
		assertSame(chosen, BattleData.teamSlots[0]);
		assertTrue(row(BattleData.defenseGroups, BattleData.teamSlots[1]) >= 0);
		// on defence the CPU's play comes first and the user answers it
		turn(1, 3, 0, 0);
		PlayerInfo cpu = PlayScreen.teamB;
		Phone.key(-5);
		assertTrue(Phone.await(() -> BattleData.mode == 3));
		assertSame(cpu, BattleData.teamSlots[1]);
		assertTrue(row(BattleData.offenseGroups, cpu) >= 0);
		assertTrue(row(BattleData.defenseGroups, BattleData.teamSlots[0]) >= 0);
	}

	@Test
	public void fourthDownOpensOnTheSpecialRow() {
		turn(0, 3, 3, 0);
		assertEquals(3, row(BattleData.offenseGroups, BoardScreen.getSelected()));
	}

	/** The CPU offence's picks (pickUnit through pickOpponent) over 200 draws in one situation: their flags, plus 64 for a
	 * distance under 5 and 128 under 2. */
	static int picks(int down, int spot, int toGo, int diff) {
		at(down, spot, toGo, diff);
		int flags = 0;
		for (int i = 0; i < 200; i++) {
			PlayerInfo p = BoardScreen.pickOpponent(0);
			flags |= p.flags | (p.distance < 5 ? 64 : 0) | (p.distance < 2 ? 128 : 0);
		}
		return flags;
	}

	static void at(int down, int spot, int toGo, int diff) {
		Layout.side = 1;
		Layout.gameType = 3;
		Layout.level = down;
		Layout.scrollPos = spot;
		Layout.lineToGain = spot - toGo * 288;
		Layout.scores[0] = diff > 0 ? diff : 0;
		Layout.scores[1] = diff < 0 ? -diff : 0;
	}

	@Test
	public void situationRowsPickTheirPlays() {
		paused(() -> {
			assertEquals(4, picks(3, -14400 + 30 * 288, 5, 0) & 6); // 4th down in range: a field goal
			assertEquals(2, picks(3, 0, 5, 0) & 6); // out of range: a punt
			assertEquals(16, picks(1, 0, 8, 0) & 81); // 2nd and long: passes of 5 yards or more
			assertEquals(17, picks(0, 0, 10, 0) & 17); // 1st down: runs and passes
			assertEquals(8, picks(4, -13824, 2, 0) & 31); // a try: the extra point
			assertEquals(0, picks(4, -13824, 2, 2) & 136); // the CPU trails by 2: go for two
		});
	}

	@Test
	public void weightedDrawsFollowTheWeights() {
		paused(() -> {
			int[] w = BattleData.homeWeights, saved = w.clone();
			try {
				for (int i = 1; i < w.length; i += 2)
					w[i] = 0;
				// Post 150 : Streak 50; the roll runs 0..200 and roll 0 goes to the first pass (Slant)
				w[2 * 6 + 1] = 150;
				w[2 * 7 + 1] = 50;
				int[] n = new int[17];
				for (int i = 0; i < 1000; i++)
					n[pickOnFirstDown().id]++;
				assertTrue("Post " + n[6], n[6] > 690 && n[6] < 800);
				assertTrue("Streak " + n[7], n[7] > 200 && n[7] < 300);
				assertEquals(1000, n[3] + n[6] + n[7]);
			} finally {
				System.arraycopy(saved, 0, w, 0, w.length);
			}
		});
	}

	@Test
	public void noFittingPlayFallsBackToPlay0() {
		paused(() -> {
			int[] w = BattleData.homeWeights, saved = w.clone();
			PlayerInfo[] pick = new PlayerInfo[2];
			try {
				for (int i = 1; i < w.length; i += 2)
					w[i] = 0;
				// on its own thread, so a pick that never returns fails here and ends once the weights are back
				new Thread(() -> pick[0] = pickOnFirstDown()).start();
				Phone.await(() -> pick[0] != null);
				pick[1] = pick[0];
			} finally {
				System.arraycopy(saved, 0, w, 0, w.length);
			}
			assertNotNull("the pick did not return", pick[1]);
			assertEquals(0, pick[1].id);
		});
	}

	static PlayerInfo pickOnFirstDown() {
		at(0, 0, 10, 0);
		return BoardScreen.pickOpponent(0);
	}

	@Test
	public void learnedWeightsStayWithin1And255() {
		paused(() -> {
			int[] w = BattleData.homeWeights, saved = w.clone();
			try {
				for (int i = 1; i < w.length; i += 2)
					w[i] = 0;
				w[2 * 7 + 1] = 250;
				do
					PlayScreen.teamB = pickOnFirstDown();
				while (PlayScreen.teamB.id != 7);
				BattleData.lastSide = 1;
				BattleData.playState = 4; // a touchdown: +8, capped
				BoardScreen.applyResult(0);
				assertEquals(255, w[15]);
				w[15] = 5;
				BattleData.playState = 1;
				BattleData.ballSpot = 0;
				BoardScreen.applyResult(-3 * 288); // a loss: -10, floored
				assertEquals(1, w[15]);
			} finally {
				System.arraycopy(saved, 0, w, 0, w.length);
			}
		});
	}
}
