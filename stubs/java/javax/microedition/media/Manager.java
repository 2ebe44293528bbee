/*
 * Stand-in for the phone API javax.microedition.media.Manager (JSR-135). It takes the place of
 * MicroEmulator's own Manager (microemu-midp), whose createPlayer(String) returns null for every
 * locator, so that the program can ask a video file for its type and length before it uploads it
 * (VideoUploadTask): createPlayer("file:///...") gives a player that reads an MP4, 3GP, 3G2 or
 * QuickTime file's header through JSR-75 (realize: content type from the file's brand, duration
 * from its movie header). It plays nothing. Any other file can't be realized (MediaException),
 * as on a phone that can't play it. Other locators, streams and tones behave as in MicroEmulator.
 * For this class to be the one loaded, the stand-ins' classes come before MicroEmulator's jars on
 * the class path (as in the Maven build and the harness).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("file:///")) {
            return new FileInfoPlayer(locator);
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
