package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The 1-bit bitmap font. The .lfn file is big-endian: u8 lineHeight, u8 height, u16 count, then
 * per glyph u16 char, u8 advance, s8 xoff, u8 width and height rows of (width+7)/8 bytes, MSB
 * leftmost. Flag 0x1000000 draws a black shadow at +1,+1; 0x2000000 draws bold and widens every
 * glyph by 1.
 */
public final class BitmapFont {

    public int color = -1;
    public int lineHeight;
    public int height;
    public char[] chars;
    public int[] advance;
    public int[] xoff;
    public int[] widths;
    public byte[][] bits;
    public int spaceAdvance;

    public BitmapFont(int group, int index) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + ResourcePaths.resourcePaths[group][index]));
        lineHeight = in.readUnsignedByte();
        height = in.readUnsignedByte();
        int count = in.readUnsignedShort();
        chars = new char[count];
        advance = new int[count];
        xoff = new int[count];
        widths = new int[count];
        bits = new byte[count][];
        for (int i = 0; i < count; i++) {
            chars[i] = in.readChar();
            advance[i] = in.readUnsignedByte();
            xoff[i] = in.readByte();
            widths[i] = in.readUnsignedByte();
            // Each row takes ceil(width/8) bytes, so a glyph 10 wide and 12 high takes 2 bytes per
            // row, 24 bytes in all.
            bits[i] = new byte[height * ((widths[i] + 7) >> 3)];
            in.readFully(bits[i]);
            // Characters the font lacks are measured and drawn with this advance. It stays 0 when
            // the file has no space glyph.
            if (chars[i] == ' ') {
                spaceAdvance = advance[i];
            }
        }
        in.close();
    }

    /** Returns the glyph index of c, or -1 when the font has no such glyph. */
    public int indexOf(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public int measureChar(char c, int flags) {
        int i = indexOf(c);
        // Falls back to the space advance, the same way drawGlyphs does, so measured and drawn
        // widths agree.
        int w = i < 0 ? spaceAdvance : advance[i];
        if ((flags & 0x2000000) != 0) {
            // Bold adds one pixel per character, matching the extra step in drawGlyphs.
            w++;
        }
        return w;
    }

    public int measure(String s, int flags) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += measureChar(s.charAt(i), flags);
        }
        return w;
    }

    /** With multiLine the width of the widest '\n'-separated line. */
    public int measure(String s, int flags, boolean multiLine) {
        if (!multiLine) {
            return measure(s, flags);
        }
        int max = 0;
        int start = 0;
        while (true) {
            int end = s.indexOf('\n', start);
            int w = measure(end < 0 ? s.substring(start) : s.substring(start, end), flags);
            if (w > max) {
                max = w;
            }
            if (end < 0) {
                return max;
            }
            start = end + 1;
        }
    }

    /** Draws one line with its top-left corner at x, y. */
    public void drawString(Graphics g, String s, int x, int y, int flags) {
        // The shadow is drawn first so the glyphs in the main colour are painted over it.
        if ((flags & 0x1000000) != 0) {
            g.setColor(0);
            drawGlyphs(g, s, x + 1, y + 1, flags);
        }
        g.setColor(color);
        drawGlyphs(g, s, x, y, flags);
    }

    private void drawGlyphs(Graphics g, String s, int x, int y, int flags) {
        // Bold adds 1 to the length of every run and to every advance.
        int extra = (flags & 0x2000000) != 0 ? 1 : 0;
        for (int n = 0; n < s.length(); n++) {
            int i = indexOf(s.charAt(n));
            if (i < 0) {
                x += spaceAdvance + extra;
                continue;
            }
            int stride = (widths[i] + 7) >> 3;
            int left = x + xoff[i];
            for (int row = 0; row < height; row++) {
                int run = -1;
                // col goes one past the last column. That extra column always reads as unset,
                // which closes a run touching the right edge.
                for (int col = 0; col <= widths[i]; col++) {
                    // Bits are MSB first: col 9 reads byte 1 of the row with mask 0x80 >> 1 =
                    // 0x40.
                    boolean set = col < widths[i] && (bits[i][row * stride + (col >> 3)] & (0x80 >> (col & 7))) != 0;
                    if (set && run < 0) {
                        run = col;
                    } else if (!set && run >= 0) {
                        // Each run of set pixels is filled as one rectangle 1 pixel high instead
                        // of one call per pixel.
                        g.fillRect(left + run, y + row, col - run + extra, 1);
                        run = -1;
                    }
                }
            }
            x += advance[i] + extra;
        }
    }
}
