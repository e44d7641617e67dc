package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the on-screen widgets (menus and text panels): their box, visibility, select and back
 * sounds, the screen that plays those sounds, and the small arrow icons drawn beside them.
 */
public abstract class HudIcons
{
    /**
     * The running screen; set once by the GameScreen constructor.
     */
    public static GameScreen current;
    public static boolean loaded;
    public static int pendingIndex;
    /**
     * Size in pixels of an arrow icon; it fits in the 8-pixel gap menus leave beside their rows.
     */
    public static int arrowSize = 5;
    public int left;
    public int top;
    public int drawX;
    public int drawY;
    public int width;
    public int height;
    public boolean visible = true;
    // Sound ids below 0 are ignored by playSound.
    public int selectSound = -1;
    public int backSound = -1;

    public HudIcons(int x, int y, int width, int height)
    {
        left = drawX = x;
        top = drawY = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Fills a triangle centred on x,y pointing the way of the key action code: -23 up, -20 down,
     * -21 left, -22 right.
     */
    public static void drawIcon(Graphics g, int direction, int x, int y, int color)
    {
        int s = arrowSize;
        g.setColor(color);
        // Codes other than these four draw nothing.
        switch (direction)
        {
            // With arrowSize 5, s / 2 is 2, so the up arrow is 11 pixels wide and runs from y + 2
            // to a tip at y - 3.
            case -23: g.fillTriangle(x - s, y + s / 2, x + s, y + s / 2, x, y - s / 2 - 1); break;
            case -20: g.fillTriangle(x - s, y - s / 2, x + s, y - s / 2, x, y + s / 2 + 1); break;
            case -21: g.fillTriangle(x + s / 2, y - s, x + s / 2, y + s, x - s / 2 - 1, y); break;
            case -22: g.fillTriangle(x - s / 2, y - s, x - s / 2, y + s, x + s / 2 + 1, y); break;
        }
    }
}
