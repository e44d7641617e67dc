/*
 * Runs the emulator with a MIDP-1.0 profile and operator attributes and opens the operator entry,
 * id 9. It compares a screen region against an off-screen copy of the logo drawn over white, then
 * leaves with the soft key.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On MIDP 1: with Operator-Logo and Operator-Menu the operator entry shows the logo screen
 * (state 22), the logo centred on white, instead of a platform request.
 */
public class OperatorLogoTest
{
    @Test
    public void operatorEntryShowsLogoScreen() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start("MicroEdition-Profile: MIDP-1.0", "Operator-Logo: /splashres/logo.png",
                "Operator-Menu: Operator");
        GameDriver.toMainMenu();
        assertEquals("Operator", canvas.currentMenu.items[canvas.currentMenu.indexOfId(9)][0]);

        GameDriver.choose(9);
        GameDriver.waitState(22);
        Image logo = Image.createImage("/splashres/logo.png");
        int w = logo.getWidth();
        int h = logo.getHeight();
        // White first, then the logo at the origin, so transparent logo pixels compare as white.
        Image expected = Image.createImage(w, h);
        Graphics g = expected.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] pixels = new int[w * h];
        expected.getRGB(pixels, 0, w, 0, 0, w, h);
        // The region is centred on 160, 120 and shifted one pixel left; a 40-wide logo, for
        // example, starts at x = 139.
        assertTrue("logo drawn centred",
                Arrays.equals(pixels, GameDriver.screen(160 - w / 2 - 1, 120 - h / 2, w, h)));

        GameDriver.key(-7);
        GameDriver.waitState(0);
    }
}
