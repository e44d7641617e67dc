/*
 * Renders a FallingBlocksGame's 10 x 10 board onto a 320 x 240 screen, along with the next-row
 * strip above it and the score, lines, level and banner HUD. buildGridImage must run first: it
 * fills the static position and animation tables and pre-renders gridImage, and render reads both.
 * Each render either redraws everything after resetCache or repaints only cells whose value
 * differs from cellCache, then draws the cursor and copies the game's cells into the caches.
 * Overlays drawn after that copy call markDirty, which writes -2 into the cache so the cells they
 * covered repaint next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the 10x10 board and HUD for a ChainGame, repainting only cells whose value changed since
 * the last frame by keeping the previous frame's values in cellCache and rowCache.
 */
public final class SpriteBank {

    /**
     * Next-row strip values drawn last frame, compared in drawCellState so unchanged strip cells
     * are skipped.
     */
    public int[] rowCache;

    /**
     * Board values drawn last frame, indexed col + row * 10; resetCache puts -1 here and markDirty
     * puts -2, and either forces a repaint.
     */
    public int[] cellCache;

    /**
     * Ten -2 entries that markDirty copies over a row span of cellCache.
     */
    public int[] dirtyFill;

    /**
     * All -1 template that resetCache copies into both caches.
     */
    public int[] emptyCache;

    public FreeFallCanvas canvas;

    /**
     * None of the image fields is assigned in this class, so they must be set before
     * buildGridImage and render use them.
     */
    public Image blockSheet;

    public Image digitSheet;

    public Image gridImage;

    public Image backgroundImage;

    public Image rowDigitSheet;
    public Image awesomeImage;

    public Image linesLabel;
    public Image levelLabel;
    public Image scoreLabel;

    public Image progressBar;
    public Image chainLabel;

    public Image unoLabel;

    /**
     * Draws HUD numbers, small cell labels and the effect 8 bonus; render and drawCounters set its
     * styleRow before drawing.
     */
    public ScoreCounter scoreCounter;

    public ScoreCounter timeCounter;

    /**
     * Index of the cell under the cursor, or -2 during the rotate and scatter animations, so that
     * no gridIndex from 0 to 99 matches it.
     */
    public int cursorCell;

    /**
     * Values seen last frame. resetCache sets them to -1, or -2 for lastSelected, so the first
     * comparison after a reset always differs; -2 differs even from a bannerStep of -1.
     */
    public int lastIdleTicks;

    public int lastCursorX;

    public int lastCursorY;

    public int lastScore;

    public int lastLines;
    public int lastLevel;

    public int lastSelected;

    /**
     * Static tables, like gatherOffsets and cellPositions, filled by buildGridImage and indexed
     * col + row * 10.
     */
    public static final int[][] scatterOffsets = new int[100][2];

    public static final int[][] gatherOffsets = new int[100][2];

    public static final int[][] cellPositions = new int[100][2];

    /**
     * Source widths in px of the three label images.
     */
    public static int scoreLabelWidth = 28;
    public static int linesLabelWidth = 24;
    public static int levelLabelWidth = 29;

    /**
     * Every cached cell starts at -1 and dirtyFill at -2, so the first render sees all cells as
     * changed; emptyCache keeps the all -1 copy that resetCache restores.
     */
    public SpriteBank(FreeFallCanvas canvas) {
        this.canvas = canvas;
        rowCache = new int[10];
        dirtyFill = new int[10];
        cellCache = new int[100];
        emptyCache = new int[100];

        for (int i = 0; i < 10; i++) {
            rowCache[i] = -1;
            dirtyFill[i] = -2;
        }
        for (int i = 0; i < 100; i++) {
            cellCache[i] = -1;
        }

        ChainGame.copyInts(cellCache, 0, emptyCache, 0, 100);
        resetCache();
    }

    public void buildGridImage() {
        for (int i = 0; i < 100; i++) {
            // Column i % 10 and row i / 10, with row 0 at the bottom: i = 23 gives x 35 + 75 = 110
            // and y 195 - 36 = 159, and row 9 lands at y 33.
            cellPositions[i][0] = 35 + (i % 10) * 25;
            cellPositions[i][1] = 195 - (i / 10) * 18;
        }

        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // The full offset moves the cell at col x, row y to col y, row 9 - x, a quarter
                // turn of the board reached when tick is 6. For example, col 9, row 0 gets (-225,
                // 0) and ends at the bottom-left cell.
                int offX = y - x;
                int offY = y - (9 - x);

                gatherOffsets[x + (y * 10)][0] = 25 * offX;
                gatherOffsets[x + (y * 10)][1] = 18 * offY;
            }
        }

        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // Subtracting the full offset puts every cell at col 9, row 9 (x 260, y 33);
                // render scales it by (10 - tick) / 10, so cells spread out to their places as
                // tick reaches 10.
                int offX = x - 9;
                int offY = 9 - y;

                scatterOffsets[x + (y * 10)][0] = 25 * offX;
                scatterOffsets[x + (y * 10)][1] = 18 * offY;
            }
        }

        // Pre-render one row of plain cells per digit value
        Image image = Image.createImage(100, 180);
        Graphics g = image.getGraphics();

        // Row i of the 100 x 180 image holds the four 25 px cell variants from blockSheet, each
        // with digit i at x 12, y 5. drawCellState then finds a plain cell at y (cellType - 1) *
        // 18.
        for (int i = 0; i < 10; i++) {
            FreeFallCanvas.drawSprite(g, blockSheet, 0, 18, 100, 18, 0, 0, i * 18, 20);
            int digitX = i * 6;
            for (int j = 0; j < 4; j++) {
                int cellX = 12 + j * 25;
                int cellY = 5 + i * 18;
                FreeFallCanvas.drawSprite(g, digitSheet, digitX, 8, 6, 8, 0, cellX, cellY, 20);
            }
        }
        gridImage = image;
    }

    private void resetCache() {
        // Resets both caches and every last* value, so the next render redraws all cells, counters
        // and the banner.
        ChainGame.copyInts(emptyCache, 0, cellCache, 0, 100);
        ChainGame.copyInts(emptyCache, 0, rowCache, 0, 10);
        lastCursorX = -1;
        lastCursorY = -1;
        lastIdleTicks = -1;
        lastLevel = -1;
        lastScore = -1;
        lastLines = -1;
        lastSelected = -2;
    }

    /**
     * Sets the cached values of every cell overlapping the given screen rectangle to dirtyFill's
     * -2, which never equals a real cell value, so those cells repaint next frame. The y origin is
     * 33, the top row's screen y.
     */
    public void markDirty(int x, int y, int width, int height) {
        // Converts to board coordinates and widens the span by its offset into the first cell, so
        // the far edge of the rectangle is covered.
        x -= 35;
        y -= 33;
        width += x % 25;
        height += y % 18;

        // For example, (60, 51, 25, 18) gives x 25, y 18, cols 2, rows 2, col 1 and row 8; the
        // loop then dirties rows 8, 7 and 6 in columns 1 to 2.
        int cols = width / 25 + 1;
        int rows = height / 18 + 1;
        int col = x / 25;
        int row = 9 - y / 18;

        // Clips to columns and rows 0 to 9: a span running below row 0 stops at row 0, and one
        // starting above the top row starts at row 9 with fewer rows.
        if (col < 0) {
            cols += col;
            col = 0;
        }

        if (col + cols >= 10) {
            cols = 10 - col;
        }

        if (cols <= 0) {
            return;
        }

        if ((row - rows) <= 0) {
            rows = row;
        }

        if (row >= 10) {
            rows -= row - 10 + 1;
            row = 9;
        }

        if (rows < 0) {
            return;
        }

        // Row index falls as screen y grows, so the loop runs downward from row to row - rows
        // inclusive.
        for (int r = row; r >= row - rows; r--) {
            ChainGame.copyInts(dirtyFill, 0, cellCache, r * 10 + col, cols);
        }
    }

    /**
     * Restores the background behind a cell from backgroundImage at the same screen position; mode 0
     * draws nothing, mode 1 uses a 20 px high strip, other modes 18 px.
     */
    private void eraseCell(Graphics g, int x, int y, int mode) {
        if (mode == 0)
            return;

        // The strip uses mode 1 and the board mode 2; the rotate and scatter frames pass 0 because
        // the forced full redraw already repainted the background.
        if (mode == 1) {
            FreeFallCanvas.drawSprite(g, backgroundImage, x, y, 25, 20, 0, x, y, 20);
        } else {
            FreeFallCanvas.drawSprite(g, backgroundImage, x, y, 25, 18, 0, x, y, 20);
        }
    }

    public void drawBackground(Graphics g) {
        // Covers the whole 320 x 240 screen.
        FreeFallCanvas.drawSprite(g, backgroundImage, 0, 0, 320, 240, 0, 0, 0, 20);
        return;
    }

    public void render(Graphics g, FallingBlocksGame gf, boolean fullRedraw) {

        // Effects 4 and 9 move every cell, so per-cell caching cannot apply and a full redraw is
        // forced.
        boolean scattering = false;
        boolean rotating = false;

        if (gf.effect == 4) {
            rotating = true;
        }

        if (gf.effect == 9) {
            scattering = true;
        }

        if (scattering || rotating) {
            fullRedraw = true;
        }

        // Only repaint the cells under the old and new cursor unless a full redraw is needed
        if (!gf.redrawBoard && !fullRedraw && gf.stage == lastLevel) {
            if (gf.cursorX != lastCursorX || gf.cursorY != lastCursorY) {
                // Sets both the old and the new cursor cell to -1, so the highlight is erased from
                // one and drawn on the other. This is skipped while the last cursor values are
                // still -1 after a reset, since every cell repaints then anyway.
                if (lastCursorX != -1 && lastCursorY != -1) {
                    cellCache[(lastCursorX + (lastCursorY * 10))] = -1;
                    cellCache[(gf.cursorX + (gf.cursorY * 10))] = -1;
                }
            }
        } else {
            // Full redraw path, also taken whenever the stage changed since last frame.
            resetCache();
            drawBackground(g);
            gf.redrawBoard = false;
        }

        lastCursorX = gf.cursorX;
        lastCursorY = gf.cursorY;
        scoreCounter.styleRow = 0;

        // The strip above the board shows the next row while rows remain or in tutorial mode;
        // otherwise it shows an idle countdown, repainted only when idleTicks changes.
        if (gf.rowsLeft > 0 || gf.tutorialMode) {

            for (int i = 0; i < 10; i++) {
                drawCellState(g, gf.nextRow[i], 35 + i * 25, 13, gf, rowCache[i], 1, -1);
            }
        } else if (gf.idleTicks != lastIdleTicks) {

            FreeFallCanvas.drawSprite(g, backgroundImage, 35, 13, 250, 20, 0, 35, 13, 20);

            if (gf.state != 3 && gf.effect != 6 && gf.idleTicks > 0) {

                // Remaining time in whole seconds; values below 10 shift right by
                // 8 px to stay centred with one digit.
                int timeValue = (gf.idleLimit - gf.idleTicks) / FreeFallCanvas.framesPerSecond;
                // For example, idleLimit 600, idleTicks 330 and 30 frames per second give 270 / 30
                // = 9, drawn at x 151.
                int timeX = 143;

                if (timeValue < 10) {
                    timeX += 8;
                }

                timeCounter.draw(g, timeX, 13, timeValue);

            }
            lastIdleTicks = gf.idleTicks;
        }

        if ((rotating || scattering) == false) {

            cursorCell = gf.cursorX + (gf.cursorY * 10);

            for (int i = 0; i < 100; i++) {
                // While this flag is set, cells are drawn 5 px lower; clearing it right after
                // limits that to one frame.
                if (FreeFallCanvas.highScoreScreenShown) {
                    drawCellState(g, gf.cells[i], cellPositions[i][0], cellPositions[i][1] + 5, gf, cellCache[i], 2, i);
                } else {
                    drawCellState(g, gf.cells[i], cellPositions[i][0], cellPositions[i][1], gf, cellCache[i], 2, i);
                }

            }
            FreeFallCanvas.highScoreScreenShown = false;

        } else {

            cursorCell = -2;
            // tick drives both animations: the rotation completes at 6 and the scatter at 10.
            int step = gf.tick;

            for (int i = 0; i < 100; i++) {
                int x = cellPositions[i][0];
                int y = cellPositions[i][1];

                if (rotating) {
                    x += ((gatherOffsets[i][0] * step) / 6);
                    y += ((gatherOffsets[i][1] * step) / 6);
                } else {
                    x -= ((scatterOffsets[i][0] * (10 - step)) / 10);
                    y -= ((scatterOffsets[i][1] * (10 - step)) / 10);
                }

                drawCellState(g, gf.cells[i], x, y, gf, cellCache[i], 0, i);

            }

            // Restored so that the cursor overlay below lands on the real cell.
            cursorCell = gf.cursorX + (gf.cursorY * 10);
        }

        if (gf.effect != 11) {

            int bx = cellPositions[cursorCell][0];
            int by = cellPositions[cursorCell][1];
            int bw = 25;
            int bh = 18;

            // The cursor frame alternates between x 0 and x 25 every two frames: frameCount 5
            // gives 0 and frameCount 6 gives 25.
            int ox = ((gf.frameCount / 2) % 2) * bw;
            int oy = 72;

            FreeFallCanvas.drawSprite(g, blockSheet, ox, oy, bw, bh, 0, bx, by, 20);
        }

        // The caches are updated before the overlays below, so the overlays' markDirty calls
        // overwrite these fresh values with -2 and the covered cells repaint next frame.
        ChainGame.copyInts(gf.nextRow, 0, rowCache, 0, 10);
        ChainGame.copyInts(gf.cells, 0, cellCache, 0, 100);

        if (gf.effect == 5) {
            drawPending(g, gf);
        }

        drawCounters(g, gf);

        if (gf.effect == 8) {

            // Flashes awesomeImage between two 22 px frames, and raises a 5000 score from y 173 by
            // one px per step.
            int headerOffset = (gf.tick + gf.stepInterval * gf.effectStep);
            int flashIndex = (headerOffset / 2) % 2;

            FreeFallCanvas.drawSprite(g, awesomeImage, 0, 22 * flashIndex, 154, 22, 0, 83, 109, 20);

            scoreCounter.styleRow = 1;
            int y = 173 - (gf.tick + gf.stepInterval * gf.effectStep);
            scoreCounter.draw(g, 145, y, 5000);
            markDirty(145, y, 30, 8);
        }

        if ((gf.lockFlags & 1) != 0) {

            // The label drops 9 px per animTimer step from y -47. For example, animTimer 7 gives
            // 16, and from then on rowCache is reset each frame so the next-row strip under the
            // label repaints.
            int dropHeight = 9;
            int topOffset = -47;
            int dropY = topOffset + (dropHeight * gf.animTimer);

            FreeFallCanvas.drawSprite(g, backgroundImage, 116, 0, 88, 33, 0, 116, 0, 20);
            FreeFallCanvas.drawSprite(g, unoLabel, 0, 0, 88, 56, 0, 116, dropY, 20);
            markDirty(116, dropY, 88, 56);
            g.setClip(0, 0, 320, 240);

            if (dropY <= 20) {
                ChainGame.copyInts(emptyCache, 0, rowCache, 0, 10);
            }
        }

        // The banner is repainted only when bannerStep changes.
        if (gf.bannerStep != lastSelected) {
            drawHud(g, gf);
        }

        // Stores this frame's values for the next frame's change tests.
        lastScore = gf.score;
        lastLines = gf.rowsLeft;
        lastSelected = gf.bannerStep;
        lastLevel = gf.stage;

        g.setClip(0, 0, 320, 240);

    }

    private boolean drawCellState(Graphics g, int cellValue, int x, int y, FallingBlocksGame gf, int cachedValue, int eraseMode, int gridIndex) {

        boolean shifted = false;
        boolean highlighted = false;

        // The low five bits hold the cell type; the higher bits are flags tested below.
        int cellType = cellValue & 31;

        // A falling or sliding cell (flag set in both lockFlags and the cell, while effectLocks is
        // 0) erases its home position, is drawn offset by fallOffset or slideOffset, and always
        // repaints.
        if (gf.effectLocks == 0 && (gf.lockFlags & 536870912) != 0 && (cellValue & 536870912) != 0) {
            eraseCell(g, x, y, eraseMode);
            y += gf.fallOffset;
            shifted = true;
        }

        if (gf.effectLocks == 0 && (gf.lockFlags & 268435456) != 0 && (cellValue & 268435456) != 0) {
            eraseCell(g, x, y, eraseMode);
            x -= gf.slideOffset;
            shifted = true;
        }

        if ((cellValue & 0x40000000) != 0 && (0x4000000 & gf.lockFlags) != 0) {
            highlighted = true;
        }

        // Skip cells that have not changed since the last frame
        if (cellValue == cachedValue && !shifted && !highlighted && !((cellValue & 4194335) > 10)) {
            return false;
        }

        // Type 0 is an empty cell, so only the background is restored.
        if ((cellValue & 31) == 0) {
            eraseCell(g, x, y, eraseMode);
            return false;
        }

        // Only the strip (mode 1) erases before drawing a non-empty cell.
        if (eraseMode == 1) {
            eraseCell(g, x, y, eraseMode);
        }

        int digitY = 8;

        // These cells use the fixed sprite at (50, 72), plus a small label when bit 8388608 is
        // set: for types above 10 it shows 20 for type 12 and 50 otherwise, and for other types it
        // shows type - 1.
        if ((134217728 & cellValue) != 0) {

            int imgX = 0;
            int imgY = 0;
            int srcW = 25;
            int srcH = 18;

            imgY = 72;
            imgX = 50;

            FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, x, y, 20);

            if ((8388608 & cellValue) != 0) {

                g.setColor(255, 255, 255);

                if (cellType > 10) {

                    int value = (cellType == 12) ? 20 : 50;

                    g.drawLine(x, y + 4 + 5, x + 1, y + 4 + 5);
                    scoreCounter.draw(g, x + 2, y + 5, value);
                } else {

                    int value = cellType - 1;

                    g.drawLine(x, y + 4 + 5, x + 2, y + 4 + 5);
                    scoreCounter.draw(g, x + 4, y + 5, value);
                }
            }
        } else if ((gf.lockFlags & 67108864) != 0 && (cellValue & 67108864) != 0) {

            // Fading cells take frame fadeTimer from the row at y 144 or y 54, chosen by cellValue
            // & 491520; for example, fadeTimer 3 reads x 75.
            eraseCell(g, x, y, eraseMode);
            int imgX = 0;
            int imgY = 0;
            int srcW = 25;
            int srcH = 18;

            if ((cellValue & 491520) != 0) {
                imgY = 144;
            } else {
                imgY = 54;
            }

            imgX = gf.fadeTimer * srcW;

            FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, x, y, 20);
        } else if (cellType <= 10 && (4194304 & cellValue) == 0) {

            // Plain digit cells: imgY 18 marks the unhighlighted case, drawn in one step from
            // gridImage. Highlighted cells (y 162 or 36) and the cursor cell (y 36) use blockSheet
            // plus a separate digit, taken from digitSheet row 0 when the cursor cell's bits 480
            // equal 32.
            int imgX = 0;
            int imgY = 0;
            int srcW = 25;
            int srcH = 18;

            imgY = 18;

            if ((1073741824 & cellValue) != 0 && (0x40000000 & gf.lockFlags) != 0) {

                if ((cellValue & 491520) != 0) {
                    imgY = 162;
                } else {
                    imgY = 36;
                }
            } else if (cursorCell == gridIndex) {

                imgY = 36;

                if ((cellValue & 480) != 0 && (cellValue & 480) == 32) {
                    digitY = 0;
                }
            }

            // Bits 480 choose the 25 px column: 64 gives 25, 128 gives 0, 256 gives 75, and
            // anything else gives 50.
            switch (cellValue & 480) {

                case 64: {
                    imgX = 25;
                    break;
                }
                case 128: {
                    imgX = 0;
                    break;
                }
                case 256: {
                    imgX = 75;
                    break;
                }
                default: {
                    imgX = 50;
                    break;
                }

            }

            if (imgY == 18) {

                // Types 1 to 10 map to gridImage rows 0 to 9; for example, type 4 reads y 54.
                FreeFallCanvas.drawSprite(g, gridImage, imgX, (cellType - 1) * srcH, srcW, srcH, 0, x, y, 20);
            } else {

                FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, x, y, 20);
                FreeFallCanvas.drawSprite(g, digitSheet, ((cellType - 1) * 6), digitY, 6, 8, 0, x + 12, y + 5, 20);
            }
        } else {

            int imgX = 0;
            int imgY = 0;
            int srcW = 25;
            int srcH = 18;

            // Other cells animate over four 25 px frames, and the type picks the row: 16 gives
            // 108, 17 gives 0, 18 gives 126, and others give 90.
            switch (cellType) {

                default: {
                    imgY = 90;
                    break;
                }
                case 16: {
                    imgY = 108;
                    break;
                }
                case 17: {
                    imgY = 0;
                    break;
                }
                case 18: {
                    imgY = 126;
                    break;
                }
            }

            imgX = (gf.frameCount % 4) * srcW;

            // For example, goldOrigin 13 and gridIndex 45 are two columns apart, so that cell
            // shows the frame two ahead.
            if ((cellValue & 4194304) != 0) {
                imgY = 126;
                // Cells with bit 4194304 are offset in frame by column distance from goldOrigin, so
                // the animation ripples across.
                imgX = ((gf.frameCount + Math.abs((gf.goldOrigin % 10) - (gridIndex % 10))) % 4) * srcW;
            }

            FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, x, y, 20);
        }

        return shifted;
    }

    private void drawHud(Graphics g, FallingBlocksGame gf) {

        int bannerStep = gf.bannerStep;

        // Clears the two banner strips at x 0 and x 285 before the bars are drawn.
        FreeFallCanvas.drawSprite(g, backgroundImage, 0, 42, 35, 21, 0, 0, 42, 20);
        FreeFallCanvas.drawSprite(g, backgroundImage, 285, 63, 35, 14, 0, 285, 63, 20);

        if (bannerStep >= 0) {

            int fullStep = 16;
            int trackWidth = 210;
            int offset = -152;
            // The bar slides in proportion to bannerStep, reaching its full 210 px at 16 or
            // more; e.g. 8 gives 105.
            int progress = (bannerStep < fullStep) ? ((trackWidth * bannerStep) / fullStep) : trackWidth;
            int startX = offset + progress;
            // bonusTier selects the bar's 21 px row.
            int srcY = 21 * gf.bonusTier;

            FreeFallCanvas.drawSprite(g, progressBar, 0, srcY, 152, 21, 0, startX, 42, 20);
            // Both bars lie over board rows, so markDirty makes those cells repaint once the bars
            // move on.
            markDirty(startX, 42, 152, 21);

            // The chain label enters from the right edge by the same amount: progress 210 puts it
            // at x 110 and the bar at x 58.
            startX = 320 - progress;

            FreeFallCanvas.drawSprite(g, chainLabel, 0, 0, 75, 14, 0, startX, 63, 20);
            markDirty(startX, 63, 75, 14);
        }

        g.setClip(0, 0, 320, 240);
        return;
    }

    private void drawCounters(Graphics g, FallingBlocksGame gf) {

        scoreCounter.styleRow = 1;

        // During the lockFlags bit 1 drop or effect 8, all three counters repaint every frame;
        // otherwise each one repaints only when its value changed.
        boolean forceRepaint = ((gf.lockFlags & 1) != 0) || gf.effect == 8;

        if (forceRepaint || lastScore != gf.score) {

            FreeFallCanvas.drawSprite(g, backgroundImage, 237, 213, 65, 27, 0, 237, 213, 20);
            FreeFallCanvas.drawSprite(g, scoreLabel, 0, 0, scoreLabelWidth, 7, 0, 257, 218, 20);

            scoreCounter.draw(g, 261, 228, gf.score);
        }

        if (forceRepaint || lastLines != gf.rowsLeft) {

            FreeFallCanvas.drawSprite(g, backgroundImage, 2, 213, 115, 27, 0, 2, 213, 20);
            FreeFallCanvas.drawSprite(g, linesLabel, 0, 0, linesLabelWidth, 7, 0, 32, 218, 20);

            scoreCounter.draw(g, 34, 228, gf.rowsLeft);
        }

        if (forceRepaint || lastLevel != gf.stage) {

            FreeFallCanvas.drawSprite(g, backgroundImage, 117, 213, 120, 27, 0, 117, 213, 20);

            // Language 5 uses a 9 px high level label placed at (133, 216) instead of a 7 px one
            // at (142, 218).
            if (FreeFallCanvas.language == 5) {
                FreeFallCanvas.drawSprite(g, levelLabel, 0, 0, levelLabelWidth, 9, 0, 133, 216, 20);
            } else {
                FreeFallCanvas.drawSprite(g, levelLabel, 0, 0, levelLabelWidth, 7, 0, 142, 218, 20);
            }

            // The stage is shown counting from 1.
            scoreCounter.draw(g, 152, 228, gf.stage + 1);
        }

        return;
    }

    private void drawPending(Graphics g, FallingBlocksGame gf) {

        int pendingCount = gf.specialCount;
        int stateArg = gf.tick;
        // Four copies of the cell sprite start spread px away and close in as tick rises, meeting
        // on the cell at tick 20; for example, tick 15 gives 30 px.
        int spread = (20 - stateArg) * 6;

        int imgX = 0;
        int imgY = 126;
        int srcW = 25;
        int srcH = 18;

        for (int i = 0; i < pendingCount; i++) {

            int gridIndex = gf.specialCells[i];

            // Uses the same grid formula as cellPositions.
            int cellX = 35 + ((gridIndex % 10) * 25);
            int cellY = 195 - ((gridIndex / 10) * 18);

            // Each copy is drawn only while inside the board's bounds, and is marked dirty so the
            // covered cells repaint.
            if (cellY + spread < 195) {
                FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, cellX, cellY + spread, 20);
                markDirty(cellX, cellY + spread, srcW, srcH);
            }

            if (cellY - spread > 33) {
                FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, cellX, cellY - spread, 20);
                markDirty(cellX, cellY - spread, srcW, srcH);
            }

            if (cellX + spread < 260) {
                FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, cellX + spread, cellY, 20);
                markDirty(cellX + spread, cellY, srcW, srcH);
            }

            if (cellX - spread > 35) {
                FreeFallCanvas.drawSprite(g, blockSheet, imgX, imgY, srcW, srcH, 0, cellX - spread, cellY, 20);
                markDirty(cellX - spread, cellY, srcW, srcH);
            }

        }

        return;
    }

}
