package unnamed;

final class Slot {

	String name;

	int size;

	ObjectList items;

	Block parent;

	final HomeScreen owner;

	public Slot(HomeScreen mView, String name, int size, Block parent) {

		owner = mView;

		items = new ObjectList();
		this.name = name;
		// the size limit is a minimum of 5 items
		this.size = size < 5 ? 5 : size;
		this.parent = parent;
		System.out.println("MAX: " + size);
	}

}
