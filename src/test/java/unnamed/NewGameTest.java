package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * A new game deals the board, the cursor moves, OK clears a group and scores it, blocks fall
 * and slide, the next row pushes in, and a lost level shows its panel and leads to game over.
 */
public class NewGameTest
{
    /**
     * The low five bits hold a block's number and the bit above holds its colour, e.g. RED3 = 0x20
     * | 3 = 0x23; a whole block fits in the mask 0x1ff.
     */
    static final int RED3 = 0x20 | 3, BLUE4 = 0x40 | 4, GREEN6 = 0x80 | 6, YELLOW9 = 0x100 | 9;

    @Test
    public void playsALevelToGameOver() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        FallingBlocksGame game = GameDriver.newGame();
        assertEquals(0, game.stage);
        assertEquals(10, game.rowsLeft);
        for (int i = 0; i < 20; i++)
        {
            // Cells 0-19 are the two bottom rows, and the deal fills both.
            assertNotEquals("dealt cell " + i, 0, game.cells[i]);
        }

        // Each key moves the cursor one cell; the opposite pair brings it back to (0,0).
        GameDriver.key(-4);
        GameDriver.key(-1);
        assertEquals(1, game.cursorX);
        assertEquals(1, game.cursorY);
        GameDriver.key(-3);
        GameDriver.key(-2);
        assertEquals(0, game.cursorX + game.cursorY);

        // Red 3s at (0,0),(1,0) form a group; blue 4 above it falls, green 6 beside it slides.
        GameDriver.whileStopped(() -> {
            Arrays.fill(game.cells, 0);
            game.cells[0] = RED3;
            game.cells[1] = RED3;
            game.cells[10] = BLUE4;
            game.cells[2] = GREEN6;
            game.pendingFlags = 0;
            game.lockFlags = 0;
            // An endless idle limit keeps the next row from filling while the group is cleared.
            game.idleLimit = Integer.MAX_VALUE;
            game.needsRecheck = true;
        });
        // Bit 0x100000 marks a cell that belongs to a found group.
        GameDriver.waitFor("group found", () -> (game.cells[1] & 0x100000) != 0);
        GameDriver.key(-5);
        // After the clear, blue falls into cell 0 and green slides left into cell 1, leaving 2
        // blocks.
        GameDriver.waitFor("cleared and settled", () -> GameDriver.blocks() == 2 && game.lockFlags == 0
                && (game.cells[0] & 0x1ff) == BLUE4 && (game.cells[1] & 0x1ff) == GREEN6);
        assertEquals(2 + 4, game.score);
        assertEquals(2, game.chain);

        // The next row fills one cell per idle step, then pushes in at the top.
        GameDriver.whileStopped(() -> game.idleLimit = 1);
        GameDriver.waitFor("row pushed", () -> game.rowsLeft == 9);
        GameDriver.whileStopped(() -> {
            // The 2 settled blocks plus the 10 of the pushed row make 12.
            assertEquals(12, GameDriver.blocks());
            // Column 0 full to the top: the next ready row cannot come in, so the level is lost.
            Arrays.fill(game.cells, 0);
            for (int row = 0; row < 10; row++)
            {
                // Colours alternate up the column, so no group forms and nothing clears it.
                game.cells[row * 10] = row % 2 == 0 ? YELLOW9 : BLUE4;
            }
            game.nextRowLength = 10;
            game.idleTicks = 0;
            game.pendingFlags = 0;
            game.lockFlags = 0;
            game.effectLocks = 0;
        });
        GameDriver.waitFor("level panel", () -> game.state == 3 && game.finishCounter > 1);
        assertFalse(game.levelWon);
        // The loss takes 55 off the 6 already scored, leaving -49.
        assertEquals(6 - 5 * (8 + 3), game.score);
        assertTrue(game.getStatusText().startsWith("LEVEL 1 LOST"));

        GameDriver.key(-5);
        GameDriver.waitState(8);
    }
}
