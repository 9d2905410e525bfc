/*
 * A thin wrapper over java.util.Vector with index-based access. Every method forwards to the
 * vector, so an index out of range throws ArrayIndexOutOfBoundsException, just as Vector does.
 */
package unnamed;

import java.util.Vector;

/**
 * Growable object list, the counterpart of IntList.
 */
public final class ObjectList {
	private Vector data = new Vector();

	public ObjectList() {
	}

	public ObjectList(int capacity) {
		// Replaces the vector made by the field initialiser with one that has the given initial
		// capacity.
		data = new Vector(capacity);
	}

	public final int size() {
		return data.size();
	}

	public final Object get(int index) {
		return data.elementAt(index);
	}

	public final void set(int index, Object value) {
		data.setElementAt(value, index);
	}

	public final void add(Object value) {
		data.addElement(value);
	}

	public final void insert(int index, Object value) {
		data.insertElementAt(value, index);
	}

	public final int indexOf(Object value) {
		return data.indexOf(value);
	}

	public final boolean contains(Object value) {
		return data.contains(value);
	}

	/**
	 * Removes only the first element equal to value and reports whether one was found.
	 */
	public final boolean remove(Object value) {
		return data.removeElement(value);
	}

	/**
	 * The overload is chosen by argument type: an int argument calls this one, and any object
	 * calls the one above.
	 */
	public final Object remove(int index) {
		return removeAt(index);
	}

	public final Object removeAt(int index) {
		Object removed = data.elementAt(index);
		data.removeElementAt(index);
		return removed;
	}

	public final void clear() {
		data.removeAllElements();
	}

	public final void copyInto(Object[] target) {
		data.copyInto(target);
	}
}
