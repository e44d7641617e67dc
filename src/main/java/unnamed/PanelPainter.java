package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints dialog panels: the inside filled with fillColor, framed by a border line and the corner
 * tiles of a frame image that holds 3x3 tiles of tileSize pixels.
 */
public final class PanelPainter
{
    public Image frame;
    public int tileSize;
    public int fillColor;
    public int borderColor;

    public PanelPainter(Image frame, int tileSize, int fillColor, int borderColor)
    {
        this.frame = frame;
        this.tileSize = tileSize;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        int t = tileSize;
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(borderColor);
        // MIDP drawRect covers width+1 by height+1 pixels, so w-1 and h-1 keep the border inside
        // the w by h area.
        g.drawRect(x, y, w - 1, h - 1);
        // Source offsets 0 and 2*t take the outer tiles of the 3x3 sheet, so only the corners are
        // used. They are drawn after the border so they cover its corners.
        SoundCanvas.drawRegion(g, frame, 0, 0, t, t, 0, x, y, 20);
        // x + w - t keeps the tile's right edge on the panel's; with w below 2*t the corner tiles
        // overlap.
        SoundCanvas.drawRegion(g, frame, 2 * t, 0, t, t, 0, x + w - t, y, 20);
        SoundCanvas.drawRegion(g, frame, 0, 2 * t, t, t, 0, x, y + h - t, 20);
        SoundCanvas.drawRegion(g, frame, 2 * t, 2 * t, t, t, 0, x + w - t, y + h - t, 20);
    }
}
