/*
 * Runs the real canvas in French through GameDriver, opens the help menu, checks each of the three
 * text topics against the MenuStrings tables and checks scrolling. It then starts the tutorial
 * from help entry 0 and matches its first three messages by their openings, waiting on the frame
 * thread at each step.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * In French, the help topics show the French rules, tips and controls as scrolling text,
 * and the tutorial steps through its French messages on the board.
 */
public class HelpTest
{
    @Test
    public void topicsShowTextAndTutorialRunsInChosenLanguage() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu(1);
        GameDriver.choose(2);
        GameDriver.waitState(16);
        assertEquals(FreeFallCanvas.helpTopicsFrench[1][0], canvas.currentMenu.items[1][0]);

        // Topic row t maps to index t - 1 here; the second index is the language, 1 for French.
        String[][] texts = {MenuStrings.rulesTexts, MenuStrings.tipsTexts, MenuStrings.controlsTexts};
        for (int topic = 1; topic <= 3; topic++)
        {
            GameDriver.choose(topic);
            GameDriver.waitState(17);
            assertEquals(texts[topic - 1][1], canvas.currentHelpText);
            assertEquals(canvas.currentHelpText, canvas.textPanel.label);
            GameDriver.key(-5);
            GameDriver.waitState(16);
        }
        GameDriver.choose(1);
        GameDriver.waitState(17);
        GameDriver.key(-2);
        assertTrue("down scrolls the rules", canvas.textPanel.scrollOffset > 0);
        GameDriver.key(-1);
        assertEquals(0, canvas.textPanel.scrollOffset);
        GameDriver.key(-5);
        GameDriver.waitState(16);

        // Entry 0 starts the tutorial, which plays in state 4 on the canvas's own game object.
        GameDriver.choose(0);
        GameDriver.waitState(4);
        FallingBlocksGame game = canvas.game;
        String[] starts = {"Bienvenue", "Marquez des points", "D\u00e9placez le curseur"};
        for (int step = 0; step < starts.length; step++)
        {
            // A fresh copy per pass, because the lambda cannot capture the changing step.
            int next = step + 1;
            GameDriver.waitFor("tutorial step " + next, () -> game.tutorialStep == next && game.message != null);
            assertTrue(game.message, game.message.startsWith(starts[step]));
            // The key is sent only once the message has reached the info panel.
            GameDriver.waitFor("message shown", () -> game.message.equals(canvas.infoPanel.label));
            GameDriver.key(-5);
        }
        GameDriver.key(-7);
        GameDriver.waitState(16);
    }
}
