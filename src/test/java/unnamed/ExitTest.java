package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit confirmation; "no" keeps the menu, "yes" stores the options and ends the MIDlet. */
public class ExitTest
{
    @Test
    public void noKeepsTheMenuAndYesSavesOptionsAndEnds() throws Exception
    {
        FreeFallCanvas canvas = start();
        toMainMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();

        choose(6);
        // Dialog 1 is the exit question, with YES on the left soft key and NO on the right.
        assertEquals(1, canvas.dialogType);
        assertEquals("Are you sure you want to exit?", canvas.messagePanel.label);
        assertEquals(3, canvas.leftSoftKey);      // YES
        assertEquals(4, canvas.rightSoftKey);  // NO
        // -7, the right soft key, answers NO.
        key(-7);
        assertEquals(-1, canvas.dialogType);
        assertEquals(0, GameScreen.currentState);
        assertEquals(0, canvas.leftSoftKey);      // OK and EXIT back on the soft keys
        assertEquals(2, canvas.rightSoftKey);
        // stopped stays false while the MIDlet runs.
        assertFalse(canvas.stopped);

        // The right soft key on the main menu asks too; "yes" writes the options again.
        GameScreen.deleteRecord("FreeFallOptions");
        key(-7);
        assertEquals(1, canvas.dialogType);
        // Called directly because key() waits for an idle key thread, which may be gone once the
        // MIDlet ends.
        canvas.keyPressed(-6);
        waitFor("MIDlet destroyed", () -> canvas.stopped && MIDletBridge.getMIDletContext(midlet) == null
                && MIDletBridge.getCurrentMIDlet() != midlet);
        DataInputStream options = record("FreeFallOptions");
        assertNotNull("options saved on exit", options);
        // The fields must be read in the order they were written.
        assertEquals(5, options.readInt());
        assertFalse(options.readBoolean());
        assertEquals(0, options.readInt());
        assertEquals(1, options.readByte());
    }
}
