/*
 * Turns an XML page response into the blocks, commands, styles and dialogs of a MessageView.
 * handleStanza first handles an optional "osub" result: it may show a dialog, send a redirect
 * query, select a back target, or call StackCache.discard. It then pushes the page to StackCache,
 * copies the body, sets back and close commands for extra tabs, and applies the header and "css"
 * stylesheet to the view's frame. Last, it builds the children through buildItems and buildItem.
 * updateItems and applyItems later add blocks to the current body. Each Tab or button made here
 * takes a new id from the shared static tabCounter.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import id.wind.buzzme.ChatController;
import id.wind.buzzme.Roster;
import id.wind.buzzme.ResourceLoader;
import id.wind.buzzme.XmppClient;

public class PageLoader {

	/**
	 * The view being filled; its state, body, menu and frame are written here.
	 */
	MessageView owner;

	/**
	 * Static, so the count is shared by every loader and by buildDialog. It gives ids such as "tab
	 * 0", "tab 1" and "button_2".
	 */
	private static int tabCounter = 0;

	/**
	 * Key for StackCache and the page the redirect query is built against.
	 */
	String url;

	/**
	 * The roster this loader registered owner with through a "fill" element.
	 */
	private Roster pending;

	PageLoader() {

	}

	public PageLoader(MessageView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public void handleStanza(XmlNode root) {

		XmlNode node;
		// "osub" carries the attributes bck, redir and rbk and an optional "conf" dialog.
		if ((node = root.findChild("osub")) != null) {
			int bck = node.getIntAttribute("bck");
			String redir = node.getAttribute("redir");
			int rbk = node.getIntAttribute("rbk");

			XmlNode confi;
			if ((confi = node.findChild("conf")) != null) {
				AlertScreen dialog = buildDialog(confi);
				MainCanvas.pushScreen(dialog);
			}

			// A non-empty redir sends a PageQuery and returns, so the current body is not rebuilt.
			if (redir != null && !"".equals(redir)) {
				owner.state = MessageView.STATE_LOADING;
				PageQuery request = new PageQuery(url, redir);
				XmppClient.send(request);

				return;
			} else if (!(rbk > 0)) {
				owner.select(bck);
				return;
			} else {
				StackCache.discard(url, rbk);
			}
		}

		// The stack size after this push decides which commands an extra tab gets.
		StackCache.push(url, new Resource(root.getAttribute("burl")));
		int size = StackCache.size(url);
		// New items go into the copy, and the old menu is cleared before "sc" can set a new one.
		owner.body = owner.body.copy();
		owner.menu = null;

		owner.setImageAndCaption(null, null);
		// In an extra tab with two or more stacked pages, the right command is Back and Close
		// becomes a menu item. With one page, Close is the right command.
		if (owner.tabScreen.isExtraTab(url)) {
			if (size >= 2) {
				owner.body.scrollBar.setRightCommand(CommandMenu.BACK_CMD);
				owner.body.scrollBar.addItem(CommandMenu.TAB_CLOSE_CMD);
			} else {
				owner.body.scrollBar.setRightCommand(CommandMenu.TAB_CLOSE_CMD);
			}
		}

		// pending is set by a "fill" element in buildItems, which runs later in this method, so
		// the next page stops the roster from updating this tab's old contact rows.
		if (pending != null) {
			pending.removeSession(owner);
			pending = null;
		}

		// The header goes first; a "th" title style can then restyle the title it set.
		buildHeader(root.findChild("hd"));
		XmlNode styleNode = root.findChild("css");
		StyleSheet stylesheet = null;
		if (styleNode != null) {
			stylesheet = new StyleSheet();
			stylesheet.parseStyles(styleNode);
			// try to find the toolbar style node
			XmlNode tb = styleNode.findChild("tb");

			// The "act" and "sts" backgrounds replace the left and right frames only when
			// parseBackground returns a Decor. "h" sets the highlight color.
			if (tb != null) {
				XmlNode act = tb.findChild("act");
				Decor d;
				if ((d = StyleSheet.parseBackground(act)) != null) {
					owner.frame.leftFrame = d;
				}
				XmlNode sts = tb.findChild("sts");
				if ((d = StyleSheet.parseBackground(sts)) != null) {
					owner.frame.rightFrame = d;
				}
				owner.frame.highlightColor = tb.getIntAttribute("h");

				// title font
				XmlNode th;

				if ((th = tb.findChild("th")) != null) {
					Dimension titleStyle = new Dimension(th
							.getIntAttribute("f"), th.getIntAttribute("c"));
					if (owner.frame.title != null) {
						Theme.applyStyles(owner.frame.title,
								Theme.titleStyle, titleStyle);
					}
				}

				// status bar font
				XmlNode st;
				if ((st = tb.findChild("st")) != null) {
					owner.frame.palette = new Dimension(st
							.getIntAttribute("f"), st.getIntAttribute("c"));
				}
			}
			// The stylesheet becomes the body background only when a "css" node exists.
			owner.body.background = stylesheet;
		}
		AlertScreen dialog = buildItems(root, stylesheet);
		// An expanded view is marked complete at once; otherwise it is marked new.
		if (owner.expanded) {
			owner.state = MessageView.STATE_COMPLETE;
		} else {
			owner.state = MessageView.STATE_NEW;
		}

		MainCanvas.getInstance().repaint();
		// The dialog is pushed after the repaint request, so the page is built before it appears.
		if (dialog != null) {
			MainCanvas.pushScreen(dialog);
		}
	}

	/**
	 * Each child that buildItem turns into a block is added to the body. Otherwise "c" adds a menu
	 * tab, "sc" sets owner.menu, "conf" builds the dialog to return, and "fill" with tp "contact"
	 * registers owner with the roster. For "sc" and "conf" the last one in the list wins.
	 */
	public final AlertScreen buildItems(XmlNode root, StyleSheet stylesheet) {
		AlertScreen dialog = null;

		for (int i = 0; i < root.getChildCount(); i++) {
			XmlNode child = root.getChildAt(i);
			Block item;
			if ((item = buildItem(child, stylesheet)) != null) {
				owner.body.add(item);
			} else {
				if ("c".equals(child.getName())) {
					String url = child.getAttribute("burl");
					String text = child.getAttribute("c");
					Tab tab = new Tab("tab " + (tabCounter++), text);
					if (url != null) {
						tab.withSv(url);
					}
					owner.body.scrollBar.addItem(tab);
				} else if ("sc".equals(child.getName())) {
					String url = child.getAttribute("burl");
					String text = child.getAttribute("c");
					Tab tab = new Tab("tab " + (tabCounter++), text);
					if (url != null) {
						tab.withSv(url);
					}
					owner.menu = tab;
				} else if ("conf".equals(child.getName())) {
					dialog = buildDialog(child);
				} else if (("fill".equals(child.getName()))
						&& "contact".equals(child.getAttribute("tp"))) {
					ChatController.instance.contacts.addSession(owner);
					pending = ChatController.instance.contacts;
				}
			}
		}
		return dialog;
	}

	public final void applyItems(XmlNode node) {
		// Any dialog built here is not shown, and no stylesheet is applied.
		buildItems(node, null);
		MainCanvas.getInstance().repaint();
	}

	/**
	 * The icon comes from the "ic" id first and falls back to its base64 text. An "ok" link
	 * replaces the menu items with a single OK tab, and a "bck" link becomes the right Back
	 * command.
	 */
	public static AlertScreen buildDialog(XmlNode node) {
		Badge badge = null;

		XmlNode iconNode = node.findChild("ic");

		if (iconNode != null) {
			if (iconNode.getAttribute("id") != null) {
				badge = ResourceLoader.getIcon(iconNode.getAttribute("id"));
			}
			if (badge == null && iconNode.getText() != null) {
				badge = new Badge(Base64Codec.decodeImage(iconNode.getText()));
			}
		}

		AlertScreen dialog = new AlertScreen(badge, node.getChildText("lb"),
				node.getChildText("t"));

		String okUrl = node.getChildText("ok");
		String cancelUrl = node.getChildText("bck");

		if (okUrl != null) {
			dialog.menu.clearItems();
			dialog.menu.addItem(new Tab("tab " + (tabCounter++), Strings
					.get("ok")).withSv(okUrl));
		}

		if (cancelUrl != null) {
			dialog.menu.setRightCommand(new Tab("tab " + (tabCounter++),
					Strings.get("back")).withSv(cancelUrl));
		}
		// The dialog closes, then its ok or bck link is followed like any other command.
		dialog.setListener(new ChatOwner() {
			public void onCommand(Tab cmd) {
				MainCanvas.popScreen();
				ChatController.instance.onCommand(cmd);
			}
		});

		return dialog;
	}

	/**
	 * A null header node changes nothing. An "ic" child overrides an icon taken from the "ic"
	 * attribute, and an "st" child sets the status image and caption.
	 */
	public final void buildHeader(XmlNode headerNode) {

		if (headerNode != null) {
			Badge badge = null;
			String captn = headerNode.getAttribute("lb");
			String iconId;
			if ((iconId = headerNode.getAttribute("ic")) != null) {
				badge = ResourceLoader.getIcon(iconId);
			}

			XmlNode iconNode;
			if ((iconNode = headerNode.findChild("ic")) != null) {
				badge = new Badge(Base64Codec.decodeImage(iconNode.getText()));
			}

			// try to fetch status
			XmlNode stsNode;
			if ((stsNode = headerNode.findChild("st")) != null) {
				String label = stsNode.getAttribute("lb");
				owner.setImageAndCaption(Base64Codec.decodeImage(stsNode
						.getText()), label);
			}

			owner.frame.setContent(badge, captn);
		}
	}

	/**
	 * The result depends on the element name. "h" stores a hidden property and returns null, and
	 * unknown names also return null.
	 */
	final Block buildItem(XmlNode child, StyleSheet stylesheet) {

		if ("l".equals(child.getName())) {
			XmlNode labelNode = child.findChild("lb");
			String text = child.findChild("lb").getText();
			ItemContainer viewItem = new ItemContainer(text);
			String url = child.getAttribute("burl");
			// An empty burl or d attribute is skipped.
			if (!"".equals(url)) {
				viewItem.setTitle(url);
			}
			String value = child.getAttribute("d");
			if (!"".equals(value)) {
				viewItem.setValue(value);
			}
			if (stylesheet != null) {
				viewItem.setStyle(stylesheet.findTextStyle(labelNode
						.getAttribute("ts")));
				System.out.println(labelNode.getAttribute("ts") + " "
						+ stylesheet.findTextStyle(labelNode
								.getAttribute("ts")));
			}

			XmlNode iconNode;
			// The "l" child icon starts as the one named by its id. Text longer than 10 characters
			// after trimming replaces it with the decoded image, and a DecodeException keeps the
			// id icon.
			if ((iconNode = child.findChild("l")) != null) {
				String icon = iconNode.getText();
				Badge badge = ResourceLoader.getIcon(iconNode
						.getAttribute("id"));

				if (icon != null && icon.trim().length() > 10) {
					try {
						byte[] b = Base64Codec.decode(icon.getBytes());
						badge = new Badge(Image.createImage(b, 0, b.length));
					} catch (DecodeException e) {
						e.printStackTrace();
					}
				}
				viewItem.setHeader(badge);
			}

			// "r" children add side icons and "txt" children add styled entries, in document
			// order.
			for (int k = 0; k < child.getChildCount(); k++) {
				XmlNode rNode = child.getChildAt(k);

				if ("r".equals(rNode.getName())) {
					viewItem
							.addSideItem(ResourceLoader.getIcon(rNode
									.getAttribute("id")));
				} else if ("txt".equals(rNode.getName())) {
					Dimension styles = null;
					if (stylesheet != null) {

						styles = stylesheet.findTextStyle(rNode
								.getAttribute("ts"));
					}

					viewItem.addEntry(rNode.getText(), styles);
				}
			}
			return viewItem;

		} else if ("t".equals(child.getName())) {
			XmlNode label = child.findChild("lb");
			XmlNode ch = child.findChild("txt");
			String labelStr = null;

			if (label != null) {
				labelStr = label.getText();
			}

			Dimension labelStyle = null;
			Dimension textStyle = null;

			if (stylesheet != null) {
				if (label != null)
					labelStyle = stylesheet.findTextStyle(label
							.getAttribute("ts"));
				if (ch != null)
					textStyle = stylesheet.findTextStyle(ch.getAttribute("ts"));
			}

			CaptionedItem item = new CaptionedItem(labelStr, ch.getText(),
					labelStyle, textStyle, (byte) 0);
			// An "i" value of "1" sets the align mode and an "a" value of "1" sets the alignment.
			if ("1".equals(child.getAttribute("i")))
				item.setAlignMode(1);
			if ("1".equals(child.getAttribute("a")))
				item.setAlign(1);
			return item;
		} else if ("i".equals(child.getName())) {
			String name = child.getAttribute("n");
			// A "1" in "f" turns on the username rule through validation mode 1.
			boolean required = "1".equals(child.getAttribute("f"));
			String inputMode = child.getAttribute("tp");
			String hint = child.getAttribute("i");
			String value = child.getChildText("v");
			// The maximum length stays 100 when "x" is missing or not a number, since parseInt
			// throws NumberFormatException for both.
			int maxChars = 100;
			try {
				maxChars = Integer.parseInt(child.getAttribute("x"));
			} catch (NumberFormatException nex) {

			}

			XmlNode labelNode;
			String labelStr = null;
			String labelSs = null;
			if ((labelNode = child.findChild("lb")) != null) {
				labelStr = labelNode.getText();
				labelSs = labelNode.getAttribute("ts");
			}

			XmlNode wNode;
			String errorLabel = null;
			String errorSs = null;
			if ((wNode = child.findChild("w")) != null) {
				errorLabel = wNode.getText();
				errorSs = wNode.getAttribute("ts");
			}

			InputField field = new InputField(labelStr, value, hint,
					errorLabel, maxChars, inputMode);

			if (required) {
				field.setValidationMode(1);
			}

			// The cast makes Java pick a setValue(Object) overload rather than
			// InputField.setValue(String), so the name does not replace the shown text and no
			// validation runs.
			field.setValue((Object) name);

			if (stylesheet != null) {
				if (labelSs != null)
					field.setStyle(stylesheet.findTextStyle(labelSs));
				if (errorSs != null)
					field.setErrorStyle(stylesheet.findTextStyle(errorSs));
			}
			return field;
		} else if ("d".equals(child.getName())) {

			String name = child.getAttribute("n");

			XmlNode labelNode = child.findChild("lb");

			String labelText = null;
			if (labelNode != null) {
				Dimension styles = null;
				if (stylesheet != null) {
					styles = stylesheet.findTextStyle(labelNode
							.getAttribute("id"));
				}
				labelText = labelNode.getText();
			}

			String mode = child.getAttribute("m");
			// A "1" in "t" makes the date editable; "fts" names the field's text style.
			boolean edit = "1".equals(child.getAttribute("t"));
			DateField field = new DateField(labelText, mode, child
					.getAttribute("v"), edit);
			field.setValue(name);
			if (stylesheet != null) {
				field.setStyle(stylesheet.findTextStyle(child.getAttribute("fts")));
			}

			return field;

		} else if ("m".equals(child.getName())) {
			String name = child.getAttribute("n");
			XmlNode labelNode;
			String labelText = (labelNode = child.findChild("lb")) == null ? null
					: labelNode.getText();
			if (labelNode != null) {

				Dimension styles = null;
				if (stylesheet != null) {
					styles = stylesheet.findTextStyle(labelNode
							.getAttribute("id"));
				}
			}
			String val = child.getAttribute("i");

			DropdownField field = new DropdownField(labelText, name, val,
					child.getAttribute("w"));

			XmlNode cNode;
			// Each child of "c" becomes an option, and an "s" value of 1 marks it checked.
			if ((cNode = child.findChild("c")) != null)
				for (int j = 0; j < cNode.getChildCount(); j++) {
					XmlNode cItem = cNode.getChildAt(j);
					String cVal = cItem.getAttribute("n");
					boolean checked = cItem.getIntAttribute("s") == 1;
					field.addItem(cItem.getText(), cVal, checked);
				}
			return field;
		} else if ("o".equals(child.getName())) {
			String name = child.getAttribute("n");
			XmlNode labelNode = child.findChild("lb");
			String description = null;
			String labelVal = null;
			if (child.findChild("t") != null) {
				description = child.getChildText("t");
			}
			if (labelNode != null) {
				Dimension styles = null;
				if (stylesheet != null) {
					styles = stylesheet.findTextStyle(labelNode
							.getAttribute("id"));
				}
				labelVal = labelNode.getText();
			}

			ToggleButton button = new ToggleButton(labelVal, description, "1"
					.equals(child.getAttribute("s")));
			button.setValue(name);
			return button;
		} else if ("s".equals(child.getName())) {
			boolean solid = "1".equals(child.getAttribute("l"));
			int color = child.getIntAttribute("c");
			int size = child.getIntAttribute("h");
			int percentage = child.getIntAttribute("p");
			// Built from l (solid when "1"), h, p and c.
			return new Marker(solid, size, percentage, color);
		} else if ("p".equals(child.getName())) {
			String name = child.getAttribute("n");
			byte[] data = null;
			// If decoding fails, data stays null and the photo field is still built.
			if (child.getText() != null) {
				try {
					data = Base64Codec.decode(child.getText().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			PhotoField field = new PhotoField(name, data, child
					.getIntAttribute("w"), child.getIntAttribute("h"), "true"
					.equals(child.getAttribute("capt")));
			field.setText(child.getAttribute("id"));

			return field;
		} else if ("h".equals(child.getName())) {
			String hiddenName = child.getAttribute("n");
			String hiddenVal = child.getText();
			// Both a name and a text are needed, and nothing is added to the list.
			if (hiddenName != null && hiddenVal != null)
				owner.body.setProperty(hiddenName, hiddenVal);
		}

		else if ("g".equals(child.getName())) {
			String url = child.getAttribute("burl");
			int pageCount = child.getIntAttribute("t");
			int currentPage = child.getIntAttribute("p");
			String text = null;
			XmlNode textNode;
			Dimension ts = null;
			if ((textNode = child.findChild("lb")) != null) {
				text = textNode.getText();
				if (stylesheet != null) {
					ts = stylesheet.findTextStyle(textNode.getAttribute("ts"));
				}
			}
			// A "g" element gives the page count in "t" and the current page in "p".
			PageNavigator navigator = new PageNavigator(text, url, pageCount,
					currentPage);
			navigator.setStyle(ts);
			return navigator;
		} else if ("b".equals(child.getName())) {
			String url = child.getAttribute("burl");
			// Unlike tabs, buttons are named "button_N", and the burl becomes the button's value.
			ButtonBlock button = new ButtonBlock("button_" + (tabCounter++),
					child.getAttribute("t"));
			button.setValue(url);
			return button;
		}
		return null;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Items are built without a stylesheet. With tp "rplc" a block with a matching id is replaced.
	 * Any other tp inserts next to it, and an unmatched id appends at the end. An element that
	 * builds no block ("h", whose value goes into the hidden fields, or an unknown one) is skipped.
	 */
	public final void updateItems(XmlNode node) {
		// The tp attribute is read once and applies to every child.
		String tp = node.getAttribute("tp");

		for (int i = 0; i < node.getChildCount(); i++) {
			XmlNode updateItem = node.getChildAt(i);
			// get the target id
			String id = updateItem.getAttribute("id");
			Block viewItem = buildItem(updateItem, null);
			Block found;
			if (viewItem == null) {
				continue;
			}
			// A child without a matching id is appended at the end.
			if ((found = owner.body.findByName(id)) != null) {
				if ("rplc".equals(tp)) {
					owner.body.replace(found, viewItem);
				} else {
					owner.body.insert(viewItem, found);
				}
			} else {
				owner.body.add(viewItem);
			}
		}
	}

}
