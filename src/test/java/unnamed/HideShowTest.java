/*
 * Calls hideNotify and showNotify directly while a game runs. The saved record is read back into a
 * second game object to compare the board and rows left. A final hide and show on the main menu
 * must set up the music again. Frame and sound threads run alongside, so each result is awaited.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Hidden during play the game pauses and saves; shown again the game can resume, and on
 * the main menu the menu music starts again.
 */
public class HideShowTest
{
    @Test
    public void hidePausesAndSavesShowResumes() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        FallingBlocksGame game = GameDriver.newGame();
        assertFalse(GameScreen.recordExists("FreeFallGame"));

        // Hiding sets state 5 at once; the frame loop writes the save later, hence the wait.
        canvas.hideNotify();
        assertEquals(5, GameScreen.currentState);
        GameDriver.waitFor("game saved", () -> !canvas.saveRequested && GameScreen.recordExists("FreeFallGame"));
        RecordStore store = RecordStore.openRecordStore("FreeFallGame", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        // A second game on the same canvas loads record 1, which proves the bytes hold the board.
        FallingBlocksGame copy = new FallingBlocksGame(canvas);
        copy.loadState(new DataInputStream(new ByteArrayInputStream(saved)));
        assertArrayEquals(game.cells, copy.cells);
        assertEquals(game.rowsLeft, copy.rowsLeft);

        canvas.showNotify();
        assertFalse(GameScreen.hidden);
        assertEquals(5, GameScreen.currentState);
        GameDriver.key(-7);
        GameDriver.waitState(4);
        // Taken before waiting, so more than three new frames shows the loop runs again.
        int frame = game.frameCount;
        GameDriver.waitFor("frames run again", () -> game.frameCount > frame + 3);

        // On the main menu, showing the game again starts the menu music anew.
        GameDriver.key(-7);
        GameDriver.waitState(5);
        GameDriver.choose(canvas.pauseMenu, 3);
        GameDriver.waitState(0);
        canvas.hideNotify();
        GameDriver.waitFor("sound thread idle", () -> GameDriver.threadWaitingIn("runSoundLoop"));
        // Both are cleared while the sound thread waits, so either one set afterwards comes from
        // showNotify.
        MidiPlayer.player = null;
        MidiPlayer.musicStream = null;
        canvas.showNotify();
        GameDriver.waitFor("menu music started", () -> MidiPlayer.player != null || MidiPlayer.musicStream != null);
    }
}
