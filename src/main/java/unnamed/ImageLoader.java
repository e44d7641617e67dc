package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images listed in ResourcePaths from the application package.
 */
public final class ImageLoader
{
    public static Image loadImage(int group, int index) throws IOException
    {
        // ResourcePaths entries have no leading '/', so it is added here to resolve them from the
        // package root.
        return Image.createImage("/" + ResourcePaths.resourcePaths[group][index]);
    }
}
