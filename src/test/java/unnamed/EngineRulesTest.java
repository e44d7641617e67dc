package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, on engines built beside the running MIDlet (the engine needs
 * it as host) and driven frame by frame from the test thread.
 */
public class EngineRulesTest
{
    /**
     * Block values are colour bits ORed with a face value; REVERSE and GOLD have no colour bit.
     */
    static final int RED = 0x20, BLUE = 0x40, GREEN = 0x80, YELLOW = 0x100, WILD = 0x1f0, REVERSE = 12, GOLD = 0x12;

    @BeforeClass
    public static void startHost() throws Exception
    {
        GameDriver.start();
    }

    /** An engine in play holding only the given (cell, block) pairs, with its groups marked. */
    static FallingBlocksGame board(int... cellBlock)
    {
        // The engine needs the running canvas as host, so startHost must run first.
        FallingBlocksGame game = new FallingBlocksGame(GameDriver.canvas);
        game.reset();
        // State 4 is play; settle treats it as the state to come to rest in.
        game.state = 4;
        game.rowsLeft = 10;
        // An idle limit that is never reached keeps the next row from pushing in.
        game.idleLimit = Integer.MAX_VALUE;
        for (int i = 0; i < cellBlock.length; i += 2)
        {
            game.cells[cellBlock[i]] = cellBlock[i + 1];
        }
        // One frame with needsRecheck marks the groups before a test reads or clears them.
        game.needsRecheck = true;
        game.update();
        return game;
    }

    /** Presses OK with the cursor on the cell, then runs frames until the board is at rest. */
    static void clear(FallingBlocksGame game, int cell)
    {
        // Cells are y*10 + x on a 10x10 board; cell 27 is x 7, y 2, and row 0 is where blocks
        // land.
        game.cursorX = cell % 10;
        game.cursorY = cell / 10;
        game.handleKey(-24);
        settle(game);
    }

    static void settle(FallingBlocksGame game)
    {
        // Runs until the level is over (state 3), or until play has no pending clear, recheck,
        // flags or locks. The 1000-frame cap turns a hang into a failure.
        for (int frame = 0; game.state != 3 && (game.state != 4 || game.clearRequested || game.needsRecheck
                || game.pendingFlags != 0 || game.lockFlags != 0 || game.effectLocks != 0); frame++)
        {
            assertTrue("board comes to rest", frame < 1000);
            game.update();
        }
    }

    /** The cells' block values (type and colour bits), with the state bits dropped. */
    static int[] blocks(FallingBlocksGame game)
    {
        int[] blocks = new int[100];
        for (int i = 0; i < 100; i++)
        {
            // 0x1ff keeps the type and colour bits; higher bits hold cell state.
            blocks[i] = game.cells[i] & 0x1ff;
        }
        return blocks;
    }

    static int[] expect(int... cellBlock)
    {
        int[] blocks = new int[100];
        for (int i = 0; i < cellBlock.length; i += 2)
        {
            blocks[cellBlock[i]] = cellBlock[i + 1];
        }
        return blocks;
    }

    @Test
    public void clearFloodsIntoLinkedGroupScoresRingsThenBlocksFallAndSlide()
    {
        // Red 3s {0,1} link to the blue group {2..8} through the equal face 3; red 6 at 9 and the
        // stack green 6 / yellow 9 on cell 0 are neighbours but not linked.
        FallingBlocksGame game = board(0, RED | 3, 1, RED | 3, 2, BLUE | 3, 3, BLUE | 5, 4, BLUE | 5, 5, BLUE | 5,
                6, BLUE | 5, 7, BLUE | 5, 8, BLUE | 5, 9, RED | 6, 10, GREEN | 6, 20, YELLOW | 9);
        clear(game, 0);
        // Each cell scores 2*distance + block score (+1 across the link); 9 cells earn the +50 tier.
        int rings = (0 + 2) + (2 + 2) + (4 + 2 + 1) + (6 + 4 + 1) + (8 + 4 + 1) + (10 + 4 + 1) + (12 + 4 + 1)
                + (14 + 4 + 1) + (16 + 4 + 1);
        assertEquals(rings + 50, game.score);
        assertEquals(9, game.chain);
        // Green 6 falls from 10 to 0 and yellow 9 from 20 to 10, and red 6 slides from 9 into the
        // first free column, cell 1.
        assertArrayEquals(expect(0, GREEN | 6, 10, YELLOW | 9, 1, RED | 6), blocks(game));
    }

    @Test
    public void wildRingedByOneGroupTurnsGoldOnlyThen()
    {
        // Wild at 11 ringed by one red group; wild at 16 has blue 4 at 27 in its ring.
        FallingBlocksGame game = board(11, WILD, 0, RED | 3, 1, RED | 3, 2, RED | 3, 10, RED | 3, 12, RED | 3,
                20, RED | 3, 21, RED | 3, 22, RED | 3,
                16, WILD, 5, RED | 3, 6, RED | 3, 7, RED | 3, 15, RED | 3, 17, RED | 3, 25, RED | 3, 26, RED | 3,
                27, BLUE | 4);
        settle(game);
        assertEquals(GOLD, game.cells[11] & 0x1ff);
        assertEquals(WILD, game.cells[16] & 0x1ff);
        // Exactly one gold block, from the wild at 11.
        assertEquals(1, game.goldCreated);
    }

    @Test
    public void clearingReverseBlockTurnsBoardOverThenItSettles()
    {
        FallingBlocksGame game = board(0, REVERSE, 1, RED | 3, 11, BLUE | 4, 2, GREEN | 6);
        clear(game, 0);
        // After the turn, red 3 goes to (8,9), blue 4 to (8,8) and green 6 to (7,9). They fall to
        // (8,0), (8,1) and (7,0), and the columns slide left to 1 and 0.
        assertEquals(20, game.score);
        // Half turn: (x,y) -> (9-x,9-y); the blocks then fall and slide back to the left.
        assertArrayEquals(expect(0, GREEN | 6, 1, BLUE | 4, 11, RED | 3), blocks(game));
    }

    @Test
    public void nextRowPushesInAndABlockedTopRowLosesTheLevel()
    {
        // Side by side, the blocks differ in colour and face.
        int[] row = {RED | 2, BLUE | 3, GREEN | 4, YELLOW | 5, RED | 6, BLUE | 7, GREEN | 8, YELLOW | 9, RED | 10, BLUE | 2};
        FallingBlocksGame game = board(0, YELLOW | 9);
        game.rowsLeft = 2;
        System.arraycopy(row, 0, game.nextRow, 0, 10);
        game.nextRowLength = 10;
        // A limit of 1 makes the next update push the ready row in.
        game.idleLimit = 1;
        game.update();
        assertEquals(1, game.rowsLeft);
        assertEquals(0, game.nextRowLength);
        game.idleLimit = Integer.MAX_VALUE;
        settle(game);
        // row[0] lands on the yellow 9 in column 0, and the other nine drop to row 0.
        int[] landed = expect(0, YELLOW | 9);
        landed[10] = row[0];
        System.arraycopy(row, 1, landed, 1, 9);
        assertArrayEquals(landed, blocks(game));

        // Column 0 reaches the top row: the next ready row cannot come in.
        for (int cell = 20; cell < 100; cell += 10)
        {
            // Column 0 is filled up to cell 90; stacked neighbours differ in colour and face.
            game.cells[cell] = cell % 20 == 0 ? GREEN | 4 : YELLOW | 9;
        }
        game.nextRowLength = 10;
        game.idleLimit = 1;
        game.update();
        assertEquals(6, game.effect);
        int penalty = 0;
        // The penalty adds blockScores for every cell by its low five bits, empty cells included.
        for (int cell : game.cells)
        {
            penalty += FallingBlocksGame.blockScores[cell & 0x1f];
        }
        int before = game.score;
        game.handleKey(-24);
        assertEquals("OK runs the whole penalty at once", 3, game.state);
        assertFalse(game.levelWon);
        assertEquals(before - penalty, game.score);
        game.handleKey(-24);
        assertEquals("lost level goes to game over", 2, game.state);
    }

    @Test
    public void emptiedBoardPaysRemainingRowsWinsAndOkStartsNextStage()
    {
        FallingBlocksGame game = board(0, RED | 3, 1, RED | 3);
        game.rowsLeft = 2;
        clear(game, 0);
        assertEquals(3, game.state);
        assertTrue(game.levelWon);
        assertEquals("the payout has ended", 0, game.effectLocks);
        // 2 + 4 for the two red 3s, 1000 for each of the 2 rows left, and 5000 for the empty
        // board: 7006.
        assertEquals(2 + 4 + 2 * 1000 + 5000, game.score);
        assertEquals(1, game.boardsEmptied);
        // One more frame copies the score into totalScore.
        game.update();
        assertEquals(game.score, game.totalScore);

        game.handleKey(-24);
        game.update();
        assertEquals(1, game.stage);
        assertEquals("level start runs", 9, game.effect);
        assertEquals(0, game.score);
        for (int cell = 0; cell < 100; cell++)
        {
            // Cells 0 to 29, the three bottom rows, are filled and the rest are empty.
            assertEquals("stage 2 deals three rows", cell < 30, game.cells[cell] != 0);
        }
    }

    @Test
    public void savedMidClearGameLoadsAndPlaysOnIdentically() throws Exception
    {
        FallingBlocksGame game = board(0, RED | 3, 1, RED | 3, 2, RED | 5, 3, RED | 7, 12, RED | 8, 10, BLUE | 4, 11, BLUE | 4);
        game.nextRow[0] = GREEN | 2;
        game.nextRowLength = 1;
        game.cursorX = 2;
        game.cursorY = 1;
        // The cursor is on cell 12, in the red group; after two frames the clear is still running.
        game.handleKey(-24);
        game.update();
        game.update();
        assertNotEquals("a clear is under way", 0, game.lockFlags & 0x40000000);

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        game.saveState(new DataOutputStream(saved));
        FallingBlocksGame loaded = new FallingBlocksGame(GameDriver.canvas);
        loaded.loadState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        loaded.saveState(new DataOutputStream(again));
        // Save, load, save must give the same bytes, so every field written is read back.
        assertArrayEquals(saved.toByteArray(), again.toByteArray());

        // Both engines must settle to the same board and score, so the saved fields are enough to
        // carry on a clear.
        settle(game);
        settle(loaded);
        assertEquals(game.score, loaded.score);
        assertArrayEquals(game.cells, loaded.cells);
    }
}
