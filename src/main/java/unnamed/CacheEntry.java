package unnamed;

/**
 * Holds a record id and a sequence number, which both start at zero.
 */
final class CacheEntry {
	int recordId;
	int sequence;

	CacheEntry(MessageCache owner) {
	}
}
