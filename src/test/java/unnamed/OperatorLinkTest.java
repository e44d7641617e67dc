package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * On MIDP 2: Operator-Url and Operator-Menu add the operator entry to the main menu;
 * choosing it hands the URL to platformRequest at once (hasOperatorLink is false), opens no dialog
 * and leaves the game on the main menu. The headless host only reports the request as an info
 * message (no browser, no network), which the test listens for.
 */
public class OperatorLinkTest
{
    @Test
    public void operatorEntryCallsPlatformRequest() throws Exception
    {
        // The listener can be called off the test thread while the test polls, so the list must
        // allow that.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        FreeFallCanvas canvas = GameDriver.start("Operator-Url: http://127.0.0.1/x", "Operator-Menu: Operator");
        GameDriver.toMainMenu();
        // Id 9 is the operator entry that the two attributes add.
        int row = canvas.currentMenu.indexOfId(9);
        assertTrue("operator entry present", row >= 0);
        assertEquals("Operator", canvas.currentMenu.items[row][0]);

        GameDriver.choose(9);
        // Only the URL ending is matched; the text before it is the host's wording.
        GameDriver.waitFor("platformRequest", () -> messages.stream().anyMatch(m -> m.endsWith(" http://127.0.0.1/x")));
        assertEquals("no dialog", -1, canvas.dialogType);
        assertEquals("still on the main menu", 0, GameScreen.currentState);
        // The request does not stop the game.
        assertFalse("the game goes on", canvas.stopped);
    }
}
