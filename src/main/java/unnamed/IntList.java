/*
 * A growable list of ints with append, front removal, lookup and trimming to an array.
 */
package unnamed;

public final class IntList {
  private int[] data;
  private int initialCapacity;
  /**
   * The constructor sets this to 50, so capacity grows by half.
   */
  private int growthPercent = 75;
  private int count = 0;

  public IntList(int initialCapacity) {
    this(initialCapacity, 50);
  }

  private IntList(int initialCapacity, int growthPercent) {
    this.initialCapacity = initialCapacity;
    data = new int[this.initialCapacity];
    this.growthPercent = 50;
  }

  public final int size() {
    return count;
  }

  public final int get(int index) {
    if (index < 0 || index >= count) {
      // An out-of-range index yields 0, which cannot be told apart from a stored 0.
      return 0;
    }
    return data[index];
  }

  /**
   * Throws when empty; otherwise shifts every later element down one place and zeroes the freed
   * slot.
   */
  public final int removeFirst(int expected) {
    if (count <= 0) {
      throw new IndexOutOfBoundsException(new StringBuffer("the index [")
          .append(0)
          .append("] is not valid")
          .append(" for this list with the size [")
          .append(count)
          .append("].")
          .toString());
    }

    int removed = data[0];
    int i = 1;
    for (; i < count; i++) {
      data[i - 1] = data[i];
    }

    count--;
    data[count] = 0;

    return removed;
  }

  public final void add(int value) {
    if (count >= data.length) {
      int currentCapacity = data.length;
      // Capacity grows by growthPercent, so 10 becomes 15. For 1 or 0 the increase rounds to 0, so
      // one slot is added instead.
      int newCapacity = (currentCapacity * growthPercent / 100) + currentCapacity;
      if (newCapacity == currentCapacity) {
        newCapacity++;
      }
      int[] newData = new int[newCapacity];
      System.arraycopy(data, 0, newData, 0, count);
      data = newData;
    }
    data[count] = value;
    count++;
  }

  public final int[] toArray() {
    // The trimmed copy replaces the backing array, so the returned array is the list's own
    // storage.
    if (data.length != count) {
      int[] trimmed = new int[count];
      System.arraycopy(data, 0, trimmed, 0, count);
      data = trimmed;
    }
    return data;
  }

  public final int indexOf(int value) {
    for (int i = 0; i < count; i++) {
      if (data[i] == value) {
        return i;
      }
    }
    return -1;
  }
}
