/*
 * Abstract connection to a named target whose subclasses supply the byte streams; XmppStream takes
 * the output stream when it is built and the input stream on its reader thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Connection to a target, exposing its input and output streams
 */
public abstract class Transport {
	/**
	 * Set once at construction and returned unchanged by getTarget.
	 */
	private String target;

	public Transport(String target) {
		this.target = target;
	}

	public final String getTarget() {
		return target;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;
}
