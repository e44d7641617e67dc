package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks that the sound tracks are packaged before sound is offered; playback itself goes through
 * MidiPlayer, which holds the tracks in memory.
 */
public final class SoundBank
{
    /**
     * The arguments are not kept; this object holds no state.
     */
    public SoundBank(boolean preload, int count)
    {
    }

    /**
     * Returns index when resourcePaths[group][index] is a packaged file of type ext, else -1.
     */
    public int load(int group, int index, String ext) throws IOException
    {
        String path = "/" + ResourcePaths.resourcePaths[group][index];
        InputStream in = getClass().getResourceAsStream(path);
        // An existing file with another extension also gives -1.
        if (in == null || !path.endsWith(ext))
        {
            return -1;
        }
        // The stream only proves the file is packaged; nothing is read from it.
        in.close();
        return index;
    }
}
