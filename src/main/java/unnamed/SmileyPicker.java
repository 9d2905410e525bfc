/*
 * Full-screen picker that shows every smiley animation in a grid below a header with the panel
 * logo. Arrow keys move the selection, and keys that cannot move it go to the CommandMenu. A
 * background thread advances only the selected animation every 100 ms and repaints when its frame
 * changes. The thread is started by the constructor, stopped through the running flag in
 * hideNotify and restarted in showNotify. Select appends the chosen smiley's code to the TextBox,
 * and back returns to it unchanged.
 */
package unnamed;

import id.wind.buzzme.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class SmileyPicker extends Canvas implements ChatOwner, Runnable,
		CommandListener {
	private Image logo;
	private CommandMenu menu;
	private int headerHeight;
	private int columns;
	private int selected;
	private TextBox textBox;
	/**
	 * Shared between the UI thread and the animation thread; clearing it lets run() end at its
	 * next check.
	 */
	private boolean running = true;
	
	public SmileyPicker(TextBox textBox) {
		super();
		setFullScreenMode(true);
		try {
			logo = ResourceLoader.getInstance().loadPanelImage();
		} catch (Exception e) {
		}
		this.textBox = textBox;
		// The header is at least as tall as the logo, plus 12 pixels for the margin around it.
		if (headerHeight < logo.getHeight()) {
			headerHeight = logo.getHeight();
		}
		headerHeight += 12;
		menu = new CommandMenu();
		menu.setRightCommand(Strings.get("back"), "back");
		menu.setLeftCommand("select", Strings.get("select"));
		menu.setListener(this);
		int smWidth = ResourceLoader.getInstance()
				.getSmileys().getAnimation(0).getFrameWidth();
		// The number of columns comes from the width of the first smiley frame. A 176-pixel screen
		// with 16-pixel frames gives (176 - 20) / 22 = 7.
		columns = (MainCanvas.screenWidth - 20) / (smWidth + 6);
		new Thread(this).start();
	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		g.setColor(0xcc0000);
		g.fillRect(0, 0, MainCanvas.screenWidth, headerHeight);
		g.drawImage(logo, 0, 
				(headerHeight - logo.getHeight()) / 2, 
						0);
		//separator
		g.setColor(0xfe0000);
		g.drawLine(0, headerHeight,
				MainCanvas.screenWidth, headerHeight);
		g.setColor(0x660000);
		g.drawLine(0, headerHeight + 1,
				MainCanvas.screenWidth, headerHeight + 1);

		int x = 10, y = headerHeight+5;
		TileAnimation[] smileys = ResourceLoader.getInstance().getSmileys()
				.getAnimations();
		for (int i = 0; i < smileys.length; i++) {
			// A new row starts at every multiple of columns. y also advances before the first row,
			// so the first row sits one frame height plus 6 below headerHeight + 5.
			if (i % columns == 0) {
				x = 10;
				y += smileys[i].getFrameHeight() + 6;
			}
			
			// Only the selected cell gets a frame, drawn slightly outside the smiley's bounds.
			if (i == selected) {
				ItemFrame.drawFrame(g, x - 3, y - 2, 
						smileys[i].getFrameWidth() + 5, 
						smileys[i].getFrameHeight() + 5, 0x666666);
			}
			
			smileys[i].draw(g, x, y);
			
			x += smileys[i].getFrameWidth() + 6;
		}

		
		menu.paint(g);
	}

	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.LEFT) {
			if (selected > 0) {
				selected--;
				repaint();
				return;
			}
		} else if (gameAction == Canvas.RIGHT) {
			// A move that would leave the grid does not return, so the key falls through to
			// menu.handleKey below.
			if (selected < ResourceLoader.getInstance()
					.getSmileys().getAnimations().length - 1) {
				selected++;
				repaint();
				return;
			}
		} else if (gameAction == Canvas.UP) {
			if (selected >= columns) {
				selected -= columns;
				repaint();
				return;
			}
		} else if (gameAction == Canvas.DOWN) {
			if (selected < ResourceLoader.getInstance()
					.getSmileys().getAnimations().length - columns) {
				selected += columns;
				repaint();
				return;
			}
		}
		menu.handleKey(keyCode, gameAction);
	}

	public final void run() {
		while (running) {			
			if (ResourceLoader.getInstance()
					.getSmileys().getAnimation(selected).nextFrame()) {
				repaint();
			}
			try {
				// Sleeping 100 ms sets the animation rate; an interrupt just starts the next
				// iteration early.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void hideNotify() {
		// Only clears the flag, so the thread stops after its current sleep rather than at once.
		running = false;
	}

	protected final void showNotify() {
		setFullScreenMode(true);
		// A new thread is started only when the old one was told to stop, so two animation threads
		// are not started from here.
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public final void onCommand(Tab command) {
		if ("back".equals(command.getId())) {
			MainCanvas.showDisplayable(textBox);
		} else if ("select".equals(command.getId())) {
			String smId = ResourceLoader.getInstance().getSmileys()
					.getCode(selected);
			
			// The code is appended at the end of the existing text, not at the cursor.
			textBox.setString(textBox.getString() + smId);
			MainCanvas.showDisplayable(textBox);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// LCDUI CANCEL and BACK commands return to the text box, just like the menu's back
		// command.
		if (c.getCommandType() == Command.CANCEL
				|| c.getCommandType() == Command.BACK) {
			MainCanvas.showDisplayable(textBox);
		}

	}

}
