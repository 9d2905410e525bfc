// Stand-in for the phone's speaker: the player that Manager.createPlayer(stream, "audio/mp3")
// returns. It takes the whole stream, keeps its VolumeControl's level and mute, and plays
// nothing: each start is kept in PLAYS (the level it played at) and printed on stdout. Tests read
// Speaker.last and Speaker.PLAYS.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

/**
 * Reads the whole stream when it is built. start logs the level it plays at (0 when muted) in
 * PLAYS and then stops straight away, so the player goes back to PREFETCHED and no listener event
 * is sent.
 */
public class Speaker extends DevicePlayer implements VolumeControl {
	/** The volume level of every start, oldest first (0 when muted). */
	public static final List<Integer> PLAYS = Collections.synchronizedList(new ArrayList<Integer>());
	/** The speaker player made last, or null. */
	public static volatile Speaker last;

	public final byte[] sound;
	private volatile int level = 100;
	private volatile boolean muted;

	public Speaker(InputStream stream, String type) throws IOException {
		super(type);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = stream.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		sound = out.toByteArray();
		last = this;
	}

	public void start() {
		super.start();
		PLAYS.add(muted ? 0 : level);
		System.out.println("Speaker: " + sound.length + " bytes of " + getContentType() + " at level " + (muted ? 0 : level));
		stop();
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}

	public int getLevel() {
		return level;
	}
}
