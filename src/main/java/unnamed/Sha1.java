/*
 * Computes the SHA-1 digest of a string's bytes in the platform default encoding and returns it as
 * 40 lowercase hex digits.
 */
package unnamed;

public final class Sha1 {
  /**
   * Only the first 16 entries are read, through n & 15.
   */
  private static char[] HEX_DIGITS = new char[] {
    '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'a',
    'b',
    'c',
    'd',
    'e',
    'f',
    'g',
    'h',
    'i',
    'j',
    'k',
    'l',
    'm',
    'n',
    'o',
    'p',
    'q',
    'r',
    's',
    't',
    'u',
    'v',
    'w',
    'x',
    'y',
    'z'
  };

  private static int rotateLeft(int value, int shift) {
    return (value << shift) | (value >>> (32 - shift));
  }

  public static String sha1(String text) {
    byte[] msg = text.getBytes();
    // Holds the message, the 0x80 end marker and the bit length, padded to whole 16-word blocks: 3
    // bytes need one block, while 56 bytes need two.
    int[] x = new int[(((msg.length + 8) >> 6) + 1) << 4];
    int i = 0;
    for (; i < msg.length; i++) {
      // Packs bytes big-endian, with byte 0 in the top 8 bits of word 0.
      x[i >> 2] |= (msg[i] & 0xff) << (24 -((i % 4) << 3));
    }
    x[i >> 2] |= 128 << (24 - ((i % 4) << 3));
    // Only the low 32 bits of the bit length are stored, in the last word.
    x[x.length - 1] = msg.length << 3;
    int[] w = new int[80];
    int a = 0x67452301;
    int b = -271733879;
    int c = -1732584194;
    int d = 271733878;
    int e = -1009589776;
    for (i = 0; i < x.length; i += 16) {
      int olda = a;
      int oldd = d;
      int oldb = b;
      int oldc = c;
      int olde = e;
      int j = 0;
      for (; j < 80; j++) {
        if (j < 16) {
          w[j] = x[i + j];
        }
        else { 
          w[j] = rotateLeft(w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16], 1);
        }
        // Each of the four 20-round stages adds its own constant and mixing function.
        int t = rotateLeft(a, 5) + e + w[j] + (j < 20 ? 1518500249 + ((b & c) | ((~b) & d)) : j < 40 ? 1859775393 + (b ^ c ^ d)
                : j < 60 ? -1894007588 + ((b & c) | (b & d) | (c & d)) : -899497514 + (b ^ c ^ d));
        e = d;
        d = c;
        c = rotateLeft(b, 30);
        b = a;
        a = t;
      }

      a += olda;
      b += oldb;
      c += oldc;
      d += oldd;
      e += olde;
    }
    return new StringBuffer(toHex(a)).append(toHex(b)).append(toHex(c)).append(toHex(d)).append(toHex(e)).toString();
  }

  // Formats the value as eight lowercase hex digits.
  private static String toHex(int n) {
    char[] buffer = new char[32];
    int i = 32;
		do {
			buffer[--i] = Sha1.HEX_DIGITS[n & 15];
			n >>>= 4;
		} while (i > 24);
    return new String(buffer, i, 32 - i);
  }

}
