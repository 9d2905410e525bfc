/*
 * Callback interface with one method, receiving a selected Resource.
 */
package unnamed;

public interface SelectionListener {

	void onSelect(Resource resource);

}
