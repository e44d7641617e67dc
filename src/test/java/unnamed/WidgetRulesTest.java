/*
 * Drives MenuScreen, ChoiceItem and NameEntry straight through their key handlers and checks both
 * the returned code and the state left behind: selection, scroll window, chosen options and typed
 * text. The return codes seen across the tests are -3 when something moved, -2 when a handled key
 * could not move further, and -1 when the key was ignored. The font and measurer are shared
 * statics, and so are MenuScreen.selectedIndex and the global flags, so each test builds a fresh
 * widget, and the options test puts the flags back in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the menu, text panel and name field. They play their sounds through the running
 * screen (HudIcons.current), so the MIDlet is started once and left on its language menu.
 */
public class WidgetRulesTest
{
    /**
     * Built once in startGame and shared by every test, so all widgets are measured with the same
     * line height.
     */
    static BitmapFont font;
    static TextMeasurer renderer;

    @BeforeClass
    public static void startGame() throws Exception
    {
        GameDriver.start();
        font = new BitmapFont(2, 0);
        renderer = new TextMeasurer(320, 240, 320, 32);
    }

    /** A menu of rows a..e with three rows visible. */
    private static MenuScreen menu(int scrollMode)
    {
        String[][] rows = {{"a", "b", "c"}, {"x", "y"}, {"c"}, {"d"}, {"e"}};
        // The height fits three rows of lineHeight plus 4; the ids 10..14 are what a confirmed row
        // returns, as onKey(-24) on row 0 yielding 10 shows below.
        return new MenuScreen(rows, new int[] {10, 11, 12, 13, 14}, font, renderer, 0, 0, 100,
                3 * (font.lineHeight + 4), true, scrollMode, -1, -1, -1);
    }

    @Test
    public void selectionStopsAtTheEndsAndSkipsDisabledRows()
    {
        MenuScreen menu = menu(0);
        menu.rowEnabled[1] = false;
        menu.rowEnabled[4] = false;
        // Row 1 is disabled, so one step from row 0 lands on row 2.
        assertEquals(-3, menu.onKey(-20));
        assertEquals(2, MenuScreen.selectedIndex);
        menu.onKey(-20);
        assertEquals(3, MenuScreen.selectedIndex);
        // With three rows visible, selecting row 3 shifts the window to rows 1..3.
        assertEquals(1, menu.firstVisible);
        assertEquals("disabled last row: stays", -2, menu.onKey(-20));
        assertEquals(3, MenuScreen.selectedIndex);
        // Going back from row 3 passes row 2 and then skips disabled row 1 to reach row 0.
        menu.onKey(-23);
        menu.onKey(-23);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, menu.firstVisible);
        assertEquals(-2, menu.onKey(-23));
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(10, menu.onKey(-24));
        assertEquals(-1, menu.onKey(-2));
    }

    @Test
    public void wrappingMenuGoesRoundBothWays()
    {
        MenuScreen menu = menu(2);
        // In scroll mode 2, stepping back from row 0 wraps to row 4, and the window becomes rows
        // 2..4.
        assertEquals(-3, menu.onKey(-23));
        assertEquals(4, MenuScreen.selectedIndex);
        assertEquals(2, menu.firstVisible);
        assertEquals(-3, menu.onKey(-20));
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, menu.firstVisible);

        // One row shown in a window of four wraps round for every row it draws.
        MenuScreen one = new MenuScreen(new String[][] {{"a"}}, new int[] {10}, font, renderer, 0, 0, 100,
                4 * (font.lineHeight + 4), true, 2, -1, -1, -1);
        // Only drawing is checked here: a single row repeated across four visible slots must draw
        // without throwing.
        one.setPadding(4);
        assertEquals(4, one.visibleRows);
        one.drawItems(Image.createImage(320, 240).getGraphics());
    }

    @Test
    public void optionsCycleOnlyWhenAdjustableAndSkipDisabledOnes()
    {
        FreeFallCanvas.keepAllColumns = true;  // every option of a row is kept, as in the options menu
        MenuScreen menu = menu(0);
        try
        {
            MenuScreen.adjustable = false;
            FreeFallCanvas.volumeRowOnly = false;
            assertEquals(-1, menu.onKey(-22));
            assertEquals(0, menu.itemOptionIndex[0]);

            MenuScreen.adjustable = true;
            // Disabling option c means a step from b skips it and wraps to a.
            menu.optionEnabled[0][2] = false;
            assertEquals(-5, menu.onKey(-22));
            assertEquals(1, menu.itemOptionIndex[0]);
            assertEquals(-5, menu.onKey(-22));
            assertEquals("c is skipped, wraps to a", 0, menu.itemOptionIndex[0]);
            assertEquals(-4, menu.onKey(-21));
            assertEquals(1, menu.itemOptionIndex[0]);

            // In the pause menu only row 1 (the volume) changes.
            MenuScreen.adjustable = false;
            FreeFallCanvas.volumeRowOnly = true;
            assertEquals(-1, menu.onKey(-22));
            assertEquals(1, menu.itemOptionIndex[0]);
            // Moves to row 1, the only row whose options change while volumeRowOnly is set.
            menu.onKey(-20);
            assertEquals(-4, menu.onKey(-21));
            assertEquals(1, menu.itemOptionIndex[1]);
        }
        finally
        {
            // The flags are static, so they are restored even when an assertion fails, or later
            // tests would inherit them.
            MenuScreen.adjustable = false;
            FreeFallCanvas.volumeRowOnly = false;
            FreeFallCanvas.keepAllColumns = false;
        }
    }

    @Test
    public void textPanelScrollsLineByLineOrByPageWithinItsText()
    {
        // Ten lines in a height of three: visibleCount is 3, so the largest scrollOffset is 10 - 3
        // = 7.
        ChoiceItem panel = new ChoiceItem("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", font, renderer, 0, 0, 300, 3 * font.lineHeight, false);
        assertEquals(3, panel.visibleCount);
        int steps = 0;
        while (panel.handleAction(-20) == -3)
        {
            steps++;
        }
        assertEquals(7, steps);
        assertEquals(7, panel.scrollOffset);
        assertEquals(-2, panel.handleAction(-20));
        assertEquals(-1, panel.handleAction(-24));

        // Re-setting the label puts the scroll back at the top; page steps then move visibleCount
        // - 1 = 2 lines, giving 0→2→4→6 and a last step capped at 7.
        panel.setLabel(panel.label);
        panel.pageScroll = true;
        int[] down = {2, 4, 6, 7};
        for (int offset : down)
        {
            assertEquals(-3, panel.handleAction(-20));
            assertEquals(offset, panel.scrollOffset);
        }
        assertEquals(-2, panel.handleAction(-20));
        int[] up = {5, 3, 1, 0};
        for (int offset : up)
        {
            assertEquals(-3, panel.handleAction(-23));
            assertEquals(offset, panel.scrollOffset);
        }
        assertEquals(-2, panel.handleAction(-23));
    }

    @Test
    public void nameFieldTakesFourToSixLettersAndDeletes()
    {
        // The asserts show codes 600 and up typing letters in order, with the first letter
        // capitalised, and at least four and at most six letters.
        NameEntry name = new NameEntry(2, 4, 6, font, renderer, 130, 60, 70, 15);
        assertEquals("not focused", -1, name.handleKey(600));
        name.focused = true;
        for (int letter = 600; letter < 603; letter++)
        {
            assertEquals(-3, name.handleKey(letter));
        }
        assertEquals("Abc", name.text);
        assertEquals("three letters refused", -2, name.handleKey(-24));
        name.handleKey(603);
        assertEquals(-3, name.handleKey(-24));
        name.handleKey(604);
        name.handleKey(605);
        assertEquals("Abcdef", name.text);
        assertEquals("no seventh letter", -2, name.handleKey(625));
        assertEquals("Abcdef", name.text);

        // Both -21 and -3 delete the last letter; with nothing left, -3 still returns -3.
        assertEquals(-3, name.handleKey(-21));
        assertEquals("Abcde", name.text);
        name.handleKey(-3);
        assertEquals("Abcd", name.text);
        for (int i = 0; i < 5; i++)
        {
            name.handleKey(-21);
        }
        assertEquals("", name.text);
        assertEquals("clear on an empty field cancels", -3, name.handleKey(-3));
        name.handleKey(625);
        assertEquals("Z", name.text);
    }
}
