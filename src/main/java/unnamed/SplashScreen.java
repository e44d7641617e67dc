package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The publisher's splash: a logo over its web address on a white screen. shownLongEnough turns true
 * once the splash has been on screen for showMillis, which lets the loader start.
 */
public final class SplashScreen
{
    /**
     * Milliseconds.
     */
    public static final int showMillis = 1500;
    public Image logo;
    public Image webAddress;
    public int width;
    public int height;
    public long startTime;
    public boolean shownLongEnough;

    public SplashScreen(Image logo, Image webAddress, int width, int height)
    {
        this.logo = logo;
        this.webAddress = webAddress;
        this.width = width;
        this.height = height;
        // Timing starts at construction, not at the first draw.
        startTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        // After dispose, or without a logo, only the white screen is drawn; webAddress is drawn
        // only together with logo.
        if (logo != null)
        {
            // The logo's bottom sits on the middle line and the address starts 8 pixels below it.
            g.drawImage(logo, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(webAddress, width >> 1, (height >> 1) + 8, Graphics.HCENTER | Graphics.TOP);
        }
        // Checked only while drawing, so the flag turns true on the first repaint after
        // showMillis. Nothing sets it back to false.
        if (System.currentTimeMillis() - startTime >= showMillis)
        {
            shownLongEnough = true;
        }
    }

    public final void dispose()
    {
        logo = null;
        webAddress = null;
    }
}
