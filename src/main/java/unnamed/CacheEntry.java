package unnamed;

/**
 * Holds an index and a count, which both start at zero.
 */
final class CacheEntry {
	int index;
	int count;

	CacheEntry(CacheOwner owner) {
	}
}
