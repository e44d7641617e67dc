package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads everything behind the progress bar and reaches the language menu. */
public class StartTest
{
    @Test
    public void startsAndReachesLanguageMenu() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        assertEquals(canvas.pendingCode, GameScreen.exitCode);
        assertTrue(SoundCanvas.loaded);
        assertNotNull(canvas.textPanel);
        assertNotNull(canvas.messagePanel);
        assertNotNull(canvas.infoPanel);
        assertEquals(6, canvas.currentMenu.items.length);
    }
}
