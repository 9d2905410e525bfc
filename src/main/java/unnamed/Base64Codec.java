/*
 * Converts between bytes and a 64-character text form whose last two digits are '+' and '_', with
 * no padding. encode packs each 3 input bytes into 4 table characters, and writes 2 or 3
 * characters for a trailing 1 or 2 bytes. decode reverses this: it maps each character back to 6
 * bits and writes a byte whenever 8 bits are complete. decodeImage chains decode into image
 * creation for pictures carried as strings.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base64 encoding and decoding using '+' and '_' as the last two digits, without padding.
 */
public final class Base64Codec {

	private static final byte[] BASE64_CHARS = { (byte) 'A', (byte) 'B', (byte) 'C',
			(byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
			(byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M',
			(byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R',
			(byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W',
			(byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
			(byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g',
			(byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l',
			(byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q',
			(byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
			(byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0',
			(byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
			(byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '_' };

	/**
	 * Decode base64 into binary data.
	 *
	 * @param data Input bytes.
	 * @return Decoded bytes.
	 */
	public static byte[] decode(byte[] data) throws DecodeException {
		// Every 4 characters yield 3 bytes, and a tail of 2 or 3 characters yields 1 or 2 bytes.
		// For example, 7 characters give 21>>>2 = 5 bytes, and the unused low bits of the last
		// character are dropped.
		byte[] out = new byte[(data.length * 3) >>> 2];

		int b0 = 0;
		int b1 = 0;
		int b2 = 0;
		int b = 0;
		int idx = 0;
		int cidx = 0;

		for (int i = 0; i < data.length; i++) {
			b = data[i];
			if (('A' <= b) && (b <= 'Z')) {
				b -= 'A';
			} else if (('a' <= b) && (b <= 'z')) {
				b -= 'a' - 26;
			} else if (('0' <= b) && (b <= '9')) {
				b -= '0' - 52;
			} else if (b == '+') {
				b = 62;
			} else if (b == '_') {
				b = 63;
			} else {
				// Any character outside the table, including '/' and '=', aborts the whole decode.
				throw new DecodeException("Illegal character: " + b);
			}

			// cidx walks the 4 positions of a group. Positions 1, 2 and 3 each complete one output
			// byte from the carried high bits plus the new character's top bits.
			switch (cidx++) {
				case 0: {
					b0 = (byte) (b << 2);
					break;
				}
				case 1: {
					b0 |= (byte) (b >> 4);
					out[idx++] = (byte) b0;
					b1 = (byte) (b << 4);
					break;
				}
				case 2: {
					b1 |= (byte) (b >> 2);
					out[idx++] = (byte) b1;
					b2 = (byte) (b << 6);
					break;
				}
				case 3: {
					b2 |= (byte) b;
					out[idx++] = (byte) b2;
					cidx = 0;
					break;
				}
			}
		}

		return out;
	}

	public static byte[] encode(byte[] in) {
		// Output length is ceil(bits/6). For example, 4 bytes give (32+5)/6 = 6 characters: 4 for
		// the full chunk and 2 for the single remaining byte.
		byte[] out = new byte[(((in.length << 3) + 5) / 6)];

		int remaining = in.length % 3;
		int chunks = in.length / 3;

		int inPos = 0;
		int outPos = 0;
		int b0 = 0;
		int b1 = 0;
		int b2 = 0;
		int groupBits = 0;

		/*
		 * Process main chunks of data, encoding 3*8 -> 4*6 bits.
		 */
		for (int i = 0; i < chunks; i++) {
			b0 = (int) in[inPos++] & 0xFF;
			out[outPos++] = BASE64_CHARS[b0 >> 2];
			groupBits = (b0 & 0x03) << 4;
			b1 = (int) in[inPos++] & 0xFF;
			out[outPos++] = BASE64_CHARS[groupBits | ((b1 >> 4) & 0x0F)];
			groupBits = (b1 & 0x0F) << 2;
			b2 = (int) in[inPos++] & 0xFF;
			out[outPos++] = BASE64_CHARS[groupBits | ((b2 >> 6) & 0x0F)];
			out[outPos++] = BASE64_CHARS[b2 & 0x3F];
		}

		if (remaining != 0) {
			b0 = (int) in[inPos++] & 0xFF;
			out[outPos++] = BASE64_CHARS[(b0 >> 2) & 0x3F];
			// The last 2 bits of the first tail byte become the top of the next 6-bit digit.
			groupBits = (b0 << 4) & 0x30;

			switch (remaining) {
				case 1:
					out[outPos] = BASE64_CHARS[groupBits];
					break;
				case 2: {
					b1 = (int) in[inPos] & 0xFF;
					out[outPos++] = BASE64_CHARS[groupBits | ((b1 >> 4) & 0x0F)];
					// The low 4 bits of the second tail byte are shifted up by 2, so the digit's
					// bottom 2 bits are zero.
					out[outPos] = BASE64_CHARS[(byte) ((b1 << 2) & 0x3C)];
					break;
				}
			}
		}

		return out;
	}

	public static Image decodeImage(String data) {
  		if (data == null) {
  			return null;
  		}

  		try {
  			// Any failure, whether an illegal character or bytes the platform cannot read as an
  			// image, yields null instead of an exception.
  			byte[] bytes = decode(data.getBytes());
  			return Image.createImage(bytes, 0, bytes.length);
  		} catch (Exception e) {
  			return null;
  		}
  	}
}
