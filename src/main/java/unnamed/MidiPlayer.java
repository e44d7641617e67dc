/*
 * Plays one MIDI track at a time from byte arrays held in memory. The constructor reads every
 * named resource up front into static midiData. play replaces any current player with a new one
 * over the chosen track and sets its volume from SoundCanvas.volume, while stop closes a player
 * that is playing. All state is static, so every instance shares the loaded tracks and the one
 * player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    /**
     * resourceSizes gives each resource's byte count in the same order as midiNames, and each
     * track is read into a buffer of exactly that size.
     */
    public MidiPlayer(String[] midiNames, int[] resourceSizes) throws Exception {
        MidiPlayer.midiNames = midiNames;
        midiData = new byte[midiNames.length][];

        for (byte iter = 0; iter < midiData.length; iter++) {
            midiData[iter] = readResource(MidiPlayer.midiNames[iter], resourceSizes[iter]);
        }
    }

    public MidiPlayer() {
    }

    /**
     * Any failure while creating or starting the player is swallowed, leaving music off; an
     * invalid trackId also ends there, after any old player was closed.
     */
    public static final void play(int trackId) {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    try {
                        player.stop();
                    } catch (Exception exception) {
                    }
                }

                player.close();
                player = null;
            }

            musicStream = new ByteArrayInputStream(midiData[trackId]);
            player = Manager.createPlayer(musicStream, "audio/midi");
            player.realize();

            if (player != null) {
                volumeControl = (VolumeControl) player.getControl("VolumeControl");

                if (volumeControl != null) {
                    // VolumeControl levels run 0..100, so volume 5 gives full volume.
                    volumeControl.setLevel(SoundCanvas.volume * 20);
                }
            }

            player.start();
            musicStream = null;
        } catch (Exception exception) {
        }
    }

    public static final void stop() {
        // A player that exists but is not started is left open.
        if (null != player && Player.STARTED == player.getState()) {
            player.close();
            player = null;
        }
    }

    private byte[] readResource(String name, int size) throws Exception {
        byte[] data = new byte[size];
        InputStream stream = getClass().getResourceAsStream(name);

        try {
            // A single read may return fewer bytes than requested, so reading goes on until the
            // buffer is full or the stream ends.
            for (int got = 0, n; got < size && (n = stream.read(data, got, size - got)) > 0; got += n) {
            }
        } finally {
            stream.close();
        }

        // If the stream ends early, the rest of the buffer stays zero.
        return data;
    }

    private static VolumeControl volumeControl;
    public static ByteArrayInputStream musicStream = null;
    public static String[] midiNames;
    public static byte[][] midiData;
    public static Player player = null;
}
