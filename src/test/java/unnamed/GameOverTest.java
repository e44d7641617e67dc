package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A lost game asks for a name, refuses one under 4 letters and stores a 4-letter one in
 * the high-score table and the "FFHighScores" record.
 */
public class GameOverTest
{
    @Test
    public void lostGameAsksForNameAndStoresIt() throws Exception
    {
        // GameDriver.start gives the canvas, and later checks read its dialogs, name field and
        // high-score table directly.
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        FallingBlocksGame game = GameDriver.newGame();
        GameDriver.waitFor("level dealt", () -> game.state == 4 && game.effectLocks == 0 && game.pendingFlags == 0);

        // Pause, so the engine is idle, and fill the top row: the next row can then not push in.
        GameDriver.key(-7);
        GameDriver.waitState(5);
        GameDriver.waitFor("pause saved", () -> !canvas.saveRequested);
        // Row r starts at cell r * 10, so this copies the dealt blocks of row 0 (cells 0-9) into
        // row 9 (cells 90-99).
        for (int c = 90; c < 100; c++)
        {
            game.cells[c] = game.cells[c - 90];
        }
        // A full next row of 10 is ready at once, so the first push on resume finds no room and
        // loses the level.
        game.nextRowLength = 10;
        GameDriver.key(-5);
        GameDriver.waitState(4);
        GameDriver.waitFor("level lost", () -> game.state == 3 && !game.levelWon && game.finishCounter > 0);
        GameDriver.key(-5);
        GameDriver.waitState(8);
        // The frame thread enters state 8 and then builds the name field.
        GameDriver.waitFor("name field", () -> GameDriver.field(canvas, "nameEntryField") != null);

        // The high-score table is empty, so this first score qualifies and OK puts the focus on
        // the name field.
        GameDriver.key(-5);
        NameEntry field = GameDriver.field(canvas, "nameEntryField");
        assertTrue("a first score qualifies", field.focused);
        assertEquals("Player", field.text);
        // Six presses of -8 erase the six letters of the default "Player".
        for (int i = 0; i < 6; i++)
        {
            GameDriver.key(-8);
        }
        GameDriver.key('b');
        GameDriver.key('o');
        GameDriver.key('b');
        assertEquals("Bob", field.text);
        GameDriver.key(-5);
        assertEquals("3 letters: length error", 13, canvas.dialogType);
        GameDriver.key(-5);
        assertEquals(-1, canvas.dialogType);
        // "Bobs" has 4 letters, enough to pass the length check that refused "Bob".
        GameDriver.key('s');
        GameDriver.key(-5);
        assertEquals("new record message", 14, canvas.dialogType);
        GameDriver.key(-5);
        GameDriver.waitState(9);

        // Check the table in memory, then read record 1 of "FFHighScores" into a fresh table to
        // prove it was written too.
        ScoreRecord stored = canvas.highScoreTable.records[0];
        assertEquals(1, canvas.highScoreTable.count);
        assertEquals("Bobs", stored.name);
        assertEquals(game.totalScore, stored.scores[0]);
        assertFalse("finished game dropped", GameScreen.recordExists("FreeFallGame"));
        RecordStore store = RecordStore.openRecordStore("FFHighScores", false);
        HighScoreTable saved = new HighScoreTable();
        saved.loadFrom(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        store.closeRecordStore();
        assertEquals(1, saved.count);
        assertEquals("Bobs", saved.records[0].name);
    }
}
