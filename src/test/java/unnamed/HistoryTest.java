/*
 * Seeds the message cache record store before login with five records, written in the same binary
 * layout the client reads. A peer then sends a chat message, and the opened chat tab must show the
 * new line first, then the four recent records with their dates, while the 31-day-old record is
 * dropped. The stored records are then read back to check the new message's layout and the cap of
 * four per contact, which also holds for names that differ only in case and across a fresh
 * MessageCache.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import id.wind.buzzme.ChatController;

/** Chat history kept in the record store is replayed with its time when the chat tab opens; records older than 30 days are dropped. */
public class HistoryTest {
	@Test
	public void historyReplayedWhenChatOpens() throws Exception {
		Harness.startServer();
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence/>");
		Harness.startMidlet("id.wind.buzzme.Starter");
		Harness.waitFor("login screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof LoginScreen;
			}
		});
		// kept from earlier sessions: one from 31 days ago, then four of 2 days ago, teman's and demo's in turn
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		RecordStore store = RecordStore.openRecordStore("hotchat.msgcache", true);
		add(store, 1, now - 31 * day, false, "basi");
		for (int i = 2; i <= 5; i++) {
			// Each record is i seconds past the 2-day mark and odd sequences are own messages.
			// Newest first, the replay is sequence 5 (demo), 4 (teman), 3 (demo), 2 (teman), which
			// is the alternation the label loop below expects.
			add(store, i, now - 2 * day + i * 1000, i % 2 == 1, "pesan " + i);
		}
		store.closeRecordStore();
		Harness.fillLogin("demo", "demo");
		Harness.waitFor("tab screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof TabScreen;
			}
		});
		// teman writes: the chat tab opens with the history below the new message, newest first
		teman.send("<message to='demo@a.chat.example' type='chat'><body>lagi</body></message>");
		final TabScreen tabs = (TabScreen) Harness.screen();
		Harness.waitFor("chat tab", new Harness.Condition() {
			public boolean holds() {
				// Six components means the new message's components plus one per replayed record,
				// so the check waits for the whole history, not just the first line.
				return tabs.findTab("chat-teman@a.chat.example").body.getCount() == 6;
			}
		});
		ScrollContainer chat = tabs.findTab("chat-teman@a.chat.example").body;
		Calendar then = Calendar.getInstance();
		then.setTime(new Date(now - 2 * day));
		// Day-month-year without zero padding; Calendar months start at 0, hence the +1.
		String date = "(" + then.get(Calendar.DATE) + "-" + (then.get(Calendar.MONTH) + 1) + "-" + then.get(Calendar.YEAR) + " ";
		assertEquals("teman:", chat.getComponent(1).getLabelText());
		for (int i = 2; i < 6; i++) {
			String label = chat.getComponent(i).getLabelText();
			// The date prefix is quoted with \Q...\E so its parenthesis and dashes match
			// literally. Only the time is left as digits, because the records differ by seconds.
			assertTrue(label, label.matches("\\Q" + date + "\\E\\d+:\\d+:\\d+\\) " + (i % 2 == 0 ? "demo:" : "teman:")));
		}
		// the old record is gone; the new one is stored as replay reads it, and only the last four are kept
		store = RecordStore.openRecordStore("hotchat.msgcache", false);
		assertEquals(4, store.getNumRecords());
		// MIDP record ids are not reused, so the message written after the five seeded ones is
		// record 6 even though record 1 was deleted.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(6)));
		assertEquals("teman", in.readUTF());
		// The sequence carries on from the highest seeded one, 5.
		assertEquals(6, in.readInt());
		assertTrue(System.currentTimeMillis() - in.readLong() < 60000);
		assertFalse(in.readBoolean());
		assertEquals("lagi", in.readUTF());
		store.closeRecordStore();
		// a name with capitals keeps one list of four, also when read back at the next start
		for (int i = 0; i < 5; i++) {
			// Five own messages for Kawan are trimmed to four. The separate MessageCache then adds
			// one for KAWAN to that same list, which is trimmed again, giving 4 for teman plus 4
			// for Kawan, 8 records.
			ChatController.instance.messageCache.storeMessage(false, "Kawan", "pesan " + i);
		}
		new MessageCache().storeMessage(true, "KAWAN", "lagi");
		store = RecordStore.openRecordStore("hotchat.msgcache", false);
		assertEquals(8, store.getNumRecords());
		store.closeRecordStore();
		teman.close();
	}

	private static void add(RecordStore store, int sequence, long time, boolean own, String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("teman");
		out.writeInt(sequence);
		out.writeLong(time);
		out.writeBoolean(own);
		out.writeUTF(text);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
	}
}
