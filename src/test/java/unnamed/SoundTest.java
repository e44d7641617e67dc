package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The headless host makes an MMAPI player for audio/midi but cannot open a MIDI line
 * ("Can not open line"), so nothing is heard and the track inside a player cannot be read back.
 * What is checked: every track is preloaded byte for byte, and with sound on the menu and a game
 * event each start a new player in place of the last; after "sounds on? no" the menu plays nothing.
 */
public class SoundTest
{
    @Test
    public void tracksArePreloadedExactly() throws Exception
    {
        // The constructor is called for its effect: the loop reads the static MidiPlayer.midiData
        // it fills, in the order of SoundCanvas.soundFiles.
        new MidiPlayer(SoundCanvas.soundFiles, SoundCanvas.soundFileSizes);
        for (int i = 0; i < SoundCanvas.soundFiles.length; i++)
        {
            try (InputStream in = SoundTest.class.getResourceAsStream(SoundCanvas.soundFiles[i]))
            {
                assertArrayEquals(SoundCanvas.soundFiles[i], in.readAllBytes(), MidiPlayer.midiData[i]);
            }
        }
    }

    @Test
    public void playsOnMenuAndGameEventsOnlyWithSoundOn() throws Exception
    {
        FreeFallCanvas canvas = GameDriver.start();
        GameDriver.toMainMenu();
        assertEquals("sounds on? yes", 5, SoundCanvas.volume);
        waitSoundIdle(canvas);
        // The theme player is kept so that the next player can be told apart from it by identity.
        Player theme = MidiPlayer.player;
        assertNotNull("menu theme", theme);
        assertEquals(Player.STARTED, theme.getState());

        GameDriver.choose(0);
        GameDriver.waitState(4);
        GameDriver.waitFor("level start sound", () -> MidiPlayer.player != null && MidiPlayer.player != theme);
        // A replaced player is closed, not just stopped.
        assertEquals("menu theme stopped", Player.CLOSED, theme.getState());

        GameDriver.key(-7);
        GameDriver.waitState(5);
        // Steps down the pause menu until the row with id 3 is selected; key -5 then chooses it.
        while (canvas.pauseMenu.getSelectedId() != 3)
        {
            GameDriver.key(-2);
        }
        GameDriver.key(-5);
        GameDriver.waitState(0);
        waitSoundIdle(canvas);
        GameDriver.choose(8);
        GameDriver.waitState(19);
        GameDriver.key(-5);
        GameDriver.waitFor("sounds on?", () -> canvas.dialogType == 0);
        GameDriver.key(-7);
        GameDriver.waitState(0);
        assertEquals(0, SoundCanvas.volume);
        waitSoundIdle(canvas);
        assertNull("menu entry stopped the music and started none", MidiPlayer.player);
    }

    /** Waits until the sound thread has handled every request and waits for the next. */
    private static void waitSoundIdle(FreeFallCanvas canvas) throws Exception
    {
        // The queue being empty is not enough: the thread must also be parked in WAITING, so that
        // a request it already took has been played out.
        GameDriver.waitFor("sound thread idle", () -> canvas.pendingSound == -1 && canvas.soundThread != null
                && canvas.soundThread.getState() == Thread.State.WAITING);
    }
}
