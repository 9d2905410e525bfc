package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/*
 * Connection to a target, exposing its input and output streams
 */
public abstract class Link {
	/**
	 * Set once at construction and returned unchanged by getTarget.
	 */
	private String target;

	public Link(String target) {
		this.target = target;
	}

	public final String getTarget() {
		return target;
	}

	public abstract InputStream openInput();

	public abstract OutputStream openOutput();
}
