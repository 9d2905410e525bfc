/*
 * Holds style resources read from an XML node. Images, text styles and paragraph entries are kept
 * by id. It also holds content and selection backgrounds, a list of section ids, and a default
 * edge and offset. parseStyles fills these from the node's children and from its "c" child.
 * parseBackground builds each background as a Decor with its colours and optional gradient, line,
 * shape and image layers. findTextStyle and getImage then look entries up by id, with three fixed
 * ids mapped to Theme styles.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class StyleSheet {
	/**
	 * Maps each "p" id to a new Counter; no attributes are read for it.
	 */
	private Hashtable paragraphStyles;
	public Decor contentBackground = null;
	public Decor selectionBackground = null;
	/**
	 * Start from the Theme defaults and are replaced by the "c" child's e and o attributes.
	 */
	public int defaultEdge = Theme.defaultEdge;
	public int defaultOffset = Theme.defaultOffset;
	private ObjectList sections;
	private Hashtable images;
	private Hashtable textStyles;

	public final void parseStyles(XmlNode node) {
		System.out.println("CSS");

		int index;
		for(int i = 0; i < node.getChildCount(); ++i) {
			XmlNode child = node.getChildAt(i);
			if ("i".equals(child.getName())) {
				try {
					byte[] data = Base64Codec.decode(child.getText().getBytes());
					// The tables are created only when an entry first appears, so the lookups
					// below check them for null.
					if (this.images == null) {
						this.images = new Hashtable();
					}

					this.images.put(child.getAttribute("id"), Image.createImage(data, 0, data.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("t".equals(child.getName())) {
				if (this.textStyles == null) {
					this.textStyles = new Hashtable();
				}

				// A text style is built from the integer attributes f and c.
				Dimension textStyle = new Dimension(child.getIntAttribute("f"), child.getIntAttribute("c"));
				this.textStyles.put(child.getAttribute("id"), textStyle);
			} else if ("p".equals(child.getName())) {
				Counter paragraphStyle = new Counter();
				if (this.paragraphStyles == null) {
					this.paragraphStyles = new Hashtable();
				}

				this.paragraphStyles.put(child.getAttribute("id"), paragraphStyle);
			}
		}

		// The node variable is reused for the "c" child.
		node = node.findChild("c");
		if (node != null) {
			// If e parses but o does not, defaultEdge is already updated while defaultOffset keeps
			// its old value.
			try {
				this.defaultEdge = Integer.parseInt(node.getAttribute("e"));
				this.defaultOffset = Integer.parseInt(node.getAttribute("o"));
			} catch (NumberFormatException e) {
			}

			for(index = 0; index < node.getChildCount(); ++index) {
				XmlNode entry = node.getChildAt(index);
				int j;
				if ("sec".equals(entry.getName())) {
					// Each "sec" entry replaces the section list rather than adding to it.
					this.sections = new ObjectList();

					for(j = 0; j < entry.getChildCount(); ++j) {
						XmlNode section = entry.getChildAt(j);
						this.sections.add(section.getAttribute("id"));
					}
				} else if ("cbg".equals(entry.getName())) {
					this.contentBackground = parseBackground(entry);
				} else if ("sbg".equals(entry.getName())) {
					this.selectionBackground = parseBackground(entry);
				}
			}

		}
	}

	/**
	 * Returns null for a null node. Otherwise it builds a Decor from the b and d attributes. Each
	 * optional child g, l, d and i adds one layer, and a missing child leaves that layer unset.
	 */
	public static Decor parseBackground(XmlNode node) {
		if (node == null) {
			return null;
		} else {
			int base = node.getIntAttribute("b");
			int border = node.getIntAttribute("d");
			Decor decor = new Decor(base, border);
			XmlNode gradientNode;
			if ((gradientNode = node.findChild("g")) != null) {
				decor.setGradient(gradientNode.getIntAttribute("s"), gradientNode.getIntAttribute("a"), gradientNode.getIntAttribute("x"));
			}

			XmlNode lineNode;
			if ((lineNode = node.findChild("l")) != null) {
				decor.setShadow(new LinePattern(lineNode.getIntAttribute("g"), lineNode.getIntAttribute("t"), lineNode.getIntAttribute("c")));
			}

			XmlNode shapeNode;
			if ((shapeNode = node.findChild("d")) != null) {
				ShapeLayer shapeLayer = new ShapeLayer(shapeNode.getIntAttribute("g"));

				for(int i = 0; i < shapeNode.getChildCount(); ++i) {
					XmlNode shape = shapeNode.getChildAt(i);
					shapeLayer.addShape(shape.getIntAttribute("a"), shape.getIntAttribute("t"), shape.getIntAttribute("b"), shape.getIntAttribute("d"), shape.getIntAttribute("w"), shape.getIntAttribute("h"));
				}

				decor.setDecoration(shapeLayer);
			}

			XmlNode imageNode;
			if ((imageNode = node.findChild("i")) != null) {
				ImageLayer imageLayer = new ImageLayer(imageNode.getIntAttribute("g"));
				Hashtable decoded = new Hashtable();

				XmlNode item;
				String id;
				Object image;
				int i;
				// First pass decodes the "i" entries, second pass places the "im" references
				for(i = 0; i < imageNode.getChildCount(); ++i) {
					item = imageNode.getChildAt(i);
					if ("i".equals(item.getName())) {
						id = item.getAttribute("id");
						// Images that fail to decode are skipped, and an "im" that refers to one
						// is skipped too.
						if ((image = Base64Codec.decodeImage(item.getText())) != null) {
							decoded.put(id, image);
						}
					}
				}

				// Because every image is decoded first, an "im" can refer to an "i" that appears
				// after it.
				for(i = 0; i < imageNode.getChildCount(); ++i) {
					item = imageNode.getChildAt(i);
					if ("im".equals(item.getName())) {
						image = decoded.get(item.getAttribute("id"));
						if (image != null) {
							imageLayer.addImage(item.getIntAttribute("a"), (Image)image);
						}
					}
				}

				decor.setOverlay(imageLayer);
			}

			return decor;
		}
	}

	public final Dimension findTextStyle(String id) {
		if (id == null) {
			return null;
		} else if ("deflabel".equals(id)) {
			return Theme.getLabelStyle();
		} else if ("deftext".equals(id)) {
			return Theme.getTextStyle();
		} else if ("defchild".equals(id)) {
			return Theme.getCheckStyle();
		} else {
			// Any other id is looked up in the parsed text styles, giving null when none have been
			// parsed.
			return this.textStyles == null ? null : (Dimension)this.textStyles.get(id);
		}
	}

	public final Image getImage(String id) {
		// Returns null when no images have been parsed or the id is unknown.
		return this.images == null ? null : (Image)this.images.get(id);
	}
}
