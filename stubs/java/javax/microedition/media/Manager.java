// Stand-in for the phone's media manager, in place of MicroEmulator 2.0.4's own
// javax.microedition.media.Manager, which has no hook for new locators or content types (its
// createPlayer(String) always returns null). It must come before microemu-midp on the class path,
// as the build's own classes do. Everything MicroEmulator's did is kept; added: "capture://"
// locators give the camera stand-in (standin.Camera) and "audio/mp3" streams the speaker
// stand-in (standin.Speaker).
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import standin.Camera;
import standin.Speaker;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	/**
	 * Always empty, unlike JSR 135, which lists supported types.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://")) {
			Player player = new Camera(locator);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// A null or unhandled locator gives null, where JSR 135 throws IllegalArgumentException or
		// MediaException.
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
		if (type.equals("audio/mp3")) {
			Player player = new Speaker(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// Unknown types give null here, not JSR 135's MediaException.
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
