package uno;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FreeFallCanvas;

/**
 * The MIDlet: creates the game's one canvas on the first start and shows it on every start.
 * Pausing and saving are left to the canvas's hideNotify and showNotify.
 */
public class FreeFall extends MIDlet
{
    public FreeFallCanvas canvas;

    public void startApp()
    {
        // Later startApp calls reuse the canvas, so the game's state carries over a pause.
        if (canvas == null)
        {
            canvas = new FreeFallCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Called by the canvas once every exit path has saved what it keeps.
     */
    public void quit()
    {
        // notifyDestroyed does not call destroyApp, so nothing of this MIDlet runs after it.
        notifyDestroyed();
    }
}
