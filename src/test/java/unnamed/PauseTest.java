package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The soft key pauses and saves; resume keeps the board; Continue on the main menu loads the
 * saved game (the same load a restart uses); New game over a saved game asks first.
 */
public class PauseTest
{
    /**
     * No two neighbouring cells share a colour, so no group forms and the board stays as set.
     */
    static final int RED3 = 0x20 | 3, BLUE4 = 0x40 | 4, GREEN6 = 0x80 | 6;

    @Test
    public void pauseSavesAndContinueRestores() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        FallingBlocksGame game = GameDriver.newGame();
        GameDriver.whileStopped(() -> {
            Arrays.fill(game.cells, 0);
            game.cells[0] = RED3;
            game.cells[1] = BLUE4;
            game.cells[10] = GREEN6;
            game.score = 123;
            // An endless idle limit stops the next row from filling, so the board can be compared
            // exactly.
            game.idleLimit = Integer.MAX_VALUE;
        });
        // The board is copied first because cells is changed in place.
        int[] board = game.cells.clone();
        assertFalse(GameScreen.recordExists("FreeFallGame"));

        pause(canvas);
        GameDriver.key(-7);
        GameDriver.waitState(4);
        int frame = game.frameCount;
        // A few frames must run without touching the board, showing that resume keeps it.
        GameDriver.waitFor("play running", () -> game.frameCount > frame + 3);
        assertArrayEquals(board, game.cells);

        // Pause, go to the main menu, lose the board in memory, then Continue loads the save.
        pause(canvas);
        // With a saved game, the main menu opens on Continue (id 1).
        GameDriver.choose(canvas.pauseMenu, 3);
        GameDriver.waitState(0);
        assertEquals(1, canvas.currentMenu.getSelectedId());
        // The board is wiped in memory, so only the saved record can bring it back.
        Arrays.fill(game.cells, 0);
        game.score = 0;
        GameDriver.choose(1);
        GameDriver.waitState(4);
        assertArrayEquals(board, game.cells);
        assertEquals(123, game.score);

        // New game over the saved one asks first: "no" keeps the save, "yes" starts afresh.
        pause(canvas);
        GameDriver.choose(canvas.pauseMenu, 3);
        GameDriver.waitState(0);
        GameDriver.choose(0);
        // Dialog 2 asks before a saved game is replaced; -7 answers no and -6 answers yes.
        assertEquals(2, canvas.dialogType);
        GameDriver.key(-7);
        assertEquals(-1, canvas.dialogType);
        assertEquals(0, GameScreen.currentState);
        assertTrue(GameScreen.recordExists("FreeFallGame"));
        GameDriver.choose(0);
        assertEquals(2, canvas.dialogType);
        GameDriver.key(-6);
        GameDriver.waitState(4);
        assertFalse(GameScreen.recordExists("FreeFallGame"));
        assertEquals(0, game.score);
        // A nonzero cell 19 shows the second row was dealt afresh.
        assertNotEquals("fresh deal", 0, game.cells[19]);
    }

    /** Pauses with the soft key and waits until the frame loop has saved the game. */
    static void pause(FreeFallCanvas canvas) throws Exception
    {
        GameDriver.key(-7);
        GameDriver.waitState(5);
        GameDriver.waitFor("game saved", () -> !canvas.saveRequested && GameScreen.recordExists("FreeFallGame"));
    }
}
