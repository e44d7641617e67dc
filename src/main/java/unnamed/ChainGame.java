/*
 * Runs a grid puzzle game on a 10 by 10 board held in cells, where 0 is an empty cell and high
 * bits mark passing states. update is the per-frame entry point: it steps a small state machine,
 * calls the abstract hooks a subclass supplies, and, once no effect holds effectLocks, hands
 * pendingFlags to onEvent and checks whether the level is won. markFalling, markSliding and
 * markMoving flag blocks that should move and raise matching pendingFlags bits. fallBlocks and
 * slideBlocks then move flagged blocks one cell per call until they settle. The static helpers
 * flip bits in int arrays and shuffle them.
 */
package unnamed;

import java.util.Random;

public abstract class ChainGame {
    public int state = 0;
    /**
     * Board indexed as col + row * 10; a falling block moves from ix to ix - 10, so row 0 (indices
     * 0..9) is where falling ends. Bit 29 marks a falling block, bit 28 a sliding one, and flagAll
     * sets bit 27 on every occupied cell.
     */
    public int[] cells = new int[100];
    public int tick;
    public int effectStep;
    public int stepInterval;
    public int tickStep;
    public int frameCount;
    public int finishCounter;
    public String statusText;
    public int idleTicks;
    public int idleLimit;
    public int effect;
    public int level;
    /**
     * Shown as the biggest chain in the level summary and folded into bestChain when a level
     * finishes.
     */
    public int chain;
    /**
     * Bits raised for onEvent: 29 by markFalling, 28 by markSliding, 30 by a clear request and 27
     * when the level is won. update calls onEvent while this is nonzero and effectLocks is 0.
     */
    public int pendingFlags;
    /**
     * While nonzero, update skips onEvent, onMove and the won-level check.
     */
    public int effectLocks;
    public int lockFlags;
    public int[] nextRow = new int[10];
    public int nextRowLength;
    public int score;
    public int totalScore;
    public int bestLevel;
    public int bestChain;
    public int boardsEmptied;
    public int avgBlocksLeft;
    public int goldCreated;
    public int bestScore;
    public int blocksLeftTotal;
    public int penaltyCount;
    public int stage;
    /**
     * startGame resets stage to this value, and the game-over text counts stage - baseStage as
     * stages completed.
     */
    public int baseStage = 0;
    public boolean paused = false;
    public boolean tutorialMode = false;
    public boolean clearRequested = false;
    public int cursorX;
    public int cursorY;
    public int rowsLeft;
    public String message = null;
    public int tutorialStepTicks = 0;
    public int tutorialStep = 0;
    public boolean redrawBoard = false;
    public FreeFallCanvas host;
    public boolean levelWon;
    public boolean needsRecheck = false;

    /**
     * One byte per cell index telling which of its four neighbours lie on the board, built once by
     * cellMask.
     */
    public static final byte[] cellMasks;

    static {
        cellMasks = new byte[100];

        for (int ix = 0; ix < cellMasks.length; ix++) {
            cellMasks[ix] = cellMask(ix);
        }

        // random has no initializer at its declaration further down, so the value assigned here is
        // the one it keeps.
        random = new Random();
    }

    /**
     * Clears all cell bits and per-level counters. onLevelStart runs before idleLimit and
     * statusText are set, so any value the hook writes to either is overwritten with 1 and null.
     */
    public final void reset() {
        // Clear every cell
        setBits(cells, false, -1);

        tick = 0;

        effect = -1;
        pendingFlags = 0;
        effectLocks = 0;
        nextRowLength = 0;

        for (int ix = 0; ix < nextRow.length; ix++) {
            nextRow[ix] = 0;
        }

        idleTicks = 0;
        cursorX = 0;
        cursorY = 0;
        score = 0;
        level = 1;
        chain = 0;
        penaltyCount = 0;
        frameCount = 0;
        rowsLeft = 0;
        message = null;
        lockFlags = 0;
        redrawBoard = true;
        levelWon = false;
        onLevelStart();
        idleLimit = 1;
        statusText = null;
    }

    /**
     * Starts a whole game: stage goes back to baseStage, the running totals and records are zeroed
     * after reset, and state 0 makes the next update prepare the first level.
     */
    public final void startGame() {
        state = 0;
        score = 0;
        stage = baseStage;
        reset();
        totalScore = 0;
        bestLevel = 0;
        bestChain = 0;
        boardsEmptied = 0;
        avgBlocksLeft = 0;
        goldCreated = 0;
        blocksLeftTotal = 0;
        bestScore = 0;
    }

    /**
     * The text is cached in statusText; callers set it to null to force a rebuild. The language
     * comes from FreeFallCanvas.language; a value outside 0..5 leaves the buffer empty and
     * caches "".
     */
    public final String getStatusText() {
        if (statusText != null) {
            return statusText;
        }

        StringBuffer buf = new StringBuffer();

        // State 3 shows the summary of one level; any other state shows the game-over totals.
        // stage is 0-based, so stage 0 prints as level 1.
        if (state == 3) {
            switch (FreeFallCanvas.language) {
                case 0: // English
                    if (levelWon) {
                        buf.append("COMPLETED LEVEL ").append(stage + 1);
                    } else {
                        buf.append("LEVEL ").append(stage + 1).append(" LOST");
                    }

                    buf.append("\nYOUR SCORE: ").append(score);
                    buf.append("\nBIGGEST CHAIN: ").append(chain);
                    buf.append("\nTOTAL SCORE: ").append(totalScore);
                    buf.append("\nOK TO CONTINUE");
                    break;

                case 1: // French
                    if (levelWon) {
                        buf.append("NIVEAU TERMINÉ ").append(stage + 1);
                    } else {
                        buf.append("NIV. ").append(stage + 1).append(" PERDU");
                    }

                    buf.append("\nVOTRE SCORE : ").append(score);
                    buf.append("\nCHAÎNE MAX : ").append(chain);
                    buf.append("\nSCORE TOTAL : ").append(totalScore);
                    buf.append("\nOK : CONTINUER");
                    break;

                case 2: // Italian
                    if (levelWon) {
                        buf.append("LIV. COMPLETATO ").append(stage + 1);
                    } else {
                        buf.append("LIV. ").append(stage + 1).append(" PERSO");
                    }

                    buf.append("\nPUNTEGGIO: ").append(score);
                    buf.append("\nSEQ. MASSIMA: ").append(chain);
                    buf.append("\nPUNT. TOTALE: ").append(totalScore);
                    buf.append("\nCONTINUA CON OK");
                    break;

                case 3: // German
                    if (levelWon) {
                        buf.append("LEVEL ABGESCHL. ").append(stage + 1);
                    } else {
                        buf.append("LEVEL ").append(stage + 1).append(" VERL.");
                    }

                    buf.append("\nDEINE PUNKTE: ").append(score);
                    buf.append("\nLÄNGSTE KETTE: ").append(chain);
                    buf.append("\nGESAMTPUNKTE: ").append(totalScore);
                    buf.append("\nOK ZUM FORTF.");
                    break;

                case 4: // Spanish
                    if (levelWon) {
                        buf.append("NIVEL TERMINADO ").append(stage + 1);
                    } else {
                        buf.append("NIVEL ").append(stage + 1).append(" DERROTA");
                    }

                    buf.append("\nTU PUNTUACIÓN: ").append(score);
                    buf.append("\nMEJOR CADENA: ").append(chain);
                    buf.append("\nTOTAL PUNTOS: ").append(totalScore);
                    buf.append("\nOK PARA SEGUIR");
                    break;

                case 5: // Portuguese
                    if (levelWon) {
                        buf.append("NÍVEL COMP. ").append(stage + 1);
                    } else {
                        buf.append("NÍVEL ").append(stage + 1).append(" PERD.");
                    }

                    buf.append("\nTEU RESULTADO: ").append(score);
                    buf.append("\nMAIOR SEQ.: ").append(chain);
                    buf.append("\nPONT. TOTAL: ").append(totalScore);
                    buf.append("\nOK PARA CONT.");
                    break;
            }
        } else {
            switch (FreeFallCanvas.language) {
                case 0: // English
                    // With baseStage 2 and stage 5 this prints 3 stages completed.
                    buf.append("GAME OVER!\nSTAGES COMPLETED: ").append(stage - baseStage);
                    buf.append("\nBIGGEST CHAIN: ").append(bestChain);
                    buf.append("\nTOTAL SCORE: ").append(totalScore);
                    buf.append("\nOK TO CONTINUE");
                    break;

                case 1: // French
                    buf.append("GAME OVER !\nNIVEAUX TERMINÉS : ").append(stage - baseStage);
                    buf.append("\nCHAÎNE MAX : ").append(bestChain);
                    buf.append("\nSCORE TOTAL : ").append(totalScore);
                    buf.append("\nOK : CONTINUER");
                    break;

                case 2: // Italian
                    buf.append("GAME OVER!\nLIVELLI COMPLETATI: ").append(stage - baseStage);
                    buf.append("\nSEQ. MASSIMA: ").append(bestChain);
                    buf.append("\nPUNTI TOTALI: ").append(totalScore);
                    buf.append("\nCONTINUA CON OK");
                    break;

                case 3: // German
                    buf.append("SPIELENDE!\nABGESCHL. LEVEL: ").append(stage - baseStage);
                    buf.append("\nLÄNGSTE KETTE: ").append(bestChain);
                    buf.append("\nGESAMTPUNKTE: ").append(totalScore);
                    buf.append("\nOK ZUM FORTF.");
                    break;

                case 4: // Spanish
                    buf.append("FIN PARTIDA.\nFASES TERMINADAS: ").append(stage - baseStage);
                    buf.append("\nMEJOR CADENA: ").append(bestChain);
                    buf.append("\nTOTAL PUNTOS: ").append(totalScore);
                    buf.append("\nOK PARA SEGUIR");
                    break;

                case 5: // Portuguese
                    buf.append("FIM DO JOGO!\nPATAMARES COMP.: ").append(stage - baseStage);
                    buf.append("\nMAIOR SEQ.: ").append(bestChain);
                    buf.append("\nPONT. TOTAL: ").append(totalScore);
                    buf.append("\nOK PARA CONT.");
                    break;
            }
        }

        statusText = buf.toString();
        return statusText;
    }

    /**
     * Meant to be called once per frame. The tutorial hook runs before anything else, so this same
     * frame sees its changes.
     */
    public final void update() {
        if (tutorialMode) {
            runTutorialStep();
        }

        frameCount++;

        switch (state) {
            // Level setup: a board that canStart rejects ends the game through state 2, otherwise
            // play waits in state 4. needsRecheck makes the group check at the end of update run
            // at once.
            case 0:
                reset();

                if (!canStart()) {
                    state = 2;
                }

                needsRecheck = true;

                if (state == 0) {
                    state = 4;
                }
                break;

            case 1:
                // With tickStep 3 and stepInterval 30, a step fires on the tenth tick. tick is
                // not reset here, so resetting it is left to onEffectStep.
                tick += tickStep;

                if (tick >= stepInterval) {
                    effectStep++;
                    onEffectStep();
                }

                // onMove runs on every frame spent in state 1, whether or not an effect step
                // fired.
                onMove();
                break;

            // Game over: the text is rebuilt on every frame and the host is switched to its state
            // 8.
            case 2:
                statusText = null;
                getStatusText();
                host.setState(8, false);
                break;

            // The totals are folded in once, on the frame where finishCounter is 0. That frame
            // bumps finishCounter twice, and later frames only bump it and tick.
            case 3:
                if (finishCounter == 0) {
                    totalScore += score;

                    if (level > bestLevel) {
                        bestLevel = level;
                    }

                    if (chain > bestChain) {
                        bestChain = chain;
                    }

                    if (score > bestScore) {
                        bestScore = score;
                    }

                    statusText = null;
                    finishCounter++;
                    // saveRecord runs after totals and records are updated, so the saved values
                    // include this level.
                    host.saveRecord(host.savedGameKey);
                    redrawBoard = true;
                }

                getStatusText();
                finishCounter++;
                tick++;
                break;

            case 4:
                // A clear request becomes bit 30 of pendingFlags and does not count as idle time.
                if (clearRequested) {
                    clearRequested = false;
                    pendingFlags |= 1 << 30;
                } else {
                    // Tutorial frames do not advance the idle count, so there onIdleTimeout fires
                    // only if idleTicks is already at idleLimit.
                    if (!tutorialMode) {
                        idleTicks++;
                    }

                    // With rows left the idle count restarts, so the timeout fires again
                    // after another idleLimit ticks.
                    if (idleTicks >= idleLimit) {
                        if (rowsLeft > 0) {
                            idleTicks = 0;
                        }

                        onIdleTimeout();
                    }
                }
                break;
        }

        // An effect holds effectLocks to keep events, moves and the win check from running until
        // it finishes.
        if (state == 4 || state == 1) {
            if (effectLocks == 0) {
                if (pendingFlags != 0) {
                    onEvent();
                }

                if (lockFlags != 0) {
                    onMove();
                }
            }

            if (effectLocks == 0 && needsRecheck) {
                int groupsLeft;

                needsRecheck = false;

                // The tutorial skips rebuildGroups and counts zero groups, but the check below
                // still keeps state 4 while a tutorial runs.
                if (!tutorialMode) {
                    groupsLeft = rebuildGroups();
                } else {
                    groupsLeft = 0;
                }

                // The level counts as won only when nothing is pending and rebuildGroups returned no
                // more than zero with no rows left and no tutorial running; bit 27 is then raised
                // for onEvent.
                if (lockFlags == 0 && pendingFlags == 0) {
                    if (groupsLeft > 0 || rowsLeft > 0 || tutorialMode) {
                        state = 4;
                    } else {
                        pendingFlags |= 1 << 27;
                        levelWon = true;
                    }
                }
            }
        }
    }

    /**
     * Moves every block flagged with bit 29 down one row per call and returns how many are still
     * falling, so a caller can repeat it until it returns 0. The scan runs upward, so a block
     * moved into ix - 10 is already behind the loop and moves only once per call.
     */
    public final int fallBlocks() {
        int fallingCount = 0;

        for (int ix = 0; ix < 100; ix++) {
            if ((cells[ix] & 1 << 29) != 0) {
                if (ix >= 10 && cells[ix - 10] == 0) {
                    swapCells(ix, ix - 10);
                    int below = ix - 10 - 10;
                    boolean landed;

                    if (below < 0) {
                        landed = true;
                    } else {
                        // Landing example: a block moved from 35 to 25 checks 15; if 15 holds a
                        // block that is not falling, it lands and loses bit 29, otherwise it keeps
                        // falling. A move into row 0 gives below < 0 and always lands.
                        landed = cells[below] != 0 && (cells[below] & 1 << 29) == 0;
                    }

                    if (landed) {
                        cells[ix - 10] &= ~(1 << 29);
                        needsRecheck = true;
                    } else {
                        fallingCount++;
                    }
                } else {
                    // A flagged block in row 0, or with an occupied cell under it, stops falling
                    // without moving.
                    cells[ix] &= ~(1 << 29);
                }
            }
        }

        return fallingCount;
    }

    /**
     * Shifts blocks right of the first empty column one column left per call and returns how many
     * are still sliding. When nothing slid it clears bit 28 and returns 0.
     */
    public final int slideBlocks() {
        int slidingCount = 0;
        int startCol = -1;

        // Only columns 0..8 are tested, so an empty column 9 alone never starts a slide.
        for (int cx = 0; cx < 9; cx++) {
            if (isColumnEmpty(cx)) {
                startCol = cx;
                break;
            }
        }

        if (startCol != -1) {
            for (int cx = startCol + 1; cx < 10; cx++) {
                for (int cy = 0; cy < 10; cy++) {
                    int off = cy * 10;

                    if (cells[cx + off] == 0) {
                        continue;
                    }

                    // A block carrying any bit of 0x64200000 stops the whole scan, so it and every
                    // block after it in scan order stay put this call.
                    if ((cells[cx + off] & 0x64200000) != 0) {
                        cx = 10;
                        break;
                    }

                    swapCells(cx + off, cx + off - 1);
                    boolean settled;

                    // A moved block settles when it reaches column 0, or when cells[cx - 2] is
                    // occupied and not sliding; otherwise it counts as still sliding.
                    if (cx - 1 != 0 && (cells[cx - 1 - 1] == 0 || (cells[cx - 1 - 1] & 1 << 28) != 0)) {
                        settled = false;
                    } else {
                        settled = true;
                    }

                    if (settled) {
                        cells[cx + off - 1] &= ~(1 << 28);
                        needsRecheck = true;
                    } else {
                        slidingCount++;
                    }
                }
            }
        }

        if (startCol != -1 && slidingCount != 0) {
            return slidingCount;
        }

        // Clears bit 28 in each column from row 0 up to that column's first empty cell.
        for (int cx = 0; cx < 10; cx++) {
            for (int cy = 0; cy < 10 && cells[cx + cy * 10] != 0; cy++) {
                cells[cx + cy * 10] &= ~(1 << 28);
            }
        }

        return 0;
    }

    /**
     * Flags with bit 29 each block in rows 1..9 that has an empty or falling cell under it, and
     * clears the flag on the others. Raises bit 29 in pendingFlags when any block was flagged.
     * Blocks carrying a bit of 0x74200000 are skipped and keep their flags.
     */
    public final boolean markFalling() {
        boolean found = false;

        for (int ix = 0; ix < 10; ix++) {
            cells[ix] &= ~(1 << 29);
        }

        // Rows are scanned upward, so the cell below is already decided. With cells[0] empty, a
        // block at 10 is flagged; a block at 20 then sees a falling block under it and is flagged
        // too, so a whole stack falls together.
        for (int ix = 10; ix < 100; ix++) {
            if (cells[ix] == 0 || (cells[ix] & 0x74200000) != 0) {
                continue;
            }

            if (cells[ix - 10] != 0 && (cells[ix - 10] & 1 << 29) == 0) {
                cells[ix] &= ~(1 << 29);
            } else {
                cells[ix] |= 1 << 29;
                found = true;
            }
        }

        if (found) {
            pendingFlags |= 1 << 29;
        }

        return found;
    }

    /**
     * Falling takes priority: sliding is looked for only when nothing falls, so columns close up
     * only after every block has dropped.
     */
    public final boolean markMoving() {
        boolean found = markFalling();

        if (!found) {
            found = markSliding();
        }

        if (found) {
            needsRecheck = true;
        }

        return found;
    }

    /**
     * Flags with bit 28 each block right of the first empty column and raises bit 28 in
     * pendingFlags when any was flagged. With no empty column among 0..8 it only clears bit 28
     * across the whole board and returns false.
     */
    public final boolean markSliding() {
        boolean found = false;
        int startCol = -1;

        for (int col = 0; col < 9; col++) {
            if (isColumnEmpty(col)) {
                startCol = col;
                break;
            }
        }

        if (startCol == -1) {
            startCol = 9;
        }

        for (int col = 0; col <= startCol; col++) {
            for (int row = 0; row < 10; row++) {
                cells[col + row * 10] &= ~(1 << 28);
            }
        }

        if (startCol == 9) {
            return false;
        }

        for (int col = startCol + 1; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                int offset = row * 10;

                if (cells[col + offset] == 0) {
                    continue;
                }

                // As in slideBlocks, a block with a bit of 0x64200000 ends the marking, and no
                // block after it in scan order is flagged.
                if ((cells[col + offset] & 0x64200000) != 0) {
                    col = 10;
                    break;
                }

                cells[col + offset] |= 1 << 28;
                found = true;
            }
        }

        if (found) {
            pendingFlags |= 1 << 28;
        }

        return found;
    }

    public abstract void onLevelStart();

    public abstract void runTutorialStep();

    public abstract void onEvent();

    public abstract void onEffectStep();

    public abstract void onMove();

    public abstract boolean canStart();

    public abstract int rebuildGroups();

    public abstract void onIdleTimeout();

    public final void swapCells(int a, int b) {
        int tmp = cells[a];
        cells[a] = cells[b];
        cells[b] = tmp;
    }

    private static final void swapElements(int[] arr, int i, int j) {
        int tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    /**
     * Returns a value in 0..max-1: nextInt() % max keeps the sign of nextInt, and negating a
     * negative result brings it into range, e.g. -7 % 5 = -2 gives 2. A max of 0 throws
     * ArithmeticException.
     */
    public static final int randomIndex(int max) {
        int result = random.nextInt() % max;

        if (result > 0) {
            return result;
        }

        return -result;
    }

    public static final void shuffle(int[] arr) {
        shuffleRange(arr, arr.length);
    }

    /**
     * Shuffles the first len entries by swapping each position i with a random position in
     * i..len-1; entries from len onward are untouched.
     */
    public static final void shuffleRange(int[] arr, int len) {
        for (int i1 = 0; i1 < len; i1++) {
            swapElements(arr, i1, i1 + randomIndex(len - i1));
        }
    }

    public final boolean isColumnEmpty(int x) {
        for (int ix = x; ix < 100; ix += 10) {
            if (cells[ix] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Permutes the values of occupied cells among the occupied positions only, so empty cells stay
     * empty and the board keeps its shape. scratch is shared with rotateGrid.
     */
    public final void shuffleBlocks() {
        int count = 0;

        for (int ix = 0; ix < 100; ix++) {
            if (cells[ix] != 0) {
                scratch[count++] = cells[ix];
            }
        }

        shuffleRange(scratch, count);
        int srcIdx = 0;

        for (int ix = 0; ix < 100; ix++) {
            if (cells[ix] != 0) {
                cells[ix] = scratch[srcIdx++];
            }
        }
    }

    /**
     * Turns the board a quarter turn: the new cell at column c, row r takes the old cell at column
     * 9 - r, row c, e.g. new index 0 takes old index 9. The result is built in scratch first,
     * because writing straight into cells would overwrite sources that are still to be read.
     */
    public final void rotateGrid() {
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                scratch[col + row * 10] = cells[9 - row + col * 10];
            }
        }

        copyInts(scratch, 0, cells, 0, cells.length);
    }

    public static final void copyInts(int[] src, int srcPos, int[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    public final void flagAll() {
        for (int ix = 0; ix < 100; ix++) {
            if (cells[ix] != 0) {
                cells[ix] |= 1 << 27;
            }
        }
    }

    /**
     * Applies flag to count cells, each addressed by the low 8 bits of a coords entry, e.g. 0x1234
     * addresses cell 52 (0x34). set chooses between ORing the flag in and clearing it with the
     * inverted mask.
     */
    public final void setFlags(int[] coords, int count, boolean set, int flag) {
        if (set) {
            for (int i = 0; i < count; i++) {
                cells[coords[i] & 255] |= flag;
            }
        } else {
            int inv = ~flag;

            for (int i = 0; i < count; i++) {
                cells[coords[i] & 255] &= inv;
            }
        }
    }

    /**
     * With set false and flag -1 this zeroes every entry, which is how reset empties the board.
     */
    public static final void setBits(int[] arr, boolean set, int flag) {
        setBitsRange(arr, 0, arr.length, set, flag);
    }

    public static final void setBitsRange(int[] arr, int start, int end, boolean set, int flag) {
        if (set) {
            for (int ix = start; ix < end; ix++) {
                arr[ix] |= flag;
            }
        } else {
            int inv = ~flag;

            for (int ix = start; ix < end; ix++) {
                arr[ix] &= inv;
            }
        }
    }

    /**
     * Changes only entries that share at least one bit with require.
     */
    public static final void setBitsIf(int[] arr, boolean set, int flag, int require) {
        setBitsIfMask(arr, 0, arr.length, set, flag, require);
    }

    public static final void setBitsIfMask(int[] arr, int start, int end, boolean set, int flag, int require) {
        if (set) {
            for (int ix = start; ix < end; ix++) {
                if ((arr[ix] & require) != 0) {
                    arr[ix] |= flag;
                }
            }
        } else {
            int inv = ~flag;

            for (int ix = start; ix < end; ix++) {
                if ((arr[ix] & require) != 0) {
                    arr[ix] &= inv;
                }
            }
        }
    }

    /**
     * Changes only entries that share no bit with exclude.
     */
    public static final void setBitsUnlessMask(int[] arr, boolean set, int flag, int exclude) {
        setBitsUnlessMaskRange(arr, 0, arr.length, set, flag, exclude);
    }

    public static final void setBitsUnlessMaskRange(int[] arr, int start, int end, boolean set, int flag, int exclude) {
        if (set) {
            for (int ix = start; ix < end; ix++) {
                if ((arr[ix] & exclude) == 0) {
                    arr[ix] |= flag;
                }
            }
        } else {
            int inv = ~flag;

            for (int ix = start; ix < end; ix++) {
                if ((arr[ix] & exclude) == 0) {
                    arr[ix] &= inv;
                }
            }
        }
    }

    // Bits of which neighbours exist: 1 left, 2 right, 4 below, 8 above
    private static final byte cellMask(int x) {
        // Corner examples: index 0 gets 2 | 4 = 6 and index 99 gets 1 | 8 = 9.
        byte result = 0;

        if (x % 10 != 0) {
            result = 1;
        }

        if ((x + 1) % 10 != 0) {
            result = (byte) (result | 2);
        }

        if (x >= 10) {
            result = (byte) (result | 8);
        }

        if (x < 90) {
            result = (byte) (result | 0x4);
        }

        return result;
    }

    /**
     * Work buffer for shuffleBlocks and rotateGrid, sized to the board.
     */
    public int[] scratch = new int[100];

    public static Random random;
}
