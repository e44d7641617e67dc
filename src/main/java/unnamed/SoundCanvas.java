/*
 * Full-screen GameCanvas base that holds the music resource list and volume, maps device key codes
 * to game action codes, and wraps MidiPlayer and Graphics.drawRegion in static helpers. The sound
 * helpers swallow exceptions, so a failed play or stop never reaches the caller. loadSounds fills
 * a SoundBank and sets soundsLoaded, which GameScreen.playSound checks before anything else.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class SoundCanvas extends GameCanvas
{
    public static final String[] soundFiles = new String[]{"/sounds/Cleared.mid", "/sounds/GameOver.mid", "/sounds/GoldCreate.mid", "/sounds/GoldPick.mid", "/sounds/Penalty.mid", "/sounds/Reverse.mid", "/sounds/RowDrop.mid", "/sounds/Scramble.mid", "/sounds/StageOver.mid", "/sounds/Theme.mid", "/sounds/UNO.mid", "/sounds/UltraChain.mid"};
    /**
     * Index-aligned with soundFiles, twelve entries each; GameScreen's constructor passes both
     * arrays to MidiPlayer.
     */
    public static final int[] soundFileSizes = new int[]{1173, 445, 819, 623, 145, 1364, 260, 806, 237, 4474, 806, 519};
    public MIDlet midlet;
    public static boolean soundsLoaded = false;
    public static int timeout = 500;
    /**
     * GameScreen.playSound ignores every request while this is 0 or less.
     */
    public static int volume = 50;
    public SoundBank soundBank;

    // Maps device key codes to the game's action codes; -99 means unmapped.
    public static int mapKeyCode(int keyCode)
    {
    	// Several codes share a result, such as 50 and 116 both giving 619, and 56 and 98 both
    	// giving 601, which ChoiceItem treats as up and down. Codes 48 to 57 are the MIDP number
    	// keys.
    	switch (keyCode)
        {
	        case  -8: return -3;
	        case  -7: return -2;
	        case  -6: return -1;
	        case  -5: return -24;
	        case  -4: return -22;
	        case  -3: return -21;
	        case  -2: return -20;
	        case  -1: return -23;
	        case  35: return 609;
	        case  42: return 620;
	        case  48: return 612;
	        case  49: return 617;
	        case  50:
	        case 116: return 619;
	        case  51: return 624;
	        case  52:
	        case 102: return 605;
	        case  53:
	        case 103: return 606;
	        case  54:
	        case 104: return 607;
	        case  55: return 621;
	        case  56:
	        case  98: return 601;
	        case  57: return 613;
	        case  97: return 600;
	        case  99: return 602;
	        case 100: return 603;
	        case 101: return 604;
	        case 105: return 608;
	        case 107: return 610;
	        case 108: return 611;
	        case 111: return 614;
	        case 112: return 615;
	        case 113: return 616;
	        case 115: return 618;
	        case 119: return 622;
	        case 120: return 623;
	        case 122: return 625;
        }
        return -99;
    }

    public static void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) 
    {
         g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);   	
    }
    
    public static void playSound(int id)
    {
        try
        {
        	MidiPlayer.play(id);
        }
        catch (Exception e)
        {
        }
    }

    public static void stopSound()
    {
        try
        {
        	MidiPlayer.stop();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Each load that succeeds adds one to GameScreen.loadProgress, and the first failure stops loading
     * with soundsLoaded left false. An exception leaves soundsLoaded unchanged.
     */
    public final void loadSounds(int group, int count, String extension)
    {
        try
        {
            // Each call replaces any earlier bank.
            soundBank = new SoundBank(false, count);

            for (int i = 0; i < count; ++i)
            {
                // A result of -1 from load is the failure signal.
                if (soundBank.load(group, i, extension) == -1)
                {
                    soundsLoaded = false;
                    return;
                }

                ++GameScreen.loadProgress;
            }

            soundsLoaded = true;
        }
        catch (Exception e)
        {
        }
    }
	
    public SoundCanvas()
    {
    		// Passing false keeps normal key events, so keyPressed is called for every key.
    		super(false);
            setFullScreenMode(true);
    }
}
