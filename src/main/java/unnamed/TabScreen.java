/*
 * Runs the tabbed main screen. Three fixed tabs (home, menu, online) are built in the constructor,
 * and chat and other tabs are added after them; each tab is a MessageView sized to the screen
 * below the header. selectedIndex names the expanded tab. handleKey first offers keys to that
 * tab's body and otherwise moves between tabs, adjusting scrollOffset so the newly selected tab
 * stays within 5 pixels of the screen edges. paint draws the header, then the unselected tabs left
 * to right, then the selected tab on top; tabs from index 3 onward are closable extras.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import id.wind.buzzme.ChatController;
import id.wind.buzzme.Jid;
import id.wind.buzzme.ResourceLoader;

public final class TabScreen extends Widget {

	private ObjectList tabs = new ObjectList();
	private int selectedIndex = -1;

	private int scrollOffset;
	private long idSeed;

	private Image headerIcon;
	private int tickCount;
	boolean blinkOn = false;

	private ChatOwner owner;
	public MessageView homeTab;
	private MessageView menuTab;
	private MessageView onlineTab;
	private Image background;

	private int extraCount = 0;

	/**
	 * Construct a new screen
	 */
	public TabScreen(ChatOwner owner) {
		// Starting value for the numeric ids that addTab gives tabs; each new tab takes the next
		// value.
		idSeed = System.currentTimeMillis() % 8534767;
		headerIcon = ResourceLoader.getInstance().getSkinImage();
		setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);

		this.owner = owner;

		// Home
		homeTab = addTab(true);
		homeTab.frame.setContent(ResourceLoader.getIcon("home"), Strings.get("home"));
		homeTab.loader.setUrl("home");
		homeTab.body.scrollBar.setListener(owner);
		homeTab.body.scrollBar.setRightCommand(new Tab("logout", "Logout").withSv("n:logout"));
		homeTab.markDirty();

		// Menus
		menuTab = addTab(false);
		menuTab.frame.setContent(ResourceLoader.getIcon("menu"), Strings.get("menu"));
		menuTab.loader.setUrl("menu");
		menuTab.body.scrollBar.setListener(owner);

		// Online
		onlineTab = addTab(false);
		onlineTab.frame.setContent(ResourceLoader.getIcon("bulb.on"), Strings.get("random"));
		onlineTab.loader.setUrl("online");
		onlineTab.body.scrollBar.setListener(owner);
	}

	public final void paint(Graphics g) {
		int yOffset = layoutHelper.getTop();
		// 18 is the header height used when there is no skin image. addTab and addChatTab use the
		// same rule, so tab sizes match the header painted here.
		int imageHeight = headerIcon == null ? 18 : headerIcon.getHeight();
		MessageView currentTab = (MessageView) tabs.get(selectedIndex);

		// background
		Theme.tabStrip.paint(g, 0, yOffset, layoutHelper.getWidth(), imageHeight + 8 + currentTab.frame.getHeight());

		// translucent overlay behind the header icon, built once
		if (background == null) {
			// The overlay is 4 pixels taller than the icon, or 22 pixels without one, and is
			// always drawn at the screen's top-left rather than at yOffset.
			int overlayHeight = 22;
			if (headerIcon != null) {
				overlayHeight = headerIcon.getHeight() + 4;
			}
			int[] pixels = new int[overlayHeight * MainCanvas.screenWidth];
			for (int p = 0; p < pixels.length; p++) {
				pixels[p] = 0x33FFFFFF;
			}
			background = Image.createRGBImage(pixels, MainCanvas.screenWidth, overlayHeight, true);
		}
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(Theme.appBackground);
		g.fillRect(0, yOffset + 8 + imageHeight + currentTab.frame.getHeight(), layoutHelper.getWidth(), layoutHelper.getHeight());

		// icon
		if (headerIcon != null) {
			g.drawImage(headerIcon, 10, 4, Graphics.TOP | Graphics.LEFT);
		}

		yOffset += imageHeight + 8;
		int x = scrollOffset + 5;
		int focusBoxX = 0;

		// Tabs are placed 3 pixels apart starting at scrollOffset + 5. The selected tab is skipped
		// here and drawn last at its remembered x, so it overlaps its neighbours.
		for (int i = 0; i < tabs.size(); i++) {
			MessageView tab = (MessageView) tabs.get(i);
			if (i != selectedIndex) {
				tab.paintAt(g, x, yOffset);
			} else {
				focusBoxX = x;
			}

			x += tab.frame.getWidth() + 3;
		}

		currentTab.paintAt(g, focusBoxX, yOffset);
	}

	/**
	 * Add a new tab to the list
	 */
	public final MessageView addTab(boolean show) {
		int imageHeight = headerIcon == null ? 18 : headerIcon.getHeight();
		// The first tab added becomes selected even when show is false, so tabs.get(selectedIndex)
		// always has a valid index.
		if (tabs.size() == 0) {
			selectedIndex = 0;
		}

		MessageView tab = new MessageView(this, String.valueOf(idSeed++));
		tab.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight - 8 - imageHeight);
		tab.body.scrollBar.setListener(owner);
		// Tabs at index 3 and beyond get the close command as their right soft key.
		if (tabs.size() >= 3) {
			tab.body.scrollBar.setRightCommand(CommandMenu.TAB_CLOSE_CMD);
		}
		tabs.add(tab);

		if (show) {
			MessageView currentTab = (MessageView) tabs.get(selectedIndex);
			if (selectedIndex >= 0) {
				currentTab.setExpanded(false);
			}

			tab.setExpanded(true);
			int shift;
			// If the new tab, placed at the current tab's left edge, would end past screenWidth -
			// 5, the strip scrolls left by the overflow.
			if (currentTab != null && (shift = currentTab.getLayoutHelper().getLeft()) + tab.frame.getWidth() > MainCanvas.screenWidth - 5) {
				scrollOffset -= shift + tab.frame.getWidth() - MainCanvas.screenWidth + 5;
			}

			selectedIndex = tabs.size() - 1;
		}
		MainCanvas.getInstance().repaint();

		return tab;
	}

	public final MessageView addChatTab(Jid jid) {
		int imageHeight = headerIcon == null ? 18 : headerIcon.getHeight();

		// If a tab's text equals "chat-" plus the address, that tab is returned instead of
		// creating a second one. A new chat tab is appended without being selected.
		MessageView tt = findTab("chat-" + jid.address);
		if (tt != null) {
			return tt;
		}

		MessageView chatTab = new MessageView(this, ResourceLoader.getIcon("talk"), jid);
		chatTab.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight - 8 - imageHeight);

		tabs.add(chatTab);
		chatTab.state = MessageView.STATE_COMPLETE;

		MainCanvas.getInstance().repaint();
		return chatTab;
	}

	public final MessageView findTab(String caption) {
		for (int i = 0; i < tabs.size(); i++) {
			MessageView tab = (MessageView) tabs.get(i);
			if (caption.equals(tab.getText())) {
				return tab;
			}
		}

		return null;
	}

	/**
	 * Key pressed event
	 *
	 * @param keyCode    Key code causing this event
	 * @param gameAction Game action mapped to the key code
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		// Key 0 builds an svc node holding an l list with a numbered lb label and passes it to the
		// home screen. The key is then handled as usual below.
		if (keyCode == Canvas.KEY_NUM0) {
			XmlNode svc = new XmlNode("svc");
			XmlNode list = svc.createChild("l");
			list.setAttribute("sec", "alrt");
			list.setAttribute("burl", "p:blog:list#name:badu");
			XmlNode lb = list.createChild("lb");
			lb.appendText("Tambahan " + (++extraCount));

			ChatController.instance.homeScreen.handleStanza(svc);
		}

		MessageView currentTab = (MessageView) tabs.get(selectedIndex);
		// The tab's body takes keys first. Only negative key codes switch tabs, so number keys
		// mapped to LEFT or RIGHT stay with the body.
		if (currentTab.body.handleKey(keyCode, gameAction)) {
			return true;
		} else if (keyCode < 0 && gameAction == Canvas.LEFT) {
			if (selectedIndex <= 0) {
				return false;
			}

			currentTab.setExpanded(false);
			selectedIndex -= 1;
			MessageView newTab = (MessageView) tabs.get(selectedIndex);
			newTab.setExpanded(true);
			// Moving left collapses the old tab and expands the new one, then scrolls right if the
			// new tab starts less than 5 pixels from the edge.
			if (newTab.getLayoutHelper().getLeft() < 5) {
				scrollOffset += 5 - newTab.getLayoutHelper().getLeft();
			}

			return true;
		} else if (keyCode < 0 && gameAction == Canvas.RIGHT) {
			if (selectedIndex >= tabs.size() - 1) {
				return false;
			}

			int shift;
			shift = currentTab.frame.getWidth();
			currentTab.setExpanded(false);
			selectedIndex += 1;

			MessageView newTab = (MessageView) tabs.get(selectedIndex);
			newTab.setExpanded(true);

			// shift first holds how much the old tab shrank when collapsed. Subtracting that from
			// the new tab's left edge estimates where the tab will sit after the strip closes up.
			// If its right edge then passes screenWidth - 5, the strip scrolls left by the excess.
			shift = shift - currentTab.frame.getWidth();
			shift = newTab.getLayoutHelper().getLeft() - shift;
			if (shift + newTab.frame.getWidth() > (MainCanvas.screenWidth - 5)) {
				scrollOffset -= shift + newTab.frame.getWidth() - MainCanvas.screenWidth + 5;
			}

			return true;
		}

		return false;
	}

	public final boolean animate() {
		if ((tabs == null) || (tabs.size() <= 0)) {
			return false;
		}
		tickCount++;
		boolean refresh = false;
		for (int i = 0; i < tabs.size(); i++) {
			refresh |= ((MessageView) tabs.get(i)).animate();
		}
		// blinkOn flips every fifth call, which is every 500 ms under the canvas's 100 ms loop.
		if (tickCount == 5) {
			tickCount = 0;
			blinkOn = !blinkOn;
		}
		return refresh;
	}

	/**
	 * Remove a tab from the list
	 */
	public final void removeTab(MessageView tab) {
		tabs.remove(tab);
		// Selection moves back one but never below index 2. Closing an extra tab therefore selects
		// the previous tab, or at worst the last fixed tab, and that tab is then expanded.
		selectedIndex--;
		if (selectedIndex <= 2) {
			selectedIndex = 2;
		}

		((MessageView) tabs.get(selectedIndex)).setExpanded(true);

		MainCanvas.getInstance().repaint();
	}

	public final MessageView currentTab() {
		return (MessageView) tabs.get(selectedIndex);
	}

	public final boolean isExtraTab(String caption) {
		// A caption that is not found leaves the index at 0, so it does not count as extra; only
		// tabs at index 3 or later are extras.
		int editLifetime = 0;
		for (int i = 0; i < tabs.size(); i++) {
			MessageView mView = (MessageView) tabs.get(i);
			if (caption.equals(mView.getText())) {
				editLifetime = i;
				break;
			}
		}
		return editLifetime >= 3;
	}

	public final void clearTabs() {
		tabs.clear();
		System.gc();
	}
}
