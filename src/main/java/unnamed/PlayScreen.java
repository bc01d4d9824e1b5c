/*
 * Runs one football match screen as a per-frame state machine keyed on BattleData.mode:
 * updateFrame works out the frame delta, runs the branch for the current mode and moves on by
 * writing BattleData.nextState. Mode 1 leads into 2, where a play is chosen on BoardScreen; mode 3
 * waits for the snap; mode 4 runs live play and steers players toward opponents and formation
 * slots; mode 6 reports the result; mode 7 handles the end of a stage; mode 5 offers exit and
 * restart choices. Static fields such as teamA, teamB, nextActionTick, timeoutUsed, replayPending
 * and snapPressed carry state between frames and modes. paint draws the same modes, expandMessage
 * builds result text from message templates, and reloadResources resets the counters and reloads
 * assets in a fixed order.
 */
package unnamed;

public final class PlayScreen {
	/**
	 * Timestamp of the previous updateFrame call. Zero means there was none yet, so the first
	 * frame gets a delta of zero instead of the whole timestamp.
	 */
	private static long lastTime = 0x0L;
	private static long currentTime = 0x0L;
	/**
	 * Set in mode 3 once menu item 136 is selected. While it is set, the whole mode 3 branch is
	 * skipped and paint renders the board over the field. It is cleared on entering mode 7.
	 */
	private static boolean kickoffDone = false;
	/**
	 * Set on the first tick of mode 6 when BattleData.pending is nonzero. In that case the turn
	 * reset is held back until nextActionTick is reached, instead of running at once.
	 */
	private static boolean deferReset = false;
	/**
	 * Set by paint when it rendered BoardScreen this frame. While set, the next paint skips the
	 * base HUD image, and in mode 5 it also triggers a black fill over the canvas.
	 */
	private static boolean overlayShown = false;
	/**
	 * Makes paint open the fixed list once on entering mode 5 and close the menu once on leaving
	 * it, instead of doing either every frame.
	 */
	private static boolean menuListOpen = false;
	private static int frameCount;
	/**
	 * Sum of the frame deltas, in the units of the timestamps passed to updateFrame.
	 */
	private static int elapsedTime;
	/**
	 * Counted once per updateFrame. Mode 3 compares it with nextActionTick to force the snap a set
	 * number of frames after the mode began.
	 */
	static int tickCount;
	/**
	 * Set in mode 7 when the player declines or no rematch is possible. While set, the stage logic
	 * in mode 7 stops and Table.flush runs at the end of each frame.
	 */
	static boolean exitRequested;
	/**
	 * Allows at most one timeout per turn. It is cleared when the snap goes ahead, when live play
	 * starts and by the result path.
	 */
	static boolean timeoutUsed;
	/**
	 * Set whenever mode 3 opens a panel for the snap. While it is set the snap waits, and once the
	 * meter locks, applyZoneEffect runs and the flag is cleared.
	 */
	private static boolean replayPending;
	private static boolean snapPressed;
	/**
	 * Value returned by BattleData.pickPlay. Only bit 0 is read: it sets Control busy in mode 3
	 * when side 0 is on offense, and in mode 4 when side 1 is.
	 */
	private static int playResult;
	/**
	 * Its meaning depends on the mode. Mode 3 uses it as a tickCount deadline, mode 6 as a
	 * playTicks threshold (10 to finish early, -1 for none), and mode 7 as the chosen action (0
	 * none, 1 confirm, 2 rematch).
	 */
	private static int nextActionTick;
	/**
	 * The selection made in mode 2 for slot 0; teamB is the opponent for slot 1. Both are copied
	 * into BattleData.teamSlots, and their flags bits 2 and 4 decide which panels mode 3 opens.
	 */
	static PlayerInfo teamA;
	static PlayerInfo teamB;
	private static boolean playActive;
	/**
	 * Mode 7 runs these three flags as a sequence: showResults leads to the score text,
	 * resultsShown to the rematch question (which sets rematchOffered), and then either a full
	 * reset or exitRequested.
	 */
	static boolean showResults;
	static boolean resultsShown;
	static boolean rematchOffered;
	/**
	 * Per-frame scratch in mode 4, indexed by player slot 0..21, where a side's players occupy
	 * side * 11 up to side * 11 + 10.
	 */
	private static int[] playerDistances = new int[22];
	/**
	 * Up to four opponent slots, never more than the number of own candidates, chosen nearest to
	 * the target point.
	 */
	private static int[] opponentCandidates = new int[4];
	/**
	 * Up to four own-side slots nearest to the target point that are free to be paired with an
	 * opponent.
	 */
	private static int[] ownCandidates = new int[4];
	/**
	 * Pairing costs, with rows for own candidates and columns for opponents. It is reused across
	 * frames, so rows and columns beyond the current counts hold stale values that the loops never
	 * read.
	 */
	private static int[][] assignmentCost = new int[4][5];
	/**
	 * For each own candidate, the column of the opponent it is paired with. The value 4 means no
	 * opponent.
	 */
	private static int[] assignOrder = new int[4];
	/**
	 * Point the distances are measured to. x holds a position's x, and y holds the position's z,
	 * not its y.
	 */
	private static Vec2 targetPoint = new Vec2();
	/**
	 * Selects the buffer expandMessage writes to: 0 is GameMenu.textBuffer, 1 is
	 * HudPanel.hintBuffer and 2 is HudPanel.subBuffer. Any other value leaves the output null.
	 */
	static byte textTarget;
	/**
	 * Appended in place of a placeholder whose code expandMessage does not recognise.
	 */
	private static PackedString unknownText = new PackedString("???");

	/**
	 * Five formations of ten (x, y) offsets each. Each offset is multiplied by BattleData.scale()
	 * * 288 and subtracted from the carrier's position. Example: with scale 1, the offset {-2, 6}
	 * gives a target at x + 576 and z - 1728. Rows 0 and 1 mirror most of their x offsets and are
	 * chosen by which side of the field the carrier is on.
	 */
	private static int[][][] formationOffsets = {
	{{0, 6}, {-2, 6}, {-5, 5}, {-7, 4}, {-9, 2}, {-9, 0}, { -4, 2}, { -3, 3}, {0, 3}, { -3, 3}}, 
	{{0, 6}, {2, 6}, {5, 5}, {7, 4}, {9, 2}, {9, 0}, {4, 2}, { -3, 3}, {0, 3}, { -3, 3}}, 
	{{ -6, 5}, { -4, 3}, { -2, 5}, {0, 3}, {2, 5}, {4, 3}, {6, 5}, { -3, 3}, {0, 3}, { -3, 3}}, 
	{{0, 4}, { -1, 3}, {1, 3}, { -4, 2}, {4, 2}, { -7, 1}, {7, 1}, { -3, 3}, {0, 3}, { -3, 3}}, 
	{{ -1, 1}, {1, 1}, {0, 2}, { -4, 0}, {4, 0}, { -3, -2}, {3, -2}, { -3, 3}, {0, 3}, { -3, 3}}, 
	};

	/**
	 * For each formation and each of its ten slots, up to four fallback slots, ended by 255. An
	 * empty slot takes the player from the first listed slot that holds one.
	 */
	private static int[][][] coverageSlots = {
	{{6, 255, 255, 255}, {6, 2, 255, 255}, {3, 6, 255, 255}, {4, 255, 255, 255}, {5, 255, 255, 255}, {255, 255, 255, 255}, 
	{5, 4, 3, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}}, 
	{{6, 255, 255, 255}, {6, 2, 255, 255}, {3, 6, 255, 255}, {4, 255, 255, 255}, {5, 255, 255, 255}, {255, 255, 255, 255}, 
	{5, 4, 3, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}}, 
	{{255, 255, 255, 255}, {0, 255, 255, 255}, {0, 1, 255, 255}, {1, 5, 2, 4}, {6, 5, 255, 255}, {5, 255, 255, 255}, 
	{255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}}, 
	{{255, 255, 255, 255}, {3, 0, 255, 255}, {4, 0, 255, 255}, {5, 255, 255, 255}, {6, 255, 255, 255}, {255, 255, 255, 255}, 
	{255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}}, 
	{{2, 3, 255, 255}, {2, 4, 255, 255}, {255, 255, 255, 255}, {5, 255, 255, 255}, {6, 255, 255, 255}, {255, 255, 255, 255}, 
	{255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}, {255, 255, 255, 255}}, 
	};

	/**
	 * The escorting teammate held for each of the ten formation slots, or null. It persists across
	 * frames so that assignments are reused while the formation and the carrier's group stay the
	 * same.
	 */
	private static PlayerEntity[] assignedPlayers = new PlayerEntity[10];
	/**
	 * Slot indices of teammates who were busy when the slots were built. The list is packed from
	 * the front and ended by -1, and an entry moves into an empty formation slot once its agent
	 * reports it is free.
	 */
	private static int[] queuedPlayers = new int[10];
	/**
	 * The world target (x, z) of each formation slot for the current frame.
	 */
	private static int[][] slotTargets = new int[10][2];
	/**
	 * Index into formationOffsets, or 255 when there is no carrier. Mode 6 sets it to -1, so the
	 * next live frame cannot match it and the slots are rebuilt.
	 */
	private static int formationIndex;
	private static int lastCarrier;

	/**
	 * Clears the counters and per-turn flags and drops both team choices. Called by
	 * reloadResources and by the rematch path in mode 7; kickoffDone, the result flags and the
	 * escort arrays are not touched here.
	 */
	private static void resetState() {
		frameCount = 0;
		elapsedTime = 0;
		tickCount = 0;
		exitRequested = false;
		timeoutUsed = false;
		replayPending = false;
		snapPressed = false;
		playResult = 0;
		nextActionTick = 0;
		teamA = null;
		teamB = null;
	}

	static final void updateFrame(long timestamp) {
		currentTime = timestamp;
		// Example: a first call with 1000 gives a delta of 0; a next call with 1033 gives a delta
		// of 33.
		if (lastTime == 0) {
			lastTime = timestamp;
		}

		int delta = (int) (timestamp - lastTime);
		lastTime = currentTime;
		elapsedTime += delta;
		++frameCount;
		++tickCount;

		if (CheatMenu.active) {
			// Bit 2 of the incremented blink counter flips every four frames, so the highlight
			// alternates between the two colour values in blocks of four frames.
			CheatMenu.highlight = (CheatMenu.blink++ & 4) != 0 ? 16711680 : 16744512;
		}

		if (BattleData.mode != 5) {
			// Outside mode 5, an open HudPanel is turned into a message box at once. The first
			// text depends on panel flag 16 and level 4, or else on whether this side's scoreDelta
			// is zero, and message 224 is always appended after it.
			if (HudPanel.isOpen()) {
				GameMenu.textBuffer.setLength(0);
				// Routes expandMessage into GameMenu.textBuffer, which was just emptied, so the
				// box shows only these two messages.
				textTarget = 0;
				boolean flagSet = (HudPanel.panelFlags & 16) == 16;
				if (flagSet && Layout.level != 4) {
					expandMessage(212);
				} else if (flagSet && Layout.level == 4) {
					expandMessage(213);
				} else if (BattleData.scoreDelta[Layout.side] == 0) {
					expandMessage(214);
				} else {
					expandMessage(215);
				}

				expandMessage(224);

				Control.openBox(-1);
				HudPanel.resetPanel();
			}
		}

		switch (BattleData.mode) {
			case 1:
				// On the mode's first tick the meter and panel are closed. Then the mode hands
				// over to 2 on every frame.
				if (BattleData.playTicks == 0) {
					HudPanel.meterOpen = false;
					HudPanel.closePanel();
				}

				BattleData.nextState = 2;
				break;
			case 2:
				// Key handling starts only after the mode's first ticks, so a press still being
				// reported at the mode change is not taken as a choice.
				if (GameMenu.prevNewPress && BattleData.playTicks > 2) {
					int key = GameMenu.lastActiveKeys;

					if (CheatMenu.active) {
						// Past step 3 the back key closes the editor and restarts the unlock
						// sequence. Within steps 0 to 3 the same key is the last part of that
						// sequence.
						if (CheatMenu.step > 3 && key == CheatMenu.keyBack) {
							CheatMenu.step = 0;
							CheatMenu.showing = false;
						} else {
							boolean refresh = false;

							// steps 0-3 match the unlock sequence, later steps edit clock, level and scores
							switch (CheatMenu.step) {
								case 0 -> {
									if (key == CheatMenu.keyUp) {
										++CheatMenu.step;
									}
								}
								case 1 -> {
									if (key == CheatMenu.keyDown) {
										++CheatMenu.step;
									} else {
										CheatMenu.step = 0;
									}
								}
								case 2 -> {
									if (key == CheatMenu.keyOk) {
										++CheatMenu.step;
									} else {
										CheatMenu.step = 0;
									}
								}
								case 3 -> {
									if (key == CheatMenu.keyBack) {
										CheatMenu.step = 4;
										// Each step moves the highlight to a rectangle laid out
										// relative to hudX and hudY.
										CheatMenu.itemF.set(HudPanel.hudX + 61 + 17, HudPanel.hudY + 1, 25, 8);
										CheatMenu.current = CheatMenu.itemF;
										CheatMenu.showing = true;
									} else {
										CheatMenu.step = 0;
									}
								}
								case 4 -> {
									if (key == CheatMenu.keyUp) {
										// Up adds 15000, capped at 900000. Down subtracts 15000,
										// but any clock below 20000 drops straight to 5000.
										// Example: 35000 goes to 20000, while 18000 goes to 5000.
										Layout.clock += 15000;
										if (Layout.clock > 900000) {
											Layout.clock = 900000;
										}

										refresh = true;
									} else if (key == CheatMenu.keyDown) {
										if (Layout.clock < 20000) {
											Layout.clock = 5000;
										} else {
											Layout.clock -= 15000;
										}

										refresh = true;
									} else if (key == CheatMenu.keyOk) {
										CheatMenu.itemB.set(HudPanel.hudX + 61, HudPanel.hudY + 10, 25, 8);
										CheatMenu.current = CheatMenu.itemB;
										++CheatMenu.step;
									}
								}
								case 5 -> {
									if (key == CheatMenu.keyUp) {
										// Up and down keep the level within 0..3.
										if (Layout.level != 3) {
											++Layout.level;
										}

										refresh = true;
									} else if (key == CheatMenu.keyDown) {
										if (Layout.level != 0) {
											--Layout.level;
										}

										refresh = true;
									} else if (key == CheatMenu.keyOk) {
										CheatMenu.itemC.set(HudPanel.hudX + 61, HudPanel.hudY, 149, 8);
										CheatMenu.current = CheatMenu.itemC;
										++CheatMenu.step;
									}
								}
								case 6 -> {
									if (key == CheatMenu.keyUp) {
										// Gives either side a 50 to 0 lead and, by the shared
										// check below, moves the match to stage 3 with 5000 on the
										// clock.
										Layout.scores[0] = 50;
										Layout.scores[1] = 0;
										refresh = true;
									} else if (key == CheatMenu.keyDown) {
										Layout.scores[0] = 0;
										Layout.scores[1] = 50;
										refresh = true;
									} else if (key == CheatMenu.keyOk) {
										CheatMenu.itemD.set(HudPanel.hudX + 61 + 45, HudPanel.hudY + 1, 48, 8);
										CheatMenu.current = CheatMenu.itemD;
										++CheatMenu.step;
									}

									if (key == CheatMenu.keyUp || key == CheatMenu.keyDown) {
										Layout.stage = 3;
										Layout.clock = 5000;
									}
								}
								case 7 -> {
									if (key == CheatMenu.keyUp) {
										++Layout.scores[0];
										refresh = true;
									} else if (key == CheatMenu.keyDown) {
										if (Layout.scores[0] > 0) {
											--Layout.scores[0];
										}

										refresh = true;
									} else if (key == CheatMenu.keyOk) {
										CheatMenu.itemE.set(HudPanel.hudX + 61 + 93, HudPanel.hudY + 1, 48, 8);
										CheatMenu.current = CheatMenu.itemE;
										++CheatMenu.step;
									}
								}
								case 8 -> {
									if (key == CheatMenu.keyUp) {
										++Layout.scores[1];
										refresh = true;
									} else if (key == CheatMenu.keyDown) {
										if (Layout.scores[1] > 0) {
											--Layout.scores[1];
										}

										refresh = true;
									} else if (key == CheatMenu.keyOk) {
										// OK on the last step returns to step 4, so the editor
										// cycles through clock, level and scores until back is
										// pressed.
										CheatMenu.current = CheatMenu.itemF;
										CheatMenu.step = 4;
									}
								}
								default -> {
								}
							}

							if (refresh) {
								HudPanel.refresh();
							}
						}
					}

					// Unless this timeout branch runs, the same key also reaches
					// BoardScreen.handleKey, even when the cheat editor has just used it. Timeouts
					// are refused in gameType 1.
					if ((GameMenu.activeKeys & 262144) != 0 && !timeoutUsed && Layout.timeouts != 0 && Layout.gameType != 1) {
						--Layout.timeouts;
						timeoutUsed = true;
						BattleData.stopPlay();
						BattleData.resetFormation();
						HudPanel.meterOpen = false;
						replayPending = false;
						ResourceManager.loadInto(178, GameMenu.textBuffer);
						Control.openBox(60);
						HudPanel.refresh();
					} else {
						BoardScreen.handleKey(GameMenu.lastActiveKeys);
					}
				}

				// On the first tick the offense side is set (flipped in gameType 1), the ball is
				// cleared of owners and placed at centerX and scrollPos, and the field is set up.
				if (BattleData.playTicks == 0) {
					HudPanel.resetPanel();
					HudPanel.meterOpen = false;
					if (Layout.gameType != 1) {
						BattleData.offenseSide = Layout.side;
					} else {
						BattleData.offenseSide = Layout.side ^ 1;
					}

					BattleData.prepareTurn();
					BattleData.setBallOwner(-1);
					BattleData.setActive(-1);
					Controls.ballPos.x = Layout.centerX;
					Controls.ballPos.y = 0;
					Controls.ballPos.z = Layout.scrollPos;
					Controls.setMask(512);
					// In gameType 1, when side 1 has the offense, both teams are picked without
					// the board and the mode jumps straight to 3.
					if (Layout.gameType == 1 && BattleData.offenseSide == 1) {
						teamB = BoardScreen.pickOpponent(0);
						teamA = BoardScreen.pickSpecialOffense();
						BattleData.nextState = 3;
						BattleData.teamSlots[0] = teamA;
						BattleData.teamSlots[1] = teamB;
						Layout.resetRound();
						// This leaves the whole switch, so the speed, clock and board updates
						// below are skipped on that frame.
						break;
					}

					Control.setBusy(false);
					Control.setLocked(false);
					BattleData.setupField();
					BoardScreen.reset();
					// After a timeout the slot is kept, so the earlier selection survives.
					if (Layout.gameType != 1 && !timeoutUsed) {
						BattleData.clearSlot();
					}
				}

				BattleData.applySpeed(delta);
				// A restart request shows message 180 and resets the formation, but mode 2 stays
				// current.
				if (BattleData.requestRestart) {
					BattleData.requestRestart = false;
					BattleData.stopPlay();
					BattleData.resetFormation();
					ResourceManager.loadInto(180, GameMenu.textBuffer);
					Control.openBox(60);
				}

				// A clock at zero ends the stage except in gameType 2, where play continues.
				if (Layout.clock == 0 && Layout.gameType != 2) {
					Control.setLocked(true);
					BattleData.nextState = 7;
				} else {
					// BoardScreen.update reports that a choice was made. For side 1 outside
					// gameType 1, the previous teamB is kept in slot 1; otherwise a new opponent
					// is picked using the category of the chosen team.
					if (BoardScreen.update()) {
						if (Layout.side == 1 && Layout.gameType != 1) {
							BattleData.teamSlots[1] = teamB;
							teamA = BoardScreen.getSelected();
							BattleData.teamSlots[0] = teamA;
						} else {
							teamA = BoardScreen.getSelected();
							BattleData.teamSlots[0] = teamA;
							teamB = BoardScreen.pickOpponent(teamA.category);
							BattleData.teamSlots[1] = teamB;
						}

						Control.setLocked(true);
						BattleData.nextState = 3;
					}

					HudPanel.update();
					Control.update();
				}
				break;
			case 3:
				// Selecting item 136 swaps it for item 25 and sets kickoffDone, which halts the
				// rest of mode 3.
				if (GameMenu.selectionActive && !kickoffDone && GameMenu.selectedItem == 136) {
					GameMenu.clearItemSlot(136);
					GameMenu.setItemSlot(25, 4);
					kickoffDone = true;
				}

				if (!kickoffDone) {
					playActive = true;
					if (GameMenu.prevNewPress && BattleData.playTicks > 0) {
						// A timeout here sends the screen back to state 2. It is allowed once per
						// turn (timeoutUsed), needs timeouts left, and is refused while a snap
						// key is held.
						if ((GameMenu.activeKeys & 262144) != 0 && !timeoutUsed && Layout.timeouts != 0 && (Layout.gameType != 1 || BattleData.offenseSide == 0) && !snapPressed) {
							Layout.scrollMode = 3;
							GameMenu.clearItemSlot(136);
							--Layout.timeouts;
							timeoutUsed = true;
							BattleData.nextState = 2;
							BattleData.stopPlay();
							BattleData.resetFormation();
							HudPanel.meterOpen = false;
							replayPending = false;
							ResourceManager.loadInto(178, GameMenu.textBuffer);
							Control.openBox(60);
							HudPanel.refresh();
						}

						// Reassigned on every new press, so a later press without these key bits
						// clears it again.
						snapPressed = (GameMenu.activeKeys & 4112) != 0;
						// The same keys confirm an open panel and start the message slide-out.
						if (replayPending && (GameMenu.activeKeys & 4112) != 0 && HudPanel.meterOpen) {
							HudPanel.confirmPanel();
							Layout.scrollMode = 3;
						}
					}

					// The setup below runs once, on the mode's first tick.
					if (BattleData.playTicks == 0) {
						Sfx.stopEffects();
						BattleData.messageTick = 0;
						HudPanel.resetPanel();
						Control.clear();
						Control.unlock();
						GameMenu.resetInput();
						snapPressed = false;
						// Snap deadline. Example: with tickCount at 500 the snap is forced from
						// tickCount 541 on, for the side that waits.
						nextActionTick = tickCount + 40;
						BattleData.kickerFlag = false;
						if (Layout.gameType != 1) {
							BattleData.offenseSide = Layout.side;
						} else {
							BattleData.offenseSide = Layout.side ^ 1;
						}

						BattleData.resetDrive();
						BattleData.gameState = Layout.gameType;
						if (Layout.side == 1) {
							// The argument order swaps when Layout.side is 1.
							playResult = BattleData.pickPlay(teamB, teamA);
						} else {
							playResult = BattleData.pickPlay(teamA, teamB);
						}

						if ((playResult & 1) != 0 && BattleData.offenseSide != 1) {
							Control.setBusy(true);
						}

						Controls.clearMask();
						// In gameType 1, offense side 0 gets a panel and must wait for it. The
						// other side only sets the alternate display, based on whether this is a
						// kickoff.
						if (Layout.gameType == 1) {
							Controls.setMask(32);
							Controls.update();
							if (BattleData.offenseSide == 0) {
								HudPanel.openPanel(BattleData.isKickOff() ? 2 : 1, false);
								replayPending = true;
							} else if (!BattleData.isKickOff()) {
								HudPanel.showAlt = true;
							} else {
								HudPanel.showAlt = false;
								HudPanel.altFlag = BattleData.isKickOff();
							}
						}

						// Flag bit 2 on teamA opens panel 1, and on teamB only the alternate
						// display. Flag bit 4 on teamA then opens panel 2, which comes after and
						// so replaces panel 1.
						if ((teamA.flags & 2) != 0) {
							HudPanel.openPanel(1, false);
							replayPending = true;
						} else if ((teamB.flags & 2) != 0) {
							HudPanel.showAlt = true;
						}

						if ((teamA.flags & 4) != 0) {
							HudPanel.openPanel(2, false);
							replayPending = true;
						}

						// Outside gameType 1 the active player starts at slot 3 for side 1 and at
						// slot 0 otherwise.
						if (Layout.side == 1 && Layout.gameType != 1) {
							BattleData.setActive(3);
						} else if (Layout.gameType != 1) {
							BattleData.setActive(0);
						}

						HudPanel.update();
						HudPanel.settle();
						if (BattleData.hasBall()) {
							Control.showHint(BattleData.ballOwner);
						}
					}

					// Hints are offered until playTicks passes messageTick + 80. Example: with
					// messageTick 10 they show through tick 90. They are not shown while a message
					// is held on screen or when a timeout is sending the mode back to 2.
					if (BattleData.messageTick + 80 >= BattleData.playTicks && Layout.scrollMode != 2 && BattleData.nextState != 2) {
						if (!HudPanel.meterOpen) {
							if (Layout.side != 1) {
								showMessage(296);
							}
						} else if (BattleData.offenseSide == 0) {
							if (HudPanel.buttonMode != 0 && HudPanel.buttonMode != 1) {
								if (HudPanel.buttonMode == 2) {
									showMessage(297);
								}
							} else {
								showMessage(299);
							}
						}
					}

					BattleData.applySpeed(delta);
					// Running out of clock jumps to mode 7 before the ball and input are updated.
					if (Layout.clock == 0 && Layout.gameType != 2) {
						BattleData.nextState = 7;
						break;
					}

					if (BattleData.requestRestart) {
						BattleData.requestRestart = false;
						BattleData.stopPlay();
						BattleData.resetFormation();
						ResourceManager.loadInto(180, GameMenu.textBuffer);
						Control.openBox(60);
						BattleData.nextState = 2;
						break;
					}

					BattleData.updateBall();
					HudPanel.update();
					Input.poll();
					Control.update();
					if (HudPanel.meterOpen) {
						HudPanel.advance();
					}

					// Waiting for the locked meter ties the zone change to the panel result.
					// Clearing replayPending then lets the snap check below pass.
					if (replayPending && HudPanel.meterLocked) {
						applyZoneEffect();
						replayPending = false;
					}

					// In gameType 1 the wait expires for side 0, otherwise for side 1. Either way
					// snapPressed is forced on so the state advances.
					if (Layout.gameType == 1) {
						if (tickCount > nextActionTick && Layout.side == 0) {
							snapPressed = true;
						}
					} else if (tickCount > nextActionTick && Layout.side == 1) {
						snapPressed = true;
					}

					// The snap needs both the press (or the forced deadline) and no open panel. It
					// resets the turn's timeout and swaps item 136 for item 135.
					if (snapPressed && !replayPending) {
						BattleData.nextState = 4;
						timeoutUsed = false;
						GameMenu.clearItemSlot(136);
						GameMenu.setItemSlot(135, 2);
					}
				}
				break;
			case 4:
				// Choosing any item other than 135 cancels a pending reset.
				if (GameMenu.selectionActive && GameMenu.selectedItem != 135 && BattleData.pendingReset) {
					BattleData.cancelReset();
				}

				// When Control.handleInput returns false, only the interface updates and the input
				// reset run; the simulation below is skipped for the frame.
				if (!Control.handleInput(GameMenu.activeKeys)) {
					HudPanel.update();
					Control.update();
					Input.poll();
					GameMenu.resetInput();
				} else {
					if (GameMenu.prevNewPress && BattleData.playTicks > 0) {
						int buttonFlags = 0;
						// 397456 is the union of 4112, 131072, 128 and 262144. Only one of these
						// is passed on, in that order of priority, while any bit of 126735 passes
						// prevDirectionKey instead.
						if ((GameMenu.activeKeys & 397456) != 0) {
							// A pending lock on the active player is lifted on the first key, but
							// only while none of ball state bits 448 are set.
							if (BattleData.pendingFlag && BattleData.isActive() && (Controls.ballState & 448) == 0) {
								BattleData.pendingFlag = false;
								BattleData.activePlayer().lockedFlag = false;
								BattleData.activePlayer().agent.controlMode = 1;
							}

							if ((GameMenu.activeKeys & 4112) != 0) {
								buttonFlags = 4112;
							} else if ((GameMenu.activeKeys & 131072) != 0) {
								buttonFlags = 131072;
							} else if ((GameMenu.activeKeys & 128) != 0) {
								buttonFlags = 128;
							} else if ((GameMenu.activeKeys & 262144) != 0) {
								buttonFlags = 262144;
							}
						} else if ((GameMenu.activeKeys & 126735) != 0) {
							if (BattleData.pendingFlag && BattleData.isActive() && (Controls.ballState & 448) == 0) {
								BattleData.pendingFlag = false;
								BattleData.activePlayer().lockedFlag = false;
								BattleData.activePlayer().agent.controlMode = 1;
							}

							buttonFlags = GameMenu.prevDirectionKey;
						}

						if (buttonFlags != 0 && BattleData.isActive()) {
							BattleData.activePlayer().selectAction(buttonFlags);
						}

						if (replayPending && (GameMenu.activeKeys & 4112) != 0 && HudPanel.meterOpen) {
							HudPanel.confirmPanel();
						}
					}

					// Key releases reach the active player only on a frame that reports a new
					// release.
					if (GameMenu.prevNewRelease && BattleData.playTicks > 0 && GameMenu.prevReleased != 0 && BattleData.isActive()) {
						BattleData.activePlayer().releaseKeys(GameMenu.prevReleased);
					}

					// The live play is set up on the mode's first tick. Slot 0 or slot 11 is the
					// first player of the user's side.
					if (BattleData.playTicks == 0) {
						Layout.scrollMode = 3;
						GameMenu.resetInput();
						int firstPlayer = Layout.side == 1 ? 11 : 0;
						boolean scrolled = false;
						// Example: with scrollPos 0, a first player at z 800 is more than 768
						// ahead, so that player is selected rather than given the ball.
						if (BattleData.players[firstPlayer].position.z - Layout.scrollPos > 768) {
							scrolled = true;
						}

						if (Layout.gameType != 1) {
							if (scrolled) {
								Controls.select(firstPlayer);
							} else {
								Controls.setMask(0);
								BattleData.setBallOwner(firstPlayer);
							}
						}

						if ((playResult & 1) != 0 && BattleData.offenseSide == 1) {
							Control.setBusy(true);
						}

						// In gameType 2 or 3, with side 1 and layout flag 8192, the kicker is
						// cancelled when more than 96 behind scrollPos, sent to a target at
						// centerX when the offense's first player is close, and otherwise given
						// action 2.
						if (Layout.gameType == 3 || Layout.gameType == 2) {
							if (Layout.side == 1 && Layout.hasFlag(8192)) {
								PlayerEntity kicker;
								if ((kicker = BattleData.activePlayer()).position.z < Layout.scrollPos - 96) {
									BattleData.setPlay((byte) 0, 0, 0);
								} else if (BattleData.players[BattleData.offenseSide * 11].distanceTo(kicker.slotIndex) < 331776) {
									BattleData.assign((byte) 3, kicker);
									BattleData.setTarget(10, Layout.centerX, Layout.scrollPos);
								} else {
									BattleData.assign((byte) 2, kicker);
								}
							}

							// In gameType 3, starting the play while the ball is already in play
							// sets forceExit.
							if (BattleData.isInPlay() && Layout.gameType != 2) {
								BattleData.forceExit = true;
							}
						}

						timeoutUsed = false;
						BattleData.stopPlay();
					}

					// While the countdown is above zero, the speed step later in this frame is
					// skipped.
					if (BattleData.countdown > 0) {
						--BattleData.countdown;
					}

					Controls.update();

					for (int slot = 0; slot < 11; ++slot) {
						// Rebuilt every frame: the index is a slot within the user's side (slot %
						// 11), and the value is the opponent slot assigned to it, or -1.
						BattleData.assignedSlots[slot] = -1;
					}

					int carrier = BattleData.ballCarrier;
					// Without a valid carrier, the ball's target stands in during ball states 2,
					// 4, 8, 64 and 128.
					boolean hasCarrier = Debug.isValid(carrier);
					if (!hasCarrier) {
						switch (Controls.ballState) {
							case 2:
							case 4:
							case 8:
							case 64:
							case 128:
								carrier = Controls.ballTarget;
								hasCarrier = Debug.isValid(carrier);
								break;
							default:
								break;
						}
					}

					if (hasCarrier) {
						targetPoint.x = BattleData.players[carrier].position.x;
						targetPoint.y = BattleData.players[carrier].position.z;
					} else {
						targetPoint.x = Controls.ballPos.x;
						targetPoint.y = Controls.ballPos.z;
					}

					// Squared distances of all 22 players to one point: the carrier if there is one,
					// otherwise the ball.
					for (int slot = 0; slot < 22; ++slot) {
						playerDistances[slot] = BattleData.players[slot].distanceToPoint(targetPoint);
					}

					int candidateCount = 0;
					int opponentCount = 0;
					int farthestIdx = -1;
					int ownBase = Layout.side * 11;
					int opponentBase = (Layout.side ^ 1) * 11;
					boolean ballOwned = false;
					// In this defending case (side 1 active, the ball owner within 8294400, that
					// is 2880 × 2880, and the active player less than 864 behind scrollPos), the
					// nearest own player who can reach the ball owner is assigned to it first.
					if (BattleData.defending && Layout.side == 1 && BattleData.isActive() && playerDistances[BattleData.ballOwner] < 8294400 && Layout.scrollPos - BattleData.activePlayer().position.z < 864) {
						int bestSlot = -1;
						int bestDist = 0;

						for (int i = 0; i < 11; ++i) {
							int slot = i + ownBase;
							PlayerEntity player;
							if ((player = BattleData.players[slot]).state == 1 && player.status == 0 && player.canReach(BattleData.ballOwner)) {
								int dist = BattleData.players[slot].distanceTo(BattleData.ballOwner);
								if (bestSlot == -1 || dist < bestDist) {
									bestSlot = slot;
									bestDist = dist;
								}
							}
						}

						if (Debug.isValid(bestSlot)) {
							PlayerEntity player;
							if ((player = BattleData.players[bestSlot]).status != 0 && player.status != 3 && player.targetSlot != BattleData.ballOwner) {
								player.release();
							}

							BattleData.assignedSlots[bestSlot % 11] = BattleData.ballOwner;
							// Once the ball owner is covered, only opponents with lockedFlag set
							// are considered below.
							ballOwned = true;
						}
					}

					// keep the four nearest free players; farthestIdx marks the farthest of them
					for (int i = 0; i < 11; ++i) {
						int slot = i + ownBase;
						PlayerEntity player;
						// Once four candidates are held, a new player is only considered if it is
						// no farther than the current farthest one, at ownCandidates[farthestIdx].
						// Players whose agent already reports a next slot keep that slot and are
						// not counted.
						if ((player = BattleData.players[slot]).state == 1 && player.status == 0 && player.canReach(-1) && playerDistances[slot] <= 8294400 && BattleData.assignedSlots[i] == -1 && (candidateCount != 4 || playerDistances[slot] <= playerDistances[ownCandidates[farthestIdx]])) {
							int assigned;
							if ((assigned = player.agent.engagedOpponent()) != -1) {
								BattleData.assignedSlots[i] = assigned;
							} else if (candidateCount == 4) {
								ownCandidates[farthestIdx] = slot;
								farthestIdx = 0;

								for (int k = 1; k < candidateCount; ++k) {
									if (playerDistances[ownCandidates[k]] > playerDistances[ownCandidates[farthestIdx]]) {
										farthestIdx = k;
									}
								}
							} else {
								// While fewer than four are held, farthestIdx follows the largest
								// distance seen so far. It starts at -1 until the first entry
								// exists.
								if (farthestIdx == -1 || playerDistances[slot] > playerDistances[ownCandidates[farthestIdx]]) {
									farthestIdx = candidateCount;
								}

								ownCandidates[candidateCount++] = slot;
							}
						}
					}

					// Opponents are gathered only when at least one own candidate exists, and at
					// most as many as there are candidates. Example: 3 candidates keep the 3
					// nearest qualifying opponents.
					if (candidateCount != 0) {
						int farthestOpponentIdx = -1;

						for (int i = 0; i < 11; ++i) {
							int slot = i + opponentBase;
							PlayerEntity player;
							// An opponent qualifies when not benched, status not 3, within the
							// same squared radius and not busy. Past the cap it must be no farther
							// than the current farthest opponent.
							if (!(player = BattleData.players[slot]).benched && player.status != 3 && playerDistances[player.slotIndex] <= 8294400 && !player.isBusy(false) && (!ballOwned || player.lockedFlag) && (opponentCount != candidateCount || playerDistances[slot] <= playerDistances[opponentCandidates[farthestOpponentIdx]])) {
								if (opponentCount == candidateCount) {
									opponentCandidates[farthestOpponentIdx] = slot;
									farthestOpponentIdx = 0;

									for (int k = 1; k < opponentCount; ++k) {
										if (playerDistances[opponentCandidates[k]] > playerDistances[opponentCandidates[farthestOpponentIdx]]) {
											farthestOpponentIdx = k;
										}
									}
								} else {
									if (farthestOpponentIdx == -1 || playerDistances[slot] > playerDistances[opponentCandidates[farthestOpponentIdx]]) {
										farthestOpponentIdx = opponentCount;
									}

									opponentCandidates[opponentCount++] = slot;
								}
							}
						}

						if (opponentCount != 0) {
							// Fills a cost matrix of candidateCount rows by opponentCount columns.
							// Column 4 is never written, so it stays zero and serves as the cost
							// of leaving a candidate unpaired.
							for (int i = 0; i < candidateCount; ++i) {
								for (int j = 0; j < opponentCount; ++j) {
									assignmentCost[i][j] = BattleData.players[ownCandidates[i]].distanceTo(opponentCandidates[j]);
								}
							}

							// Candidates beyond opponentCount get index 4, the zero-cost "no
							// opponent" column. Example: 4 candidates and 2 opponents give {0, 1,
							// 4, 4}.
							for (int i = 0; i < 4; ++i) {
								assignOrder[i] = i < opponentCount ? i : 4;
							}

							// swap pairings until no swap lowers the total distance
							boolean done;
							do {
								done = true;

								for (int i = 0; i < candidateCount; ++i) {
									for (int j = i + 1; j < candidateCount; ++j) {
										// Example: with costs [[5, 1], [1, 5]] and order {0, 1}, 1
										// + 1 is less than 5 + 5, so the order becomes {1, 0}. A
										// candidate paired with column 4 can also swap into a real
										// opponent this way.
										if (assignmentCost[i][assignOrder[j]] + assignmentCost[j][assignOrder[i]] < assignmentCost[i][assignOrder[i]] + assignmentCost[j][assignOrder[j]]) {
											int tmpOrder = assignOrder[i];
											assignOrder[i] = assignOrder[j];
											assignOrder[j] = tmpOrder;
											done = false;
										}
									}
								}
							} while (!done);

							for (int i = 0; i < candidateCount; ++i) {
								// Candidates left on the no-opponent column keep the assignment
								// they had, or -1.
								if (assignOrder[i] != 4) {
									BattleData.assignedSlots[ownCandidates[i] % 11] = opponentCandidates[assignOrder[i]];
								}
							}
						}
					}

					if (BattleData.countdown == 0) {
						BattleData.applySpeed(delta);
					}

					BattleData.updateBall();
					// The carrier is looked up again after updateBall, because the ball may have
					// changed hands or state during the update.
					if (!Debug.isValid(carrier = BattleData.ballCarrier)) {
						switch (Controls.ballState) {
							case 2:
							case 4:
							case 8:
							case 64:
							case 128:
								carrier = Controls.ballTarget;
								break;
							default:
								break;
						}
					}

					int prevFormation = formationIndex;
					if (Debug.isValid(carrier)) {
						int carrierX;
						// Example: a carrier at x 6000 chooses formation 0 and one at -6000
						// chooses formation 1. Between those, formation 2 is used in gameState 1
						// while ball state bit 32 is clear, then 3 if the lead has flag 2, and
						// otherwise 4.
						if ((carrierX = BattleData.players[carrier].position.x) <= -5664) {
							formationIndex = 1;
						} else if (carrierX >= 5664) {
							formationIndex = 0;
						} else if (BattleData.gameState == 1 && (Controls.ballState & 32) == 0) {
							formationIndex = 2;
						} else if ((BattleData.lead.flags & 2) != 0) {
							formationIndex = 3;
						} else {
							formationIndex = 4;
						}
					} else {
						formationIndex = 255;
					}

					if (formationIndex != 255) {
						int[][] offsets = formationOffsets[formationIndex];
						int baseX = BattleData.players[carrier].position.x;
						int baseY = BattleData.players[carrier].position.z;

						for (int i = 0; i != 10; ++i) {
							// Example: with scale 1 and offset {-5, 5}, the slot target is baseX +
							// 1440 and baseY - 1440.
							slotTargets[i][0] = baseX - BattleData.scale() * offsets[i][0] * 288;
							slotTargets[i][1] = baseY - BattleData.scale() * offsets[i][1] * 288;
						}

						// Assignments are kept while the formation and the carrier's group are
						// unchanged. Mode 6 resets formationIndex to -1, so the first frame
						// afterwards always rebuilds, which also keeps lastCarrier -1 from being
						// read here.
						if (prevFormation == formationIndex && BattleData.players[carrier].group == BattleData.players[lastCarrier].group) {
							int i = 0;
							while (i != queuedPlayers.length && queuedPlayers[i] != -1) {
								PlayerEntity player;
								// A queued player whose agent is free again takes the first empty
								// formation slot.
								if ((player = BattleData.players[queuedPlayers[i]]).agent.isFreeForEscort()) {
									for (int j = 0; j != 10; ++j) {
										if (assignedPlayers[j] == null) {
											assignedPlayers[j] = player;
											break;
										}
									}

									int j;
									for (j = i; j + 1 != queuedPlayers.length && queuedPlayers[j + 1] != -1; ++j) {
									}

									// Removes entry i by moving the last queued entry into it and
									// ending the list one earlier. i is not advanced, so the moved
									// entry is checked next.
									queuedPlayers[i] = -1;
									int tmp = queuedPlayers[i];
									queuedPlayers[i] = queuedPlayers[j];
									queuedPlayers[j] = tmp;
									continue;
								}

								++i;
							}
						} else {
							// Rebuild: the carrier's ten teammates fill slots 0..9 in slot order.
							// Free players get a cost row of squared distances to every slot
							// target; busy ones are queued, leave their slot null and get a row of
							// one large constant.
							lastCarrier = carrier;
							int slot = BattleData.players[carrier].group * 11;
							int end = slot + 11;
							int[][] costs = new int[10][10];
							int assignIdx = -1;
							int queueIdx = 0;

							for (; slot != end; ++slot) {
								PlayerEntity player;
								if ((player = BattleData.players[slot]).slotIndex != carrier) {
									++assignIdx;
									if (player.agent.isFreeForEscort()) {
										assignedPlayers[assignIdx] = player;
										Vec2 pos = new Vec2();

										for (int j = 0; j != 10; ++j) {
											pos.x = slotTargets[j][0];
											pos.y = slotTargets[j][1];
											costs[assignIdx][j] = player.distanceToPoint(pos);
										}
									} else {
										queuedPlayers[queueIdx++] = player.slotIndex;
										assignedPlayers[assignIdx] = null;

										for (int j = 0; j != 10; ++j) {
											costs[assignIdx][j] = 1611526157;
										}
									}
								}
							}

							// The rest of the queue is filled with -1, so the free scan and
							// releasePlayer find its end.
							while (queueIdx != queuedPlayers.length) {
								queuedPlayers[queueIdx++] = -1;
							}

							boolean sorted;
							// Swaps players and their cost rows between slots by comparing costs
							// in slot i's column, and repeats until a pass makes no swap.
							do {
								sorted = true;

								for (int i = 0; i != 10; ++i) {
									if (assignedPlayers[i] != null) {
										for (int j = i + 1; j < 10; ++j) {
											if (assignedPlayers[j] != null && costs[i][i] < costs[j][i]) {
												PlayerEntity tmpPlayer = assignedPlayers[i];
												assignedPlayers[i] = assignedPlayers[j];
												assignedPlayers[j] = tmpPlayer;
												int[] tmpCosts = costs[i];
												costs[i] = costs[j];
												costs[j] = tmpCosts;
												sorted = false;
											}
										}
									}
								}
							} while (!sorted);
						}

						// fill empty formation slots from their fallback slots
						boolean done;
						do {
							done = true;

							for (int i = 0; i != 10; ++i) {
								if (assignedPlayers[i] == null) {
									// Example: in formation 0 an empty slot 1 lists {6, 2}, so it
									// takes slot 6's player if there is one, or else slot 2's. The
									// pass repeats until nothing moves.
									for (int j = 0; j != 4 && coverageSlots[formationIndex][i][j] != 255; ++j) {
										if (assignedPlayers[coverageSlots[formationIndex][i][j]] != null) {
											PlayerEntity tmpPlayer = assignedPlayers[i];
											assignedPlayers[i] = assignedPlayers[coverageSlots[formationIndex][i][j]];
											assignedPlayers[coverageSlots[formationIndex][i][j]] = tmpPlayer;
											done = false;
											break;
										}
									}
								}
							}
						} while (!done);

						for (int i = 0; i != 10; ++i) {
							if (assignedPlayers[i] != null) {
								// Each filled slot sends its player to that slot's target and
								// passes the slot index along.
								assignedPlayers[i].agent.moveTo(slotTargets[i][0], slotTargets[i][1], i);
							}
						}
					}

					HudPanel.update();
					Control.update();
					if (HudPanel.meterOpen) {
						HudPanel.advance();
					}

					Input.poll();
					if (replayPending && HudPanel.meterLocked) {
						applyZoneEffect();
						replayPending = false;
					}

					// Once the ball is no longer in play, any pending reset is cancelled and the
					// result is handled in mode 6.
					if (!BattleData.isInPlay()) {
						if (BattleData.pendingReset) {
							BattleData.cancelReset();
						}

						BattleData.nextState = 6;
					}

					if (!BattleData.ballDead) {
						// The run speed follows the ball state: 50 for state 2, 75 for 128 and
						// 256, and the default otherwise. A receiver pick applies 25 afterwards,
						// so it wins.
						switch (Controls.ballState) {
							case 2:
								BattleData.applyRunSpeed(50);
								break;
							case 128:
							case 256:
								BattleData.applyRunSpeed(75);
								break;
							default:
								BattleData.resetRunSpeed();
								break;
						}
					}

					if (BattleData.pickingReceiver) {
						BattleData.applyRunSpeed(25);
					}

					if (BattleData.pendingReset) {
						// The pending reset waits out pauseTicks, counted down by the frame delta,
						// and is then cancelled.
						if (BattleData.pauseTicks > 0) {
							BattleData.pauseTicks -= delta;
						} else {
							BattleData.cancelReset();
						}
					}

					if (BattleData.mode != 5) {
						int ticks = delta;
						if (BattleData.pickingReceiver) {
							if (BattleData.pauseTicks > 0 && BattleData.isInPlay() && BattleData.ballOwner != -1) {
								// With quickFlag set, timeLeft is also counted down. If it falls
								// below zero, the receiver pick ends early and control is
								// unlocked.
								if (BattleData.quickFlag && (BattleData.timeLeft -= ticks) < 0) {
									BattleData.pauseTicks = 0;
									BattleData.setPickingReceiver(false);
									Control.unlock();
								}

								BattleData.pauseTicks -= ticks;
							} else {
								BattleData.setPickingReceiver(false);
							}
						}
					}
				}
				break;
			case 5:
				if (BattleData.playTicks > 0) {
					// Key 2048 or item 25 cancels to the menu. Keys 256, 512 and 1024, or items 1
					// and 32, end the round and pick the next screen. All paths except cancel go
					// on to request screen 4.
					if (GameMenu.prevNewPress && GameMenu.lastActiveKeys == 2048) {
						cancelToMenu();
						break;
					}

					if (GameMenu.prevNewPress && GameMenu.lastActiveKeys == 256) {
						BattleData.forceExit = false;
						BattleData.secondHalf = false;
						Layout.set(1, true);
						Layout.nextRound();
						Debug.running = false;
						Debug.nextScreen = 0;
						Debug.restart();
					} else if (GameMenu.prevNewPress && GameMenu.lastActiveKeys == 512) {
						BattleData.forceExit = false;
						BattleData.secondHalf = false;
						Layout.set(1, true);
						Layout.nextRound();
						Debug.running = false;
						Debug.restartFlag = true;
						Debug.nextScreen = 29;
					} else if (GameMenu.prevNewPress && GameMenu.lastActiveKeys == 1024) {
						BattleData.forceExit = false;
						BattleData.secondHalf = false;
						Layout.set(1, true);
						Layout.nextRound();
						Debug.running = false;
						Debug.restartFlag = true;
						Debug.nextScreen = 33;
					} else {
						if (!GameMenu.selectionActive) {
							// With no key match and no selection, nothing happens and screen 4 is
							// not requested.
							break;
						}

						if (GameMenu.selectedItem == 25) {
							cancelToMenu();
							break;
						}

						if (GameMenu.selectedItem != 32 && GameMenu.selectedItem != 1) {
							break;
						}

						BattleData.forceExit = false;
						BattleData.secondHalf = false;
						Layout.set(1, true);
						Layout.nextRound();
						Debug.running = false;
						if (GameMenu.selectedItem == 1) {
							Debug.nextScreen = 0;
							Debug.restart();
						}
					}

					Debug.requestScreen(4);
				}
				break;
			case 6:
				if (playActive) {
					playActive = false;
				}

				// With panel flag 2 set, key 128 sets panel flags to 36, and key 4096 sets them to
				// 20 but only for offense side 0. Otherwise, once past tick 10 with nothing
				// pending, a press sets nextActionTick to 10, so the threshold check below passes
				// on the same frame.
				if ((GameMenu.prevNewPress || GameMenu.selectionActive && GameMenu.selectedItem != 135) && BattleData.playTicks > 0) {
					if ((HudPanel.panelFlags & 2) == 2) {
						if (BattleData.offenseSide == 0 && GameMenu.lastActiveKeys == 4096 || GameMenu.lastActiveKeys == 128) {
							if (GameMenu.lastActiveKeys == 4096) {
								HudPanel.panelFlags = 20;
							} else {
								HudPanel.panelFlags = 36;
							}
						}
					} else if (BattleData.playTicks > 10 && BattleData.pending == 0) {
						nextActionTick = 10;
					}
				}

				// The result is handled once, on the mode's first tick: pick when to reset, clear
				// the field, then write the result text and move the ball according to playState.
				if (BattleData.playTicks == 0) {
					if (BattleData.pending == 0) {
						deferReset = false;
					} else {
						deferReset = true;
					}

					// Forces mode 4 to rebuild the escort slots on its next run, because
					// formationIndex can never equal -1 there.
					formationIndex = -1;
					lastCarrier = -1;
					if (BattleData.playState != 4) {
						Sfx.playEffect(110);
					}

					Control.hideAll();
					Control.setBusy(false);
					// -1 keeps the threshold check below from passing until a press sets a
					// positive value.
					nextActionTick = -1;
					BattleData.clearAll();
					BattleData.stopPlay();
					BattleData.clearSlot();
					HudPanel.refresh();
					Control.closeMenu();
					textTarget = 0;
					// Each case writes the result messages and sets the next game type, side, down
					// and ball line. The touchdown, safety and kick cases also add to scoreDelta.
					switch (BattleData.playState) {
						case 2:
							if (BattleData.gameState == 1) {
								BattleData.resetFormation();
								if (Debug.isValid(BattleData.defenderIdx)) {
									expandMessage(169);
									expandMessage(173);
									BattleData.rotate(BattleData.deadZ);
									if (BattleData.side != BattleData.offenseSide) {
										BattleData.rotate(-BattleData.yardLine);
									}
								} else {
									if (Layout.hasFlag(8192)) {
										expandMessage(197);
									} else {
										expandMessage(173);
									}

									BattleData.setPlay((byte) 0, 0, 0);
									BattleData.side = BattleData.offenseSide ^ 1;
									if (BattleData.deadZ > -2880) {
										BattleData.rotate(-BattleData.deadZ);
									} else if (BattleData.isKickOff()) {
										BattleData.rotate(2880);
									} else {
										BattleData.rotate(2880);
									}

									BattleData.placeBall();
									if (Layout.hasFlag(8192)) {
										GameMenu.textBuffer.append(ResourceManager.spaceBuffer);
										// Example: yardLine -5760 gives 50 - 20 = 30.
										GameMenu.textBuffer.appendInt(50 - Math.abs(BattleData.yardLine / 288));
										GameMenu.textBuffer.append(".");
									}
								}

								BattleData.nextGameType = 3;
								BattleData.downIdx = 0;
								BattleData.placeBall();
								break;
							}

							// When gameState is not 1, case 2 runs the kicker step and then
							// continues into case 1's handling, because it has no break.
							if (Debug.isValid(BattleData.kickerIdx)) {
								expandMessage(173);
								BattleData.side = BattleData.offenseSide ^ 1;
								BattleData.downIdx = 0;
								BattleData.rotate(-BattleData.deadZ);
								BattleData.placeBall();
							}
						case 1: {
							BattleData.resetFormation();
							if (BattleData.gameState == 2) {
								expandMessage(160);
								BattleData.nextGameType = 1;
								BattleData.side = BattleData.offenseSide ^ 1;
								BattleData.moveB = 0;
								BattleData.rotate(5760);
								BattleData.placeBall();
								BattleData.resetBall();
							} else {
								BattleData.nextGameType = 3;
								BattleData.moveB = BattleData.deadX;
								BattleData.rotate(BattleData.deadZ);
								if (BattleData.gameState == 1) {
									if (Layout.side != BattleData.offenseSide) {
										BattleData.rotate(-BattleData.yardLine);
									}

									BattleData.downIdx = 0;
									BattleData.placeBall();
								} else if (BattleData.playType == 0 && BattleData.yardLine <= BattleData.yardMark) {
									expandMessage(172);
									BattleData.downIdx = 0;
									BattleData.placeBall();
								} else if (BattleData.playType != 0 || BattleData.canPunt()) {
									if (BattleData.playType == 0) {
										expandMessage(171);
										BattleData.side ^= 1;
									}

									BattleData.downIdx = 0;
									if (BattleData.side != BattleData.offenseSide) {
										BattleData.rotate(-BattleData.yardLine);
									}

									BattleData.placeBall();
								}

								describePlay();
								if (BattleData.playState != 2 || !Debug.isValid(BattleData.kickerIdx)) {
									expandMessage(199);
								}
							}
							break;
						}
						case 3:
							if (BattleData.gameState == 2) {
								expandMessage(160);
								BattleData.nextGameType = 1;
								BattleData.side = BattleData.offenseSide ^ 1;
								BattleData.downIdx = 0;
								BattleData.moveB = 0;
								BattleData.rotate(5760);
								BattleData.yardMark = 0;
								BattleData.resetBall();
							} else if (!BattleData.inPlay) {
								expandMessage(198);
								BattleData.side = BattleData.offenseSide ^ 1;
								BattleData.moveB = 0;
								if (BattleData.deadZ <= -14400) {
									BattleData.rotate(8640);
								} else {
									BattleData.rotate(-BattleData.deadZ);
								}

								BattleData.downIdx = 0;
								BattleData.placeBall();
								BattleData.resetFormation();
							} else {
								BattleData.nextGameType = 3;
								if (BattleData.gameState == 1) {
									BattleData.resetFormation();
								}

								BattleData.moveB = BattleData.deadX;
								BattleData.rotate(BattleData.deadZ);
								if (BattleData.gameState == 1) {
									if (BattleData.side != BattleData.offenseSide) {
										BattleData.rotate(-BattleData.yardLine);
									}

									BattleData.downIdx = 0;
									BattleData.placeBall();
								} else if (BattleData.playType == 0 && BattleData.yardLine <= BattleData.yardMark) {
									expandMessage(172);
									BattleData.downIdx = 0;
									BattleData.placeBall();
								} else if (BattleData.playType != 0 || BattleData.canPunt()) {
									if (BattleData.playType == 0) {
										expandMessage(171);
										BattleData.side ^= 1;
									}

									BattleData.downIdx = 0;
									if (BattleData.side != BattleData.offenseSide) {
										BattleData.rotate(-BattleData.yardLine);
									}

									BattleData.placeBall();
									BattleData.resetFormation();
								}

								describePlay();
								if (BattleData.fumbled) {
									expandMessage(177);
								} else if (BattleData.targetPlayer != -1) {
									expandMessage(174);
								}
							}
							break;
						case 4:
							if (BattleData.gameState == 2) {
								expandMessage(159);
								// In gameState 2 this result adds 2; otherwise it adds 6 and sets
								// down index 4, which '#d' prints as "Touchdown" or, at level 4,
								// "Repeat down".
								BattleData.scoreDelta[BattleData.side] += 2;
								BattleData.side ^= 1;
								BattleData.nextGameType = 1;
								BattleData.downIdx = 0;
								BattleData.rotate(5760);
								BattleData.yardMark = 0;
							} else {
								if (BattleData.passerIdx != -1) {
									expandMessage(203);
								} else {
									expandMessage(202);
								}

								BattleData.scoreDelta[BattleData.side] += 6;
								BattleData.nextGameType = 2;
								BattleData.downIdx = 4;
								BattleData.rotate(-13824);
								BattleData.placeBall();
							}

							BattleData.moveB = 0;
							BattleData.resetBall();
							BattleData.resetFormation();
							break;
						case 5:
							expandMessage(204);
							BattleData.nextGameType = 1;
							BattleData.moveA = BattleData.side;
							// Two points go to the other side, and then possession flips.
							BattleData.scoreDelta[BattleData.side ^ 1] += 2;
							BattleData.side ^= 1;
							BattleData.downIdx = 0;
							BattleData.moveB = 0;
							BattleData.rotate(8640);
							BattleData.yardMark = 0;
							BattleData.resetFormation();
							BattleData.resetBall();
							break;
						case 6:
							expandMessage(168);
							if (BattleData.gameState == 2) {
								expandMessage(160);
								BattleData.nextGameType = 1;
								BattleData.side ^= 1;
								BattleData.downIdx = 0;
								BattleData.moveB = 0;
								BattleData.rotate(5760);
								BattleData.yardMark = 0;
								BattleData.resetBall();
							} else {
								BattleData.nextGameType = 3;
								if (BattleData.tacklerIdx != -1) {
									expandMessage(170);
								}

								if (BattleData.canPunt()) {
									expandMessage(171);
									BattleData.side ^= 1;
									BattleData.downIdx = 0;
									BattleData.rotate(-BattleData.yardLine);
									BattleData.placeBall();
								}
							}

							BattleData.resetFormation();
							break;
						case 7:
							// Adds 1 in gameState 2 and 3 otherwise, then flips the side for the
							// next kickoff.
							if (BattleData.gameState == 2) {
								expandMessage(158);
								BattleData.scoreDelta[BattleData.side]++;
							} else {
								expandMessage(193);
								BattleData.scoreDelta[BattleData.side] += 3;
							}

							BattleData.resetFormation();
							BattleData.nextGameType = 1;
							BattleData.side ^= 1;
							BattleData.downIdx = 0;
							BattleData.moveB = 0;
							BattleData.rotate(5760);
							BattleData.yardMark = 0;
							BattleData.resetBall();
							break;
						case 8:
							if (BattleData.gameState == 2) {
								expandMessage(195);
								BattleData.nextGameType = 1;
								BattleData.rotate(5760);
								BattleData.yardMark = 0;
								BattleData.resetBall();
							} else {
								expandMessage(194);
								// Example: yardLine -2880 gives -10 + 7 = -3, which is above -30,
								// so the line moves by -(2016 - 2880) = 864. Lines at -37 whole
								// units or further use 8640.
								if (BattleData.yardLine / 288 + 7 > -30) {
									BattleData.rotate(-(2016 + BattleData.yardLine));
								} else {
									BattleData.rotate(8640);
								}

								BattleData.placeBall();
							}

							BattleData.resetFormation();
							BattleData.side ^= 1;
							BattleData.downIdx = 0;
							BattleData.moveB = 0;
							break;
						case 9:
							expandMessage(196);
							if (BattleData.gameState == 1) {
								BattleData.side = BattleData.offenseSide ^ 1;
							} else if (BattleData.playType % 2 == 0) {
								BattleData.side = Layout.side ^ 1;
							}

							BattleData.downIdx = 0;
							BattleData.rotate(8640);
							BattleData.placeBall();
							BattleData.nextGameType = 3;
							BattleData.resetFormation();
							break;
						case 10:
							// Example: yardLine -12960 gives -14400 - (-1440 / 2) = -13680. A
							// yardLine of -11520 or more moves by yardLine - 1440.
							if (BattleData.yardLine < -11520) {
								BattleData.rotate(-14400 - (-14400 - BattleData.yardLine) / 2);
							} else {
								BattleData.rotate(BattleData.yardLine - 1440);
							}

							if (BattleData.yardLine <= BattleData.yardMark) {
								BattleData.placeBall();
								BattleData.downIdx = 0;
								if (Layout.scrollPos < -11520) {
									expandMessage(221);
								} else {
									expandMessage(207);
								}
							} else if (Layout.scrollPos < -11520) {
								expandMessage(220);
							} else {
								expandMessage(206);
							}

							BattleData.setPlay((byte) 0, 0, 0);
							BattleData.resetFormation();
							break;
						default:
							break;
					}

					// The closing message 224 is added only when nothing is pending.
					if (BattleData.pending == 0) {
						expandMessage(224);
					}

					Control.openBox(-1);
					GameMenu.clearItemSlot(135);
					HudPanel.finishPanel();
					if (!timeoutUsed) {
						BattleData.clearSlot();
					}

					// Debug counters are cleared, and ready stays false until playTicks reaches
					// 30.
					Debug.debugCounts[0] = 0;
					Debug.debugCounts[1] = 0;
					Debug.ready = false;
					// With nothing pending, the round is reset right away. Otherwise the same
					// reset waits until nextActionTick, at the deferReset check below.
					if (!deferReset) {
						BattleData.resetTurn();
						Layout.clearTeams();
						Layout.resetRound();
						Layout.nextRound();
					}

					Control.unlock();
				} else if (BattleData.playTicks == 30) {
					Debug.ready = true;
				}

				BattleData.applySpeed(delta);
				Controls.update();
				BattleData.updateBall();
				HudPanel.update();
				Input.poll();
				Control.update();
				// Once the threshold is reached, the board result is applied (skipped when
				// noResult is set or in gameState 1) and any deferred reset runs.
				if (nextActionTick > 0 && BattleData.playTicks >= nextActionTick) {
					Control.closeMenu();
					if (!BattleData.noResult && BattleData.gameState != 1) {
						BoardScreen.applyResult(BattleData.resultCode);
					}

					if (deferReset) {
						BattleData.resetTurn();
						Layout.clearTeams();
						Layout.resetRound();
						Layout.nextRound();
					}

					HudPanel.refresh();
					// The stage ends either after stage 3 with unequal scores, or when the clock
					// has run out outside gameType 2. Otherwise the next play is chosen in mode 2.
					if (Layout.stage > 3 && Layout.scores[0] != Layout.scores[1] || Layout.clock == 0 && Layout.gameType != 2) {
						BattleData.nextState = 7;
					} else {
						BattleData.nextState = 2;
					}

					Control.closeMenu();
				}
				break;
			case 7:
				HudPanel.meterOpen = false;
				HudPanel.closePanel();
				kickoffDone = false;
				overlayShown = false;
				// Keys 4112 confirm the box and set action 1. Key 131072 takes the rematch and
				// sets action 2, but only after a rematch was offered.
				if ((GameMenu.activeKeys & 4112) != 0 && BattleData.playTicks > 0) {
					GameMenu.resetInput();
					if (Control.confirmBox()) {
						nextActionTick = 1;
					}
				} else if (rematchOffered && (GameMenu.activeKeys & 131072) != 0 && BattleData.playTicks > 0) {
					GameMenu.resetInput();
					Control.closeMenu();
					nextActionTick = 2;
				}

				if (Control.pickState == 1) {
					GameMenu.scrollBy(4);
				}

				// Runs after the key checks above, so it overwrites any action chosen on the first
				// tick. From stage 3 on, the sound depends on which score is higher; stage 1 plays
				// its own.
				if (BattleData.playTicks == 0) {
					Control.openSummary();
					nextActionTick = 0;
					BattleData.endGame();
					if (Layout.stage > 2) {
						if (Layout.scores[0] > Layout.scores[1]) {
							Sfx.playEffect(102);
						} else if (Layout.scores[0] < Layout.scores[1]) {
							Sfx.playEffect(100);
						}
					} else if (Layout.stage == 1) {
						Sfx.playEffect(103);
					}
				}

				Control.overlayPending = false;
				Control.update();
				// Acts only after tick 20, once an action is set and exit is not requested. Stages
				// 0 and 2 simply advance. Stage 1 sets up a second half for the other side with 3
				// timeouts. Later stages either show the results, or when tied go on with a coin
				// toss and 2 timeouts.
				if (BattleData.playTicks > 20 && nextActionTick != 0 && !exitRequested) {
					Control.cuePending = false;
					Sfx.stopEffects();
					switch (Layout.stage) {
						case 0:
						case 2:
							++Layout.stage;
							Layout.resetRound();
							Layout.nextRound();
							break;
						case 1:
							++Layout.stage;
							BattleData.setSide(Layout.kickoffSide ^ 1);
							BattleData.offenseSide = Layout.side ^ 1;
							Layout.timeouts = 3;
							Layout.gameType = 1;
							Layout.level = 0;
							BattleData.setDown(0);
							BattleData.setLine(5760);
							BattleData.resetBall();
							Layout.resetRound();
							Layout.nextRound();
							break;
						default:
							if (Layout.scores[0] != Layout.scores[1]) {
								showResults = true;
								break;
							}

							++Layout.stage;
							BattleData.setSide(BattleData.coinToss() ? 0 : 1);
							Layout.timeouts = 2;
							Layout.gameType = 1;
							Layout.level = 0;
							BattleData.setDown(0);
							BattleData.setLine(5760);
							BattleData.resetBall();
							Layout.resetRound();
							Layout.nextRound();
							break;
					}

					// The half only advances when the match continues.
					if (!showResults) {
						BattleData.nextHalf();
						BattleData.stopPlay();
					}

					if (!resultsShown) {
						HudPanel.refresh();
					}

					if (showResults) {
						if (!resultsShown) {
							int team = Layout.defaultTeam;
							int index = 0;
							// Example: scores of 14 for side 0 and 21 for side 1 pick otherTeam
							// with index 1, so the text reads 21 - 14.
							if (Layout.scores[1] > Layout.scores[0]) {
								team = Layout.otherTeam;
								index = 1;
							}

							GameMenu.textBuffer.setLength(0);
							GameMenu.textBuffer.append(Table.entries[team].name);
							GameMenu.textBuffer.append(ResourceManager.spaceBuffer);
							GameMenu.textBuffer.append(ResourceManager.loadTempBuffer(320));
							GameMenu.textBuffer.appendInt(Layout.scores[index]);
							GameMenu.textBuffer.append(" - ");
							GameMenu.textBuffer.appendInt(Layout.scores[index ^ 1]);
							GameMenu.textBuffer.append("|");
							GameMenu.textBuffer.append(ResourceManager.loadTempBuffer(148));
							Control.openBox(-1);
							// Setting it to 0 stops this block until the player confirms again,
							// which moves on to the rematch question or the exit.
							nextActionTick = 0;
							resultsShown = true;
						} else if (Layout.overtime == 0 && Layout.scores[1] >= Layout.scores[0] && !rematchOffered) {
							ResourceManager.loadInto(222, GameMenu.textBuffer);
							Control.openBox(-1);
							nextActionTick = 0;
							rematchOffered = true;
						} else if (rematchOffered && nextActionTick == 2) {
							// The rematch resets teams, the board, the controls, the menus and all
							// 22 players, and then starts a new round.
							Layout.resetTeams(false);
							BattleData.setTossDue(true);
							resetState();
							BattleData.resetBoard();
							Controls.resetAll();
							Control.resetMenus();

							for (short i = 0; i < 22; ++i) {
								BattleData.players[i].reset(i);
							}

							frameCount = 0;
							elapsedTime = 0;
							tickCount = 0;
							Layout.clearTeams();
							Layout.resetRound();
							Layout.nextRound();
						} else {
							exitRequested = true;
						}
					} else {
						BattleData.nextState = 2;
					}

					// These run on each pass through this block, after any calls made in the stage
					// branches.
					Layout.resetRound();
					Layout.nextRound();
				}
				break;
			default:
				break;
		}

		// Slide animation for the scrolling message. scrollMode 1 raises slideStep to 9 and then
		// holds it (mode 2); slideX moves 2 left per frame; near the end, mode 3 lowers slideStep;
		// at 0 it switches to idle and shows any queued message.
		if (Layout.hasFlag(131072) && (Layout.scrollMode != 0 && BattleData.mode != 5)) {
			if (Layout.scrollMode == 3 && HudPanel.slideStep > 0) {
				--HudPanel.slideStep;
			}

			if (Layout.scrollMode == 1 && HudPanel.slideStep < 9) {
				++HudPanel.slideStep;
			}

			if (HudPanel.slideX > -HudPanel.slideHeight) {
				HudPanel.slideX -= 2;
			}

			if (HudPanel.slideStep <= 0 && Layout.scrollMode != 0) {
				Layout.scrollMode = 0;
				if (HudPanel.pendingMsg != -1) {
					showMessage(HudPanel.pendingMsg);
				} else {
					BattleData.messageTick = BattleData.playTicks;
				}
			} else if (HudPanel.slideStep >= 9 && Layout.scrollMode != 2) {
				Layout.scrollMode = 2;
			} else if (HudPanel.slideX <= -HudPanel.slideHeight + 11 && Layout.scrollMode != 3) {
				Layout.scrollMode = 3;
			}
		}

		BattleData.tickFrame();
		if (exitRequested) {
			Table.flush();
		}
	}

	/**
	 * With no message on screen, loads the text and starts it at the right edge. Otherwise it
	 * begins the slide-out of the current one and queues this id, replacing any id already queued.
	 */
	private static void showMessage(int id) {
		if (Layout.scrollMode == 0) {
			Layout.scrollMode = 1;
			HudPanel.slideStep = 0;
			ResourceManager.loadInto(id, HudPanel.slideBuffer);
			// slideHeight holds the measured width of the text, which sets how far slideX must
			// move before the slide-out starts.
			HudPanel.slideHeight = Debug.defaultFont.measure(HudPanel.slideBuffer);
			HudPanel.slideX = 100 * GameHost.canvas.getWidth() / 100;
			HudPanel.pendingMsg = -1;
			return;
		}

		Layout.scrollMode = 3;
		HudPanel.pendingMsg = id;
	}

	static final void paint(Graphics2 g) {
		// Nothing is drawn during a mode's first two ticks, and the redraw request is cleared
		// instead.
		if (BattleData.playTicks < 2) {
			GameMenu.redrawRequest = false;
		} else {
			g.translate(HudPanel.viewport.x, HudPanel.viewport.y);
			if (!overlayShown) {
				HudPanel.drawBase(g, 240 + HudPanel.offsetX(), 540 + HudPanel.offsetY());
			}

			Input.draw(g);
			if (BattleData.mode == 5) {
				if (overlayShown) {
					BoardScreen.render(g, kickoffDone);
				}

				if (overlayShown) {
					System.out.println("Should be black screen.!!!  -  " + overlayShown);
					g.setClip(0, 0, 100 * GameHost.canvas.getWidth() / 100, 100 * GameHost.canvas.getHeight() / 100);
					g.setColor(0);
					g.fillRect(0, 0, 100 * GameHost.canvas.getWidth() / 100, 100 * GameHost.canvas.getHeight() / 100);
				}

				// The list is opened once per visit to mode 5, over a rectangle the size of the
				// canvas.
				if (!menuListOpen) {
					menuListOpen = true;
					HudPanel.messageRect.set(0, 0, 100 * GameHost.canvas.getWidth() / 100, 100 * GameHost.canvas.getHeight() / 100);
					GameMenu.openListFixed(225, GameMenu.fonts[0], HudPanel.messageRect);
				}

				GameMenu.drawItems(g, 16);
			} else {
				if (menuListOpen) {
					menuListOpen = false;
					Control.closeMenu();
				}

				// Undoes the viewport shift, so the HUD below is drawn in canvas coordinates.
				g.translate(-HudPanel.viewport.x, -HudPanel.viewport.y);
				if (HudPanel.meterOpen) {
					HudPanel.drawMeter(g);
				}

				if (Control.overlayPending) {
					Control.drawOverlay(g);
				}

				Control.drawTop(g);
				Control.drawHud(g);
				// In mode 3 with timeouts left, text 178 is drawn in a 100 by 30 area, which is
				// registered with the value 262144, the same bit the timeout checks test.
				if (BattleData.mode == 3 && Layout.timeouts > 0) {
					PackedString text = ResourceManager.loadTempBuffer(178);
					Rect rect = new Rect(0, 0, 100, 30);
					GameMenu.drawTextRect(g, BattleData.textFont, 16777215, text, rect, CharMap.TOP | CharMap.LEFT);
					ClipRegion item = new ClipRegion(rect, 262144);
					GameMenu.itemList.addOrUpdate(item);
				}

				if (Control.cuePending) {
					GameMenu.clearItemSlot(135);
					Control.drawCue(g);
				}

				if (HudPanel.showBadge) {
					HudPanel.drawBar(g);
				}

				overlayShown = false;
				// The board overlay is drawn outside gameType 1, or in it only for side 1. Drawing
				// it also sets overlayShown for the next frame.
				if (BattleData.playTicks > 0 && (Layout.gameType != 1 || Layout.gameType == 1 && Layout.side == 1)) {
					if (BattleData.mode == 2) {
						overlayShown = true;
						BoardScreen.render(g, false);
					} else if (BattleData.mode == 3) {
						if (GameMenu.prevReleased == GameMenu.lastActiveKeys) {
							GameMenu.resetInput();
						}

						if (kickoffDone) {
							overlayShown = true;
							BoardScreen.render(g, true);
						}
					}
				}

				if (Control.hasItem) {
					HudPanel.viewport.paint(g);
					GameMenu.drawList(g, 17, true);
				}

				// The badge shows while a reset is pending, and the reset is cancelled once the
				// active player leaves state 4.
				if (BattleData.pendingReset) {
					HudPanel.drawBadge(g);
					if (BattleData.activePlayer().state != 4) {
						BattleData.cancelReset();
					}
				}

				HudPanel.drawFrame(g);
				HudPanel.drawOverlay(g);
				if (Layout.hasFlag(131072)) {
					HudPanel.drawOverlayBar(g);
				}

			}
		}
	}

	static int getTickCount() {
		return tickCount;
	}

	/**
	 * Reloads the screen in a fixed order, collecting garbage between steps. Each guarded step
	 * runs only when Debug.isEnabled and reports a failure through Debug.report instead of
	 * throwing. setupState, the image cache and Control.setup run regardless, and the method
	 * returns true either way.
	 */
	static boolean reloadResources() {
		if (Debug.isEnabled()) {
			try {
				resetState();
				Input.reset();
				Debug.offscreenGraphics.fillRect(0, 0, HudPanel.viewport.width, HudPanel.viewport.height);
				Input.draw(Debug.offscreenGraphics);
				GameHost.collectGarbage();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 823);
			}
		}

		if (Debug.isEnabled()) {
			try {
				BattleData.freeResources();
				GameHost.collectGarbage();
				HudPanel.setupImages();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 838);
			}
		}

		HudPanel.setupState();
		if (Debug.isEnabled()) {
			try {
				HudPanel.openPanel(0, false);
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 851);
			}
		}

		if (Debug.isEnabled()) {
			try {
				HudPanel.setupFonts();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 857);
			}
		}

		if (Debug.isEnabled()) {
			try {
				HudPanel.setupIcons();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 865);
			}
		}

		ImageCache.init();
		ImageCache.preload(0);
		GameHost.collectGarbage();
		if (Debug.isEnabled()) {
			try {
				Controls.release();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 921);
			}
		}

		GameHost.collectGarbage();
		if (Debug.isEnabled()) {
			try {
				// All 22 players are reset by their slot index.
				for (short i = 0; i < 22; ++i) {
					BattleData.players[i].reset(i);
				}

				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 937);
			}
		}

		GameHost.collectGarbage();
		Control.setup();
		GameHost.collectGarbage();
		if (Debug.isEnabled()) {
			try {
				BoardScreen.loadResources();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 956);
			}
		}

		GameHost.collectGarbage();
		if (Debug.isEnabled()) {
			try {
				ImageCache.preload(1);
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 966);
			}
		}

		GameHost.collectGarbage();
		if (Debug.isEnabled()) {
			try {
				frameCount = 0;
				elapsedTime = 0;
				tickCount = 0;
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("playScreen.java", 990);
			}
		}

		return true;
	}

	/**
	 * Returns to BattleData.returnMode and swaps items 1 and 25 for item 135. Without a timeout
	 * this turn it sets forceExit and secondHalf, and a busy Control adds item 13.
	 */
	private static void cancelToMenu() {
		BattleData.nextState = BattleData.returnMode;
		GameMenu.clearItemSlot(1);
		GameMenu.clearItemSlot(25);
		GameMenu.setItemSlot(135, 2);
		if (!timeoutUsed) {
			BattleData.forceExit = true;
			BattleData.secondHalf = true;
		}

		if (Control.isBusy()) {
			GameMenu.setItemSlot(13, 4);
		}

	}

	/**
	 * Chooses one summary message from which participant indices are set. Kicking or returning
	 * plays look at defender, passer and kicker; other plays look at primary, then receiver, then
	 * gain, where the sign of diff chooses between gain, loss or no gain.
	 */
	private static final void describePlay() {
		// Whole-yard gain relative to the line. Example: with fieldOrigin 0, scrollPos 1000 and
		// deadZ 500, diff is 3 - 1 = 2.
		int diff = (Layout.scrollPos - Layout.fieldOrigin) / 288 - (BattleData.deadZ - Layout.fieldOrigin) / 288;
		if (BattleData.playType != 0) {
			if (BattleData.defenderIdx != -1) {
				expandMessage(169);
				if (BattleData.blockerIdx != -1) {
					expandMessage(176);
				}
			} else if (BattleData.passerIdx != -1) {
				expandMessage(175);
			} else if (BattleData.kickerIdx != -1 && BattleData.playState != 2) {
				expandMessage(179);
			}
		} else if (BattleData.primaryIdx != -1) {
			if (BattleData.passerIdx != -1) {
				if (BattleData.inPlay) {
					if (diff > 0) {
						expandMessage(162);
					} else if (diff < 0) {
						expandMessage(164);
					} else {
						expandMessage(163);
					}
				} else {
					expandMessage(169);
				}
			}
		} else if (BattleData.receiverIdx != -1) {
			// The message depends on whether the receiver is in the same group as
			// BattleData.getReceiver().
			if (BattleData.players[BattleData.receiverIdx].group == BattleData.getReceiver().group) {
				expandMessage(205);
			} else {
				expandMessage(179);
			}
		} else if (BattleData.inPlay) {
			if (diff > 0) {
				expandMessage(165);
			} else if (diff < 0) {
				expandMessage(167);
			} else {
				expandMessage(166);
			}
		} else {
			expandMessage(169);
		}

	}

	// expands '#' placeholders of a message into the buffer chosen by textTarget
	static final void expandMessage(int id) {
		// Text outside placeholders is copied one character at a time. After a '#', the code
		// letters are read, a value is appended, and characters are skipped up to and including
		// the next '#' (or a 0 character). Example: "#s#" with deadZ -2880 appends 50 - 10 = 40.
		boolean clear = false;
		PackedString message = ResourceManager.loadTempBuffer(id);
		int pos = 0;
		int len = message.size();
		PackedString out = null;
		switch (textTarget) {
			case 0:
				out = GameMenu.textBuffer;
				break;
			case 1:
				out = HudPanel.hintBuffer;
				break;
			case 2:
				out = HudPanel.subBuffer;
				break;
			default:
				break;
		}

		while (pos < len) {
			if (message.charAt(pos) == '#') {
				++pos;
				int value;
				switch (message.charAt(pos)) {
					case 'I':
						// The yard figure is kept at 1 or more.
						value = 50 - Math.abs(BattleData.players[BattleData.primaryIdx].position.z / 288);
						if (value <= 0) {
							value = 1;
						}

						out.appendInt(value);
						break;
					case 'b':
						out.append(BattleData.players[BattleData.tacklerIdx].label.text());
						break;
					case 'c':
						if (BattleData.inPlay) {
							out.append(BattleData.players[BattleData.ballCarrier].label.text());
							// The team name follows when playType is nonzero, or in gameState 1
							// when receiver and carrier share a group.
							if (BattleData.playType != 0 || BattleData.gameState == 1 && BattleData.players[BattleData.receiverIdx].group == BattleData.players[BattleData.ballCarrier].group) {
								appendTeamName(out, BattleData.players[BattleData.ballCarrier].group);
							}
						}
						break;
					case 'd':
						if (BattleData.downIdx == 4 && Layout.level == 4) {
							out.append("Repeat down");
						} else if (BattleData.downIdx == 4) {
							out.append("Touchdown");
						} else if (BattleData.downIdx == 0) {
							out.append("1st down");
						} else if (BattleData.downIdx == 1) {
							out.append("2nd down");
						} else if (BattleData.downIdx == 2) {
							out.append("3rd down");
						} else {
							out.append("4th down");
						}
						break;
					case 'f':
						++pos;
						switch (message.charAt(pos)) {
							case 'g':
								// Example: scrollPos -2880 gives 67 - 10 = 57.
								out.appendInt(67 + Layout.scrollPos / 288);
								break;
							case 's':
								value = 50 - Math.abs(BattleData.fieldStart / 288);
								out.appendInt(value);
								break;
							case 'u':
								if (Debug.isValid(BattleData.defenderIdx)) {
									out.append(BattleData.players[BattleData.defenderIdx].label.text());
									appendTeamName(out, BattleData.players[BattleData.defenderIdx].group);
								}
								break;
							default:
								out.append(unknownText);
								break;
						}
						break;
					case 'g':
						// Whole yards between the scroll position and deadZ, both relative to
						// fieldOrigin. Each term truncates toward zero before subtracting.
						value = (Layout.scrollPos - Layout.fieldOrigin) / 288 - (BattleData.deadZ - Layout.fieldOrigin) / 288;
						// In gameState 1, or when a kicker is set, the figure is instead the
						// difference between two clamped yard values. Example: deadZ -5760 and
						// markLine -8640 give 30 - 20 = 10.
						if (BattleData.gameState == 1 || BattleData.kickerIdx != -1) {
							int lineYard;
							// Converts positions to a 0..100 yard scale, clamped at both ends.
							// Example: deadZ -5760 gives 50 + (-20) = 30.
							if ((lineYard = 50 + BattleData.deadZ / 288) < 0) {
								lineYard = 0;
							}

							if (lineYard > 100) {
								lineYard = 100;
							}

							int markYard;
							if ((markYard = 50 + BattleData.markLine / 288) < 0) {
								markYard = 0;
							}

							if (markYard > 100) {
								markYard = 100;
							}

							value = lineYard - markYard;
						}

						// A code followed by 'n' keeps the sign; any other code prints the
						// absolute value.
						if (message.charAt(pos + 1) != 'n') {
							value = Math.abs(value);
						}

						out.appendInt(value);
						break;
					case 'i':
						++pos;
						switch (message.charAt(pos)) {
							case 'd':
								out.append(BattleData.players[BattleData.passerIdx].label.text());
								break;
							case 'n':
								if (Debug.isValid(BattleData.primaryIdx)) {
									out.append(BattleData.players[BattleData.primaryIdx].label.text());
								}
								break;
							default:
								break;
						}
						break;
					case 'k':
						if (Debug.isValid(BattleData.receiverIdx)) {
							out.append(BattleData.players[BattleData.receiverIdx].label.text());
						}
						break;
					case 'n':
						break;
					case 'p':
						if (BattleData.kicker != null) {
							out.append(BattleData.kicker.label.text());
						}
						break;
					case 'r':
						++pos;
						switch (message.charAt(pos)) {
							case 'e':
								if (Debug.isValid(BattleData.blockerIdx)) {
									out.append(BattleData.players[BattleData.blockerIdx].label.text());
									appendTeamName(out, BattleData.players[BattleData.blockerIdx].group);
								}
								break;
							case 's':
								value = 50 - Math.abs(BattleData.runEnd / 288);
								out.appendInt(value);
								break;
							default:
								out.append(unknownText);
								break;
						}
						break;
					case 's':
						value = 50 - Math.abs(BattleData.deadZ / 288);
						out.appendInt(value);
						break;
					case 't':
						// When '#t' finds no target and playType is 0, clear stays set, and at the
						// end the whole output buffer is emptied instead of ending with a space.
						clear = true;
						if (Debug.isValid(BattleData.targetPlayer)) {
							out.append(BattleData.players[BattleData.targetPlayer].label.text());
							clear = false;
						}

						if (BattleData.playType != 0) {
							appendTeamName(out, BattleData.players[BattleData.targetPlayer].group);
							clear = false;
						}
						break;
					default:
						out.append(unknownText);
						break;
				}

				// Skips the rest of the placeholder through its closing '#', so codes can carry
				// extra letters before it.
				while (message.charAt(pos) != 0) {
					if (message.charAt(pos++) == '#') {
						break;
					}
				}
			} else {
				// Grows the buffer by one and writes the character there, since only single
				// characters are copied.
				int index = out.size();
				out.setLength(index + 1);
				out.setCharAt(index, message.charAt(pos++));
			}
		}

		// Each expanded message ends with the space buffer, so successive calls join as separate
		// words.
		if (!clear) {
			out.append(ResourceManager.spaceBuffer);
		} else {
			out.setLength(0);
		}

	}

	private static void applyZoneEffect() {
		// Applies only outside gameType 1 and only when teamA has flag bit 2. Example: with
		// scrollPos 0, the second range is -20160 to -5760.
		if (Layout.gameType != 1 && (teamA.flags & 2) != 0) {
			BattleData.setRange(-6192, 6192);
			BattleData.setRange(Layout.scrollPos - 20160, Layout.scrollPos - 5760);
		}

	}

	private static void appendTeamName(PackedString out, int team) {
		out.append(ResourceManager.spaceBuffer);
		// Team 0 gets the home name, and any other value gets the away name.
		if (team == 0) {
			out.append(Layout.homeTeam.name);
		} else {
			out.append(Layout.awayTeam.name);
		}

	}

	/**
	 * Moves the player in formation slot idx into the first free queue entry and empties the slot.
	 * When the queue is full, the slot is still emptied but the player is not queued.
	 */
	static final void releasePlayer(int idx) {
		for (int index = 0; index != queuedPlayers.length; ++index) {
			if (queuedPlayers[index] == -1) {
				queuedPlayers[index] = assignedPlayers[idx].slotIndex;
				break;
			}
		}

		assignedPlayers[idx] = null;

	}

}
