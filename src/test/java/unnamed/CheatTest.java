/*
 * Runs the MIDlet with cheats on, starts a game and lifts its idle limit while the frame loop is
 * stopped, then types the two cheat codes in turn. After the first code it checks the won level,
 * presses select and waits for stage 1 in play. After the second it waits for the bonus round to
 * end with the board empty.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** With "Cheats: Y", '*' 2117 completes the level and '*' 2118 starts the bonus round. */
public class CheatTest
{
    @Test
    public void cheatCodesCompleteLevelAndStartBonusRound() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start("Cheats: Y");
        GameDriver.toMainMenu();
        FallingBlocksGame game = GameDriver.newGame();
        GameDriver.whileStopped(() -> game.idleLimit = Integer.MAX_VALUE);

        type("*2117");
        assertEquals(3, game.state);
        assertTrue(game.levelWon);
        assertEquals(1000, game.score);
        GameDriver.waitFor("level panel", () -> game.finishCounter > 1);
        assertTrue(game.getStatusText().startsWith("COMPLETED LEVEL 1"));
        // Key -5 is the select key that GameDriver.choose also presses; here it leaves the
        // completed-level panel.
        GameDriver.key(-5);
        GameDriver.waitFor("next stage", () -> game.stage == 1 && game.state == 4 && game.effect == -1);
        GameDriver.whileStopped(() -> game.idleLimit = Integer.MAX_VALUE);

        type("*2118");
        assertEquals(8, game.effect);
        GameDriver.waitFor("bonus paid", () -> game.state == 3);
        assertTrue(game.levelWon);
        assertEquals(5000, game.score);
        assertEquals(0, GameDriver.blocks());
    }

    static void type(String keys) throws Exception
    {
        for (char c : keys.toCharArray())
        {
            // Each character is passed as its own code as the key code, so '*' becomes key 42 and
            // '2' becomes key 50.
            GameDriver.key(c);
        }
    }
}
