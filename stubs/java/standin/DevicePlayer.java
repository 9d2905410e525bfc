// Stand-in for the phone's media players (camera, speaker): the Player life cycle shared by
// standin.Camera and standin.Speaker, whose controls are the players themselves.
package standin;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Moves only through the state steps. Media time is always 0, listeners are dropped, and no call
 * throws after close, unlike MMAPI, which throws IllegalStateException on a closed player.
 */
public abstract class DevicePlayer implements Player {
	private final String contentType;
	private int state = UNREALIZED;

	protected DevicePlayer(String contentType) {
		this.contentType = contentType;
	}

	public void realize() {
		if (state < REALIZED) state = REALIZED;
	}

	public void prefetch() {
		realize();
		if (state < PREFETCHED) state = PREFETCHED;
	}

	public void start() {
		prefetch();
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) state = PREFETCHED;
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return contentType;
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { (Control) this };
	}

	/** This player when it implements the control named (short names are in javax.microedition.media.control), else null. */
	public Control getControl(String type) {
		try {
			Class<?> c = Class.forName(type.indexOf('.') < 0 ? "javax.microedition.media.control." + type : type);
			return c.isInstance(this) ? (Control) this : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
