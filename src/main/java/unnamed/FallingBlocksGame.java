/*
 * Runs one falling-blocks match on a 10 by 10 board held in the inherited cells array. Each int
 * packs a face in bits 0..4, colour bits 0x1e0 and state flags above them. rebuildGroups joins
 * neighbouring cells of like colour or like face into groups, and handleKey moves the cursor and
 * raises clearRequested. onEvent turns one pendingFlags bit per call into either an effect (state
 * 1, with its bit in effectLocks) or a timed lock in lockFlags, and onMove and onEffectStep then
 * advance those. A cleared group lights ring by ring, then fades and is removed by
 * harvestSpecials, which may queue further effects, while onIdleTimeout feeds new rows. saveState
 * and loadState must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds on ChainGame, whose inherited super.cells, super.scratch and super.nextRow arrays hold
 * the board, a copy used during regrouping, and the row being built.
 */
public final class FallingBlocksGame extends ChainGame {

	// ==========================================================
	// Animation and group state
	// ==========================================================
	public int animTimer;
	/**
	 * Sub-row progress of a fall. onMove adds 9 per move and drops one row each time it reaches
	 * 18, so each row takes two moves.
	 */
	public int fallOffset;
	/**
	 * Sub-step progress of a slide. onMove adds 9 per move and slides once each time it reaches
	 * 25.
	 */
	public int slideOffset;
	/**
	 * Counts up by ringStep in onMove, and a new ring is lit whenever it is at least 1.
	 */
	public int ringTimer;
	public int ringStep;
	/**
	 * Distance of the ring lit most recently. It is compared with the dist byte of each
	 * groupBuffer entry.
	 */
	public int ringDist;
	/**
	 * Rises by one per ring lit and once more in settleGroup, which keeps the largest value seen
	 * in level.
	 */
	public int ringCount;
	/**
	 * Moves since cells were marked 0x4000000 for removal. harvestSpecials runs when it reaches 4.
	 */
	public int fadeTimer;
	/**
	 * -1 while no bonus banner shows, otherwise counts moves from 0 to 19. saveState writes
	 * bonusTier only when this is not -1.
	 */
	public int bannerStep;
	/**
	 * Score when a clear began, so lastGain in settleGroup covers both the ring scores and the
	 * size bonus of that one group.
	 */
	public int scoreAtStart;
	public int lastGain;

	/**
	 * 0 for groups over 40 cells, down to 4 for 9 to 15 cells. tickAnimations resets it to -1 when
	 * the banner ends.
	 */
	public int bonusTier;
	/**
	 * Entries 0..99 pack a cell index in bits 0..7, a ring distance in bits 8..15, a link count in
	 * bits 16..23 and bit 31 for a link across groups. Slot 100 holds the entry count.
	 */
	public int[] groupBuffer = new int[101];
	/**
	 * -1 when no group is clearing. Otherwise it is the groupBuffer index where the next ring
	 * starts.
	 */
	public int activeGroupIndex;

	// ==========================================================
	// Tutorial input state
	// ==========================================================
	public int waitTimer;
	/**
	 * Cursor cell that ends a tutorial wait when waitTimer is -2.
	 */
	public int lastCursor;
	/**
	 * -99 means no key is recorded. runTutorialStep and onLevelStart both reset it to that value.
	 */
	public int prevKey;
	public int prevKey2;

	/**
	 * Next cell index scoreNextBlock examines during the end-of-level penalty scan. It runs from 0
	 * up to 100.
	 */
	public int scanPos;

	/**
	 * Amount the next gold-sweep hit adds before the counter rises. onEvent sets it to 1.
	 */
	public int comboCount;

	/**
	 * Cell index of the face-18 block removed last. Its column (index % 10) is where the gold
	 * sweep starts.
	 */
	public int goldOrigin;

	/**
	 * Stage 15 can start only when this is true.
	 */
	public boolean bonusUnlocked;

	// score for each block type (UNO blocks indices 0..18)
	public static final int[] blockScores = {
		0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		20, 20, 20,
		0, 0,
		50, 50, 50
	};

	/**
	 * Six special blocks dealt in shuffled order. A position of 6 means the deck is used up, so
	 * the first draw refills it.
	 */
	public int[] specialDeck = new int[6];
	public int specialDeckPos = 6;
	/**
	 * All ordinary blocks from buildBlockPool. nextBlock picks an entry at random.
	 */
	public int[] blockPool;

	// secret key sequences, armed by '*'
	public int cheatIndex = 0;
	private String cheatCodeA = "2117"; // completes the level
	private String cheatCodeB = "2118"; // starts the bonus round
	/**
	 * Set by the '*' key when the cheats property allows it. A key that matches neither code at
	 * cheatIndex clears it again.
	 */
	private boolean cheatArmed = false;

	// ===== Shared temp arrays for algorithms =====
	private int[] tempGroup = new int[101];
	/**
	 * The eight cells around a wild block, in the order rebuildGroups fills them. Entry 0 is where
	 * isPatternFormed starts its flood.
	 */
	public int[] neighbors = new int[8];
	/**
	 * Wild cells that onEffectStep case 5 turns into face-18 blocks. specialCount is the number in
	 * use, and both rebuildGroups and case 5 reset it.
	 */
	public int[] specialCells = new int[100];
	public int specialCount = 0;

	// ===== Level names per language =====
	public static final String[][] LEVEL_NAMES = {
		// 0: English
		{"Reverse 1", "Reverse 2", "Chain Test 1", "Chain Test 2", "Chain Test 3",
		 "Chain Test 4", "Sliding 1", "Sliding 2", "Sliding 3", "Draw4 Creation",
		 "Draw4 Destruct", "Bridge 1", "Uno Sprite", "Number Group", "Big Chain",
		 "Great Chain", "Super Chain", "Mega Chain", "Ultra Chain",
		 "Custom 1", "Custom 2", "Custom 3"},
		// 1: French
		{"Inversion 1", "Inversion 2", "Cha\u00eene test 1", "Cha\u00eene test 2", "Cha\u00eene test 3",
		 "Cha\u00eene test 4", "Glisse 1", "Glisse 2", "Glisse 3", "Draw4 Creation",
		 "Draw4 Destruct", "Bridge 1", "Sprite Uno", "N\u00b0 groupe", "Belle cha\u00eene",
		 "Grande cha\u00eene", "Super cha\u00eene", "M\u00e9ga cha\u00eene", "Ultra cha\u00eene",
		 "Custom 1", "Custom 2", "Custom 3"},
		// 2: Italian
		{"Inverti 1", "Inverti 2", "Sequenza 1", "Sequenza 2", "Sequenza 3",
		 "Sequenza 4", "Scivolata 1", "Scivolata 2", "Scivolata 3", "Creazione Dis.4",
		 "Distruz. Dis.4", "Ponte 1", "Sprite UNO", "Gruppo numerico", "Sequenza alta",
		 "Sequenza grande", "Sequenza super", "MegaSequenza", "UltraSequenza",
		 "Personaliz. 1", "Personaliz. 2", "Personaliz. 3"},
		// 3: German
		{"Umkehr 1", "Umkehr 2", "Kettentest 1", "Kettentest 2", "Kettentest 3",
		 "Kettentest 4", "Fallen 1", "Fallen 2", "Fallen 3", "Draw4 Creation",
		 "Draw4 Destruct", "Bridge 1", "Uno-Sprite", "Zahlengruppe", "Gro\u00dfe Kette",
		 "Gute Kette", "Super-Kette", "Mega-Kette", "Ultra-Kette",
		 "Custom 1", "Custom 2", "Custom 3"},
		// 4: Spanish
		{"Cambio 1", "Cambio 2", "Test cadena 1", "Test cadena 2", "Test cadena 3",
		 "Test cadena 4", "Deslizamiento 1", "Deslizamiento 2", "Deslizamiento 3",
		 "Draw4 Creation", "Draw4 Destruct", "Bridge 1", "Animaci\u00f3n Uno",
		 "Grupo n\u00fameros", "Cadena larga", "Gran cadena", "Supercadena",
		 "Megacadena", "Ultracadena", "Custom 1", "Custom 2", "Custom 3"},
		// 5: Portuguese
		{"Invertido 1", "Invertido 2", "Teste 1", "Teste 2", "Teste 3",
		 "Teste 4", "Deslizar 1", "Deslizar 2", "Deslizar 3", "Draw4 Creation",
		 "Draw4 Destruct", "Bridge 1", "Uno Sprite", "Grupo de N\u00fam.", "Seq. Grande",
		 "Seq. Enorme", "Seq. Super", "Seq. Mega", "Seq. Ultra",
		 "Custom 1", "Custom 2", "Custom 3"}
	};

	static {
		int[] bonusThresholds = {8, 15, 20, 30, 40};
	}

	/**
	 * Keeps the canvas for sounds and state changes. The 76-entry pool is built once and
	 * reshuffled by onLevelStart.
	 */
	public FallingBlocksGame(FreeFallCanvas owner) {
		this.host = owner;
		this.blockPool = buildBlockPool();
	}

	// ==========================================================
	// Level start
	// ==========================================================
	public final void onLevelStart() {
		// Drops any clear in progress, tutorial key memory and the banner, so a new level starts
		// with no animation pending.
		activeGroupIndex = -1;
		waitTimer = 0;
		prevKey = -99;
		prevKey2 = -99;
		bannerStep = -1;
		shuffle(blockPool);
	}

	// ==========================================================
	// Pending events
	// ==========================================================
	public final void onEvent() {
		// Only one event is handled per call, in this priority order. A lower bit stays in
		// pendingFlags until the bits above it are gone. Bit 16 is raised by canStart, so effect 9
		// opens every level.
		if ((pendingFlags & 16) != 0) {
			effectLocks |= 16;
			pendingFlags &= ~16;
			effect = 9;
			tick = 0;
			tickStep = 1;
			stepInterval = 10;
			state = 1;
			effectStep = 0;
			host.playSound(5, 1);
		} else if ((pendingFlags & 32) != 0
				&& activeGroupIndex == -1) {
			effectLocks |= 32;
			pendingFlags &= ~32;
			effect = 4;
			tick = 0;
			tickStep = 1;
			stepInterval = 6;
			state = 1;
			effectStep = 0;
			// Ends any slide or fall in progress and clears the 0x30178000 bits on every cell
			// before the grid starts rotating.
			lockFlags &= ~0x30000000;
			setBits(super.cells, false, 0x30178000);
			super.redrawBoard = true;
			host.playSound(5, 1);
		} else if ((pendingFlags & 4) != 0
				&& activeGroupIndex == -1) {
			effectLocks |= 4;
			pendingFlags &= ~4;
			effect = 3;
			tick = 0;
			tickStep = 1;
			stepInterval = 1;
			state = 1;
			lockFlags &= ~0x30000000;
			setBits(super.cells, false, 0x30178000);
			super.redrawBoard = true;
			// Runs the first shuffle here. onEffectStep case 3 performs the later ones, each
			// further apart.
			shuffleBlocks();
			host.playSound(7, 1);
		} else if ((pendingFlags & 0x2000000) != 0) {
			effectLocks |= 0x2000000;
			pendingFlags &= ~0x2000000;
			effect = 5;
			tick = 0;
			tickStep = 1;
			stepInterval = 20;
			effectStep = 0;
			state = 1;
			host.playSound(2, 1);
		} else if ((pendingFlags & 0x40) != 0) {
			effectLocks |= 0x40;
			pendingFlags &= ~0x40;
			effect = 10;
			tick = 0;
			tickStep = 1;
			stepInterval = 3;
			// The gold sweep starts its column distance at -1.
			effectStep = -1;
			comboCount = 1;
			state = 1;
			host.playSound(3, 1);
		} else if ((pendingFlags & 0x8000000) != 0) {
			effectLocks |= 0x8000000;
			pendingFlags &= ~0x8000000;
			effect = 6;
			tick = 0;
			tickStep = 1;
			stepInterval = 1;
			// Restarts the penalty scan at cell 0 so scoreNextBlock visits every cell once.
			scanPos = 0;
			idleTicks = 0;
			state = 1;
			setBits(super.cells, false, 0x30178000);
			super.redrawBoard = true;
			flagAll();
			host.playSound(8, 1);
		} else if ((pendingFlags & 1) != 0) {
			// Uses lockFlags rather than effectLocks, so the board stays playable during the
			// 33-move countdown that tickAnimations runs for bit 1.
			lockFlags |= 1;
			pendingFlags &= ~1;
			int remaining = 0;
			for (int c = 0; c < 100; c++) {
				if (cells[c] != 0) {
					remaining++;
				}
			}
			animTimer = 0;
			// Time allowed for the last stretch grows with the blocks left. For example, 30 blocks
			// give (2 + 20) seconds of framesPerSecond frames.
			idleLimit = (2 + (remaining * 2 / 3)) * FreeFallCanvas.framesPerSecond;
			host.playSound(10, 1);
		} else if ((pendingFlags & 2) != 0) {
			effectLocks |= 2;
			pendingFlags &= ~2;
			effect = 8;
			effectStep = 0;
			tick = 0;
			tickStep = 1;
			// Spreads the row bonus over about 30 ticks. For example, with 5 rows left each step
			// waits 30 / 6 = 5.
			stepInterval = 30 / (rowsLeft + 1);
			bannerStep = -1;
			state = 1;
			boardsEmptied++;
			super.redrawBoard = true;
			// Empties the cells of the next row built so far.
			for (int c = 0; c < nextRowLength; c++) {
				super.nextRow[c] = 0;
			}
			host.playSound(0, 1);
		} else {
			// A clear request and a slide or fall request can both be handled in the same call.
			if ((pendingFlags & 0x40000000) != 0) {
				pendingFlags &= ~0x40000000;
				boolean alreadyActive = false;
				// If the cursor cell cannot start a clear, only state 4 is set.
				if (canClearAtCursor()) {
					if (activeGroupIndex != -1) {
						// Pressing inside the group already clearing does nothing. Pressing
						// elsewhere settles that group at once, so cells its rings had not reached
						// are removed without their ring score.
						int cursor = cursorX + cursorY * 10;
						for (int i = 0; i < groupBuffer[100]; i++) {
							if (cursor == (groupBuffer[i] & 0xff)) {
								alreadyActive = true;
								break;
							}
						}
						if (!alreadyActive) {
							settleGroup();
						}
					}
					if (!alreadyActive) {
						// The ring counters are set so onMove lights distance 1 on its first move.
						// floodGroup lists the group in distance order. Only the dist-0 entry, the
						// cursor cell, is lit and scored here. The 0x200000 bit on every member
						// then keeps them out of isClearable and linkBlocks.
						lockFlags |= 0x40000000;
						ringCount = 1;
						ringTimer = 1;
						ringStep = 1;
						ringDist = 0;
						scoreAtStart = score;
						floodGroup(cursorX + cursorY * 10, groupBuffer);
						// With ringDist 0 only the first entry matches, so this yields 1, the
						// index where the next ring starts.
						activeGroupIndex = applyGroupFlags(groupBuffer, 0, ringDist, true, 0x40000000) & 0xff;
						setFlags(groupBuffer, groupBuffer[100], true, 0x200000);
					}
				} else {
					state = 4;
				}
			}
			if ((pendingFlags & 0x10000000) != 0) {
				lockFlags |= 0x10000000;
				pendingFlags &= ~0x10000000;
				// A slide request is taken before a fall request, which waits for a later call.
				slideOffset = 0;
			} else if ((pendingFlags & 0x20000000) != 0) {
				lockFlags |= 0x20000000;
				pendingFlags &= ~0x20000000;
				fallOffset = 0;
			}
		}
	}

	// ==========================================================
	// Animation advance
	// ==========================================================
	private void tickAnimations() {
		// Bit 8 is the bonus banner set by settleGroup. It shows for 20 moves, then bonusTier goes
		// back to -1.
		if ((lockFlags & 8) != 0) {
			bannerStep++;
			if (bannerStep >= 20) {
				bonusTier = -1;
				lockFlags &= ~8;
				bannerStep = -1;
				super.needsRecheck = true;
			}
		}
		// Bit 1 is the last-row lock from onEvent. It ends after 33 moves and asks for a regroup.
		if ((lockFlags & 1) != 0) {
			animTimer++;
			if (animTimer >= 33) {
				lockFlags &= ~1;
				super.redrawBoard = true;
				super.needsRecheck = true;
			}
		}
	}

	public final void onMove() {
		// The timers above still run while an effect holds state 1; only the board motions below
		// pause.
		tickAnimations();
		if (state == 1) {
			return;
		}
		if ((lockFlags & 0x20000000) != 0) {
			// When fallBlocks reports that nothing moved, the lock ends and markMoving runs.
			fallOffset += 9;
			if (fallOffset >= 18) {
				if (fallBlocks() > 0) {
					fallOffset -= 18;
				} else {
					lockFlags &= ~0x20000000;
					markMoving();
				}
			}
		}
		if ((lockFlags & 0x10000000) != 0) {
			// For example, 9, 18, 27 slides once and keeps 2, then 11, 20, 29 slides again and
			// keeps 4. A slide therefore comes about every 25 / 9 moves.
			slideOffset += 9;
			if (slideOffset >= 25) {
				if (slideBlocks() > 0) {
					slideOffset -= 25;
				} else {
					lockFlags &= ~0x10000000;
					markMoving();
				}
			}
		}
		if ((lockFlags & 0x4000000) != 0) {
			fadeTimer++;
			// Removal happens on the fourth move. markMoving is skipped while a gold sweep is
			// queued, because effect 10 ends with a fresh fade that leads back here.
			if (fadeTimer >= 4) {
				harvestSpecials();
				if ((pendingFlags & 0x40) == 0) {
					markMoving();
				}
				lockFlags &= ~0x4000000;
				super.needsRecheck = true;
			}
		}
		if ((lockFlags & 0x40000000) != 0) {
			// The first ring appears at once. ringStep is capped at 1, so each further ring
			// follows one move later.
			ringTimer += ringStep;
			if (ringTimer >= 1) {
				ringDist++;
				int next;
				// applyGroupFlags returns -1 once every distance in groupBuffer has been lit, and
				// the group then settles.
				if ((next = applyGroupFlags(groupBuffer, activeGroupIndex, ringDist,
						true, 0x40000000)) != -1) {
					activeGroupIndex = next & 255;
					ringTimer = 0;
					ringStep = ringCount;
					if (ringStep > 1) {
						ringStep = 1;
					}
					ringCount++;
				} else {
					settleGroup();
					super.needsRecheck = true;
				}
			}
		}
	}

	// ==========================================================
	// Step of the running special effect
	// ==========================================================
	public final void onEffectStep() {
		// Each case advances the running effect by one step. Ending an effect clears its
		// effectLocks bit, sets effect to -1 and sets state 4 or 3.
		switch (effect) {
		case 3:
			// Starting from 1, stepInterval goes 2, 3, 4, 5 with tickStep equal to it, then 7, 9,
			// 11, 13, 15 with tickStep at half. That makes nine shuffles after the one in onEvent,
			// and the effect ends once it reaches 15.
			if (stepInterval < 5) {
				stepInterval++;
				tickStep = stepInterval;
				tick = 0;
				shuffleBlocks();
			} else if (stepInterval < 15) {
				stepInterval += 2;
				tickStep = stepInterval / 2;
				tick = 0;
				shuffleBlocks();
			} else {
				effectLocks &= ~4;
				markMoving();
				super.needsRecheck = true;
				effect = -1;
				state = 4;
			}
			break;
		case 4:
			// Rotates the grid while effectStep is at most 2. At 2 the interval drops to 1, so the
			// ending branch follows quickly.
			if (effectStep <= 2) {
				rotateGrid();
				tick = 0;
				if (effectStep == 2) {
					tick = 0;
					stepInterval = 1;
				}
			} else {
				effectLocks &= ~32;
				markMoving();
				super.needsRecheck = true;
				effect = -1;
				state = 4;
			}
			break;
		case 5:
			// The mask drops the face, the colour bits and the 0x2000000 bit, and then face 18 is
			// set. For example, a bare wild block 496 becomes 18.
			for (int c = 0; c < specialCount; c++) {
				int pos = specialCells[c];
				cells[pos] = (cells[pos] & 0xfdfffe00) | 0x12;
			}
			effectLocks &= ~0x2000000;
			state = 4;
			specialCount = 0;
			effect = -1;
			super.needsRecheck = true;
			break;
		case 6:
			// Charges one remaining block per step. The OK key in handleKey can charge all the
			// rest at once.
			if (!scoreNextBlock()) {
				effectLocks &= ~0x8000000;
				finishCounter = 0;
				state = 3;
				effect = -1;
				// After a win, every block left adds to blocksLeftTotal, which feeds the avgBlocksLeft
				// average per stage played.
				if (super.levelWon) {
					int remaining = 0;
					for (int c = 0; c < 100; c++) {
						if (cells[c] != 0) {
							remaining++;
						}
					}
					blocksLeftTotal += remaining;
					avgBlocksLeft = blocksLeftTotal * 100 / (stage - baseStage + 1);
				}
			}
			break;
		case 7:
		default:
			break;
		case 8:
			// Each remaining row is worth 1000. After the last one, a 5000 finish is added
			// and the level is won.
			if (rowsLeft == 0) {
				effectLocks &= ~2;
				pendingFlags &= ~2;
				finishCounter = 0;
				super.levelWon = true;
				score += 5000;
				avgBlocksLeft = blocksLeftTotal * 100 / (stage - baseStage + 1);
				state = 3;
				effect = -1;
			} else {
				// Each remaining row is paid out by a separate step.
				score += 1000;
				rowsLeft--;
				idleTicks = 0;
				tick = 0;
			}
			break;
		case 9:
			// The level-start effect lasts a single step.
			effectLocks &= ~16;
			effect = -1;
			state = 4;
			super.needsRecheck = true;
			super.redrawBoard = true;
			break;
		case 10:
			// Columns spread outward from goldOrigin. The effect ends when both columns have left the
			// board.
			if (scoreAdjacent(effectStep, goldOrigin)) {
				tick = 0;
				comboCount++;
			} else {
				// Once both columns have left the board, the fade lock takes over, so
				// harvestSpecials removes the swept cells four moves later.
				setBitsIf(super.cells, true, 0x4000000, 0x178000);
				effectLocks &= ~0x40;
				lockFlags |= 0x4000000;
				fadeTimer = 0;
				state = 4;
				effect = -1;
				super.needsRecheck = true;
			}
			break;
		}
	}

	private void settleGroup() {
		// Marks every member for removal, including any cells the rings never reached.
		setFlags(groupBuffer, groupBuffer[100],
				true, 0x4000000);
		ringCount++;
		int len;
		// level keeps the most rings seen in one clear, and chain keeps the largest group.
		if (ringCount > level) {
			level = ringCount;
		}
		if ((len = groupBuffer[100]) > chain) {
			chain = len;
		}
		// For example, a group of 25 cells passes len > 20, so it gets tier 2 and 250 points.
		// Groups of 9 to 15 get 50, and groups of 8 or fewer get no bonus and a different sound.
		if (len > 8) {
			if (len > 40) {
				bonusTier = 0;
				score += 1000;
			} else if (len > 30) {
				bonusTier = 1;
				score += 500;
			} else if (len > 20) {
				bonusTier = 2;
				score += 250;
			} else if (len > 15) {
				bonusTier = 3;
				score += 100;
			} else {
				bonusTier = 4;
				score += 50;
			}
			lockFlags |= 8;
			bannerStep = 0;
			lastGain = score - scoreAtStart;
			host.playSound(11, 1);
		} else {
			host.playSound(-1, 1);
		}
		// Hands over from the ring lock to the fade lock, and onMove removes the cells after 4
		// moves.
		lockFlags &= ~0x40000000;
		lockFlags |= 0x4000000;
		fadeTimer = 0;
		activeGroupIndex = -1;
	}

	private boolean scoreNextBlock() {
		// Charges the next nonempty cell from scanPos: it flags the cell 0x800000, subtracts its
		// block score and adds the same amount to penaltyCount. It returns false once scanPos
		// reaches 100. For example, a face-7 block costs blockScores[7] = 6.
		while (scanPos < 100) {
			if (cells[scanPos] != 0) {
				cells[scanPos] |= 0x800000;
				tick = 0;
				score -= blockScores[cells[scanPos] & 0x1f];
				penaltyCount += blockScores[cells[scanPos] & 0x1f];
				scanPos++;
				return true;
			}
			scanPos++;
		}
		return false;
	}

	// ==========================================================
	// Block supply
	// ==========================================================
	private static int[] buildBlockPool() {
		// Face 1 gets one entry per colour bit (0x20, 0x40, 0x80, 0x100), and faces 2 to 10 get
		// two per colour. That gives 4 + 9 * 8 = 76 entries, trimmed from the 200-slot buffer. For
		// example, 0x40 | 7 is 71.
		int count = 0;
		int[] buffer = new int[200];
		count++;
		buffer[0] = 33;
		count++;
		buffer[1] = 65;
		count++;
		buffer[2] = 129;
		count++;
		buffer[3] = 257;
		for (int value = 2; value <= 10;
			value++) {
			buffer[count++] = 0x20 | value;
			buffer[count++] = 0x40 | value;
			buffer[count++] = 0x80 | value;
			buffer[count++] = 0x100 | value;
			buffer[count++] = 0x20 | value;
			buffer[count++] = 0x40 | value;
			buffer[count++] = 0x80 | value;
			buffer[count++] = 0x100 | value;
		}
		int[] result = new int[count];
		copyInts(buffer, 0, result, 0, count);
		return result;
	}

	private void fillStartBoard() {
		// Fills 50 cells, with special blocks allowed.
		fillCells(50, true);
	}

	private int nextBlock(boolean allowSpecials) {
		// A special is drawn when specials are allowed and randomIndex(79) gives at most 2. The
		// deck holds two each of 496, 12 and 17 and is reshuffled when used up, so every six
		// specials drawn include two of each kind.
		if (allowSpecials && randomIndex(79) <= 2) {
			if (specialDeckPos >= 6) {
				specialDeckPos = 0;
				specialDeck[0] = 496;
				specialDeck[1] = 12;
				specialDeck[2] = 17;
				specialDeck[3] = 496;
				specialDeck[4] = 12;
				specialDeck[5] = 17;
				shuffle(specialDeck);
			}
			return specialDeck[specialDeckPos++];
		}
		return blockPool[randomIndex(blockPool.length)];
	}

	private void fillCells(int count, boolean allowSpecials) {
		// Overwrites cells 0 to count - 1 only. Cells from count upward keep their values.
		for (int c = 0; c < count; c++) {
			cells[c] = nextBlock(allowSpecials);
		}
	}

	// ==========================================================
	// Start checks
	// ==========================================================
	public final boolean canStart() {
		// Stage 15 is refused unless bonusUnlocked is set.
		if (!bonusUnlocked && stage == 15) {
			return false;
		}
		// For example, stage 0 fills 20 cells and stage 2 fills 40, both with 10 rows to come.
		// From stage 3 there are 50 cells and 10 + 2 rows per stage past 3, so stage 8 gets 20
		// rows.
		if (stage < 3) {
			fillCells(10 * (stage + 2), true);
			rowsLeft = 10;
		} else {
			fillStartBoard();
			rowsLeft = 10 + (stage - 3) * 2;
		}
		// Starts at 6 and drops one at each of stages 2, 4, 7 and 10. Stage 5 gets 4, and stage 10
		// and later get 2.
		idleLimit = 6;
		if (stage >= 2) {
			idleLimit--;
		}
		if (stage >= 4) {
			idleLimit--;
		}
		if (stage >= 7) {
			idleLimit--;
		}
		if (stage >= 10) {
			idleLimit--;
		}
		pendingFlags |= 16;
		return true;
	}

	/**
	 * Scores every group cell in columns cx-dist and cx+dist, scanning up from row 0 until an
	 * empty cell. When dist is 0, only one column is scanned and empty cells do not stop it. Each
	 * hit adds the rising comboCount plus its block score.
	 */
	private boolean scoreAdjacent(int dist, int origin) {
		int cx;
		// For example, origin 23 is column 3, and dist 2 scans columns 1 and 5. The method returns
		// false only when both columns are off the board, which for column 3 first happens at dist
		// 7.
		if ((cx = origin % 10) - dist >= 0) {
			for (int idx = cx - dist;
				idx < 100
						&& (cells[idx] != 0 || dist == 0);
				idx += 10) {
				// Only cells carrying any of the 0x178000 bits score. Each hit is marked
				// 0x40400000.
				if ((cells[idx] & 0x178000) != 0) {
					cells[idx] |= 0x40400000;
					// Hits are paid in rising steps. Three hits add 1, 2 and 3 on top of their
					// block scores.
					score += comboCount++;
					score += blockScores[cells[idx] & 0x1f];
				}
			}
		}
		if (dist != 0 && cx + dist < 10) {
			for (int idx = cx + dist;
				idx < 100 && cells[idx] != 0;
				idx += 10) {
				if ((cells[idx] & 0x178000) != 0) {
					cells[idx] |= 0x40400000;
					score += comboCount++;
					score += blockScores[cells[idx] & 0x1f];
				}
			}
		}
		if (cx - dist < 0 && cx + dist >= 10) {
			return false;
		}
		return true;
	}

	// ==========================================================
	// Remove marked blocks and queue the effects of special ones
	// ==========================================================
	private void harvestSpecials() {
		for (int c = 0; c < 100; c++) {
			// Removes every cell marked 0x4000000. Face 12 queues rotation (0x20), face 17 queues
			// shuffle (4), and face 18 queues the gold sweep (0x40) from that cell. The tests run
			// in that order, and faces 17 and 18 do not match the 0xc test.
			if (cells[c] != 0 && (cells[c] & 0x4000000) != 0) {
				if ((cells[c] & 0xc) == 12) {
					pendingFlags |= 0x20;
				} else if ((cells[c] & 0x11) == 17) {
					pendingFlags |= 4;
				} else if ((cells[c] & 0x12) == 18) {
					pendingFlags |= 0x40;
					// If several gold blocks are removed together, the one with the highest index
					// sets the origin.
					goldOrigin = c;
				}
				cells[c] = 0;
			}
		}
	}

	// ==========================================================
	// Next-row feed and row drop
	// ==========================================================
	public final void onIdleTimeout() {
		// The next row is built one cell per call in nextRow until nextRowLength reaches 10. Then
		// the top row 90..99 decides. If it is fully empty, the row is pushed in. An occupied
		// cell without 0x20000000 ends the level as lost. If it holds only falling cells, the row
		// is tried again on the next frame.
		if (rowsLeft == 0 && (pendingFlags & 2) == 0) {
			// Once every row is in and no board bonus is pending, the level ends as won through
			// the penalty scan.
			pendingFlags |= 0x8000000;
			super.levelWon = true;
		} else if (nextRowLength == 10) {
			int rowFree = 1;
			int fallingFound = 0;
			for (int cell = 90; cell < 100; cell++) {
				if (cells[cell] != 0) {
					if ((cells[cell] & 0x20000000) == 0) {
						rowFree = 0;
						break;
					}
					fallingFound = 1;
				}
			}
			if (fallingFound == 0
					&& ((lockFlags | pendingFlags) & 0x54000002) == 0) {
				if (rowFree != 0 && rowsLeft > 0) {
					// Copies the finished row into cells 90..99 and clears nextRow so the next one
					// can start building. When the last row goes in, pendingFlags bit 1 starts the
					// final countdown.
					copyInts(super.nextRow, 0, super.cells, 90, 10);
					nextRowLength = 0;
					for (int i = 0; i < super.nextRow.length; i++) {
						super.nextRow[i] = 0;
					}
					markMoving();
					rowsLeft--;
					if (rowsLeft == 0) {
						pendingFlags |= 1;
						host.playSound(10, 1);
					} else {
						host.playSound(6, 1);
					}
				} else {
					// Reached when a settled block sits in the top row, and the level ends as
					// lost.
					pendingFlags |= 0x8000000;
					super.levelWon = false;
				}
				return;
			}
			idleTicks = idleLimit;
		} else {
			// Adds one new cell per call, specials allowed.
			super.nextRow[nextRowLength++] = nextBlock(true);
		}
	}

	// ==========================================================
	// Level won handler
	// ==========================================================
	private void completeLevel() {
		// Stage 15 goes straight to state 2. Other stages are won with fixed level 10, chain 50
		// and 1000 points, skipping the penalty scan.
		if (stage == 15) {
			state = 2;
		} else {
			level = 10;
			chain = 50;
			score += 1000;
			super.levelWon = true;
			effectLocks &= ~0x8000000;
			finishCounter = 0;
			state = 3;
			effect = -1;
			int remaining = 0;
			for (int c = 0; c < 100; c++) {
				if (cells[c] != 0) {
					remaining++;
				}
			}
			blocksLeftTotal += remaining;
			// For example, blocksLeftTotal 12 at stage 5 with baseStage 3 gives 12 * 100 / 3 =
			// 400.
			avgBlocksLeft = blocksLeftTotal * 100 / (stage - baseStage + 1);
		}
	}

	private void startBonusRound() {
		// Clears the match with reset, then starts effect 8 the same way onEvent's board-emptied
		// branch does, so the rowsLeft value left by reset sets the pacing.
		reset();
		effectLocks |= 2;
		pendingFlags &= ~2;
		effect = 8;
		effectStep = 0;
		tick = 0;
		tickStep = 1;
		stepInterval = 30 / (rowsLeft + 1);
		bannerStep = -1;
		state = 1;
		boardsEmptied++;
		super.redrawBoard = true;
		for (int c = 0; c < nextRowLength; c++) {
			super.nextRow[c] = 0;
		}
		host.playSound(0, 1);
	}

	// ==========================================================
	// Main key handler
	// ==========================================================
	public final boolean handleKey(int key) {

		// Cheat input detection
		if (cheatArmed
				&& cheatCodeA.charAt(cheatIndex) == (char) GameScreen.lastKeyCode) {
			// Both codes advance the same index. "2117" completes the level. For "2118", the 8
			// fails code A at index 3 and matches code B there, which starts the bonus round.
			cheatIndex++;
			if (cheatIndex >= cheatCodeA.length()) {
				completeLevel();
				cheatArmed = false;
				cheatIndex = 0;
			}
		} else if (cheatArmed
				&& cheatCodeB.charAt(cheatIndex) == (char) GameScreen.lastKeyCode) {
			cheatIndex++;
			if (cheatIndex >= cheatCodeB.length()) {
				startBonusRound();
				cheatArmed = false;
				cheatIndex = 0;
			}
		} else {
			// A key that matches neither code disarms and resets. The '*' press itself lands here
			// and is armed again just below.
			cheatIndex = 0;
			cheatArmed = false;
		}

		// Cheat code entry via '*' key
		if (GameScreen.lastKeyCode == 42
				&& (FreeFallCanvas.cheatsProperty.equals("Y")
						|| FreeFallCanvas.cheatsProperty.equals("y"))) {
			cheatArmed = true;
		}

		// In tutorial mode, unless a cursor target is awaited (waitTimer -2), keys other than -2
		// and -3 never move the cursor. OK (-24) only releases a step that waits with -1.
		if (super.tutorialMode && waitTimer != -2 && key != -2 && key != -3) {
			if (prevKey == -99) {
				if (waitTimer == -1 && key == -24) {
					waitTimer = 0;
				}
			} else if (prevKey == key || prevKey2 == key) {
				waitTimer = 0;
			}
			if (key == -2 || key == -3) {
				host.setState(0, false);
			}
			return false;
		}
		// The OK key moves past the end screens. A lost level goes to state 2, and a won one goes
		// on to the next stage. During scoring, it runs the remaining penalty at once.
		if (key == -24 || key == 606) {
			// Outside play (state 4), OK leaves the end screen: a lost level goes to state 2, and
			// a won one advances stage and sets state 0.
			if (state != 4) {
				if (state == 3) {
					if (!super.levelWon) {
						super.redrawBoard = true;
						state = 2;
						return true;
					}
					stage++;
					state = 0;
				} else if (state == 1 && effect == 6) {
					// Charges every remaining block at once, then lets case 6 finish the level.
					while (scoreNextBlock()) {
					}
					onEffectStep();
				}
				return false;
			}
			// During play, OK requests a clear only when the cursor cell can start one.
			if (canClearAtCursor()) {
				super.clearRequested = true;
			}
		} else if (key != -3 && key != -2) {
			// Cursor keys are ignored on the end screen and during the penalty scan. Moves wrap
			// around, so leaving column 0 leads to column 9.
			if (state != 3 && effect != 6) {
				switch (key) {
				case -20:
				case 601:
					if (cursorY > 0) {
						cursorY--;
					} else {
						cursorY = 9;
					}
					break;
				case -21:
				case 605:
					if (cursorX > 0) {
						cursorX--;
					} else {
						cursorX = 9;
					}
					break;
				case -22:
				case 607:
					if (cursorX < 9) {
						cursorX++;
					} else {
						cursorX = 0;
					}
					break;
				case -23:
				case 619:
					if (cursorY < 9) {
						cursorY++;
					} else {
						cursorY = 0;
					}
					break;
				}
			}
		} else if (super.tutorialMode) {
			host.setState(16, false);
			return true;
		} else {
			host.saveRequested = true;
			host.requestPause();
			return true;
		}
		// A tutorial step waiting with -2 is released when the cursor reaches lastCursor.
		if (super.tutorialMode && waitTimer == -2
				&& cursorX + cursorY * 10 == lastCursor) {
			waitTimer = 0;
		}
		return false;
	}

	// ==========================================================
	// Matching logic
	// ==========================================================
	private boolean linkBlocks(int first, int second, int flagA, int flagB) {
		// Links cells in two different groups that share a face or colour, or any pair where one
		// has face 16 and both have colour bits. With flagA -1, as floodStep calls it, both cells
		// get 0x10000 and the numeric bit 0x80000 is ignored in the membership test.
		if (cells[second] != 0
				&& (cells[second] & 0x74200000) == 0) {
			boolean faceMatch = (cells[first] & 0x1f) == (cells[second] & 0x1f);
			boolean colorMatch = (cells[first] & 0x1e0) == (cells[second] & 0x1e0);
			boolean wildInvolved = (cells[second]
					& 0x1f) == 16
					|| (cells[first] & 0x1f) == 16;
			boolean bothColored = (cells[first] & 0x1e0) != 0
					&& (cells[second] & 0x1e0) != 0;
			int groupKeyA = cells[first] & 0x87e00;
			boolean inGroupB = (cells[second] & 0x100000) != 0
					&& ((cells[second] & 0x80000) == 0
							|| flagA == -1);
			boolean inGroupA = (cells[first] & 0x100000) != 0
					&& ((cells[first] & 0x80000) == 0
							|| flagA == -1);
			int groupKeyB = cells[second] & 0x87e00;
			boolean differentGroups;
			// The test is true only when both cells are members and their keys differ. A key is
			// the group id bits 0x7e00 plus the face-group bit 0x80000, so a colour group and a
			// face group with the same id still count as different.
			if (differentGroups = (inGroupB && inGroupA)) {
				differentGroups = groupKeyA != groupKeyB;
			}
			if ((wildInvolved && bothColored)
					|| (differentGroups && (faceMatch || colorMatch))) {
				if (flagA != -1) {
					cells[first] |= flagA;
					cells[second] |= flagB;
				} else {
					cells[first] |= 0x10000;
					cells[second] |= 0x10000;
				}
				return true;
			}
		}
		return false;
	}

	private boolean canClearAtCursor() {
		return isClearable(cursorX + cursorY * 10);
	}

	/**
	 * A cell can start a clear only when it is not animating (0x74200000) and is a group member, a
	 * wild face, or one of the three special patterns. An empty cell is rejected only while an
	 * effect holds effectLocks.
	 */
	private boolean isClearable(int pos) {
		int cell = cells[pos];
		boolean isEmpty = cell == 0;
		boolean effectRunning = effectLocks != 0;
		boolean hasAnimFlags = (cell & 0x74200000) != 0;
		if (effectRunning && isEmpty) {
			return false;
		}
		if (hasAnimFlags) {
			return false;
		}
		if ((cell & 0x100000) != 0
				|| (cell & 0x10) == 16
				|| (cell & 0xc) == 12
				|| (cell & 0x11) == 17
				|| (cell & 0x12) == 18) {
			return true;
		}
		return false;
	}

	/**
	 * Applies flag to the run of entries from start whose dist equals ringDist. It returns the index
	 * just past that run, or -1 when the first entry already differs. That lets onMove spread a
	 * group one distance ring per step. When setting 0x40000000, each cell scores dist*2 plus its
	 * block score plus its chain id. For example, dist 3, face 5 and chain 1 give 6+4+1 = 11.
	 */
	private int applyGroupFlags(int[] group, int start, int ringDist, boolean setOrClear, int flag) {
		int count = group[100];
		int end = 0;
		int pos;
		for (pos = start; pos < count; pos++) {
			int cell = group[pos] & 255;
			// floodGroup appends entries breadth-first, so distances never decrease and equal ones
			// are contiguous. That is why the loop can stop at the first mismatch.
			int dist = (group[pos] & 65280) >> 8;
			int chainId = (group[pos] & 0xff0000) >> 16;
			if (ringDist != dist) {
				break;
			}
			if (setOrClear) {
				cells[cell] |= flag;
				if (flag == 0x40000000) {
					score += dist * 2;
					score += blockScores[cells[cell] & 0x1f];
					if (chainId > 0) {
						score += chainId;
					}
				}
			} else {
				cells[cell] &= ~flag;
			}
			end = 1;
		}
		if (end == 0) {
			return -1;
		}
		return pos;
	}

	private int[] floodGroup(int start, int[] buffer) {
		// Breadth-first walk from start. Each entry tries its -1, +1, -10 and +10 neighbours when
		// its cellMasks bit allows that side. The 0x800000 mark stops any cell from being listed
		// twice, which keeps the count within 100, and it is cleared again before returning.
		int count = 0;
		buffer[count++] = start;
		cells[start] |= 0x800000;
		int ptr = 0;
		int distIdx = 0;
		for (int i = 0; i < count; i++) {
			int idx = buffer[i] & 255;
			int dist = (buffer[i] & 65280) >> 8;
			int chainId = (buffer[i] & 0xff0000) >> 16;
			byte sides = cellMasks[idx];
			if ((sides & 1) != 0) {
				count = floodStep(idx, idx - 1, count, buffer, dist, chainId);
			}
			if ((sides & 2) != 0) {
				count = floodStep(idx, idx + 1, count, buffer, dist, chainId);
			}
			if ((sides & 8) != 0) {
				count = floodStep(idx, idx - 10, count, buffer, dist, chainId);
			}
			if ((sides & 4) != 0) {
				count = floodStep(idx, idx + 10, count, buffer, dist, chainId);
			}
		}
		buffer[100] = count;
		setFlags(buffer, count, false, 0x800000);
		return buffer;
	}

	private int floodStep(int src, int dst, int count, int[] buffer, int dist, int chainId) {
		// Skips cells already visited or already in a clear, fade or move (any of 0x74a00000).
		if ((cells[dst] & 0x74a00000) != 0) {
			return count;
		}
		int keySrc = cells[src] & 0x87e00;
		int keyDst = cells[dst] & 0x87e00;
		boolean inDst = (cells[dst] & 0x100000) != 0;
		boolean inSrc = (cells[src] & 0x100000) != 0;
		// A member of the same group joins at dist + 1 with the same chainId. Any other cell must
		// pass linkBlocks, and it also raises chainId, which applyGroupFlags adds to the score.
		// For example, start (dist 0), a same-group neighbour (dist 1, chain 0), then a linked
		// cell of another group (dist 2, chain 1).
		if (!(inSrc && inDst && keySrc == keyDst)) {
			if (linkBlocks(src, dst, -1, -1)) {
				dist++;
				chainId++;
				// high bit marks a link between different groups
				buffer[count++] = chainId << 16 | dist << 8 | 0x80000000 | dst;
				cells[dst] |= 0x800000;
			}
		} else {
			dist++;
			buffer[count++] = chainId << 16 | dist << 8 | dst;
			cells[dst] |= 0x800000;
		}
		return count;
	}

	// ==========================================================
	// Pure logic helpers
	// ==========================================================
	private boolean isPatternFormed(int[] positions) {
		// Floods from positions[0] into tempGroup and requires every listed position to appear
		// there. The first position missing ends the search with false.
		int len = positions.length;
		int start = positions[0];
		boolean allFound = true;
		if (!isClearable(start)) {
			return false;
		}
		floodGroup(start, tempGroup);
		setBitsRange(tempGroup, 0, tempGroup[100], false,
				0x81000000);
		for (int i = 0; i < len; i++) {
			int target = positions[i];
			for (int j = 0; j < tempGroup[100]; j++) {
				if (target == (tempGroup[j] & 255)) {
					target = -1;
					break;
				}
			}
			if (target != -1) {
				allFound = false;
				break;
			}
		}
		setFlags(tempGroup, tempGroup[100], false, 0x800000);
		return allFound;
	}

	private int collectGroup(int start, int groupId, int mask) {
		// A group starts only if some neighbour matches. With mask 480 any shared colour bit
		// counts, so a wild 480 neighbour counts too; otherwise the face must be equal. A lone
		// cell beside a wild block thus forms a one-cell colour group, while a cell with no match
		// returns 0.
		int target = cells[start] & mask;
		byte sides = cellMasks[start];
		boolean found = false;
		if ((sides & 1) != 0) {
			found = matchesNeighbor(mask, target, start - 1);
		}
		if (!found && ((sides & 2) != 0)) {
			found = matchesNeighbor(mask, target, start + 1);
		}
		if (!found && ((sides & 8) != 0)) {
			found = matchesNeighbor(mask, target, start - 10);
		}
		if (!found && ((sides & 4) != 0)) {
			found = matchesNeighbor(mask, target, start + 10);
		}
		if (found) {
			return markConnected(start, target, groupId, mask, 0);
		}
		return 0;
	}

	private boolean matchesNeighbor(int mask, int target, int pos) {
		if (mask == 480) {
			if ((cells[pos] & target) != 0
					&& (cells[pos] & 0x74300000) == 0) {
				return true;
			}
		} else if ((cells[pos] & mask) == target
				&& (cells[pos] & 0x74300000) == 0) {
			return true;
		}
		return false;
	}

	private int markConnected(int start, int target, int groupId, int mask, int count) {
		// Marks each exact match with 0x100000, the id shifted into bit 9 and up, and 0x80000 for
		// face groups. A cell already marked stops the recursion, so each cell is counted once and
		// the depth is at most the group size.
		if ((cells[start] & mask) != target
				|| (cells[start] & 0x74200000) != 0) {
			return count;
		}
		int flag = (mask == 480) ? 0
				: 0x80000;
		if ((cells[start] & 0x100000) != 0) {
			return count;
		}
		cells[start] |= 0x100000 | (groupId << 9)
				| flag;
		count++;
		byte sides = cellMasks[start];
		if ((sides & 1) != 0) {
			count = markConnected(start - 1, target, groupId, mask, count);
		}
		if ((sides & 2) != 0) {
			count = markConnected(start + 1, target, groupId, mask, count);
		}
		if ((sides & 8) != 0) {
			count = markConnected(start - 10, target, groupId, mask, count);
		}
		if ((sides & 4) != 0) {
			count = markConnected(start + 10, target, groupId, mask, count);
		}
		return count;
	}

	// ==========================================================
	// Group rebuild
	// ==========================================================
	public final int rebuildGroups() {
		int colorCount = 0;
		int cellCount = 0;
		// Clears every membership bit (0x100000), the face-group bit 0x80000 and the id bits
		// 0x7e00 before grouping again.
		setBits(super.cells, false, 0x187e00);
		setBitsUnlessMask(super.cells, false, 0x78000, 0x74200000);
		// The copy is taken before colour grouping, so the face pass starts from cells with no
		// group bits.
		copyInts(super.cells, 0, super.scratch, 0, super.cells.length);
		int colorGroups = 0;
		for (int idx = 0; idx < 100; idx++) {
			if ((super.cells[idx] & 0x100000) == 0
					&& super.cells[idx] != 0
					&& (super.cells[idx] & 0x74200000) == 0) {
				// Cells with all colour bits (wild) or none (specials) join no colour group and
				// are counted in colorCount. cellCount counts each nonempty, non-animating cell
				// that is still ungrouped when the loop reaches it.
				if ((super.cells[idx] & 0x1e0) == 480
						|| (super.cells[idx] & 0x1e0) == 0) {
					colorCount++;
				} else if (collectGroup(idx, colorGroups, 480) > 0) {
					colorGroups++;
				}
				cellCount++;
			}
		}
		int[] savedCells = super.cells;
		// Pointing super.cells at the scratch copy makes collectGroup and markConnected, which
		// read cells, build face groups on the copy.
		super.cells = super.scratch;
		int numericGroups = 0;
		for (int idx = 0; idx < 100; idx++) {
			if ((super.cells[idx] & 0x100000) == 0
					&& super.cells[idx] != 0
					&& (super.cells[idx] & 0x74200000) == 0
					&& (super.cells[idx] & 0x1e0) != 480
					&& (super.cells[idx] & 0x1e0) != 0
					&& collectGroup(idx, numericGroups, 31) > 0) {
				numericGroups++;
			}
		}
		super.cells = savedCells;
		// A cell keeps its colour group if it has one. Only cells outside every colour group take
		// their face group from scratch.
		for (int idx = 0; idx < 100; idx++) {
			if (super.cells[idx] != 0
					&& (super.cells[idx] & 0x100000) == 0
					&& (super.scratch[idx] & 0x100000) != 0) {
				super.cells[idx] = super.scratch[idx];
			}
		}
		specialCount = 0;
		for (int start = 0; start < 100; start++) {
			// wild block with all four neighbours on the board
			if ((super.cells[start] & 0x1f) == 16
					&& cellMasks[start] == 15) {
				// Ring order is left, the cells at -11, -10 and -9, right, then the cells at +11,
				// +10 and +9.
				neighbors[0] = start - 1;
				neighbors[1] = start - 11;
				neighbors[2] = start - 10;
				neighbors[3] = start - 9;
				neighbors[4] = start + 1;
				neighbors[5] = start + 11;
				neighbors[6] = start + 10;
				neighbors[7] = start + 9;
				// A wild block whose full eight-cell ring is reached by one flood group becomes a
				// special block later, in onEffectStep case 5.
				if (isPatternFormed(neighbors)) {
					goldCreated++;
					pendingFlags |= 0x2000000;
					specialCells[specialCount++] = start;
				}
			}
		}
		// An empty board, with nothing pending, no effect running and no lock except the banner
		// bit 8, queues the board bonus through pendingFlags bit 2.
		if (!paused && cellCount == 0 && !super.tutorialMode
				&& effectLocks == 0 && pendingFlags == 0
				&& (lockFlags & ~8) == 0) {
			pendingFlags |= 2;
			return 0;
		}
		return colorGroups + numericGroups + colorCount;
	}

	/**
	 * Runs the tutorial script, one step per tutorialStep value. A step waits until tutorialStepTicks passes
	 * waitTimer and no effect is active; -1 waits for a key. Cases 3, 4 and 6 fall through to skip
	 * ahead, and an unknown step leaves the tutorial.
	 */
	public final void runTutorialStep() {
		// tutorialStepTicks rises only when nothing is locked and waitTimer is at least 0, because
		// of short-circuiting. With waitTimer 5 the step returns while ticks are 0 to 4 and runs
		// on the sixth such call.
		if (effectLocks != 0 || lockFlags != 0 || waitTimer <= -1
				|| waitTimer > tutorialStepTicks++) {
			return;
		}
		prevKey = -99;
		prevKey2 = -99;
		int c;
		switch (tutorialStep) {
		case 0:
			// Seven onIdleTimeout calls with 2 rows left build seven cells of the next row. Cells
			// 0 and 1 share colour bit 0x20, so rebuildGroups joins them.
			reset();
			rowsLeft = 2;
			for (c = 0; c < 7; c++) {
				onIdleTimeout();
			}
			waitTimer = -1;
			state = 4;
			cells[0] = 33;
			cells[1] = 34;
			rebuildGroups();
			switch (FreeFallCanvas.language) {
			case 0:
				message = "Welcome to UNO Free Fall. Press OK to continue.";
				break;
			case 1:
				message = "Bienvenue dans UNO Free Fall. Appuyez sur OK.";
				break;
			case 2:
				message = "Benvenuto in UNO Free Fall. Premi OK per continuare.";
				break;
			case 3:
				message = "Willkommen bei UNO Free Fall. Weiter mit OK.";
				break;
			case 4:
				message = "Bienvenido a UNO Free Fall. Pulsa OK.";
				break;
			case 5:
				message = "Bem-vindo ao UNO Free Fall. Prime OK para avan\u00e7ar.";
				break;
			default:
				break;
			}
			cursorX = 3;
			cursorY = 2;
			break;
		case 1:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "Earn points by clearing groups of like-colored or like-numbered blocks. The larger the group the more points you get.";
				break;
			case 1:
				message = "Marquez des points en effa\u00e7ant des groupes de blocs de m\u00eame couleur ou valeur. Plus il y a de blocs, plus vous marquez.";
				break;
			case 2:
				message = "Elimina gruppi di blocchi dello stesso colore o con lo stesso numero. I gruppi pi\u00f9 grandi danno pi\u00f9 punti.";
				break;
			case 3:
				message = "Sammle Punkte, indem du Gruppen gleichfarbiger oder gleichnum. Bl\u00f6cke entfernst. Je gr\u00f6\u00dfer die Gruppe, desto mehr Punkte erh\u00e4ltst du.";
				break;
			case 4:
				message = "Elimina grupos de bloques con el mismo color o el mismo n\u00famero para puntuar. Cuanto mayor sea el grupo, m\u00e1s puntos recibir\u00e1s.";
				break;
			case 5:
				message = "Ganha pontos eliminando grupos de blocos da mesma cor ou com o mesmo n\u00famero. Quanto maior for o grupo, mais pontos ganhas.";
				break;
			default:
				break;
			}
			break;
		case 2:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "Move the cursor with the directional keypad or the 2, 4, 6, 8 keys. To clear a group press the OK or 5 key.";
				break;
			case 1:
				message = "D\u00e9placez le curseur avec le bouton directionnel ou les touches 2, 4, 6 et 8. Pour effacer un groupe : OK ou 5.";
				break;
			case 2:
				message = "Muovi il cursore con il tasto direzionale o con i tasti 2, 4, 6 e 8. Per eliminare un gruppo premi il tasto OK o 5.";
				break;
			case 3:
				message = "Bewege den Cursor mit den Richtungstast. oder mit den Tasten 2, 4, 6 und 8. Dr\u00fccke OK oder 5, um die Gruppe zu entfernen.";
				break;
			case 4:
				message = "Mueve el cursor con las teclas de direcci\u00f3n o 2, 4, 6 y 8. Para eliminar un grupo pulsa OK o 5.";
				break;
			case 5:
				message = "Move o cursor com as teclas de direc\u00e7\u00e3o ou com 2, 4, 6, 8. Para eliminar, prime a tecla OK ou 5.";
				break;
			default:
				break;
			}
			break;
		case 16:
			reset();
			waitTimer = -1;
			fillCells(30, false);
			// A 30-cell board without specials gets face 12 at cell 0 and face 17 at cell 39.
			// Steps 18 and 20 clear at cursor cell 0.
			cells[0] = 12;
			cells[39] = 17;
			rebuildGroups();
			cursorX = 0;
			cursorY = 0;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "There are 3 special blocks in the game.";
				break;
			case 1:
				message = "Il existe 3 blocs sp\u00e9ciaux dans le jeu.";
				break;
			case 2:
				message = "Nel gioco ci sono 3 tipi di blocchi speciali.";
				break;
			case 3:
				message = "Im Spiel gibt es drei Spezialbl\u00f6cke.";
				break;
			case 4:
				message = "Hay 3 bloques especiales en el juego.";
				break;
			case 5:
				message = "H\u00e1 3 blocos especiais no jogo. ";
				break;
			default:
				break;
			}
			break;
		case 17:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "\"Reverse\" blocks flip the board.";
				break;
			case 1:
				message = "Les blocs de \"rotation\" font pivoter le tableau. ";
				break;
			case 2:
				message = "I blocchi \"invertiti\" ribaltano il tabellone.";
				break;
			case 3:
				message = "\"Umkehr\"-Bl\u00f6cke drehen das Spielfeld.";
				break;
			case 4:
				message = "Los bloques de \"cambio\" le dan la vuelta al tablero.";
				break;
			case 5:
				message = "Os \"Invertidos\" viram o quadro.";
				break;
			default:
				break;
			}
			break;
		case 18:
			// Waits 5 ticks and then raises the clear request directly, with no key press.
			waitTimer = 5;
			pendingFlags |= 0x40000000;
			break;
		case 19:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "\"Scrambler\" blocks randomize the places of the blocks.";
				break;
			case 1:
				message = "Les blocs de \"m\u00e9lange\" placent les blocs al\u00e9atoirement.";
				break;
			case 2:
				message = "I blocchi \"caotici\" spostano casualmente gli altri blocchi.";
				break;
			case 3:
				message = "\"St\u00f6r\"-Bl\u00f6cke ordnen die Bl\u00f6cke zuf\u00e4llig an.";
				break;
			case 4:
				message = "Los de \"interferencia\" colocan los bloques de manera aleatoria.";
				break;
			case 5:
				message = "Os de \"Desorganiza\u00e7\u00e3o\" colocam os blocos aleatoriamente.";
				break;
			default:
				break;
			}
			break;
		case 20:
			waitTimer = 5;
			pendingFlags |= 0x40000000;
			break;
		case 21:
			reset();
			waitTimer = -1;
			fillCells(30, false);
			// Puts a wild block 496 at cell 15 among fixed cells 3 to 7. Step 22 clears at cursor
			// (5, 1), which is cell 15.
			cells[15] = 496;
			cells[3] = 131;
			cells[4] = 39;
			cells[5] = 67;
			cells[6] = 263;
			cells[7] = 129;
			cursorX = 0;
			cursorY = 0;
			rebuildGroups();
			switch (FreeFallCanvas.language) {
			case 0:
				message = "\"Wild\" blocks link with all adjacent blocks.";
				break;
			case 1:
				message = "Les blocs \"sauvages\" se lient aux blocs adjacents.";
				break;
			case 2:
				message = "I blocchi \"matti\" si collegano a tutti i blocchi adiacenti.";
				break;
			case 3:
				message = "\"Wilde\" Bl\u00f6cke verbinden sich mit allen angrenzenden Bl\u00f6cken.";
				break;
			case 4:
				message = "Los \"comodines\" se pueden agrupar con cualquier bloque adyacente.";
				break;
			case 5:
				message = "Os \"Selvagens\" ligam-se a todos os blocos.";
				break;
			default:
				break;
			}
			break;
		case 22:
			waitTimer = 5;
			cursorX = 5;
			cursorY = 1;
			pendingFlags |= 0x40000000;
			break;
		case 23:
			waitTimer = -1;
			fillCells(50, false);
			// Cells 4, 5, 6, 14, 16, 24, 25 and 26 are the eight neighbours of cell 15, so the
			// rebuildGroups call in step 24 checks that ring around the wild block. Step 26 clears
			// at cell 15.
			cells[15] = 496;
			cursorX = 0;
			cursorY = 0;
			cells[4] = 36;
			cells[5] = 40;
			cells[6] = 39;
			cells[14] = 36;
			cells[24] = 42;
			cells[25] = 40;
			cells[26] = 39;
			cells[16] = 41;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "If a group, or joined groups, surrounds a \"Wild\" block, a special \"Gold\" block is created.";
				break;
			case 1:
				message = "Un bloc \"sauvage\" devient un bloc \"dor\u00e9\" s'il est entour\u00e9 d'un groupe ou de plusieurs groupes.";
				break;
			case 2:
				message = "Se un gruppo, o dei gruppi uniti, circondano un blocco \"matto\", si crea uno speciale blocco d'oro.";
				break;
			case 3:
				message = "Ein \"Gold\"-Block wird erzeugt, wenn ein \"wilder Block\" von einer Gruppe oder verkn\u00fcpften Gruppen umgeben wird.";
				break;
			case 4:
				message = "Si uno o varios grupos rodean a un bloque comod\u00edn, se crea un bloque \"dorado\".";
				break;
			case 5:
				message = "Se um grupo ou grupos unidos rodearem um bloco \"Selvagem\", \u00e9 criado o bloco \"Dourado\".";
				break;
			default:
				break;
			}
			break;
		case 24:
			waitTimer = 5;
			rebuildGroups();
			break;
		case 25:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "When a \"Gold\" block is cleared all groups on the level are cleared.";
				break;
			case 1:
				message = "Quand un bloc \"dor\u00e9\" dispara\u00eet, les groupes auxquels il appartenait s'effacent.";
				break;
			case 2:
				message = "Quando un blocco \"d'oro\" viene eliminato, vengono eliminati anche tutti i gruppi presenti nel livello.";
				break;
			case 3:
				message = "Wenn ein \"Gold\"-Block entfernt wird, werden alle Gruppen gleichzeitig entfernt.";
				break;
			case 4:
				message = "Cuando se elimina un bloque \"dorado\", desaparecen todos los grupos a la vez.";
				break;
			case 5:
				message = "Quando eliminas um bloco \"Dourado\", eliminas todos os grupos do n\u00edvel.";
				break;
			default:
				break;
			}
			break;
		case 26:
			cursorX = 5;
			cursorY = 1;
			pendingFlags |= 0x40000000;
			break;
		case 27:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "You are now ready to play, good luck!";
				break;
			case 1:
				message = "Vous voil\u00e0 pr\u00eat \u00e0 jouer. Bonne chance !";
				break;
			case 2:
				message = "Ora sei pronto a giocare. Buona fortuna!";
				break;
			case 3:
				message = "Jetzt kannst du spielen. Viel Gl\u00fcck!";
				break;
			case 4:
				message = "Est\u00e1s listo para jugar. \u00a1Buena suerte!";
				break;
			case 5:
				message = "Est\u00e1s pronto para jogar, boa sorte!";
				break;
			default:
				break;
			}
			break;
		case 3:
			// Falls through by design: step 3 runs step 5's body and ends at 6, and step 6 runs
			// step 7's body and ends at 8.
			tutorialStep++;
		case 4:
			tutorialStep++;
		case 5:
			switch (FreeFallCanvas.language) {
			case 0:
				message = "A block can be part of both a number and a color group. These blocks join multiple groups and give multiplier bonuses.";
				break;
			case 1:
				message = "Un bloc peut appartenir \u00e0 plusieurs groupes de couleurs ou de valeurs, permettant d'effacer plusieurs groupes \u00e0 la fois.";
				break;
			case 2:
				message = "Un blocco pu\u00f2 far parte sia di gruppi dello stesso numero e dello stesso colore. Questi blocchi uniscono pi\u00f9 gruppi e aumentano i bonus.";
				break;
			case 3:
				message = "Block kann Teil ein. Zahl.- und einer Farbgr. sein. Bl\u00f6cke verkn\u00fcpf. Gruppen und bringen Ketten-Multipl.-Bonus.";
				break;
			case 4:
				message = "Un bloque puede ser parte de un grupo de n\u00fameros y uno de colores: al unirse a varios, da bonus por encadenamiento.";
				break;
			case 5:
				message = "Um bloco pode estar num grupo num\u00e9rico e num grupo de cor. Estes blocos juntam-se a grupos e garantem b\u00f3nus.";
				break;
			default:
				break;
			}
			waitTimer = -1;
			// Cells 0 to 9 are face 3 with colour 0x20, cells 10 to 14 are face 4 with colour
			// 0x40, and cells 16 to 18 are face 5 with colour 0x100. Cell 15 pairs colour 0x40
			// with face 5, and cell 19 pairs colour 0x100 with face 3.
			for (c = 0; c < 10; c++) {
				cells[c] = 35;
			}
			for (c = 10; c < 15; c++) {
				cells[c] = 68;
			}
			for (c = 15; c < 20; c++) {
				cells[c] = 261;
			}
			cells[19] = 259;
			cells[15] = 69;
			rebuildGroups();
			cursorY = 0;
			cursorX = 0;
			break;
		case 6:
			tutorialStep++;
		case 7:
			waitTimer = -1;
			// Clears at the cursor, while waitTimer -1 holds the next message until OK is pressed.
			pendingFlags |= 0x40000000;
			break;
		case 8:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "New blocks fill in at the top, and fall when a row is filled.";
				break;
			case 1:
				message = "Les blocs arrivent par le haut et tombent quand une ligne est pleine.";
				break;
			case 2:
				message = "I nuovi blocchi appaiono in alto, e cadono quando si riempie una riga.";
				break;
			case 3:
				message = "Neue Bl\u00f6cke werden oben angef\u00fcgt und fallen herunter, wenn eine Reihe voll ist.";
				break;
			case 4:
				message = "Los bloques nuevos aparecen por arriba y caen cuando la fila est\u00e1 completa.";
				break;
			case 5:
				message = "Os blocos juntam-se no topo e caem com uma fila completa.";
				break;
			default:
				break;
			}
			break;
		case 9:
		case 10:
		case 11:
			// Each of these steps adds one next-row cell after 5 ticks. Step 12 adds one with no
			// wait.
			waitTimer = 5;
			onIdleTimeout();
			break;
		case 12:
			waitTimer = 0;
			onIdleTimeout();
			break;
		case 13:
			switch (FreeFallCanvas.language) {
			case 0:
				message = "Make it through all falling rows to complete a level.";
				break;
			case 1:
				message = "Pour finir un niveau, survivez \u00e0 toutes les rang\u00e9es qui tombent.";
				break;
			case 2:
				message = "Supera tutte le righe che cadono per completare un livello.";
				break;
			case 3:
				message = "Schaffe alle fallenden Reihen, um ein Level abzuschlie\u00dfen.";
				break;
			case 4:
				message = "Elimina todas las filas que caen para completar un nivel.";
				break;
			case 5:
				message = "Faz cair todas as filas para completares um n\u00edvel.";
				break;
			default:
				break;
			}
			waitTimer = -1;
			break;
		case 14:
			waitTimer = -1;
			switch (FreeFallCanvas.language) {
			case 0:
				message = "The UNO row is the last to fall. Clear all remaining blocks before the timer runs out or get penalized for any left.";
				break;
			case 1:
				message = "La rang\u00e9e UNO tombe en dernier. Effacez les derniers blocs avant la fin du d\u00e9compte ou vous serez p\u00e9nalis\u00e9.";
				break;
			case 2:
				message = "La riga UNO \u00e8 l'ultima a cadere. Elimina tutti i blocchi rimasti prima che scada il tempo o verrai penalizzato per quelli rimasti.";
				break;
			case 3:
				message = "Zuletzt muss die UNO-Reihe fallen. Beseitige im Zeitlimit verbleib. Bl\u00f6cke, um keine Strafpunkte zu erhalten.";
				break;
			case 4:
				message = "La fila UNO es la \u00faltima en caer. Elimina los bloques antes de que se acabe el tiempo o ser\u00e1s penalizado.";
				break;
			case 5:
				message = "A fila UNO \u00e9 a \u00faltima a cair. Elimina os blocos restantes antes do fim do tempo para n\u00e3o seres penalizado.";
				break;
			default:
				break;
			}
			break;
		case 15:
			// Jumps to the final stretch: no rows remain, and bit 1 starts the last-row countdown.
			rowsLeft = 0;
			pendingFlags |= 1;
			break;
		default:
			// An unknown step leaves the tutorial without advancing tutorialStep.
			host.setState(0, false);
			return;
		}
		// Every handled step advances and restarts the tick count.
		tutorialStep++;
		tutorialStepTicks = 0;
	}

	public final synchronized void saveState(DataOutputStream out) throws IOException {
		// Writes a fixed sequence that loadState reads back field for field, so a field added here
		// must be read at the same position there. bonusTier and the group list are written only
		// when bannerStep and activeGroupIndex show they are in use, and loadState tests the same
		// values.
		out.writeInt(state);
		out.writeInt(stage);
		out.writeInt(baseStage);
		out.writeInt(score);
		out.writeInt(totalScore);
		out.writeInt(bestLevel);
		out.writeInt(bestChain);
		out.writeInt(bestScore);
		out.writeInt(boardsEmptied);
		out.writeInt(bestLevel);
		out.writeInt(blocksLeftTotal);
		out.writeInt(goldCreated);
		out.writeInt(blocksLeftTotal);
		out.writeInt(chain);
		out.writeInt(scoreAtStart);
		out.writeInt(lastGain);
		out.writeBoolean(bonusUnlocked);
		out.writeInt(idleTicks);
		out.writeInt(finishCounter);
		out.writeInt(idleLimit);
		out.writeInt(tick);
		out.writeInt(tickStep);
		out.writeInt(stepInterval);
		out.writeInt(effectStep);
		out.writeInt(pendingFlags);
		out.writeInt(effect);
		out.writeInt(level);
		out.writeInt(nextRowLength);
		out.writeInt(cursorX);
		out.writeInt(cursorY);
		out.writeInt(penaltyCount);
		out.writeInt(scanPos);
		out.writeInt(goldOrigin);
		out.writeInt(rowsLeft);
		out.writeInt(lockFlags);
		out.writeInt(effectLocks);
		out.writeInt(comboCount);
		out.writeBoolean(super.levelWon);
		out.writeInt(fadeTimer);
		out.writeInt(ringDist);
		out.writeInt(ringTimer);
		out.writeInt(ringStep);
		out.writeInt(ringCount);
		out.writeInt(fallOffset);
		out.writeInt(slideOffset);
		out.writeInt(animTimer);
		out.writeInt(bannerStep);
		if (bannerStep != -1) {
			out.writeInt(bonusTier);
		}
		for (int i = 0; i < 10; i++) {
			out.writeInt(super.nextRow[i]);
		}
		for (int c = 0; c < 100; c++) {
			out.writeInt(super.cells[c]);
		}
		out.writeInt(activeGroupIndex);
		if (activeGroupIndex != -1) {
			// The count goes first so loadState knows how many entries to read back.
			out.writeInt(groupBuffer[100]);
			for (int i = 0; i < groupBuffer[100]; i++) {
				out.writeInt(groupBuffer[i]);
			}
		}
	}

	public final void loadState(DataInputStream in) throws IOException {
		// reset runs first, so anything outside the stream starts from the values reset sets.
		reset();
		state = in.readInt();
		stage = in.readInt();
		baseStage = in.readInt();
		score = in.readInt();
		totalScore = in.readInt();
		bestLevel = in.readInt();
		bestChain = in.readInt();
		bestScore = in.readInt();
		boardsEmptied = in.readInt();
		bestLevel = in.readInt();
		blocksLeftTotal = in.readInt();
		goldCreated = in.readInt();
		blocksLeftTotal = in.readInt();
		chain = in.readInt();
		scoreAtStart = in.readInt();
		lastGain = in.readInt();
		bonusUnlocked = in.readBoolean();
		idleTicks = in.readInt();
		finishCounter = in.readInt();
		idleLimit = in.readInt();
		tick = in.readInt();
		tickStep = in.readInt();
		stepInterval = in.readInt();
		effectStep = in.readInt();
		pendingFlags = in.readInt();
		effect = in.readInt();
		level = in.readInt();
		nextRowLength = in.readInt();
		cursorX = in.readInt();
		cursorY = in.readInt();
		penaltyCount = in.readInt();
		scanPos = in.readInt();
		goldOrigin = in.readInt();
		rowsLeft = in.readInt();
		lockFlags = in.readInt();
		effectLocks = in.readInt();
		comboCount = in.readInt();
		super.levelWon = in.readBoolean();
		fadeTimer = in.readInt();
		ringDist = in.readInt();
		ringTimer = in.readInt();
		ringStep = in.readInt();
		ringCount = in.readInt();
		fallOffset = in.readInt();
		slideOffset = in.readInt();
		animTimer = in.readInt();
		bannerStep = in.readInt();
		if (bannerStep != -1) {
			bonusTier = in.readInt();
		}
		for (int c = 0; c < 10; c++) {
			super.nextRow[c] = in.readInt();
		}
		for (int c = 0; c < 100; c++) {
			super.cells[c] = in.readInt();
		}
		activeGroupIndex = in.readInt();
		if (activeGroupIndex != -1) {
			groupBuffer[100] = in.readInt();
			for (int i = 0; i < groupBuffer[100]; i++) {
				groupBuffer[i] = in.readInt();
			}
		}
		// avgBlocksLeft is not stored and is derived again here. When stage equals baseStage a
		// fixed value is used, since the divisor would be zero. For example, 12 blocks left over
		// stages 3 to 6 gives 12 * 100 / 3 = 400.
		if (stage == baseStage) {
			avgBlocksLeft = 10100;
		} else {
			avgBlocksLeft = blocksLeftTotal * 100 / (stage - baseStage);
		}
		super.redrawBoard = true;
	}
}
