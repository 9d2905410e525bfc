package unnamed;

final class TabEntry {
	TextLabel label;
	int value;
	boolean navigable;

	/**
	 * The title must be non-empty, because TextLabel.of returns null for null or empty text.
	 */
	public TabEntry(String label, int index, boolean closable) {
		this.label = TextLabel.of(label);
		this.label.setWidth(100);
		this.label.markDirty();
		this.value = index;
		this.navigable = closable;
	}
}
