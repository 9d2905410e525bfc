/*
 * A base screen that paints a title bar over a ScrollContainer body and forwards keys and
 * animation ticks to that body. The menu height is the screen height minus the title height and an
 * 8-pixel margin. paint uses the same title height plus 8 for the strip, so the two values must
 * change together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen form: a title bar over a body list whose scroll bar carries the soft-key commands.
 * HttpPageLoader hands a dialog the page it loaded through handleStanza, or calls update when the
 * load failed; both do nothing unless a subclass overrides them.
 */
public class DialogScreen extends Widget {
	public ScrollContainer menu;
	private TextLabel title;

	public DialogScreen(String title, boolean scrollable) {
		this.title = TextLabel.of(title);
		// The title is 10 pixels narrower than the screen, which leaves room for the x offset of 5
		// that paint uses.
		this.title.setWidth(MainCanvas.screenWidth - 10);
		this.title.markDirty();
		Theme.applyStyles(this.title, Theme.titleStyle, null);
		menu = new ScrollContainer(true);
		menu.setWidth(MainCanvas.screenWidth);
		menu.setHeight(MainCanvas.screenHeight - this.title.getHeight() - 8);
		// setScrollable's argument is fixedHeight: a dialog that does not scroll fits its content.
		menu.setScrollable(!scrollable);
	}

	public void paint(Graphics g) {
		int h = title.getHeight() + 8;
		g.setColor(Theme.appBackground);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Theme.tabStrip.paint(g, 0, 0, MainCanvas.screenWidth, h);
		title.paintAt(g, 5, 4);
		menu.paintAt(g, 0, h);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		return menu.handleKey(keyCode, gameAction);
	}

	public boolean animate() {
		return menu.animate();
	}

	public void handleStanza(XmlNode node) {
	}

	public void update() {
	}
}
