package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The about screen shows the about text with the MIDlet-Version from FreeFall.jad. */
public class AboutTest
{
    @Test
    public void aboutShowsDescriptorVersion() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        // Menu id 5 opens the about screen, state 18.
        GameDriver.choose(5);
        GameDriver.waitState(18);
        // The version comes after a newline and must match MIDlet-Version in FreeFall.jad.
        assertEquals(MenuStrings.aboutTexts[0] + "\nV: 1.0.0", canvas.textPanel.label);
        // -5 leaves the about screen for the main menu, state 0.
        GameDriver.key(-5);
        GameDriver.waitState(0);
    }
}
