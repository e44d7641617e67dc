package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts, loads everything behind the progress bar and reaches the language menu. */
public class StartTest
{
    @Test
    public void startsAndReachesLanguageMenu() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        // Progress equals the step count only once every load step has run.
        assertEquals(canvas.loadSteps, GameScreen.loadProgress);
        assertTrue(SoundCanvas.soundsLoaded);
        assertNotNull(canvas.textPanel);
        assertNotNull(canvas.messagePanel);
        assertNotNull(canvas.infoPanel);
        // The language menu has six rows.
        assertEquals(6, canvas.currentMenu.items.length);
    }
}
