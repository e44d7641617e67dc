/*
 * MakeFont: one-off generator for src/main/resources/Fonts/Arial6.lfn (not part of the build).
 * Renders DejaVuSansCondensed at 11 px with Java AWT, no antialiasing, to 1-bit glyphs.
 * Run once from the repository root:
 *   java -Djava.awt.headless=true tools/MakeFont.java \
 *       /usr/share/fonts/truetype/dejavu/DejaVuSansCondensed.ttf 11 src/main/resources/Fonts/Arial6.lfn
 * Format (big-endian): u8 lineHeight, u8 height, u16 count, then per glyph:
 * u16 char, u8 advance, s8 xoff, u8 width, then height rows of (width+7)/8 bytes, MSB = leftmost.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;

public class MakeFont {
    static final int B = 40; // baseline row and pen x in the scratch image

    public static void main(String[] a) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(a[0])).deriveFont(Float.parseFloat(a[1]));
        StringBuilder cs = new StringBuilder();
        for (char c = 32; c <= 126; c++) cs.append(c);
        for (char c = 160; c <= 255; c++) cs.append(c);
        cs.append("\u2018\u2019\u201c\u201d\u2026\u0153\u0152\u20ac\u2013\u2014");
        int n = cs.length();
        boolean[][][] px = new boolean[n][][];
        int[] adv = new int[n];
        int top = B, bot = B;
        for (int i = 0; i < n; i++) {
            BufferedImage im = new BufferedImage(B * 2, B * 2, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(cs.charAt(i)), B, B);
            adv[i] = g.getFontMetrics().charWidth(cs.charAt(i));
            px[i] = new boolean[B * 2][B * 2];
            for (int y = 0; y < B * 2; y++)
                for (int x = 0; x < B * 2; x++)
                    if ((im.getRGB(x, y) & 0xff) != 0) {
                        px[i][y][x] = true;
                        top = Math.min(top, y);
                        bot = Math.max(bot, y + 1);
                    }
        }
        int height = bot - top;
        int lineHeight = height;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(a[2]));
        out.writeByte(lineHeight);
        out.writeByte(height);
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            int x0 = B * 2, x1 = B;
            for (int y = 0; y < B * 2; y++)
                for (int x = 0; x < B * 2; x++)
                    if (px[i][y][x]) {
                        x0 = Math.min(x0, x);
                        x1 = Math.max(x1, x + 1);
                    }
            if (x0 > x1) x0 = x1; // blank glyph
            int w = x1 - x0;
            out.writeShort(cs.charAt(i));
            out.writeByte(adv[i]);
            out.writeByte(x0 - B);
            out.writeByte(w);
            for (int y = top; y < bot; y++)
                for (int bx = 0; bx < w; bx += 8) {
                    int v = 0;
                    for (int k = 0; k < 8; k++)
                        if (bx + k < w && px[i][y][x0 + bx + k]) v |= 0x80 >> k;
                    out.writeByte(v);
                }
        }
        out.close();
        System.out.println("glyphs=" + n + " height=" + height + " baseline row=" + (B - top));
    }
}
