package unnamed;

/**
 * Thrown by MarkupParser's reader at the end of input or when the root tag closes.
 */
public final class ParseException extends Exception {
}
