package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The options are changed with left/right and stored in "FreeFallOptions"; back discards
 * the changes; a new difficulty over a saved game shows the warning dialog.
 */
public class OptionsTest
{
    @Test
    public void optionsAreStoredAndDifficultyOverSavedGameWarns() throws Exception
    {
        FreeFallCanvas canvas = start();
        toMainMenu();  // English, sounds on (level 5), ask every time

        choose(4);
        waitState(7);
        select(0);
        key(-3);
        key(-3);  // sound 5 -> 3
        select(1);
        key(-4);  // sound prompt: yes -> no (soundPromptMode 2)
        select(2);
        key(-4);  // don't resume -> auto resume
        select(3);
        key(-3);  // difficulty easy -> hard, wrapping left
        key(-5);
        assertEquals(0, GameScreen.currentState);
        assertEquals("no saved game, no warning", -1, canvas.dialogType);
        // Options are written as sound int, auto-resume boolean, difficulty int, prompt byte;
        // assertStored reads them in that order.
        assertStored(3, true, 2, 2);

        // A saved game exists from here on.
        RecordStore game = RecordStore.openRecordStore("FreeFallGame", true);
        // A one-byte record is enough: only the existence of the saved game is checked.
        game.addRecord(new byte[1], 0, 1);
        game.closeRecordStore();

        // Back discards a change, so nothing is stored and nothing warns.
        choose(4);
        waitState(7);
        // Reopening shows the stored options as option indexes, e.g. prompt mode 2 shows as index
        // 1.
        assertEquals(3, canvas.currentMenu.itemOptionIndex[0]);
        assertEquals(1, canvas.currentMenu.itemOptionIndex[1]);
        assertEquals(0, canvas.currentMenu.itemOptionIndex[2]);
        assertEquals(2, canvas.currentMenu.itemOptionIndex[3]);
        select(3);
        key(-4);
        // The difficulty changes as soon as it is toggled, and back sets it to the stored 2 again.
        assertEquals(0, canvas.difficultyLevel);
        key(-7);
        assertEquals(0, GameScreen.currentState);
        assertEquals(-1, canvas.dialogType);
        assertEquals(2, canvas.difficultyLevel);
        assertStored(3, true, 2, 2);

        // OK with a new difficulty stores it and warns that it applies to the next game.
        choose(4);
        waitState(7);
        select(3);
        // Right from hard wraps round to easy (0).
        key(-4);
        key(-5);
        assertEquals(0, GameScreen.currentState);
        assertEquals(15, canvas.dialogType);
        assertEquals("New difficulty setting will be applied to your next new game.", canvas.messagePanel.label);
        assertStored(3, true, 0, 2);
        key(-5);
        assertEquals(-1, canvas.dialogType);
        assertEquals(2, canvas.rightSoftKey);  // the main menu's EXIT soft key is back
    }

    private static void assertStored(int sound, boolean autoResume, int difficulty, int soundPromptMode) throws Exception
    {
        // The fields must be read in the order they were written; a short record makes a read
        // throw.
        DataInputStream in = record("FreeFallOptions");
        assertEquals("sound level", sound, in.readInt());
        assertEquals("auto resume", autoResume, in.readBoolean());
        assertEquals("difficulty", difficulty, in.readInt());
        assertEquals("sound prompt (1 ask, 2 don't)", soundPromptMode, in.readByte());
    }
}
