/*
 * Holds an array of Tab items together with an int count and an int index, as plain fields with no
 * behavior of their own.
 */
package unnamed;

final class Batch {
    Tab[] items;
    int count;
    int index;
}
