package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** TextMeasurer's wrapping, which sizes dialogs, help and about texts; no MIDlet needed. */
public class TextWrapTest
{
    @Test
    public void wrapsBetweenWordsAtTheWidthAndOnNewlines() throws Exception
    {
        BitmapFont font = new BitmapFont(2, 0);
        TextMeasurer text = new TextMeasurer(320, 240, 320, 32);
        // fits is the exact width of "one two", so a width one less pushes "two" onto its own
        // line.
        int fits = font.measure("one two", 0);
        assertEquals(2, text.countLines(font, "one two three", fits));
        assertEquals(3, text.countLines(font, "one two three", fits - 1));
        // A word wider than the width gets a line of its own.
        assertEquals(3, text.countLines(font, "a unbreakableword b", font.measure("a b", 0)));
        assertEquals(2, text.countLines(font, "one\ntwo", 1000));
        // The empty line between two newlines counts, and empty text still takes one line.
        assertEquals(3, text.countLines(font, "one\n\ntwo", 1000));
        assertEquals(1, text.countLines(font, "", 1000));
    }
}
