package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws whole numbers from a strip of digit glyphs 0 to 9, each digitWidth wide, left-aligned at
 * the given point. styleRow picks the strip's row, so one sheet can hold several colourings.
 */
public final class ScoreCounter
{
    public Image digits;
    public int digitWidth;
    public int digitHeight;
    public int styleRow;

    public ScoreCounter(Image digits, int digitWidth, int digitHeight, int styleRow)
    {
        this.digits = digits;
        this.digitWidth = digitWidth;
        this.digitHeight = digitHeight;
        this.styleRow = styleRow;
    }

    public final void draw(Graphics g, int x, int y, int value)
    {
        // A negative value takes one extra digitWidth for the bar, and its digits start after it.
        if (value < 0)
        {
            // The strip has no minus glyph, so a bar in the current colour stands for it.
            g.fillRect(x, y + digitHeight / 2, digitWidth - 1, 1);
            x += digitWidth;
            value = -value;
        }

        // Each char is a decimal digit here, since any sign was handled above.
        String text = Integer.toString(value);

        for (int i = 0; i < text.length(); i++)
        {
            // Glyph n sits at n*digitWidth. With digitWidth 8, "305" takes source x 24, 0 and 40
            // and draws at x, x+8 and x+16.
            SoundCanvas.drawRegion(g, digits, (text.charAt(i) - '0') * digitWidth, styleRow * digitHeight, digitWidth, digitHeight, 0, x + i * digitWidth, y, 20);
        }
    }
}
