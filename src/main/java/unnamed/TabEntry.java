/*
 * Pairs a tab title label, laid out 100 pixels wide, with its page index and navigable flag.
 */
package unnamed;

final class TabEntry {
	TextLabel label;
	int page;
	boolean navigable;

	public TabEntry(String label, int index, boolean navigable) {
		this.label = TextLabel.of(label);
		this.label.setWidth(100);
		this.label.markDirty();
		this.page = index;
		this.navigable = navigable;
	}
}
