/*
 * Acts as the single full-screen canvas through which all drawing and key presses pass. A static
 * instance, set in the constructor, lets other code push and pop Widget screens; the current
 * widget receives keys and is painted last, above the stack of screens it covers. A background
 * thread polls the current widget's animate every 100 ms and repaints when it reports a change.
 * Text entry leaves the canvas for a native TextBox, whose commands come back through
 * commandAction to an InputField before the canvas is shown again.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Main application canvas that receive all keypress events
 */
public final class MainCanvas
		extends Canvas
		implements Runnable, CommandListener {

	/** current item being displayed */
	private Widget currentItem;

	/** canvas instance */
	private static MainCanvas instance;

	/**
	 * Filled from the canvas size in the constructor; buildPattern and other widgets size
	 * themselves from these values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * These defaults stay in use unless detectSoftKeys finds other codes for the device.
	 */
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;
	private static int gameActionKey = -11;

	private InputField inputCallback;
	private TextBox textBox;
	public MIDlet midlet;

	/** list of canvas items */
	private ObjectList screenStack = new ObjectList();

	private static Image pattern;

	/**
	 * Number of keys matched so far in secretSequence; keyPressed resets it on any mismatch.
	 */
	private int secretIndex;
	private int[] secretSequence = { Canvas.KEY_STAR, Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_POUND };

	public MainCanvas(MIDlet midlet) {
		// Full-screen mode is set before the size is read, so that screenWidth and screenHeight
		// reflect it. instance is assigned before the thread starts because run and the static
		// helpers go through it.
		setFullScreenMode(true);
		this.midlet = midlet;
		instance = this;

		screenWidth = getWidth();
		screenHeight = getHeight();

		detectSoftKeys();
		buildPattern(0x60666666);

		new Thread(instance).start();
	}

	/**
	 * Fills a screen-sized translucent image row by row. Rows where toggle is true use plain
	 * color. In the other rows, pixels with an even index get color minus 0x40000000, which lowers
	 * the alpha byte by 0x40 (0x60 becomes 0x20 for the constructor's color). toggle starts false
	 * and flips at index 0, so row 0 is plain.
	 */
	private static void buildPattern(int color) {
		int[] colors = new int[screenWidth * screenHeight];
		boolean toggle = false;

		for (int i = 0; i < colors.length; i++) {
			if (i % screenWidth == 0) {
				toggle = !toggle;
			}

			int value = i % 2 + (toggle ? 1 : 0);
			if (value == 0) {
				colors[i] = color - 0x40000000;
			} else {
				colors[i] = color;
			}
		}

		pattern = Image.createRGBImage(colors, screenWidth, screenHeight, true);
	}

	/**
	 * Probes a fixed sequence of vendor-specific classes and takes the soft key codes for the
	 * first one present. If none exists, it asks the platform for key names containing "SOFT",
	 * first at -6 and 21, then across -127 to 126, taking a name containing "1" as left and one
	 * containing "2" as right.
	 */
	private void detectSoftKeys() {
		int gameAction;
		if (((gameAction = getGameAction(gameActionKey)) == Canvas.UP) ||
				(gameAction == Canvas.DOWN) ||
				(gameAction == Canvas.RIGHT) ||
				(gameAction == Canvas.LEFT) ||
				(gameAction == Canvas.FIRE)) {
			gameActionKey = -50000;
		}

		try {
			// Siemens
			Class.forName("com.siemens.mp.game.Light");
			softKeyLeft = -1;
			softKeyRight = -4;
			return;
		} catch (ClassNotFoundException cme) {
			try {
				// Motorola
				Class.forName("com.motorola.phonebook.PhoneBookRecord");
				softKeyLeft = -21;
				softKeyRight = -22;
				return;
			} catch (ClassNotFoundException me) {
				try {
					// Nokia
					Class.forName("com.nokia.mid.ui.FullCanvas");
					softKeyLeft = -6;
					softKeyRight = -7;
					return;
				} catch (ClassNotFoundException nc) {
					try {
						// BlackBerry
						Class.forName("net.rim.device.api.system.Application");
						softKeyLeft = 113;
						softKeyRight = 112;
						return;
					} catch (ClassNotFoundException ncc) {
						try {
							// Motorola iDEN
							Class.forName("com.mot.iden.util.Base64");
							softKeyLeft = -20;
							softKeyRight = -21;
							return;
						} catch (Throwable e) {
							try {
								Class.forName("mmpp.media.MediaPlayer");
							} catch (ClassNotFoundException mpe) {
							}

							try {
								if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
									softKeyLeft = -6;
									softKeyRight = -7;
									return;
								}
								if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
									softKeyLeft = 21;
									softKeyRight = 22;
									return;
								}
							} catch (Exception ce) {
							}

							boolean soft1 = false;
							boolean soft2 = false;
							// The search stops once both keys are found; a key that is not found
							// keeps its earlier code. getKeyName throws for codes the device does
							// not use, and the catch skips those.
							for (int i = -127; i < 127; i++) {
								if (soft1 && soft2) {
									return;
								}
								try {
									if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
										if (getKeyName(i).indexOf("1") >= 0) {
											softKeyLeft = i;
											soft1 = true;
										}
										if (getKeyName(i).indexOf("2") >= 0) {
											softKeyRight = i;
											soft2 = true;
										}
									}
								} catch (Exception ke) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Paint method of this canvas
	 *
	 * @param g Graphics context
	 */
	protected final void paint(Graphics g) {
		// Stack entries are painted bottom to top and the current widget last, so a dialog is
		// drawn over the screens it covers.
		for (int i = 0; i < screenStack.size(); i++) {
			Widget widget = (Widget) screenStack.get(i);
			widget.paint(g);
		}

		if (currentItem != null) {
			currentItem.paint(g);
		}
	}

	public static void popScreen() {
		if (instance.screenStack.size() == 0) {
			return;
		}

		int top = instance.screenStack.size() - 1;
		pushScreen((Widget) instance.screenStack.removeAt(top));
		// pushScreen keeps the closed screen under a revealed dialog; a pop drops it.
		if (instance.screenStack.size() > top) {
			instance.screenStack.removeAt(top);
		}
	}

	/**
	 * Returns the widget that was current. Only a KeyHandler pushed over an existing widget keeps
	 * that widget on the stack; any other widget clears the stack and becomes the only screen
	 * painted.
	 */
	public static Widget pushScreen(Widget w) {
		Widget pushed = instance.currentItem;

		if (w instanceof KeyHandler && pushed != null) {
			instance.screenStack.add(pushed);
		} else {
			instance.screenStack.clear();
		}

		instance.setFullScreenMode(true);
		instance.currentItem = w;
		DebugLog.log("SET ITEM " + w);
		instance.repaint();

		return pushed;
	}

	/**
	 * Implements run of runnable
	 */
	public final void run() {
		// Never returns. It sleeps 100 ms between polls and repaints only when the current
		// widget's animate reports a change.
		while (true) {
			if ((currentItem != null) && currentItem.animate()) {
				repaint();
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException exc) {
			}
		}
	}

	/**
	 * Key pressed event
	 *
	 * @param keyCode Key code pressed
	 */
	protected final void keyPressed(int keyCode) {
		// A key matching the next expected code advances the index, and after all seven keys the
		// debug log is shown and matching starts over. The key is still passed on to the current
		// widget below.
		if (secretSequence[secretIndex] == keyCode) {
			secretIndex++;
			if (secretIndex == secretSequence.length) {
				secretIndex = 0;
				DebugLog.getInstance().showLog();
			}
		} else {
			secretIndex = 0;
		}

		if (currentItem != null) {
			// The widget receives the raw code plus its mapped game action; a true return means
			// its state changed and needs a repaint.
			if (currentItem.handleKey(keyCode, getGameAction(keyCode))) {
				repaint();
			}
		}
	}

	/**
	 * Key repeated event
	 *
	 * @param keyCode Key code pressed
	 */
	protected final void keyRepeated(int keyCode) {
		if (currentItem != null) {
			getGameAction(keyCode);
		}
	}

	/**
	 * Pointer pressed event
	 *
	 * @param x X location
	 * @param y Y location
	 */
	protected final void pointerPressed(int x, int y) {
	}

	/**
	 * Pointer dragged event
	 *
	 * @param x X location
	 * @param y Y location
	 */
	protected final void pointerDragged(int x, int y) {
	}

	public final void commandAction(Command c, Displayable d) {
		// The smiley picker adds the chosen code to the text box and shows the text box again.
		if (c.getCommandType() == Command.SCREEN) {
			showDisplayable(new SmileyPicker(textBox));
			return;
		}
		// OK copies the text into the field and notifies it before the text box reference is
		// dropped; Cancel skips this and leaves the field unchanged. Both then return to this
		// canvas in full-screen mode.
		if (c.getCommandType() == Command.OK) {
			inputCallback.setValue(textBox.getString());
			inputCallback.fireChanged();
			textBox = null;
		}

		instance.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Stores the box and callback that commandAction reads later. The Smiley command is added only
	 * when the field reports to a ChatScreen.
	 */
	public final void showTextInput(String title, String value, int maxChars, int constraints, InputField callback) {
		textBox = new TextBox(title, value, maxChars, constraints);
		textBox.addCommand(new Command("OK", Command.OK, 1));
		textBox.addCommand(new Command("Cancel", Command.CANCEL, 2));
		if (callback.getListener() instanceof ChatScreen) {
			textBox.addCommand(new Command("Smiley", Command.SCREEN, 3));
		}
		textBox.setCommandListener(this);

		Display.getDisplay(midlet).setCurrent(textBox);
		inputCallback = callback;
	}

	public static MainCanvas getInstance() {
		return instance;
	}

	public final Widget getCurrentScreen() {
		return currentItem;
	}

	public static void quit() {
		instance.midlet.notifyDestroyed();
	}

	public final int getGameAction(int keyCode) {
		return super.getGameAction(keyCode);
	}

	/**
	 * Saves the clip and narrows it to the given rectangle. It then draws the screen-sized pattern
	 * from the origin, so the pattern stays aligned with the screen wherever it is filled, and
	 * restores the clip.
	 */
	public static void fillPattern(Graphics g, int x, int y, int width, int height) {
		if (pattern == null) {
			buildPattern(0x666666);
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.clipRect(x, y, width, height);
		g.drawImage(pattern, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static void showDisplayable(Displayable d) {
		Display.getDisplay(instance.midlet).setCurrent(d);
	}

	public static void showCanvas() {
		Display.getDisplay(instance.midlet).setCurrent(instance);
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}

	public static void openUrl(String url) {
		try {
			instance.midlet.platformRequest(url);
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
