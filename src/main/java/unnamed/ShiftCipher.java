/*
 * Scrambles text with a repeating key and one random shift chosen per call. Each character found
 * in the 62-character alphabet moves forward by the key character's alphabet index plus the random
 * shift, wrapping around, and the shift's own character is appended at the end.
 */
package unnamed;

import java.util.Random;

/**
 * Scrambles the login id text: each letter or digit is shifted by the key's letter at its place
 * plus a random shift, which is appended as the last character.
 */
public final class ShiftCipher {

	private static char[] ALPHABET = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private int[] offsets;

	public ShiftCipher() {
		this("SampleClient");
	}

	public ShiftCipher(String password) {
		// Key characters outside the alphabet count as a shift of 0.
		offsets = new int[password.length()];
		for (int i = 0, n = password.length(); i < n; i++) {
			int fn = indexOfChar(password.charAt(i));
			if (fn == -1) {
				fn = 0;
			}

			offsets[i] = fn;
		}
	}

	public final String scramble(String cipher) {
		int fx = Math.abs(new Random().nextInt(ALPHABET.length));

		char[] fc = new char[cipher.length() + 1];
		fc[cipher.length()] = ALPHABET[fx];
		// offset also advances for characters copied unchanged, so key positions stay aligned with
		// text positions. For example, with random shift 10, key index 3 and input 'a' (index 0),
		// the output is ALPHABET[13], which is 'n'.
		for (int i = 0, offset = 0; i < cipher.length(); i++) {
			if (offset >= offsets.length) {
				offset = 0;
			}

			char c = cipher.charAt(i);
			int fi = indexOfChar(c);
			if (fi == -1) {
				fc[i] = cipher.charAt(i);
				offset++;
				continue;
			}

			int code = (fx + offsets[offset] + fi) % ALPHABET.length;
			fc[i] = ALPHABET[code];
			offset++;
		}

		return new String(fc);
	}

	private static int indexOfChar(char c) {
		for (int i = 0; i < ALPHABET.length; i++) {
			if (c == ALPHABET[i]) {
				return i;
			}
		}

		return -1;
	}
}
