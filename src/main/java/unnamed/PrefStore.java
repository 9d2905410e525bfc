/*
 * Static key-value helpers over the MIDP record store. Strings are stored as UTF-8 bytes, and
 * every method swallows record store errors.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in the record store: each key is a record store of its own whose record 1 holds
 * the value. A missing or unreadable key reads as null.
 */
public final class PrefStore {
	public static String getString(String key) {
		byte[] data = getBytes(key);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null value removes the key.
	 */
	public static void putString(String key, String value) {
		try {
			putBytes(key, value == null ? null : value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] getBytes(String key) {
		try {
			RecordStore rs = RecordStore.openRecordStore(key, false);
			// Only record 1 is read. putBytes deletes the store before writing, so the value is
			// always the first and only record.
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null value removes the key.
	 */
	public static void putBytes(String key, byte[] data) {
		// Because the store is deleted first, a write is a removal followed by an add, and a
		// failed add leaves the key missing instead of holding the old value.
		remove(key);
		if (data == null) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(key, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void remove(String key) {
		try {
			RecordStore.deleteRecordStore(key);
		} catch (Exception e) {
		}
	}
}
