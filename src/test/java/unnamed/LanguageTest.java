/*
 * The first run starts on the language menu; the test picks French and answers both first-run
 * dialogs. It then selects each other language from main menu entry 8. After each choice,
 * assertLanguage checks the menu rows, the exit label and the level label image against the tables
 * and resources for that language index.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A language choice switches texts, soft keys and label images; the first run asks about
 * sound and about asking every time before the main menu.
 */
public class LanguageTest
{
    /**
     * Indexed by language number 0 to 5, matching the values of FreeFallCanvas.language.
     */
    static final String[] EXIT = {"EXIT", "SORTIE", "ESCI", "ENDE", "SALIR", "SAIR"};
    /**
     * Suffix of the level image for each language; English uses another path, so its entry stays
     * empty.
     */
    static final String[] SUFFIX = {"", "FR", "IT", "DE", "ES", "PO"};

    @Test
    public void frenchOnFirstRunThenEachLanguageFromTheMenu() throws Exception
    {
        FreeFallCanvas canvas = start();
        // One step down selects id 1, French.
        key(-2);
        assertEquals(1, canvas.currentMenu.getSelectedId());
        assertEquals(20, canvas.rightSoftKey);  // right soft key in French: SORTIE
        key(-5);
        assertEquals(0, canvas.dialogType);
        assertEquals("Activer le son ?", canvas.messagePanel.label);
        assertEquals(1, FreeFallCanvas.language);
        assertEquals("RETOUR", canvas.backLabel);
        assertEquals("OUI", canvas.yesLabel);
        assertSame(FreeFallCanvas.helpTopicsFrench, FreeFallCanvas.helpTopics);
        assertSame(FreeFallCanvas.scoreHeadersFrench, ScoreRecord.columnHeaders);
        // Answering the sound question with key -6 leads to dialog 3; the volume stays at 5.
        key(-6);
        assertEquals(3, canvas.dialogType);
        assertEquals("Toujours demander?", canvas.messagePanel.label);
        key(-6);
        assertEquals(-1, canvas.dialogType);
        assertEquals(0, GameScreen.currentState);
        assertEquals(5, SoundCanvas.volume);
        assertLanguage(canvas, 1);

        // Every language row is wired; English comes last, after a non-English one.
        for (int language : new int[] {2, 3, 4, 5, 0})
        {
            choose(8);
            waitState(19);
            select(language);
            toMainMenu();
            assertLanguage(canvas, language);
        }
    }

    private static void assertLanguage(FreeFallCanvas canvas, int language) throws Exception
    {
        assertEquals(language, FreeFallCanvas.language);
        for (int row = 0; row < MenuStrings.mainMenuItems.length; row++)
        {
            assertEquals(MenuStrings.mainMenuItems[row][language], canvas.currentMenu.items[row][0]);
        }
        assertEquals(EXIT[language], canvas.exitLabel);
        // English comes from the board resources and the other languages from efigsp; for example,
        // language 3 gives "/efigsp/levelDE.png".
        String level = language == 0 ? "/BoardMinor/label_levels.png" : "/efigsp/level" + SUFFIX[language] + ".png";
        assertTrue("level label image of language " + language, samePixels(canvas.spriteBank.levelLabel, level));
    }

    /**
     * Compares the sizes first, so that buffers of w * h fit both images, then compares every ARGB
     * pixel.
     */
    private static boolean samePixels(Image image, String path) throws Exception
    {
        Image expected = Image.createImage(path);
        int w = expected.getWidth();
        int h = expected.getHeight();
        if (image.getWidth() != w || image.getHeight() != h)
        {
            return false;
        }
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        image.getRGB(a, 0, w, 0, 0, w, h);
        expected.getRGB(b, 0, w, 0, 0, w, h);
        return Arrays.equals(a, b);
    }
}
