/*
 * A checked exception that carries only a message, for failed base64 decoding.
 */
package unnamed;

/**
 * Thrown by Base64Codec.decode for a character outside its alphabet.
 */
public final class DecodeException extends Exception {
	public DecodeException(String message) {
		super(message);
	}
}
