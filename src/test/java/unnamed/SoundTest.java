/*
 * Counts the plays recorded for incoming chat messages while the volume is changed on the sound
 * setting screen. message() sends one message and waits until the play count reaches the given
 * number.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import standin.Speaker;

/** A new message plays the sound; native sound's setting screen sets its volume, OFF mutes it. */
public class SoundTest {
	@Test
	public void soundSettingSetsMessageVolume() throws Exception {
		Harness.startServer();
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence/>");
		final TabScreen tabs = Harness.login("demo", "demo");
		message(teman, 1);
		// The first play uses the starting volume, 50.
		assertEquals(Integer.valueOf(50), Speaker.PLAYS.get(0));
		// menu tab -> Suara (native sound) -> slider 50 down to 30 -> OK
		Harness.game(Canvas.RIGHT);
		Harness.select(tabs.currentTab(), "n:sound");
		Harness.waitFor("sound setting", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof SoundSettingScreen;
			}
		});
		Harness.paint();
		// Two Left presses take the slider from 50 to 30, 10 per step. The right soft key saves 30
		// both to the player and to the vol preference.
		Harness.game(Canvas.LEFT);
		Harness.game(Canvas.LEFT);
		Harness.rightSoft();
		assertEquals(30, Speaker.last.getLevel());
		assertEquals("30", PrefStore.getString("vol"));
		message(teman, 2);
		assertEquals(Integer.valueOf(30), Speaker.PLAYS.get(1));
		// OFF: no sound at all (the second message is shown only after the first is done)
		for (int i = 0; i < 3; i++) {
			Harness.game(Canvas.LEFT);
		}
		Harness.rightSoft();
		teman.send("<message to='demo@a.chat.example' type='chat'><body>sst</body></message><message to='demo@a.chat.example' type='chat'><body>sst</body></message>");
		// Waiting until both messages are in the chat tab shows that no sound played for either,
		// since the count of plays stays 2.
		Harness.waitFor("muted messages", new Harness.Condition() {
			public boolean holds() {
				return tabs.findTab("chat-teman@a.chat.example").body.getCount() == 5;
			}
		});
		assertEquals(2, Speaker.PLAYS.size());
		teman.close();
	}

	private static void message(Harness.Peer teman, final int plays) throws Exception {
		teman.send("<message to='demo@a.chat.example' type='chat'><body>tes " + plays + "</body></message>");
		// The count must equal plays exactly, so each call expects one new play, no more and no
		// fewer.
		Harness.waitFor("sound " + plays, new Harness.Condition() {
			public boolean holds() {
				return Speaker.PLAYS.size() == plays;
			}
		});
	}
}
