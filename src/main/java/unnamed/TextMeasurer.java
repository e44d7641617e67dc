package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with a BitmapFont: single lines, '\n'-separated lines and word-wrapped blocks.
 * Flag 0x10000 centres a line on x; the other flag bits are passed on to the font.
 */
public final class TextMeasurer {

    // Given at construction (screen width and height, then width and 32); not used for drawing.
    public int screenWidth;
    public int screenHeight;
    public int areaWidth;
    public int areaParam;

    public TextMeasurer(int screenWidth, int screenHeight, int areaWidth, int areaParam) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.areaWidth = areaWidth;
        this.areaParam = areaParam;
    }

    /** One line with its top at y, left at x or centred on x when flags has 0x10000. */
    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int flags) {
        if ((flags & 0x10000) != 0) {
            // Half the measured width, rounded down. A 41-pixel line centred on x 100 starts at
            // 80.
            x -= f.measure(s, flags) >> 1;
        }
        f.drawString(g, s, x, y, flags);
    }

    public void drawTextCentered(Graphics g, BitmapFont f, String s, int x, int y, int flags) {
        drawText(g, f, s, x, y, flags | 0x10000);
    }

    /** One line clipped to maxWidth pixels from its left edge; -1 means no limit. */
    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int flags, int maxWidth) {
        // Any negative maxWidth, not only -1, draws without a limit.
        if (maxWidth < 0) {
            drawText(g, f, s, x, y, flags);
            return;
        }
        int left = x;
        if ((flags & 0x10000) != 0) {
            left -= f.measure(s, flags) >> 1;
        }
        // The current clip is saved because clipRect only narrows it. Text therefore never spills
        // outside the clip that was already set.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The box starts at the line's left edge, centred or not, and is f.height + 1 pixels tall.
        g.clipRect(left, y, maxWidth, f.height + 1);
        f.drawString(g, s, left, y, flags);
        // Restored so that later drawing is not cut to this line.
        g.setClip(cx, cy, cw, ch);
    }

    /** '\n'-separated lines from firstLine, at most maxLines, one lineHeight apart. */
    public void drawAligned(Graphics g, BitmapFont f, String s, int x, int y, int w, int firstLine, int maxLines, int flags) {
        Vector lines = split(s);
        // Lines before firstLine are skipped, and the first drawn line sits at y.
        for (int i = firstLine; i < lines.size() && i < firstLine + maxLines; i++) {
            drawText(g, f, (String) lines.elementAt(i), x, y + (i - firstLine) * f.lineHeight, flags);
        }
    }

    /**
     * Text wrapped at width w, starting at wrapped line firstLine. With clip only the lines that
     * fit in h are drawn.
     */
    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int w, int h, int firstLine, int flags, boolean clip) {
        Vector lines = wrap(f, s, w);
        for (int i = firstLine; i < lines.size(); i++) {
            // Only whole lines count: h 50 with lineHeight 12 draws 4 lines. Without clip every
            // line from firstLine on is drawn, even past h.
            if (clip && i - firstLine >= h / f.lineHeight) {
                break;
            }
            drawText(g, f, (String) lines.elementAt(i), x, y + (i - firstLine) * f.lineHeight, flags);
        }
    }

    /** Number of lines s takes when wrapped at width w. */
    public int countLines(BitmapFont f, String s, int w) {
        // The text is wrapped in full on every call.
        return wrap(f, s, w).size();
    }

    public static int visibleLines(BitmapFont f, int h, int pad) {
        // h 100, lineHeight 12 and pad 2 give 7 lines.
        return h / (f.lineHeight + pad);
    }

    private static Vector split(String s) {
        Vector lines = new Vector();
        int start = 0;
        int end;
        // Consecutive '\n' give empty lines, and a trailing '\n' gives an empty last line.
        while ((end = s.indexOf('\n', start)) >= 0) {
            lines.addElement(s.substring(start, end));
            start = end + 1;
        }
        // Always adds the rest, so even an empty string gives one line.
        lines.addElement(s.substring(start));
        return lines;
    }

    /**
     * Breaks on '\n' and between words so no line is wider than w. A word wider than w gets a
     * line of its own.
     */
    private static Vector wrap(BitmapFont f, String s, int w) {
        Vector paragraphs = split(s);
        Vector lines = new Vector();
        // One space width is measured once and added for every gap between words on a line.
        int space = f.measureChar(' ', 0);
        for (int p = 0; p < paragraphs.size(); p++) {
            String text = (String) paragraphs.elementAt(p);
            int lineStart = 0;
            int lineWidth = 0;
            int wordStart = 0;
            // <= lets the part after the last space, even an empty one, be measured. wordEnd =
            // length then moves wordStart past the end.
            while (wordStart <= text.length()) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = text.length();
                }
                int wordWidth = f.measure(text.substring(wordStart, wordEnd), 0);
                // wordStart > lineStart means the word is not first on its line, so the first word
                // is never moved off. With w 50, space 4 and three 20-pixel words, the first two
                // make 44 and the third would make 68, so it starts a new line.
                if (wordStart > lineStart && lineWidth + space + wordWidth > w) {
                    // wordStart - 1 drops the space before the word that starts the new line.
                    lines.addElement(text.substring(lineStart, wordStart - 1));
                    lineStart = wordStart;
                    lineWidth = wordWidth;
                } else if (wordStart > lineStart) {
                    lineWidth += space + wordWidth;
                } else {
                    lineWidth = wordWidth;
                }
                wordStart = wordEnd + 1;
            }
            // The last line of each paragraph is added here, so every paragraph gives at least one
            // line.
            lines.addElement(text.substring(lineStart));
        }
        return lines;
    }
}
