/*
 * A menu command with an id, a caption label and an optional Resource link. withSv sets the link
 * and returns the same Tab, so it can be chained on construction, as PageLoader does.
 */
package unnamed;

public final class Tab {

	String id;

	TextLabel caption;

	private Resource sv;

	public Batch target;

	public Tab(String id, TextLabel caption) {
		this.id = id;
		this.caption = caption;
	}

	public Tab(String id, String caption) {
		this.id = id;
		this.caption = TextLabel.of(caption);
	}

	public final String getId() {
		return id;
	}

	/**
	 * The text includes the caption and link only when they are set.
	 */
	public final String toString() {
		String str = "id " + id;
		if (caption != null) {
			str += " capt: " + caption.getText();
		}
		if (sv != null) {
			str += " SV: " + sv;
		}
		return str;
	}

	public final Resource getSv() {
		return sv;
	}

	public final void setSv(Resource sv) {
		this.sv = sv;
	}

	public final Tab withSv(String sv) {
		this.sv = new Resource(sv);
		return this;
	}
}
