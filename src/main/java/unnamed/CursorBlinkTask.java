package unnamed;

import java.util.TimerTask;

/**
 * Runs one second after the last edit of a NameEntry and ends the pending key, so the next press
 * of the same key adds a letter instead of replacing the last one.
 */
public final class CursorBlinkTask extends TimerTask
{
    public NameEntry owner;

    public CursorBlinkTask(NameEntry owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        // Clearing both fields makes the next key press start a new letter.
        owner.lastKey = -99;
        owner.letterIndex = 0;
    }
}
