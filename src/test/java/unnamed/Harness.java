package unnamed;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Assert;
import org.microemu.app.Headless;

import stubs.server.ChatServer;

/**
 * Test helper: starts the server stand-in and a MIDlet in MicroEmulator's headless host, in this
 * JVM, and presses keys on the program's own canvas. Each test class runs in its own JVM.
 */
public final class Harness {
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static ChatServer server;

	public static ChatServer startServer() throws Exception {
		server = new ChatServer(5222, 9090, new File("stubs/pages")).start();
		return server;
	}

	/** Starts the MIDlet and waits for the first screen on the main canvas. */
	public static void startMidlet(String midletClass) throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
		waitFor("main canvas", new Condition() {
			public boolean holds() {
				return MainCanvas.getInstance() != null && screen() != null;
			}
		});
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		Assert.fail("timed out waiting for " + what);
	}

	/**
	 * Starts BuzzMe and logs in through the login screen: types the username and password into
	 * its fields and selects its Login button, then waits for the tab screen.
	 */
	public static TabScreen login(String user, String password) throws Exception {
		startMidlet("id.wind.buzzme.Starter");
		waitFor("login screen", new Condition() {
			public boolean holds() {
				return screen() instanceof LoginScreen;
			}
		});
		fillLogin(user, password);
		waitFor("tab screen", new Condition() {
			public boolean holds() {
				return screen() instanceof TabScreen;
			}
		});
		return (TabScreen) screen();
	}

	/** Types into the login screen's username and password fields and selects Login. */
	public static void fillLogin(String user, String password) throws Exception {
		fire();
		type(user);
		game(Canvas.DOWN);
		fire();
		type(password);
		game(Canvas.DOWN);
		game(Canvas.DOWN);
		fire();
	}

	public static Widget screen() {
		return MainCanvas.getInstance().getCurrentScreen();
	}

	public static void key(int keyCode) {
		MainCanvas.getInstance().keyPressed(keyCode);
	}

	public static void game(int gameAction) {
		key(MainCanvas.getInstance().getKeyCode(gameAction));
	}

	public static void fire() {
		game(Canvas.FIRE);
	}

	public static void leftSoft() {
		key(MainCanvas.softKeyLeft);
	}

	public static void rightSoft() {
		key(MainCanvas.softKeyRight);
	}

	private static TextBox lastBox;

	/** Types into the TextBox that an input field opened, and presses its OK command. */
	public static void type(String text) throws Exception {
		final Display display = Display.getDisplay(MainCanvas.getInstance().midlet);
		waitFor("text box", new Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof TextBox && display.getCurrent() != lastBox;
			}
		});
		lastBox = (TextBox) display.getCurrent();
		lastBox.setString(text);
		MainCanvas.getInstance().commandAction(new Command("OK", Command.OK, 1), lastBox);
		waitFor("canvas back", new Condition() {
			public boolean holds() {
				return display.getCurrent() == MainCanvas.getInstance();
			}
		});
	}
}
