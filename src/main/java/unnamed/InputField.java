package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the text input fields: the field's box, whether it is shown and has focus, and the
 * screen that plays its confirm and cancel sounds.
 */
public abstract class InputField
{
    public static boolean loaded;
    public GameScreen screen;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public boolean focused;
    // Sound ids below 0 are ignored by playSound.
    public int confirmSound = -1;
    public int cancelSound = -1;

    public InputField(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Fields take the screen when they are built, so they must be created after GameScreen has
        // set HudIcons.current. Before that, screen is null.
        screen = HudIcons.current;
    }

    public abstract void paint(Graphics g);

    public abstract int handleKey(int code);
}
