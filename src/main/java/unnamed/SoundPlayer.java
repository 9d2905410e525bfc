/*
 * Plays one bundled notification sound through a single shared Player, created on the first play
 * and restarted on each later call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	/**
	 * Reads four bytes big-endian: {0, 0, 1, 2} gives 258.
	 */
	public static int bytesToInt(byte bytes[], int off) { 
		int r = 0; 
		for (int i = 0; i < 4; i++) 
			r += (bytes[off + i] & 0xFF) << ((3 - i) << 3); 
		return r; 
	}

	private static SoundPlayer instance;

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	private Player player;

	private int volume = 50;

	public final void play() {
		// A volume of 0 mutes playback entirely, before any player is created.
		if (volume == 0)
			return;
		if (player == null) {
			try {
				int level;
				try {
					// A non-numeric vol preference falls back to 50.
					level = Integer.parseInt(PrefStore.getString("vol"));
				}
				catch (NumberFormatException re) {
					level = 50;
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/inbox.mp3"), "audio/mp3");
				player.prefetch();
				setVolume(level);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (player != null) {
			try {
				player.start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}

	}

	public final void setVolume(int volume) {
		this.volume = volume;
		// Without a player only the field changes.
		if (player != null) {
			VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
			volCtrl.setLevel(volume);
		}
	}
}
