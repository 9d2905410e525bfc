/*
 * Keeps recent chat messages per user in a record store named hotchat.msgcache. Each record holds,
 * in order, a UTF user name, an int sequence, a long timestamp, an own flag and the UTF message.
 * The constructor loads only record ids and sequences into lists keyed by the lowercased user,
 * deletes records older than 30 days, keeps the highest sequence in lastId and sorts each list in
 * ascending order. storeMessage appends records with the next sequence and trims each user to
 * four. replayMessages reads the records back in that order and hands each one to a ChatScreen.
 */
package unnamed;

import id.wind.buzzme.XmppClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MessageCache {
    /**
     * Maps a lowercased user name to an ObjectList of CacheEntry, sorted ascending by sequence.
     */
    private Hashtable messagesByUser;
    /**
     * Highest sequence seen so far; new messages take the next value.
     */
    private int lastId;

    public MessageCache() {
		try {
			messagesByUser = new Hashtable();
			RecordStore rs = RecordStore.openRecordStore("hotchat.msgcache",
					true);
			RecordEnumeration en = rs.enumerateRecords(null, null, false);
			ByteArrayInputStream bis;
			DataInputStream dis;
			// Cutoff 30 days before now. The 1000L forces long arithmetic, because 2,592,000,000
			// ms overflows an int.
			long min30days = System.currentTimeMillis()-(1000L * 60 * 60 * 24 * 30);
			IntList toDelete = new IntList(10);
			while (en.hasNextElement()) {
				int recId = en.nextRecordId();
				byte[] data = rs.getRecord(recId);

				System.out.println(recId);
				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);

				String sender;
				int sequence;
				long time;
				try {
					sender = dis.readUTF().toLowerCase();
					sequence = dis.readInt();
					time = dis.readLong();
					// Skips the own flag; the message body is not read at startup, since only the
					// header fields are needed for the index.
					dis.readBoolean();

					// Older records are only collected here and are deleted after the enumeration
					// has finished.
					if (time > min30days) {
						if (sequence > lastId) {
							lastId = sequence;
						}

						ObjectList messages = (ObjectList) messagesByUser
								.get(sender);
						if (messages == null) {
							messages = new ObjectList(5);
							messagesByUser.put(sender, messages);
						}

						CacheEntry e = new CacheEntry(this);
						e.recordId = recId;
						e.sequence = sequence;
						messages.add(e);					
					} else {
						toDelete.add(recId);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < toDelete.size(); i++) {
				rs.deleteRecord(toDelete.get(i));
			}
			rs.closeRecordStore();

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//sort chronological
		Enumeration ue = messagesByUser.elements();
		while (ue.hasMoreElements()) {
			ObjectList messages = (ObjectList) ue.nextElement();

			// Insertion sort by sequence, so a list loaded as 7, 3, 5 ends up as 3, 5, 7, oldest
			// first.
			for (int i = 1; i < messages.size(); i++) {
				for (int j = i; j > 0; j--) {
					CacheEntry one = (CacheEntry) messages.get(j);
					CacheEntry two = (CacheEntry) messages.get(j - 1);

					if (one.sequence < two.sequence) {
						messages.set(j, two);
						messages.set(j - 1, one);
					}
					System.out.println("Loop " + j);
				}
				System.out.println("loop i " + i);

			}
		}
		System.out.println("Done");
	}

    public final void replayMessages(String userName, ChatScreen m1) {
		// The key is lowercased to match the constructor and storeMessage, so a name in any case
		// finds the same list.
		ObjectList messages = (ObjectList) messagesByUser.get(userName
				.toLowerCase());
		if (messages == null) {
			return;
		}

		Calendar cal = Calendar.getInstance();

		try {
			// Opened without the create flag; a missing store throws RecordStoreException, which
			// is caught below.
			RecordStore rs = RecordStore.openRecordStore("hotchat.msgcache",
					false);

			for (int i = 0; i < messages.size(); i++) {
				CacheEntry e = (CacheEntry) messages.get(i);
				byte[] bt = rs.getRecord(e.recordId);

				ByteArrayInputStream bis = new ByteArrayInputStream(bt);
				DataInputStream dis = new DataInputStream(bis);

				try {
					// read header info
					dis.readUTF(); // sender: we're not interested
					dis.readInt(); // sequence: we're not interested
					long time = dis.readLong();
					cal.setTime(new Date(time));

					// The header reads day-month-year hour:minute:second with unpadded fields.
					// Calendar months start at 0, hence the added 1.
					String header = "("
							+ cal.get(Calendar.DATE)
							+ "-"
							+ (cal.get(Calendar.MONTH) + 1)
							+ "-"
							+ cal.get(Calendar.YEAR)
							+ " "
							+ cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal.get(Calendar.MINUTE) + ":"
							+ cal.get(Calendar.SECOND)
							+ ") ";

					// whether the message was sent by this user
					boolean own = dis.readBoolean();

					// read message
					String message = dis.readUTF();

					// Messages flagged as own are attributed to the account user; all others are
					// attributed to the name asked for.
					m1.receiveMessage(own ? XmppClient.account.user
							: userName, message, header);

				} catch (IOException io) {
					io.printStackTrace();
					rs.deleteRecord(e.recordId);
					// An unreadable record is deleted, and i-- keeps the loop on the element that
					// slid down into this index.
					messages.remove(i--);
				}
			}

			rs.closeRecordStore();

		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
	
    public final void storeMessage(boolean own, String dest, String message) {

		ObjectList messages = (ObjectList) messagesByUser.get(dest
				.toLowerCase());
		if (messages == null) {
			messages = new ObjectList();
			// The key is lowercased so that the constructor and replayMessages find this list.
			messagesByUser.put(dest.toLowerCase(), messages);
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("hotchat.msgcache",
					false);

            int recId;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			try {
				// Pre-increment gives the new record a sequence above every loaded or stored one,
				// so appending keeps the list sorted.
				int sequence = ++lastId;
				dos.writeUTF(dest);
				dos.writeInt(sequence);
				dos.writeLong(System.currentTimeMillis());
				dos.writeBoolean(own);
				dos.writeUTF(message);

				byte[] ba = bos.toByteArray();
                
                recId = rs.addRecord(ba, 0, ba.length);
                CacheEntry e = new CacheEntry(this);
                e.recordId = recId;
                e.sequence = sequence;
                System.out.println("nambah " + dest);
                messages.add(e);
			} catch (IOException io) {
				io.printStackTrace();
			}

            // keep at most four cached messages per user
            if (messages.size() > 4) {
                // Index 0 is the oldest entry, because lists are sorted ascending and new entries
                // are appended.
                rs.deleteRecord(((CacheEntry)messages.remove(0)).recordId);
            }
            
			rs.closeRecordStore();

		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

    

}
