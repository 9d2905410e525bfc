/*
 * A callback contract with one method, send, which is called when a field's value changes.
 */
package unnamed;

/**
 * Told when the user has changed a field's value (InputField.fireChanged, PickerScreen).
 */
public interface Listener {
	void send();
}
